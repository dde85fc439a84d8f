/*
 * Requests today's hourly voltage for one channel and draws it on a chart made of three views: Y
 * labels, X labels and plot. The date is fixed when the screen is created and is used both for the
 * heading and the request. setData derives a six-step Y scale from the data's min and max, or a
 * default scale on failure. The views are then filled with the same labels.
 */
package com.rentanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rentanex.application.SysApplication;
import com.rentanex.common.GetURL;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.MyChartData;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.view.ElectricityChartView;
import com.rentanex.view.ElectricityXView;
import com.rentanex.view.ElectricityYView;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Today's hourly voltage of one channel (extras "channel" = infoId, "name").
 */
public class VoltageChartActivity extends BaseActivity {

	/**
	 * Six intervals, so the Y axis carries seven labels.
	 */
	private static final int ROWS = 6;
	private String channel;
	private RelativeLayout loadingView;
	private ElectricityChartView chartView;
	private ElectricityYView yView;
	/**
	 * Taken once at creation, so the shown date and the requested day stay the same for the
	 * screen's lifetime.
	 */
	private Calendar today = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voltagechart);
		Intent intent = getIntent();
		channel = intent.getStringExtra("channel");
		String name = intent.getStringExtra("name");
		if (name != null && name.length() > 0) {
			((TextView) findViewById(R.id.title)).setText(name + "电压趋势");
		}
		((TextView) findViewById(R.id.date)).setText(new SimpleDateFormat("yyyy年M月d日").format(today.getTime()));
		loadingView = (RelativeLayout) findViewById(R.id.loadingbg);
		chartView = (ElectricityChartView) findViewById(R.id.chart);
		yView = (ElectricityYView) findViewById(R.id.chart_y);
		// The row count must be set before the views are first sized.
		chartView.number = ROWS;
		yView.number = ROWS;
		// One label per hour, "0:00" through "23:00".
		String[] xLabels = new String[24];
		for (int i = 0; i < xLabels.length; i++) {
			xLabels[i] = i + ":00";
		}
		((ElectricityXView) findViewById(R.id.chart_x)).setInfo(xLabels);
		loadingDatas();
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v) {
		finish();
	}

	private void loadingDatas() {
		RequestParams params = new RequestParams();
		params.put("channel", channel);
		params.put("year", today.get(Calendar.YEAR) + "");
		// Calendar months count from 0, so 1 is added to send the calendar month number.
		params.put("month", (today.get(Calendar.MONTH) + 1) + "");
		params.put("day", today.get(Calendar.DAY_OF_MONTH) + "");
		AsyncHttpClient client = StaticDatas.client;
		if (client == null) {
			client = new AsyncHttpClient(true, 80, 443);
		}
		client.post(GetURL.getVoltageHourURL(), params, responseHandler);
	}

	/**
	 * Six equal steps, a multiple of 10 volts each, from the data's minimum (floored to 10) up
	 * past its maximum; 160..280 without data.
	 */
	private void setData(MyChartData data) {
		int min = 160;
		int max = 280;
		String[] values = null;
		if (data != null) {
			values = data.getDatas();
			// A min and max both equal to 0 are treated as no range, and the 160..280 default is
			// kept.
			if (data.getMin() != 0 || data.getMax() != 0) {
				min = data.getMin() / 10 * 10;
				max = data.getMax();
			}
		}
		// Rounds the span per row up to whole tens; min 187 and max 243 give min 180, a span of
		// 63/60 = 1.05, which rounds up to 2 and gives a step of 20, so the labels run 180..300.
		// The default range gives 120/60 = 2, a step of 20 and labels 160..280.
		int step = (int) Math.ceil((max - min) / (ROWS * 10.0)) * 10;
		// The span is 0 when max equals the floored min (for example 220 and 220); the step of 10
		// keeps the labels distinct.
		if (step == 0) {
			step = 10;
		}
		String[] yLabels = new String[ROWS + 1];
		for (int i = 0; i < yLabels.length; i++) {
			yLabels[i] = (min + i * step) + "";
		}
		yView.setInfo(yLabels);
		// Plot and Y axis receive the same labels so the grid lines match the captions.
		chartView.setInfo(yLabels, values);
	}

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = "";
			try {
				response = new String(responseBody, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			loadingView.setVisibility(View.GONE);
			setData(AnalyticalTooles.analyticalVoltageHour(response));
		}

		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			loadingView.setVisibility(View.GONE);
			// On failure the default axis is drawn with no values, so the chart frame still
			// appears.
			setData(null);
			Toast.makeText(VoltageChartActivity.this, "获取电压数据失败！", Toast.LENGTH_SHORT).show();
		}
	};
}

/*
 * Shows the box's leak self-test state, scheduled time and last run. Cached values come from
 * LeakDB at start, and a request is always sent for fresh data. A good response is parsed, written
 * back into the one-row cache and displayed. The loading overlay stays up at start only if there
 * was nothing cached, and both callbacks hide it.
 */
package com.rentanex.activity;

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
import com.rentanex.db.LeakDB;
import com.rentanex.model.LeakData;
import com.rentanex.toole.AnalyticalTooles;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;

/**
 * 漏电保护: the box's automatic leak self-test settings. The last known values come from LeakDB;
 * the box's config list refreshes them and is stored back.
 */
public class LeakActivity extends BaseActivity {

	private TextView stateView, timeView, lastView;
	private RelativeLayout loadingBgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leak);
		stateView = (TextView) findViewById(R.id.leak_state);
		timeView = (TextView) findViewById(R.id.leak_time);
		lastView = (TextView) findViewById(R.id.leak_last);
		loadingBgView = (RelativeLayout) findViewById(R.id.loadingbg);
		// Cached values are read only when a box is selected; if any exist, the overlay is hidden
		// at once so they stay visible while the refresh runs.
		if (StaticDatas.deviceData != null) {
			LeakDB db = new LeakDB(this);
			db.open();
			LeakData data = db.getDate();
			db.close();
			if (data != null) {
				showData(data);
				loadingBgView.setVisibility(View.GONE);
			}
		}
		// Runs even when cached data was shown, so the display is always refreshed once on entry.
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

	public void refreshAction(View v) {
		loadingBgView.setVisibility(View.VISIBLE);
		loadingDatas();
	}

	private void loadingDatas() {
		// Uses the shared client when one exists and otherwise builds a new one for this request.
		AsyncHttpClient client = StaticDatas.client;
		if (client == null) {
			client = new AsyncHttpClient(true, 80, 443);
		}
		// The request carries no parameters.
		client.post(GetURL.getLeakDataURL(), new RequestParams(), responseHandler);
	}

	private void showData(LeakData data) {
		stateView.setText(data.isState() ? "已开启" : "已关闭");
		// The time is the date followed by hour:minutes; with hour "8" and minutes "05" the text
		// gets " 8:05" appended. A missing hour or minutes leaves only the date.
		String time = data.getDate() != null ? data.getDate() : "";
		if (data.getHour() != null && data.getMinutes() != null) {
			time += " " + data.getHour() + ":" + data.getMinutes();
		}
		timeView.setText(time);
		lastView.setText(data.getDatetime() != null ? data.getDatetime() : "");
	}

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			loadingBgView.setVisibility(View.GONE);
			String response = "";
			try {
				response = new String(responseBody, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A body without "[" or no selected box counts as failure: a toast is shown and the
			// cache is left as it was.
			if (StaticDatas.deviceData == null || !response.contains("[")) {
				Toast.makeText(LeakActivity.this, "获取漏电保护数据失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			LeakData data = AnalyticalTooles.analyticalLeak(response);
			LeakDB db = new LeakDB(LeakActivity.this);
			db.open();
			// The table holds a single row, so an existing row is updated and otherwise one is
			// inserted.
			if (db.check()) {
				db.updateAuToLeak(data);
			} else {
				db.insert(data);
			}
			db.close();
			showData(data);
		}

		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			loadingBgView.setVisibility(View.GONE);
			Toast.makeText(LeakActivity.this, "获取漏电保护数据失败！", Toast.LENGTH_SHORT).show();
		}
	};
}

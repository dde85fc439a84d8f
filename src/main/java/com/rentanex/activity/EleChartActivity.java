/*
 * Draws one horizontal bar per channel from the current-month electricity looked up by channel
 * infoId. Each bar's weight is its value divided by the largest value. Nothing is drawn unless
 * both the channel list and the electricity data arrive in the intent.
 */
package com.rentanex.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentanex.application.SysApplication;
import com.rentanex.model.ChannelData;
import com.rentanex.model.ElectricityData;
import com.rentanex.model.ElectricityRecData;
import com.rentanex.model.SerializableList;
import com.rentanex.toole.Tooles;

import java.util.List;

/**
 * Bar chart of this month's electricity of the channels handed in ("Datas" SerializableList,
 * "Electricity" ElectricityData keyed by channel id).
 */
public class EleChartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elechart);
		SerializableList list = (SerializableList) getIntent().getSerializableExtra("Datas");
		ElectricityData electricity = (ElectricityData) getIntent().getSerializableExtra("Electricity");
		// With a missing list, missing data list or missing electricity map the screen stays
		// empty.
		if (list != null && list.getDatas() != null && electricity != null) {
			showChart(list.getDatas(), electricity);
		}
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

	private void showChart(List<ChannelData> channels, ElectricityData electricity) {
		// Values start at 0, so channels without a record or with a non-numeric value are drawn as
		// empty bars.
		float[] values = new float[channels.size()];
		float max = 0;
		for (int i = 0; i < values.length; i++) {
			ElectricityRecData erd = electricity.getDatas().get(channels.get(i).getInfoId());
			String value = erd != null ? erd.getCurmonth_electricity() : null;
			if (value != null && Tooles.isNumber(value)) {
				// Negative readings are clamped to 0 so a bar weight never goes below 0.
				values[i] = Math.max(0, Float.parseFloat(value));
			}
			max = Math.max(max, values[i]);
		}
		LinearLayout chartList = (LinearLayout) findViewById(R.id.chart_list);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < values.length; i++) {
			View cell = inflater.inflate(R.layout.elechart_cell, chartList, false);
			((TextView) cell.findViewById(R.id.elechart_name)).setText(channels.get(i).getName());
			((TextView) cell.findViewById(R.id.elechart_value)).setText("" + (float) Math.floor(values[i] * 10) / 10);
			// The bar and the space share the row by weight; with max 20 and value 5 the bar gets
			// 0.25 and the space 0.75. When every value is 0, max stays 0 and all bars are empty.
			float part = max > 0 ? values[i] / max : 0;
			((LinearLayout.LayoutParams) cell.findViewById(R.id.elechart_bar).getLayoutParams()).weight = part;
			((LinearLayout.LayoutParams) cell.findViewById(R.id.elechart_space).getLayoutParams()).weight = 1 - part;
			chartList.addView(cell);
		}
	}
}

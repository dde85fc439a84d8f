/*
 * Builds one checkbox per distinct alarm number and writes the set of muted numbers back to
 * preferences on every change. Kinds come from a resource array plus any alarm info strings
 * already held in StaticDatas.alarmData.
 */
package com.rentanex.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.rentanex.application.SysApplication;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.AlarmRecData;
import com.rentanex.toole.Tooles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Alarm reminder settings: one row per alarm kind, unticked kinds are muted. The muted alarm
 * numbers (Tooles.getAlarmNumber of the kind) are kept comma-separated in SharedPreferences
 * "alarm", key "alarm_setting", which Tooles.getAlarmSetting reads.
 */
public class AlarmSettingActivity extends BaseActivity {

	/**
	 * Muted alarm numbers. It is edited by the checkbox listeners and serialized by save.
	 */
	private List<String> muted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting);
		String setting = Tooles.getAlarmSetting(this, "");
		// Splitting an empty setting yields one empty string; save skips empty entries, so the
		// empty string is never written back.
		muted = new ArrayList<String>(Arrays.asList(setting.split(",")));
		// Copied into an ArrayList because Arrays.asList is fixed-size and received alarm kinds
		// are appended below.
		List<String> kinds = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.alarm_setting_kinds)));
		if (StaticDatas.alarmData != null) {
			for (AlarmRecData data : StaticDatas.alarmData.getAlarmDatas()) {
				if (data.getInfo() != null && !kinds.contains(data.getInfo())) {
					kinds.add(data.getInfo());
				}
			}
		}
		LinearLayout listView = (LinearLayout) findViewById(R.id.alarm_list);
		List<String> numbers = new ArrayList<String>();
		for (String kind : kinds) {
			final String number = Tooles.getAlarmNumber(kind);
			// Kinds that map to no number are dropped, and so are kinds whose number already has a
			// box, so each number gets exactly one row.
			if (number.length() == 0 || numbers.contains(number)) {
				continue;
			}
			numbers.add(number);
			CheckBox box = (CheckBox) getLayoutInflater().inflate(R.layout.alarm_setting_cell, listView, false);
			box.setText(kind);
			// A ticked box means the number is not muted.
			box.setChecked(!muted.contains(number));
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Removing first keeps the number from being listed twice when the box is
					// unticked again.
					muted.remove(number);
					if (!isChecked) {
						muted.add(number);
					}
					// Saved on every toggle, so there is no separate save button.
					save();
				}
			});
			listView.addView(box);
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

	private void save() {
		// Joins the non-empty numbers with commas; muted ["", "3", "7"] is written as "3,7".
		String setting = "";
		for (String number : muted) {
			if (number.length() > 0) {
				setting += (setting.length() > 0 ? "," : "") + number;
			}
		}
		SharedPreferences.Editor editor = getSharedPreferences("alarm", MODE_PRIVATE).edit();
		editor.putString("alarm_setting", setting);
		// commit writes synchronously, so getAlarmSetting sees the new value as soon as this
		// returns.
		editor.commit();
	}
}

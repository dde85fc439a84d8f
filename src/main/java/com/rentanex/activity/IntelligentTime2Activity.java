/*
 * Lets the user pick a start and an end time in HH:mm format with a wheel dialog and returns both
 * to the calling activity. startAction and endAction open getTime for the field they set.
 * confirmAction checks that the start is not later than the end before returning result code 500
 * with the extras "time1" and "time2".
 */
package com.rentanex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.common.JudgeDate;
import com.rentanex.common.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IntelligentTime2Activity extends BaseActivity {

	private TextView tvTime1, tvTime2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligenttime2);
		initview();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initview() {
		tvTime1 = (TextView) findViewById(R.id.tv_time1);
		tvTime2 = (TextView) findViewById(R.id.tv_time2);
	}

	/**
	 * 开始时间
	 * 
	 * @param v
	 */
	public void startAction(View v) {
		getTime(1, tvTime1.getText().toString());
	}

	/**
	 * 结束时间
	 * 
	 * @param v
	 */
	public void endAction(View v) {
		getTime(2, tvTime2.getText().toString());
	}

	/**
	 * 确定
	 * 
	 * @param v
	 */
	public void confirmAction(View v) {
		// Removing the colon turns the times into numbers that sort like the clock times, e.g.
		// "08:30" becomes 830 and "17:00" becomes 1700.
		String startTimes = tvTime1.getText().toString().replace(":", "");
		String endTimes = tvTime2.getText().toString().replace(":", "");
		try {
			int startTime = Integer.valueOf(startTimes);
			int endTime = Integer.valueOf(endTimes);
			// Equal times are accepted; only a start later than the end is refused.
			if (startTime > endTime) {
				Toast.makeText(IntelligentTime2Activity.this,
						"开始时间不能大于结束时间！", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(IntelligentTime2Activity.this, "日期格式错误，请重新设置",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("time1", tvTime1.getText().toString());
		intent.putExtra("time2", tvTime2.getText().toString());
		setResult(500, intent);
		finish();
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void backAction(View v) {
		finish();
	}

	/**
	 * @Description：时间设置
	 */
	private void getTime(final int startORend, String time) {
		// The dialog opens only when the field's current text is a valid HH:mm time; otherwise the
		// click does nothing.
		if (JudgeDate.isDate(time, "HH:mm")) {
			try {
				DateFormat df2 = new SimpleDateFormat("HH:mm");
				Calendar d = Calendar.getInstance();
				d.setTime(df2.parse(time));
				LayoutInflater inflater = LayoutInflater.from(this);
				final View view = inflater.inflate(R.layout.timepicker, null);
				final WheelMain wheelMain = new WheelMain(view, false);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				wheelMain.screenheight = dm.heightPixels;
				// The picker starts from the parsed time; the date fields come from parsing a
				// time-only pattern.
				wheelMain.initDateTimePicker(d.get(Calendar.YEAR),
						d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH),
						d.get(Calendar.HOUR_OF_DAY), d.get(Calendar.MINUTE));
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle("选择时间")
						.setView(view)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										String timestr = wheelMain.getTime();
										// 1 writes to the start field; any other value writes to
										// the end field.
										if (startORend == 1) {
											tvTime1.setText(timestr);
										} else {
											tvTime2.setText(timestr);
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};
}

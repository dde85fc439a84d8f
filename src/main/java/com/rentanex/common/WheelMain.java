/*
 * Sets up five cyclic number wheels from a given date and time, keeps the day wheel's range
 * matched to the chosen year and month, and reads the choice back as text. Wheel positions are
 * indices: the year minus 1900, the month 0-11, the day minus 1, and the hour and minute as they
 * are.
 */
package com.rentanex.common;

import android.view.View;

import com.rentanex.activity.R;
import com.rentanex.adapter.NumericWheelAdapter;
import com.rentanex.view.WheelView;

import java.util.Calendar;

/**
 * Drives the wheels of the timepicker layout (ids year, month, day, hour, min). With a date
 * getTime() gives "yyyy-MM-dd HH:mm", without one "HH:mm". Months are 0-based as in Calendar.
 */
public class WheelMain {
	private static final int START_YEAR = 1900, END_YEAR = 2100;
	/**
	 * Set before initDateTimePicker to scale the wheel text; 0 keeps size 24.
	 */
	public int screenheight;
	private boolean hasDate;
	protected WheelView wv_year;
	protected WheelView wv_month;
	protected WheelView wv_day;
	protected WheelView wv_hours;
	protected WheelView wv_mins;

	public WheelMain(View view, boolean hasDate) {
		this.hasDate = hasDate;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
	}

	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// Same proportion MaxPowerView uses for its wheels.
		int textSize = screenheight > 0 ? screenheight / 100 * 3 : 24;
		WheelView.OnWheelChangedListener dayRange = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		init(wv_year, new NumericWheelAdapter(START_YEAR, END_YEAR), "年", year - START_YEAR, textSize);
		init(wv_month, new NumericWheelAdapter(1, 12, "%02d"), "月", month, textSize);
		// A placeholder range; updateDays replaces it with the month's real length.
		init(wv_day, new NumericWheelAdapter(1, 31, "%02d"), "日", 0, textSize);
		updateDays();
		// Set after updateDays, so the day is applied within the given month's range.
		wv_day.setCurrentItem(day - 1);
		// Any change of year or month rebuilds the day range.
		wv_year.setOnWheelChangedListener(dayRange);
		wv_month.setOnWheelChangedListener(dayRange);
		init(wv_hours, new NumericWheelAdapter(0, 23, "%02d"), "时", h, textSize);
		init(wv_mins, new NumericWheelAdapter(0, 59, "%02d"), "分", m, textSize);
		// Without a date, the date wheels are still set up but hidden, and getTime ignores them.
		int dateVisibility = hasDate ? View.VISIBLE : View.GONE;
		wv_year.setVisibility(dateVisibility);
		wv_month.setVisibility(dateVisibility);
		wv_day.setVisibility(dateVisibility);
	}

	private void init(WheelView wheel, NumericWheelAdapter adapter, String label, int current, int textSize) {
		wheel.TEXT_SIZE = textSize;
		wheel.setAdapter(adapter);
		wheel.setCyclic(true);
		wheel.setLabel(label);
		wheel.setCurrentItem(current);
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Example: year index 124 and month index 1 mean February 2024, so the day wheel runs from
		// 1 to 29.
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		wv_day.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
	}

	protected String getDate() {
		return String.format("%d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}

	public String getTime() {
		String time = String.format("%02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
		return hasDate ? getDate() + " " + time : time;
	}
}

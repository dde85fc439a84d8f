/*
 * Reuses WheelMain's date-time wheels, hides the hour and minute wheels (and for type 2 the day
 * wheel), then trims the result to match.
 */
package com.rentanex.common;

import android.view.View;

/**
 * Date-only picker on the timepicker layout: type 1 gives "yyyy-MM-dd", type 2 "yyyy-MM".
 * Months are 0-based as in Calendar.
 */
public class DatePick extends WheelMain {
	private int type;

	public DatePick(View view, int type) {
		super(view, true);
		this.type = type;
	}

	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
		wv_hours.setVisibility(View.GONE);
		wv_mins.setVisibility(View.GONE);
		if (type == 2) {
			wv_day.setVisibility(View.GONE);
		}
	}

	@Override
	public String getTime() {
		String date = getDate();
		// For type 2 a yyyy-MM-dd string is cut to its first seven characters, yyyy-MM.
		return type == 2 ? date.substring(0, 7) : date;
	}
}

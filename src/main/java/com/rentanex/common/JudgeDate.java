/*
 * Strictly checks whether a string is a valid date in a SimpleDateFormat pattern; null is never a
 * date.
 */
package com.rentanex.common;

import java.text.SimpleDateFormat;

public class JudgeDate {

	public static boolean isDate(String date, String formats) {
		if (isNull(date))
			return false;
		SimpleDateFormat dateFormat = new SimpleDateFormat(formats);
		// Non-lenient, so month 13 fails instead of rolling over.
		dateFormat.setLenient(false);
		try {
			dateFormat.format(dateFormat.parse(date));
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean isNull(String str) {
		if (str == null) {
			return true;
		}
		return false;
	}
}

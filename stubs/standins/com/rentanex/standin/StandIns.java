package com.rentanex.standin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-ins' shared facts: the box that the box stand-in plays and the cloud server stand-in
 * knows, a second box only the server knows, and the user the server stand-in starts with. Everything runs on this machine.
 */
public class StandIns {
	public static final String HOST = "127.0.0.1";
	/** the box answers UDP and its LAN HTTP on this port number (UDP and TCP) */
	public static final int BOX_PORT = 5918;
	public static final String BOX_ID = "A0B1C2D3E4F5";
	public static final String BOX_PASSWORD = "123456";
	public static final String BOX_NAME = "Home";
	/** the box's leak self-test settings (LEAKCHECK, LEAKCHECKDATE) as both stand-ins start them */
	public static final String LEAK_CHECK = "true";
	public static final String LEAK_CHECK_DATE = "1,8,30";
	/** a second box that the cloud server stand-in knows, for a user to add by hand (no box stand-in plays it) */
	public static final String BOX2_ID = "A0B1C2D3E500";
	public static final String BOX2_PASSWORD = "246810";
	/** the id the server gives that user, the first it makes */
	public static final String USER_ID = "10001";
	public static final String USER_PHONE = "13800000000";
	public static final String USER_PASSWORD = "abc123";

	/** How far a box clock that starts on the present time of that zone is ahead of this machine's, in ms. */
	public static long clockOffset(String timezoneId) {
		long now = System.currentTimeMillis();
		return TimeZone.getTimeZone(timezoneId).getOffset(now) - TimeZone.getDefault().getOffset(now);
	}

	/** The last time a leak self-test of that schedule ("day of month,hour,minute") came round, on a box clock at boxTime. */
	public static String lastLeakCheck(String schedule, long boxTime) {
		String[] at = schedule.split(",");
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(boxTime);
		Calendar last = (Calendar) now.clone();
		// A day past the month's end is cut to its last day, so day 31 falls on the 30th in a
		// 30-day month.
		last.set(Calendar.DAY_OF_MONTH, Math.min(Integer.parseInt(at[0]), last.getActualMaximum(Calendar.DAY_OF_MONTH)));
		last.set(Calendar.HOUR_OF_DAY, Integer.parseInt(at[1]));
		last.set(Calendar.MINUTE, Integer.parseInt(at[2]));
		last.set(Calendar.SECOND, 0);
		if (last.after(now)) {
			// The day is set to 1 before going back a month so the change can't spill into the
			// next month, and then it is cut again to fit that month.
			last.set(Calendar.DAY_OF_MONTH, 1);
			last.add(Calendar.MONTH, -1);
			last.set(Calendar.DAY_OF_MONTH, Math.min(Integer.parseInt(at[0]), last.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(last.getTime());
	}
}

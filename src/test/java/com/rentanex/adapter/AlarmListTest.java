/*
 * Raises alarms through the server and checks the alarm list. The box clock is set back a day,
 * then to now, and channel limits below the load are set around these changes. The test then
 * checks the pop-up for today's alarm, the list grouped by day with the newest first and per-day
 * counts, and the deletion of two selected rows. until keeps the app's clock near real time,
 * because the alarm poll waits on it.
 */
package com.rentanex.adapter;

import android.widget.Button;
import android.widget.ListView;

import com.rentanex.AppTest;
import com.rentanex.activity.InformationActivity;
import com.rentanex.activity.MainActivity;
import com.rentanex.activity.R;
import com.rentanex.activity.ShowNewInfoActivity;
import com.rentanex.common.IntefaceManager;
import com.rentanex.model.ChannelData;
import com.rentanex.model.TimezoneData;
import com.rentanex.standin.AppHost;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tall screen, so that the list shows all five of its rows in edit mode. */
@Config(qualifiers = "h800dp")
public class AlarmListTest extends AppTest {
	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/** Runs the app, its clock keeping pace with real time (its alarm poll waits 5 s), until done or ms pass. */
	private boolean until(BooleanSupplier done, long ms) throws InterruptedException {
		// Each pass steps the app 50 ms and sleeps 45 ms, so 15000 ms gives at most 300 passes and
		// about 13.5 s of real time.
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
			host.step(50);
			Thread.sleep(45);
		}
		// The condition is checked once more here, so a condition that became true on the last
		// step still counts.
		return done.getAsBoolean();
	}

	/** Sets the box's limit of a channel on the server; a limit under the channel's load makes the server raise an alarm. */
	private void limit(String id, String name, String watts) throws InterruptedException {
		ChannelData data = new ChannelData();
		data.setInfoId(id);
		data.setName(name);
		data.setMxgg(watts);
		data.setMxgl("16");
		// The server's reply is expected to be 1.
		assertEquals(1, reply(h -> IntefaceManager.sendLimit(data, h)));
	}

	private void boxClock(long time) throws InterruptedException {
		TimezoneData data = new TimezoneData();
		// The clock is sent to the minute, in the JVM's default time zone.
		data.setDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
		assertEquals(1, reply(h -> IntefaceManager.sendTimezone(data, h)));
	}

	private static String day(long time) {
		// The day header line as the list shows it, with a Chinese weekday name and a trailing
		// newline.
		return new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.CHINA).format(new Date(time)) + "\n";
	}

	@Test
	public void alarmsListedByDayNewestFirstWithCountsAndSelectedOnesDeleted() throws Exception {
		MainActivity main = startLoggedIn();
		// from another phone: two alarms yesterday, one today
		long now = System.currentTimeMillis();
		boxClock(now - DAY);
		limit("4", "空调", "1000");
		limit("3", "插座", "500");
		boxClock(now);
		limit("4", "空调", "3500");
		limit("4", "空调", "1000");
		// the main screen pops today's alarm up
		assertTrue(until(() -> host.top() instanceof ShowNewInfoActivity, 15000));
		assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("空调功率超限"));
		AppHost.dialog().findViewById(R.id.cancel_button).performClick();

		main.findViewById(R.id.pager).findViewWithTag(5).performClick();
		InformationActivity screen = host.runUntil(InformationActivity.class, 2000);
		ListView list = screen.findViewById(R.id.info_list);
		// The pattern \\S+ matches the alarm's time, whose exact value is not fixed.
		String today = day(now) + "1条\n空调功率超限\n4\n\\S+\n删除\n";
		// Yesterday's group follows today's, with two alarms counted as 2条.
		String all = today + day(now - DAY) + "2条\n插座功率超限\n3\n\\S+\n删除\n空调功率超限\n4\n\\S+\n删除\n";
		assertTrue(AppHost.texts(list), until(() -> AppHost.texts(list).matches(all), 15000));

		click(R.id.edit_button);
		// Children 3 and 4 are ticked. The list later matching only today's group shows that they
		// were yesterday's two alarms.
		list.getChildAt(3).findViewById(R.id.info_item).performClick();
		list.getChildAt(4).findViewById(R.id.info_item).performClick();
		// The delete button counts the ticked rows.
		assertEquals("删除(2)", screen.<Button>findViewById(R.id.button_delete).getText().toString());
		click(R.id.button_delete);
		// The deletion has to be confirmed in a dialog.
		AppHost.dialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Edit mode is left, so the list's text matches the non-edit layout that today was built
		// for.
		click(R.id.edit_button);
		assertTrue(AppHost.texts(list), until(() -> AppHost.texts(list).matches(today), 15000));
	}
}

/*
 * Picks a time zone for the box and checks that the box clock is set through the cloud to the
 * present hour in that zone. On the way, the change-password screen is checked to ask for a box
 * when none is connected. The zone is found by filtering the list for 奥克兰, and the shown time is
 * compared with the phone's clock in Pacific/Auckland.
 */
package com.rentanex.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentanex.AppTest;
import com.rentanex.standin.box.BoxStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The box's clock: a time-zone pick sets it to the phone's present time in that zone, through the cloud. */
public class TimezoneTest extends AppTest {
	@Test
	public void aPickedTimeZoneSetsTheBoxClockToThePresentHourThere() {
		// The box is silenced so that it does not answer over the LAN, leaving the cloud as the
		// only path for the clock change.
		BoxStandIn.silent = true;
		Screens.text(startLoggedIn(), "添加").performClick();
		Screens.text(host.runUntil(ElectricBoxActivity.class, 500), "修改密码").performClick();
		ChangePasswordActivity password = host.runUntil(ChangePasswordActivity.class, 500);
		// with no box connected (as when Android restarted the app behind this screen), save asks for one
		withoutBox(() -> {
			Screens.text(password, "保存").performClick();
			assertEquals("请先连接电箱！", ShadowToast.getTextOfLatestToast());
		});
		Screens.text(password, "时间").performClick();
		DatetimeActivity datetime = host.runUntil(DatetimeActivity.class, 500);
		((View) Screens.text(datetime, "时区").getParent()).performClick();
		TimezoneActivity zones = host.runUntil(TimezoneActivity.class, 500);
		((EditText) zones.findViewById(R.id.editText)).setText("奥克兰");
		ListView list = zones.findViewById(R.id.list);
		// The first entry of the filtered list is picked, which should be the one matching 奥克兰.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// the hour, as the date there is often the date in Beijing too; a time shown just before the hour turned may still read the hour before
		Predicate<String> thisHour = shown -> Stream.of(0, 2).anyMatch(minutes -> shown.startsWith(LocalDateTime.now(ZoneId.of("Pacific/Auckland")).minusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH"))));
		TextView time = datetime.findViewById(R.id.time);
		// The wait requires the datetime screen to be back on top as well as a matching time, so a
		// value shown before the pick returned is not taken.
		Screens.waitFor(host, () -> host.top() == datetime && thisHour.test(time.getText().toString()));
		assertTrue(time.getText().toString(), thisHour.test(time.getText().toString()));
		assertEquals("奥克兰", ((TextView) datetime.findViewById(R.id.timezone_name)).getText().toString());
	}
}

package com.rentanex.activity;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rentanex.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The safety tiles of the main screen: leak protection, and the alarm reminders' settings. */
public class LeakTest extends AppTest {
	@Test
	public void theLeakTileShowsTheBoxsSelfTestSettings() {
		Screens.tile(startLoggedIn(), 4).performClick();
		LeakActivity leak = host.runUntil(LeakActivity.class, 500);
		// The loading background hides once the settings arrive. Reading the fields before then
		// would see the layout's defaults.
		Screens.waitFor(host, () -> !leak.findViewById(R.id.loadingbg).isShown());
		assertEquals("已开启", ((TextView) leak.findViewById(R.id.leak_state)).getText().toString());
		assertEquals("1 8:30", ((TextView) leak.findViewById(R.id.leak_time)).getText().toString());
		// Only the end of the last self-test time is fixed, so its leading date part is left
		// unchecked.
		assertTrue(((TextView) leak.findViewById(R.id.leak_last)).getText().toString().endsWith("01 08:30:00"));
	}

	@Test
	public void mutedAlarmKindsStayUntickedWhenTheSettingsReopen() {
		Screens.tile(startLoggedIn(), 5).performClick();
		Activity info = host.runUntil(InformationActivity.class, 500);
		Screens.text(info, "设置").performClick();
		Activity setting = host.runUntil(AlarmSettingActivity.class, 500);
		CheckBox overCurrent = (CheckBox) Screens.text(setting, "过流报警");
		CheckBox fire = (CheckBox) Screens.text(setting, "打火报警");
		assertTrue(overCurrent.isChecked() && fire.isChecked());
		// The ticks are applied in this order: over-current goes off, fire goes off, then
		// over-current goes back on. The kept result should be fire unticked and over-current
		// ticked.
		overCurrent.performClick();
		fire.performClick();
		overCurrent.performClick();
		setting.onBackPressed();
		// The app runs for 100 ms so that leaving the settings screen, and any saving it does,
		// completes before the screen is reopened.
		host.run(100);
		Screens.text(info, "设置").performClick();
		setting = host.runUntil(AlarmSettingActivity.class, 500);
		assertFalse(((CheckBox) Screens.text(setting, "打火报警")).isChecked());
		assertTrue(((CheckBox) Screens.text(setting, "过流报警")).isChecked());
	}
}

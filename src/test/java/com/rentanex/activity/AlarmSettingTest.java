package com.rentanex.activity;

import android.app.Activity;
import android.widget.CheckBox;

import com.rentanex.AppTest;
import com.rentanex.toole.Tooles;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AlarmSettingTest extends AppTest {
	@Test
	public void aMutedAlarmKindStaysMutedForTheMainScreensAlarmCheck() {
		MainActivity main = startLoggedIn();
		assertNull(Tooles.getAlarmSetting(main, null));
		Screens.tile(main, 5).performClick();
		Activity info = host.runUntil(InformationActivity.class, 500);
		Screens.text(info, "设置").performClick();
		Activity setting = host.runUntil(AlarmSettingActivity.class, 500);
		CheckBox overCurrent = (CheckBox) Screens.text(setting, "过流报警");
		CheckBox fire = (CheckBox) Screens.text(setting, "打火报警");
		assertTrue(overCurrent.isChecked() && fire.isChecked());
		overCurrent.performClick();
		fire.performClick();
		overCurrent.performClick();
		assertEquals("7", Tooles.getAlarmSetting(main, null));
		setting.onBackPressed();
		host.run(100);
		Screens.text(info, "设置").performClick();
		setting = host.runUntil(AlarmSettingActivity.class, 500);
		assertFalse(((CheckBox) Screens.text(setting, "打火报警")).isChecked());
		assertTrue(((CheckBox) Screens.text(setting, "过流报警")).isChecked());
	}
}

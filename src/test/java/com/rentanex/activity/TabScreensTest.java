/*
 * Checks the tab screens. Scene and smart-arrangement tabs each show their own list, their 添加
 * opens the add screen, and their own 返回 closes the whole tab host. The property account's tabs
 * keep each tab's screen when switched back and forth. The tab helper taps a label's parent, runs
 * the app 200 ms and returns the screen now hosted.
 */
package com.rentanex.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentanex.AppTest;
import com.rentanex.standin.StandIns;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneOffset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The tab screens: each tab shows its own screen inside the tab, whose 返回 closes the tabs, as on a phone. */
public class TabScreensTest extends AppTest {
	@Test
	public void theSceneTabsShowTheirListsWhoseAddButtonsOpenTheAddScreensAndWhoseBackClosesTheTabs() {
		MainActivity main = startLoggedIn();
		sceneTab(main, "场景控制", "暂无场景，点击添加", ExecuteAddActivity.class);
		sceneTab(main, "智能编排", "暂无智能编排，点击添加", IntelligentAddActivity.class);
	}

	/**
	 * From the main screen: 场景模式, then the tab with that label, whose empty list's 添加 opens its add screen and
	 * whose own 返回 closes the tabs, back to the main screen.
	 */
	private void sceneTab(MainActivity main, String label, String empty, Class<? extends Activity> addScreen) {
		// Tile 3 opens the scene screen. It is opened again for each tab, because the previous
		// call ended back on the main screen.
		Screens.tile(main, 3).performClick();
		SceneActivity scene = host.runUntil(SceneActivity.class, 500);
		View tab = Screens.text(scene, label);
		tab.performClick();
		Screens.waitFor(host, () -> screen().contains(empty));
		// The tab label, the 添加 button and the empty message must appear in this order. The
		// screen's texts are the failure message.
		assertTrue(screen(), screen().contains(label + "\n添加\n" + empty));
		// the first tab and back: the tab's screen is kept, not started again
		Activity shown = scene.getCurrentActivity();
		scene.findViewById(R.id.rb_tab1).performClick();
		tab.performClick();
		host.run(100);
		// assertSame proves that returning to the tab shows the same screen instance rather than a
		// newly started one.
		assertSame(shown, scene.getCurrentActivity());
		Screens.text(scene, "添加").performClick();
		assertNotNull(host.runUntil(addScreen, 500));
		Screens.text(host.top(), "返回").performClick();
		// Leaving the add screen returns to the same scene screen instance, still inside its tab.
		assertSame(scene, host.runUntil(SceneActivity.class, 500));
		// The 返回 of the screen inside the tab is used, not the host's, and it must close the tabs
		// back to the main screen.
		Screens.text(scene.getCurrentActivity(), "返回").performClick();
		assertSame(main, host.runUntil(MainActivity.class, 500));
	}

	@Test
	public void theAccountTabsShowTheirPagesBackAndForth() {
		MainActivity main = startLoggedIn();
		// nothing in the app opens the property account's login: it is opened here from the main screen
		main.startActivity(new Intent(main, AccountLoginActivity.class));
		AccountLoginActivity login = host.runUntil(AccountLoginActivity.class, 500);
		((EditText) login.findViewById(R.id.user)).setText(StandIns.USER_PHONE);
		((EditText) login.findViewById(R.id.pw)).setText(StandIns.USER_PASSWORD);
		Screens.text(login, "登录").performClick();
		// Login goes through the server, so the wait for the tabs is longer than elsewhere.
		AccountTabActivity tabs = host.runUntil(AccountTabActivity.class, 10000);
		Activity alarms = tabs.getCurrentActivity();
		assertTrue(alarms instanceof AccountMainActivity);
		// The first tab's screen must actually be visible, not only created.
		assertTrue(alarms.getWindow().getDecorView().isShown());
		assertTrue(tab(tabs, "电压情况") instanceof AccountVoltageActivity);
		Activity load = tab(tabs, "负荷情况");
		assertTrue(load instanceof AccountElectricityActivity);
		// its filter opens on today, in the GMT+8 the page counts in
		LocalDate today = LocalDate.now(ZoneOffset.ofHours(8));
		assertEquals(today.getYear() + "", ((TextView) load.findViewById(R.id.selectyear)).getText().toString());
		assertEquals(today.getMonthValue() + "月", ((TextView) load.findViewById(R.id.selectmonth)).getText().toString());
		// Switching back to the first tab gives the very same alarms screen instance.
		assertSame(alarms, tab(tabs, "用电报警"));
		assertTrue(tab(tabs, "负荷情况") instanceof AccountElectricityActivity);
	}

	/** Taps the tab with that label; returns the screen shown in it. */
	private Activity tab(TabActivity tabs, String label) {
		((View) Screens.text(tabs, label).getParent()).performClick();
		// Tab switching needs the app to run briefly before getCurrentActivity reflects the tap.
		host.run(200);
		Activity shown = tabs.getCurrentActivity();
		assertTrue(label, shown.getWindow().getDecorView().isShown());
		return shown;
	}
}

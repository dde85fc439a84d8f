/*
 * Checks the start-up path: the splash screen Appstart starts SearchDeviceService and hands over
 * to NoDeviceActivity when no login is saved, or to MainActivity with the remembered box when one
 * is. Key handling is checked too. Volume keys are never consumed, back on the splash ends the app
 * and stops the service, and back on the main screen asks for confirmation.
 */
package com.rentanex.activity;

import android.view.KeyEvent;

import com.rentanex.AppTest;
import com.rentanex.common.StaticDatas;
import com.rentanex.standin.StandIns;
import com.rentanex.services.SearchDeviceService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AppstartTest extends AppTest {
	@Test
	public void freshInstallShowsSplashThenNoDeviceScreen() {
		assertTrue(host.launch() instanceof Appstart);
		// The service runs from the splash onward and is still running after the hand-off.
		assertNotNull(host.service(SearchDeviceService.class));
		assertNotNull(host.runUntil(NoDeviceActivity.class, 1500));
		assertNotNull(host.service(SearchDeviceService.class));
	}

	/** Back on the splash closes the app for good: the pending hand-off opens no screen after it; volume keys stay the system's. */
	@Test
	public void backDuringTheSplashClosesTheApp() {
		Appstart start = (Appstart) host.launch();
		// false means the activity did not consume the key and left it to the system.
		assertFalse(start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		host.run(500);
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// 1500 ms covers the splash's pending hand-off; no screen may open and the service must be
		// stopped.
		host.run(1500);
		assertNull(host.top());
		assertNull(host.service(SearchDeviceService.class));
	}

	@Test
	public void savedLoginLoadsTheUsersBoxesAndOpensMainWithTheRememberedBox() {
		MainActivity main = startLoggedIn();
		assertNotNull(main);
		assertEquals(1, StaticDatas.userDevices.size());
		assertEquals(StandIns.BOX_ID, StaticDatas.deviceData.getLoginId().toUpperCase());
		// the volume keys stay the system's; back asks whether to leave
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		// true means MainActivity consumed back and showed its exit question instead of finishing.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(screen(), screen().contains("确定要退出应用吗?"));
	}
}

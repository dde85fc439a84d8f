package com.rentanex.activity;

import com.rentanex.AppTest;
import com.rentanex.common.StaticDatas;
import com.rentanex.standin.StandIns;
import com.rentanex.services.SearchDeviceService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AppstartTest extends AppTest {
	@Test
	public void freshInstallShowsSplashThenNoDeviceScreen() {
		assertTrue(host.launch() instanceof Appstart);
		assertNotNull(host.service(SearchDeviceService.class));
		assertNotNull(host.runUntil(NoDeviceActivity.class, 1500));
		assertNotNull(host.service(SearchDeviceService.class));
	}

	@Test
	public void savedLoginLoadsTheUsersBoxesAndOpensMainWithTheRememberedBox() {
		MainActivity main = startLoggedIn();
		assertNotNull(main);
		assertEquals(1, StaticDatas.userDevices.size());
		assertEquals(StandIns.BOX_ID, StaticDatas.deviceData.getLoginId().toUpperCase());
	}
}

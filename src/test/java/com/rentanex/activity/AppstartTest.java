package com.rentanex.activity;

import com.rentanex.AppTest;
import com.rentanex.services.SearchDeviceService;

import org.junit.Test;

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
}

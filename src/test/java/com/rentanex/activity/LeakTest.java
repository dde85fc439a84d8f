package com.rentanex.activity;

import android.widget.TextView;

import com.rentanex.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LeakTest extends AppTest {
	@Test
	public void theLeakTileShowsTheBoxsSelfTestSettings() {
		Screens.tile(startLoggedIn(), 4).performClick();
		LeakActivity leak = host.runUntil(LeakActivity.class, 500);
		Screens.waitFor(host, () -> !leak.findViewById(R.id.loadingbg).isShown());
		assertEquals("已开启", ((TextView) leak.findViewById(R.id.leak_state)).getText().toString());
		assertEquals("1 8:30", ((TextView) leak.findViewById(R.id.leak_time)).getText().toString());
		assertTrue(((TextView) leak.findViewById(R.id.leak_last)).getText().toString().endsWith("01 08:30:00"));
	}
}

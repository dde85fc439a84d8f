package com.rentanex.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.rentanex.AppTest;
import com.rentanex.standin.AppHost;
import com.rentanex.standin.box.BoxStandIn;
import com.rentanex.view.AddControlView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The switch screens of the main tiles: the one-key switch of the scene tile, and adding a device control. */
public class AKeySwitchTest extends AppTest {
	@Test
	public void theOneKeySwitchTurnsEveryLineOfTheBoxOff() {
		MainActivity main = startLoggedIn();
		host.run(2000);
		Taps.tile(main, 3).performClick();
		SceneActivity scene = host.runUntil(SceneActivity.class, 500);
		// Robolectric's TabHost keeps the tab's intent instead of running it inside the tab: the
		// first tab's activity is started from that intent, as its own screen.
		scene.startActivity(shadowOf(shadowOf(scene.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		Activity oneKey = host.runUntil(AKeySwitchActivity.class, 500);
		assertTrue(screen(), screen().contains("一键开关将操作以下线路：\n总闸\n照明\n插座\n空调"));
		assertTrue(BoxStandIn.isOn(1));
		Taps.text(oneKey, "一键分闸").performClick();
		host.run(100);
		assertTrue(screen(), screen().contains("您确定全部分闸？"));
		AppHost.dialog().findViewById(R.id.positiveButton).performClick();
		host.run(2000);
		assertEquals("执行成功！", ShadowToast.getTextOfLatestToast());
		for (int n = 1; n <= 4; n++) {
			assertFalse(BoxStandIn.isOn(n));
		}
	}

	@Test
	public void theDownlinkDeviceTileAddsANamedControlToTheMainScreen() {
		MainActivity main = startLoggedIn();
		// Nothing shows the add-control popup (MainActivity.addControlView is never set), so it is
		// shown here as the main screen would and its tile 11 tapped.
		AddControlView popup = new AddControlView(main);
		popup.showAtLocation((View) main.findViewById(R.id.pager), Gravity.CENTER, 0, 0);
		Taps.tag(popup.getContentView(), 11).performClick();
		Activity add = host.runUntil(ControlDeviceActivity.class, 500);
		assertNotNull(add);
		((EditText) add.findViewById(R.id.device_name)).setText("门口灯");
		Taps.text(add, "保存").performClick();
		assertNotNull(host.runUntil(MainActivity.class, 500));
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		host.run(100);
		assertNotNull(screen(), Taps.text(main, "门口灯"));
	}
}

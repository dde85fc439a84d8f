/*
 * Drives the main screen's tiles. switchAllOff goes from the scene tile to the one-key tab, checks
 * the listed lines and whether the box is reached over the LAN, confirms "一键分闸" and waits for the
 * success toast. The first two tests then check that all four lines are off, on BoxStandIn or on
 * CloudServer. The last test adds a control from the pager's second page and finds its name there.
 */
package com.rentanex.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.rentanex.AppTest;
import com.rentanex.common.StaticDatas;
import com.rentanex.standin.AppHost;
import com.rentanex.standin.StandIns;
import com.rentanex.standin.box.BoxStandIn;
import com.rentanex.standin.server.CloudServer;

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
	public void theOneKeySwitchTurnsEveryLineOfTheBoxOffOnTheLan() {
		// BoxStandIn.isOn(1) must start true, so the checks below show that the switch changed
		// state.
		assertTrue(BoxStandIn.isOn(1));
		switchAllOff(startLoggedIn(), true);
		for (int n = 1; n <= 4; n++) {
			assertFalse(BoxStandIn.isOn(n));
		}
	}

	@Test
	public void withoutTheBoxOnTheLanTheOneKeySwitchGoesThroughTheServer() {
		// startAway silences the box, so the command must go through CloudServer, whose state is
		// read per line for BOX_ID.
		switchAllOff(startAway(), false);
		for (int n = 1; n <= 4; n++) {
			assertFalse(CloudServer.isOn(StandIns.BOX_ID, n));
		}
	}

	/** From the main screen's scene tile to the one-key tab, whose "all off" is tapped and confirmed. */
	private void switchAllOff(MainActivity main, boolean lan) {
		Screens.tile(main, 3).performClick();
		// the scene screen's first tab shows the one-key switch
		SceneActivity scene = host.runUntil(SceneActivity.class, 500);
		// Waits until the tab's line list has loaded, with its last entry present, before checking
		// the whole text.
		Screens.waitFor(host, () -> screen().contains("空调"));
		assertTrue(screen(), screen().contains("一键开关将操作以下线路：\n总闸\n照明\n插座\n空调"));
		// isUDP shows whether the app reaches the box on the LAN, which must match the path the
		// caller expects.
		assertEquals(lan, StaticDatas.deviceData.isUDP());
		Screens.text(scene, "一键分闸").performClick();
		host.run(100);
		assertTrue(screen(), screen().contains("您确定全部分闸？"));
		AppHost.dialog().findViewById(R.id.positiveButton).performClick();
		// Waits for any toast, then requires it to be the success text.
		Screens.waitFor(host, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("执行成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDownlinkDeviceTileAddsANamedControlToTheMainScreen() {
		MainActivity main = startLoggedIn();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The add-control tile is on the pager's second page.
		pager.setCurrentItem(1);
		host.run(100);
		// the add tile shows the add-control popup; its shade closes it, a tile closes it and opens its screen
		PopupWindow popup = addControlPopup(main);
		popup.getContentView().performClick();
		assertFalse(popup.isShowing());
		popup = addControlPopup(main);
		Screens.tag(popup.getContentView(), 11).performClick();
		assertFalse(popup.isShowing());
		Activity add = host.runUntil(ControlDeviceActivity.class, 500);
		assertNotNull(add);
		((EditText) add.findViewById(R.id.device_name)).setText("门口灯");
		Screens.text(add, "保存").performClick();
		// Saving returns to MainActivity. The pager is moved to the second page again before
		// looking for the new name.
		assertNotNull(host.runUntil(MainActivity.class, 500));
		pager.setCurrentItem(1);
		host.run(100);
		assertNotNull(screen(), Screens.text(main, "门口灯"));
	}

	private PopupWindow addControlPopup(MainActivity main) {
		((View) Screens.text(main, "+ 添加控制").getParent()).performClick();
		// Robolectric records the latest popup the application showed, which is the one the tile
		// just opened.
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}
}

/*
 * Covers adding a box and changing its network settings. One test finds the box through the
 * search, another adds it by a lower-case id while the server cannot reach it, and a third checks
 * the SSID rules for moving it to another Wi-Fi. The last test checks that the smart-address
 * screen stops receiving selectDevice broadcasts once it is closed. addBoxForm and save walk the
 * same screens a user would.
 */
package com.rentanex.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rentanex.standin.StandIns;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchAddBoxTest extends LanTest {
	/** From the main screen through the box list to the add-box form. */
	private AddEleBoxActivity addBoxForm() {
		tap("添加");
		host.runUntil(ElectricBoxActivity.class, 1000);
		tap("添加电箱");
		return host.runUntil(AddEleBoxActivity.class, 1000);
	}

	/** Fills in password, name and a city picked from the city list, then saves. */
	private void save(String password, String name) {
		AddEleBoxActivity form = (AddEleBoxActivity) host.top();
		((EditText) form.findViewById(R.id.addelebox_pwd)).setText(password);
		((EditText) form.findViewById(R.id.addelebox_name)).setText(name);
		// The city field's parent is tapped, because the clickable row is the parent rather than
		// the text itself.
		tap((View) form.findViewById(R.id.city).getParent());
		ListView cities = host.runUntil(CitySelectActivity.class, 1000).findViewById(R.id.country_lvcountry);
		// The first city in the list is picked. The form needs a city before it can be saved.
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		host.runUntil(AddEleBoxActivity.class, 1000);
		tap("保存");
	}

	@Test
	public void theSearchFindsTheBoxAndTheAddBoxScreenTakesIt() {
		startLoggedIn();
		AddEleBoxActivity form = addBoxForm();
		tap("搜索");
		SearchActivity search = host.runUntil(SearchActivity.class, 1000);
		ListView found = search.findViewById(R.id.list);
		assertEquals(1, found.getChildCount());
		tap(found.getChildAt(0));
		// Picking a result returns to the same form instance, not a new one, with the found box's
		// id filled in.
		assertEquals(form, host.runUntil(AddEleBoxActivity.class, 1000));
		assertEquals(StandIns.BOX_ID, ((EditText) form.findViewById(R.id.addelebox_deviceId)).getText().toString());
		save(StandIns.BOX_PASSWORD, "Garage");
		assertTrue(ShadowToast.showedToast("保存成功！"));
		host.runUntil(ElectricBoxActivity.class, 1000);
		// The box list reloads after saving, so the new name only appears after some time.
		assertTrue(waitFor(() -> screen().contains("Garage"), 5000));
	}

	@Test
	public void aBoxFoundOnTheLanIsAddedByItsIdInLowerCaseWhileTheServerCannotReachIt() {
		startOnLan();
		AddEleBoxActivity form = addBoxForm();
		((EditText) form.findViewById(R.id.addelebox_deviceId)).setText(StandIns.BOX_ID.toLowerCase());
		save(StandIns.BOX_PASSWORD, "Shed");
		// With the server cut off, the answer comes over the LAN and the toast is not immediate.
		assertTrue(waitFor(() -> ShadowToast.showedToast("保存成功！"), 5000));
	}

	/** Moving the box to another Wi-Fi over the LAN takes only an SSID of the characters the refusal lists. */
	@Test
	public void theBoxIsMovedToAnotherWifiOnlyByAnSsidOfTheListedCharacters() {
		startLoggedIn();
		tap("添加");
		host.runUntil(ElectricBoxActivity.class, 1000);
		tap("网络设置");
		host.runUntil(WifisActivity.class, 1000);
		assertTrue(waitFor(() -> screen().contains("加入其他网络..."), 5000));
		tap((View) Screens.text(host.top(), "加入其他网络...").getParent());
		NetworkActivity network = host.runUntil(NetworkActivity.class, 1000);
		((EditText) network.findViewById(R.id.network_newpwd)).setText("12345678");
		((EditText) network.findViewById(R.id.network_newssid)).setText("Home:Net");
		// with no box connected (as when Android restarted the app behind this screen), save says so
		withoutBox(() -> {
			Screens.text(network, "保存").performClick();
			assertEquals("您连接的电箱不在线！", ShadowToast.getTextOfLatestToast());
		});
		// With the box back, saving is refused because the SSID "Home:Net" contains ':', which the
		// refusal's list does not include.
		tap("保存");
		assertEquals("SSID最多支持19个英文字符，不支持中文，支持字符包含0~9，a~z，A~Z,!@#$%^&*()_+-,.=！", ShadowToast.getTextOfLatestToast());
		((EditText) network.findViewById(R.id.network_newssid)).setText("Home-Net_2");
		tap("保存");
		assertTrue(waitFor(() -> ShadowToast.showedToast("保存成功"), 5000));
	}

	/** The smart-address screen, opened from the switch settings of the box on the LAN, stops listening for box changes once closed. */
	@Test
	public void theSmartAddressScreenStopsListeningOnceClosed() {
		startLoggedIn();
		// The tile's row is the label's parent, so the parent is tapped.
		tap((View) Screens.text(host.top(), "开关控制").getParent());
		host.runUntil(SwitchActivity.class, 1000);
		tap("设置");
		host.runUntil(LimitActivity.class, 1000);
		tap("开关设置");
		host.runUntil(SwitchSettingActivity.class, 1000);
		tap("智能地址设置");
		assertNotNull(host.runUntil(AutoAddress1Activity.class, 1000));
		tap("返回");
		assertNotNull(host.runUntil(SwitchSettingActivity.class, 1000));
		// The receivers still registered for "cn.update.selectDevice" are listed. A receiver whose
		// enclosing class is AutoAddress1Activity is one that the closed screen failed to
		// unregister.
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("cn.update.selectDevice"))) {
			assertNotEquals(AutoAddress1Activity.class, receiver.getClass().getEnclosingClass());
		}
	}
}

/*
 * Checks what the app does with a box reached through the cloud server and what the server keeps
 * of it. Two tests start logged in and wait until the search has found a UDP box online. One then
 * silences the box so panel commands must go through the server. The other polls CloudServer until
 * the statistics upload has covered every period. Two tests start away from the box: one sends
 * appliance and line changes through IntefaceManager as another phone would and reads the state
 * list, and one adds a second box by hand, first with the wrong password.
 */
package com.rentanex.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rentanex.AppTest;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.EleApplRecData;
import com.rentanex.standin.AppHost;
import com.rentanex.standin.StandIns;
import com.rentanex.standin.box.BoxStandIn;
import com.rentanex.standin.server.CloudServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the cloud server keeps of a box, reached through the server: the panel, its statistics, the appliance states, a second box. */
public class CloudBoxTest extends AppTest {
	@Test
	public void thePanelIsSwitchedOffAndOnThroughTheServer() {
		MainActivity main = startLoggedIn();
		// the search finds a UDP box, whose panel the app commands through the server; then the box goes quiet
		Screens.waitFor(host, () -> StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.isOnline());
		// The box is silenced only after it was seen online, so the app still treats it as a UDP
		// box but must send panel commands through the server.
		BoxStandIn.silent = true;
		Screens.tile(main, 7).performClick();
		PanelControlActivity panel = host.runUntil(PanelControlActivity.class, 500);
		View button = panel.findViewById(R.id.img3);
		// img3 is selected once the panel state has loaded; each click must flip it, and img1
		// follows it both ways.
		Screens.waitFor(host, button::isSelected);
		assertTrue(button.isSelected());
		button.performClick();
		Screens.waitFor(host, () -> !button.isSelected());
		assertFalse(button.isSelected() || panel.findViewById(R.id.img1).isSelected());
		button.performClick();
		Screens.waitFor(host, button::isSelected);
		assertTrue(button.isSelected() && panel.findViewById(R.id.img1).isSelected());
	}

	@Test
	public void theStatisticsOfTheLastWeekThisMonthAndThisYearAreReadFromAUdpBoxAndSavedAtTheServer() {
		startLoggedIn();
		// the search finds a UDP box, which tells its software version; the upload starts after the login
		Screens.waitFor(host, () -> StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.isOnline());
		Set<String> periods = new TreeSet<String>();
		// Eight days, from seven days back to today, plus this month and this year, all in the ISO
		// text of LocalDate, YearMonth and Year, which the server's period set must contain.
		for (int day = 7; day >= 0; day--) {
			periods.add(LocalDate.now().minusDays(day).toString());
		}
		periods.add(YearMonth.now().toString());
		periods.add(Year.now().toString());
		// about ten passes of the upload, a second apart
		long end = System.currentTimeMillis() + 40000;
		while (!CloudServer.statisticsPeriods(StandIns.BOX_ID).containsAll(periods) && System.currentTimeMillis() < end) {
			host.run(100);
		}
		assertTrue(CloudServer.statisticsPeriods(StandIns.BOX_ID).toString(), CloudServer.statisticsPeriods(StandIns.BOX_ID).containsAll(periods));
	}

	@Test
	public void theApplianceStateListShowsAnApplianceStoppedWithItsLine() {
		MainActivity main = startAway();
		// from another phone: a heater on the socket line (800 W), then that line switched off
		EleApplRecData heater = new EleApplRecData();
		heater.setAutoid("");
		heater.setChannel("3");
		heater.setName("电暖器");
		heater.setType("1");
		heater.setStatus("true");
		heater.setPower("600");
		heater.setSleeppower("5");
		assertEquals(1, reply(h -> IntefaceManager.sendUpdateDevice(heater, h)));
		assertEquals(1, reply(h -> IntefaceManager.sendOpenClose("3", false, h)));
		Screens.tile(main, 8).performClick();
		ListView list = host.runUntil(EleAppStateActivity.class, 500).findViewById(R.id.info_list);
		Screens.waitFor(host, () -> AppHost.texts(list).contains("电暖器"));
		assertTrue(AppHost.texts(list), AppHost.texts(list).matches("电暖器关\n3\n[-\\d]+ [:\\d]+\n"));
	}

	@Test
	public void aSecondBoxIsAddedByHandThroughTheServer() {
		startAway();
		Screens.text(host.top(), "添加").performClick();
		// The add button leads to the box list, whose add entry opens the form.
		Screens.text(host.runUntil(ElectricBoxActivity.class, 1000), "添加电箱").performClick();
		AddEleBoxActivity form = host.runUntil(AddEleBoxActivity.class, 1000);
		((EditText) form.findViewById(R.id.addelebox_deviceId)).setText(StandIns.BOX2_ID);
		((EditText) form.findViewById(R.id.addelebox_name)).setText("Office");
		((View) form.findViewById(R.id.city).getParent()).performClick();
		ListView cities = host.runUntil(CitySelectActivity.class, 1000).findViewById(R.id.country_lvcountry);
		// The first city is picked, and the test returns to the same form instance and keeps
		// typing into it.
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		host.runUntil(AddEleBoxActivity.class, 1000);
		((EditText) form.findViewById(R.id.addelebox_pwd)).setText(StandIns.BOX_PASSWORD);
		Screens.text(form, "保存").performClick();
		Screens.waitFor(host, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("电箱密码错误", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.addelebox_pwd)).setText(StandIns.BOX2_PASSWORD);
		Screens.text(form, "保存").performClick();
		// showedToast looks at every toast shown, not just the latest one.
		Screens.waitFor(host, () -> ShadowToast.showedToast("保存成功！"));
		host.runUntil(ElectricBoxActivity.class, 1000);
		Screens.waitFor(host, () -> screen().contains("Office"));
		// After the save, both boxes must be listed.
		assertTrue(screen(), screen().contains(StandIns.BOX_NAME) && screen().contains("Office"));
	}
}

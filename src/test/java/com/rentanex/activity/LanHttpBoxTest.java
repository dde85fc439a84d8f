/*
 * Drives a box that answers the LAN search but says it takes no UDP, so the app must use the box's
 * LAN HTTP API over Wi-Fi. startOnLanHttp sets an active Wi-Fi network, clears BoxStandIn.udp and
 * marks the box offline at the server. It then logs in and waits for LAN mode with readings.
 * udpBack restores the UDP flag after each test. The tests cover adding and deleting an appliance,
 * a power limit alarm, the hourly voltage chart and the panel switch, using the helpers of
 * LanTest.
 */
package com.rentanex.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;
import com.rentanex.standin.AppHost;
import com.rentanex.standin.box.BoxStandIn;
import com.rentanex.standin.server.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The box on the LAN whose search reply says it takes no UDP: on Wi-Fi, the app drives it over its LAN HTTP API. */
public class LanHttpBoxTest extends LanTest {
	@After
	public void udpBack() {
		// BoxStandIn.udp is static, so without this reset a later test would meet a box that takes
		// no UDP.
		BoxStandIn.udp = true;
	}

	/** The saved login starts the app on Wi-Fi while the server has no connection to the box; waits for its first readings over HTTP. */
	private MainActivity startOnLanHttp() {
		ConnectivityManager net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Wi-Fi is made the active network before the launch, so the app starts on it.
		Shadows.shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		BoxStandIn.udp = false;
		// With the server unable to reach the box, any readings that arrive must have come over
		// the LAN.
		CloudServer.boxOffline = true;
		MainActivity main = startLoggedIn();
		assertTrue(waitFor(() -> StaticDatas.WanORLan.equals("LAN") && StaticDatas.realTimeData != null
				&& StaticDatas.realTimeData.getDatas().size() > 0, 20000));
		return main;
	}

	@Test
	public void anApplianceAddedOnTheLanIsListedByTheBoxUntilItIsDeleted() {
		tile(startOnLanHttp(), 8);
		host.runUntil(EleAppStateActivity.class, 1000);
		tap("电器");
		GridView grid = host.runUntil(EleApplActivity.class, 1000).findViewById(R.id.eleappl_list);
		// A box with no appliances lists only the add cell.
		assertTrue(waitFor(() -> AppHost.texts(grid).equals("+ 添加电器\n"), 8000));
		tap(grid.getChildAt(0).findViewById(R.id.eleappl_item));
		AddEleApplActivity form = host.runUntil(AddEleApplActivity.class, 1000);
		((EditText) form.findViewById(R.id.addeleappl_name)).setText("冰箱");
		tap("保存");
		assertTrue(waitFor(() -> ShadowToast.showedToast("保存成功"), 10000));
		host.runUntil(EleApplActivity.class, 1000);
		// Only the name was typed, so the new appliance shows the form's default ratings and the
		// total line.
		assertTrue(AppHost.texts(grid), waitFor(() -> AppHost.texts(grid).equals("冰箱\n100W / 0W\n总路\n删除\n+ 添加电器\n"), 8000));
		tap(grid.getChildAt(0).findViewById(R.id.eleappl_delete));
		tap(AppHost.dialog().findViewById(R.id.positiveButton));
		assertTrue(waitFor(() -> ShadowToast.showedToast("删除成功"), 5000));
		assertTrue(AppHost.texts(grid), waitFor(() -> AppHost.texts(grid).equals("+ 添加电器\n"), 8000));
	}

	@Test
	public void aLineOverItsLimitOnTheLanPopsUpItsAlarmWhichTheAlarmListShows() {
		MainActivity main = startOnLanHttp();
		// from another phone on the LAN: line 2 (330 W) gets a limit of 300 W
		ChannelData line = new ChannelData();
		line.setInfoId("3");
		line.setName("插座");
		line.setMxgg("300");
		line.setMxgl("16");
		// A null handler, so nothing waits on this call's reply; the test waits for the alarm
		// screen instead.
		IntefaceManager.sendLimit(line, null);
		// The alarm opens ShowNewInfoActivity with a dialog naming the line; cancelling it leaves
		// the alarm in the list.
		assertTrue(waitFor(() -> host.top() instanceof ShowNewInfoActivity, 15000));
		assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("插座功率超限"));
		AppHost.dialog().findViewById(R.id.cancel_button).performClick();
		tile(main, 5);
		ListView list = host.runUntil(InformationActivity.class, 2000).findViewById(R.id.info_list);
		assertTrue(AppHost.texts(list), waitFor(() -> AppHost.texts(list).contains("1条\n插座功率超限\n3\n"), 10000));
	}

	@Test
	public void aLinesVoltageChartOnTheLanHasAPointForEachHourOfTodayUpToTheBoxsTimeInBeijing() {
		MainActivity main = startOnLanHttp();
		// nothing in the app starts the real-time screen; it is opened as its caller would
		main.startActivity(new Intent(main, RealTimeActivity.class));
		GridView grid = host.runUntil(RealTimeActivity.class, 1000).findViewById(R.id.realtime_list);
		assertTrue(waitFor(() -> grid.getChildCount() > 1, 5000));
		tap(cell(grid, 1));
		tap("图表");
		VoltageChartActivity chart = host.runUntil(VoltageChartActivity.class, 1000);
		assertTrue(waitFor(() -> !chart.findViewById(R.id.loadingbg).isShown(), 8000));
		LocalDateTime box = LocalDateTime.now(ZoneId.of("Asia/Shanghai"));
		// The box keeps Beijing time: if the phone's date is behind Beijing's, the box has passed
		// the end of the phone's today and all 24 hours have a point; otherwise 14:30 in Beijing
		// gives 15 points, hours 0 to 14.
		int hours = LocalDate.now().isBefore(box.toLocalDate()) ? 24 : box.getHour() + 1;
		String[] volts = ReflectionHelpers.getField(chart.findViewById(R.id.chart), "Data");
		for (int hour = 0; hour < 24; hour++) {
			// Hours not yet reached must be null, not 220.0.
			assertEquals(hour + "", hour < hours ? "220.0" : null, volts[hour]);
		}
	}

	@Test
	public void thePanelIsSwitchedOffAndOnAgainOnTheLanAndTheScreenShowsItsState() {
		tile(startOnLanHttp(), 7);
		PanelControlActivity panel = host.runUntil(PanelControlActivity.class, 1000);
		View button = panel.findViewById(R.id.img3);
		// img3 must show the on state once it is read over HTTP, then flip after each tap within 6
		// s.
		assertTrue(waitFor(button::isSelected, 5000));
		tap(button);
		assertTrue(waitFor(() -> !button.isSelected(), 6000));
		tap(button);
		assertTrue(waitFor(button::isSelected, 6000));
	}
}

package com.rentanex.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.GridView;

import com.rentanex.activity.AddTimerActivity;
import com.rentanex.activity.LanTest;
import com.rentanex.activity.MainActivity;
import com.rentanex.activity.R;
import com.rentanex.activity.TimerActivity;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.TimerUdpHttp;
import com.rentanex.common.UDPManager;
import com.rentanex.model.DeviceData;
import com.rentanex.model.TimerRecData;
import com.rentanex.standin.AppHost;
import com.rentanex.standin.StandIns;
import com.rentanex.standin.box.BoxStandIn;
import com.rentanex.toole.Tooles;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TimerListTest extends LanTest {
	/** Puts a timer on the box over the LAN, as AddTimerActivity sends it. */
	private void timer(int cid, int repeat, String time, boolean on, String channels) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CID", "" + cid);
		map.put("VAL", "1");
		// Len is the number of channel ids, so "3,4" gives 2.
		map.put("Len", "" + channels.split(",").length);
		map.put("REPT", "" + repeat);
		// The time is parsed in the default time zone and sent as whole seconds since the epoch.
		map.put("TIME", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000);
		map.put("EXCTIME", map.get("TIME"));
		// The command is 161 for switching on and 162 for switching off.
		map.put("CMD", on ? "161" : "162");
		map.put("NNO", channels);
		UDPManager.getInstance().sendTiming(map, null);
		assertTrue(waitFor(() -> BoxStandIn.timer(cid) != null, 3000));
	}

	@Test
	public void timersOfTheBoxListedAndOpenedAndOneDeleted() throws Exception {
		MainActivity main = startOnLan();
		timer(0, 0, "2030-01-02 07:30", true, "2");
		// The repeat mask 2|64 is 66, which the list shows as 周一六.
		timer(1, 2 | 64, "2030-01-01 22:15", false, "3,4");
		tile(main, 1);
		GridView grid = host.runUntil(TimerActivity.class, 1000).findViewById(R.id.timer_list);
		// The channel ids "3,4" are shown as 线路2 线路3, one below their ids, just as "2" is shown as
		// 线路1.
		String repeating = "22:15\n周一六\n关\n线路2 线路3\n删除\n";
		String both = "2030-01-02 07:30\n单次\n开\n线路1\n删除\n" + repeating + "+ 添加定时\n";
		waitFor(() -> AppHost.texts(grid).equals(both), 5000);
		assertEquals(both, AppHost.texts(grid));

		// Child 1 is the repeating timer, and it opens the form in modify mode with its type and
		// time filled in.
		tap(grid.getChildAt(1).findViewById(R.id.timer_item));
		assertTrue(host.runUntil(AddTimerActivity.class, 1000) != null && screen().startsWith("返回\n修改定时\n保存\n类型\n循环定时\n时间\n22:15\n"));
		host.top().finish();
		// Child 2 is the add cell, which opens an empty form.
		tap(grid.getChildAt(2).findViewById(R.id.timer_item));
		assertTrue(host.runUntil(AddTimerActivity.class, 1000) != null && screen().contains("新添定时"));
		host.top().finish();
		// The app runs so that the timer screen is on top again before its rows are tapped.
		host.run(200);

		tap(grid.getChildAt(0).findViewById(R.id.timer_delete));
		tap(AppHost.dialog().findViewById(R.id.positiveButton));
		waitFor(() -> AppHost.texts(grid).equals(repeating + "+ 添加定时\n"), 5000);
		assertEquals(repeating + "+ 添加定时\n", AppHost.texts(grid));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The deleted timer must be gone from the box itself, not only from the list.
		assertNull(BoxStandIn.timer(0));

		// deleting them all: the screen hears the box's answer and lists none
		ShadowToast.reset();
		// A new TimerUdpHttp is used to delete everything, with no handler. The screen has to
		// learn of the deletion from the box's answer alone.
		new TimerUdpHttp(host.top()).getUDPAllDelete(null);
		assertTrue(waitFor(() -> ShadowToast.showedToast("删除成功"), 5000));
		waitFor(() -> AppHost.texts(grid).equals("+ 添加定时\n"), 5000);
		assertEquals("+ 添加定时\n", AppHost.texts(grid));
		assertNull(BoxStandIn.timer(1));
	}

	@Test
	public void theTimersShownAreTheChosenBoxsAndTheLastOneDeletedThroughTheServerLeavesOnlyTheAddCell() {
		// The app is brought up away from the LAN, so the timer travels through the server.
		MainActivity main = startAway();
		TimerRecData data = new TimerRecData();
		data.setTime("07:30");
		data.setWeekday("1111111");
		data.setStatus("true");
		data.setChannel("1");
		boolean[] saved = new boolean[1];
		// The handler runs on the main looper and marks success when the message's what is 1.
		IntefaceManager.sendUpdateTimer(data, new Handler(Looper.getMainLooper(), m -> saved[0] = m.what == 1));
		assertTrue(waitFor(() -> saved[0], 5000));
		tile(main, 1);
		GridView grid = host.runUntil(TimerActivity.class, 1000).findViewById(R.id.timer_list);
		assertTrue(waitFor(() -> AppHost.texts(grid).startsWith("07:30\n每天\n开\n"), 5000));
		// a new timer's form has nothing to delete
		tap(grid.getChildAt(1).findViewById(R.id.timer_item));
		assertTrue(host.runUntil(AddTimerActivity.class, 1000) != null);
		assertTrue(waitFor(() -> screen().contains("删除定时"), 10000));
		tap("删除定时");
		// Tapping 删除定时 on a new form leaves it as a new form.
		assertTrue(screen().contains("新添定时"));
		host.top().finish();
		host.run(200);
		// the user's other box, offline: first with an empty timer list cached, then with none; no timer of this box stays
		DeviceData box = StaticDatas.deviceData;
		// An empty cached list is written for the other box. The cache file name is the box id
		// after "timer_".
		Tooles.saveCacheFile(StaticDatas.baseSaveUrl + "/Cache/timer_" + StandIns.BOX2_ID, "{\"data\":[]}");
		select(otherBox());
		assertEquals("+ 添加定时\n", AppHost.texts(grid));
		// With the cache removed, the other box has no list at all. The grid must still show only
		// the add cell.
		new File(StaticDatas.baseSaveUrl + "/Cache/timer_" + StandIns.BOX2_ID).delete();
		select(otherBox());
		assertEquals("+ 添加定时\n", AppHost.texts(grid));
		select(box);
		assertTrue(waitFor(() -> AppHost.texts(grid).startsWith("07:30\n每天\n开\n"), 5000));

		tap(grid.getChildAt(0).findViewById(R.id.timer_delete));
		tap(AppHost.dialog().findViewById(R.id.positiveButton));
		waitFor(() -> AppHost.texts(grid).equals("+ 添加定时\n"), 5000);
		assertEquals("+ 添加定时\n", AppHost.texts(grid));
		// nor does the deleted timer come back on the other box
		select(otherBox());
		assertEquals("+ 添加定时\n", AppHost.texts(grid));
		// The first box is put back directly, without a broadcast, since the screens are not read
		// again.
		StaticDatas.deviceData = box;
	}

	/** The user's other box, as the box list leaves it when its login fails. */
	private static DeviceData otherBox() {
		DeviceData other = new DeviceData();
		other.setLoginId(StandIns.BOX2_ID);
		other.setLogin(true);
		return other;
	}

	/** Makes that box the current one and tells the screens, as the box list does. */
	private void select(DeviceData box) {
		StaticDatas.deviceData = box;
		host.top().sendBroadcast(new Intent("cn.update.selectDevice"));
		host.run(100);
	}
}

package com.rentanex.activity;

import android.widget.Adapter;
import android.widget.GridView;

import com.rentanex.standin.box.BoxStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TimerUdpTest extends LanTest {
	/** From the main screen to a new timer's form, once the timer list has come from the box; ticks channel 3. */
	private void newTimerOnChannel3() {
		tile(startOnLan(), 1);
		TimerActivity timers = host.runUntil(TimerActivity.class, 1000);
		GridView list = timers.findViewById(R.id.timer_list);
		Adapter before = list.getAdapter();
		// The list's adapter is replaced when the box's timer list arrives, so a different adapter
		// object marks that moment.
		assertTrue(waitFor(() -> list.getAdapter() != before, 8000));
		tap("添加");
		AddTimerActivity form = host.runUntil(AddTimerActivity.class, 1000);
		// Position 2 of the form's channel grid is tapped.
		tap(cell(form.findViewById(R.id.addtimer_list), 2));
	}

	@Test
	public void aTimerSavedOverUdpIsOnTheBox() {
		newTimerOnChannel3();
		tap("保存");
		assertTrue(waitFor(() -> ShadowToast.showedToast("保存成功"), 5000));
		BoxStandIn.Timer timer = BoxStandIn.timer(0);
		assertNotNull(timer);
		// Channels are stored as the string of ids, here the single id "3".
		assertEquals("3", timer.channels);
		// 161 is the command for switching on, as TimerListTest sends 161 for an "on" timer and
		// 162 for "off".
		assertEquals(161, timer.cmd);
	}

	@Test
	public void aCommandToASilentBoxEndsInTheTimeOutMessage() {
		newTimerOnChannel3();
		// The box is silenced after the form is ready, so only the save goes unanswered.
		BoxStandIn.silent = true;
		tap("保存");
		// The wait of 8 s leaves room for the app's own time-out before it shows 保存失败.
		assertTrue(waitFor(() -> ShadowToast.showedToast("保存失败"), 8000));
	}

	@Test
	public void savingBeforeTheTimerListCameFromTheBoxIsRefused() {
		// Unlike newTimerOnChannel3, this does not wait for the timer list to come from the box
		// before opening the form.
		tile(startOnLan(), 1);
		host.runUntil(TimerActivity.class, 1000);
		tap("添加");
		AddTimerActivity form = host.runUntil(AddTimerActivity.class, 1000);
		tap(cell(form.findViewById(R.id.addtimer_list), 2));
		tap("保存");
		assertTrue(ShadowToast.showedToast("保存失败，请稍后再试！"));
		// with no box at all, save and delete are refused as for a box offline
		withoutBox(() -> {
			ShadowToast.reset();
			tap("保存");
			assertEquals("您连接的电箱不在线！", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			tap("删除定时");
			assertEquals("您连接的电箱不在线！", ShadowToast.getTextOfLatestToast());
		});
	}
}

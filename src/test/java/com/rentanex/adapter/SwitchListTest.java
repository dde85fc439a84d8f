/*
 * Checks how each row of the switch grid shows a channel: on, off or in alarm. The rows are driven
 * by the box's UDP reports, after a power limit below a channel's load puts it in alarm. The test
 * also checks the highlight and label of a tapped cell.
 */
package com.rentanex.adapter;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rentanex.activity.LanTest;
import com.rentanex.activity.R;
import com.rentanex.activity.SwitchActivity;
import com.rentanex.common.UDPManager;
import com.rentanex.standin.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SwitchListTest extends LanTest {
	@Test
	public void rowsShowEachSwitchOnOffOrInAlarm() {
		tile(startOnLan(), 0);
		SwitchActivity screen = host.runUntil(SwitchActivity.class, 1000);
		GridView grid = screen.findViewById(R.id.switchview_list);
		TextView selected = screen.findViewById(R.id.realtime_name);
		// from another phone on the LAN: channel 3 gets a power limit below its 330 W, so the box reports it in alarm
		UDPManager.getInstance().sendModifyPWR("3", 300, null);
		String rows = "总路\n已通\n线路1\n已通\n线路2\n报警\n线路3\n已断\n";
		// The result of waitFor is ignored. The assertEquals after it gives the actual rows when
		// they differ.
		waitFor(() -> AppHost.texts(grid).equals(rows), 6000);
		assertEquals(rows, AppHost.texts(grid));
		View third = cell(grid, 2);
		tap(third);
		// The tapped cell is selected, and the label names channel 线路2 with its on state.
		assertTrue(third.isSelected());
		assertEquals("线路2 · 已通", selected.getText().toString());
	}
}

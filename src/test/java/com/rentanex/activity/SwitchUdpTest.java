package com.rentanex.activity;

import android.widget.GridView;
import android.widget.TextView;

import com.rentanex.model.ChannelData;
import com.rentanex.standin.AppHost;
import com.rentanex.standin.box.BoxStandIn;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SwitchUdpTest extends LanTest {
	@Test
	public void switchingASwitchChangesTheBoxAndTheListShowsItAfterTheNextPoll() {
		tile(startOnLan(), 0);
		SwitchActivity screen = host.runUntil(SwitchActivity.class, 1000);
		GridView grid = screen.findViewById(R.id.switchview_list);
		// Grid cell 1 holds channel "2". Checking this first makes sure the tap below reaches the
		// same channel that BoxStandIn.isOn(2) reads.
		assertEquals("2", ((ChannelData) cell(grid, 1).getTag()).getInfoId());
		boolean was = BoxStandIn.isOn(2);
		tap(cell(grid, 1));
		tap(screen.findViewById(R.id.switch_button));
		tap(AppHost.dialog().findViewById(R.id.positiveButton));
		assertTrue(waitFor(() -> BoxStandIn.isOn(2) != was, 5000));
		// The label expected after the toggle: if the channel was on, it should now read 已断,
		// otherwise 已通.
		String shown = was ? "已断" : "已通";
		// The grid's state only changes after the next poll of the box, which is why this wait is
		// longer than the wait for the box itself.
		assertTrue(waitFor(() -> ((TextView) grid.getChildAt(1).findViewById(R.id.limitcell_item_state)).getText().equals(shown), 6000));
	}
}

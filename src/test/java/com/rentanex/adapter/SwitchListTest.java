package com.rentanex.adapter;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rentanex.activity.MainActivity;
import com.rentanex.activity.R;
import com.rentanex.activity.SwitchActivity;
import com.rentanex.common.IntefaceManager;
import com.rentanex.model.ChannelData;
import com.rentanex.standin.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SwitchListTest extends ListTest {
	@Test
	public void rowsShowEachSwitchOnOffOrInAlarmAndFollowTheSwitch() throws Exception {
		MainActivity main = startLoggedIn();
		// from another phone: 插座 is switched off, 空调 gets a limit below its 1500 W, so the server marks it in alarm
		IntefaceManager.sendOpenClose("3", false, null);
		ChannelData limit = new ChannelData();
		limit.setInfoId("4");
		limit.setName("空调");
		limit.setMxgg("1000");
		limit.setMxgl("16");
		IntefaceManager.sendLimit(limit, null);
		assertTrue(closeAlarmPopup().contains("空调功率超限"));

		SwitchActivity screen = tile(main, 0, SwitchActivity.class);
		GridView grid = screen.findViewById(R.id.switchview_list);
		assertTrue(until(() -> AppHost.texts(grid).equals("总闸\n已通\n照明\n已通\n插座\n已断\n空调\n报警\n"), 10000));
		View socket = grid.getChildAt(2).findViewById(R.id.limitcell_item);
		socket.performClick();
		host.run(100);
		assertTrue(socket.isSelected());
		assertEquals("插座 · 已断", ((TextView) screen.findViewById(R.id.realtime_name)).getText().toString());

		IntefaceManager.sendOpenClose("3", true, null);
		assertTrue(until(() -> AppHost.texts(grid).equals("总闸\n已通\n照明\n已通\n插座\n已通\n空调\n报警\n"), 10000));
		assertEquals("插座 · 已通", ((TextView) screen.findViewById(R.id.realtime_name)).getText().toString());
	}
}

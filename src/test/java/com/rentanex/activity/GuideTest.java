/*
 * Follows the left menu to the box guide list and then to one guide page, whose title is checked.
 * The menu row is built with getView and its cell is clicked directly, while the guide row is
 * clicked through performItemClick at position 2. Both steps therefore rely on the adapters'
 * order.
 */
package com.rentanex.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.rentanex.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class GuideTest extends AppTest {
	/** Menu "电箱使用说明" → the UDP module's guide opens under its title. */
	@Test
	public void menuOpensTheUdpGuide() {
		host.launch();
		NoDeviceActivity start = host.runUntil(NoDeviceActivity.class, 1500);
		ListView menu = (ListView) start.findViewById(R.id.leftmenu_list);
		// getView with no convert view builds a fresh row, and its cell handles the click, not the
		// list.
		menu.getAdapter().getView(1, null, menu).findViewById(R.id.menu_cell).performClick();
		UseElectricBoxActivity guides = host.runUntil(UseElectricBoxActivity.class, 500);
		ListView rows = (ListView) guides.findViewById(R.id.lv_useBox);
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
		S3SettingActivity guide = host.runUntil(S3SettingActivity.class, 500);
		assertNotNull(guide);
		assertEquals("KST系列产品-UDP版本通讯模组自动地址设置", ((TextView) guide.findViewById(R.id.title)).getText().toString());
	}
}

/*
 * Checks that the statistics screen still lists every line when the lines' wiring forms a loop.
 * startAway brings the app up away from the LAN. Two wiring changes are sent through the server,
 * the statistics tile is opened, and the line names the screen holds are collected and compared.
 */
package com.rentanex.activity;


import com.rentanex.AppTest;
import com.rentanex.common.IntefaceManager;
import com.rentanex.model.ChannelData;
import com.rentanex.standin.AppHost;

import org.junit.Test;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The statistics screen groups the lines by their wiring; the wiring it is given stays in the server, so it has a class (and a server) of its own. */
public class StatisticsWiringTest extends AppTest {
	@Test
	public void theStatisticsListEveryLineWhenTheLinesAreWiredInALoop() {
		MainActivity main = startAway();
		// from another phone: lighting under the sockets, then the main switch under lighting; the
		// sockets stay under the main switch, so the three are wired in a loop
		assertEquals(4, reply(h -> IntefaceManager.sendWiring("2", "3", h)));
		assertEquals(4, reply(h -> IntefaceManager.sendWiring("1", "2", h)));
		// Tile 2 on the main screen's first page opens the statistics screen.
		Screens.tile(main, 2).performClick();
		ElectricityActivity stats = host.runUntil(ElectricityActivity.class, 500);
		Screens.waitFor(host, () -> AppHost.texts(stats.getWindow().getDecorView()).contains("照明\n本月\n"));
		// The screen's texts are passed as the failure message, so a failing run shows what was
		// actually on screen.
		assertTrue(AppHost.texts(stats.getWindow().getDecorView()), AppHost.texts(stats.getWindow().getDecorView()).contains("照明\n本月\n"));
		// A TreeSet sorts the names, so the list's order does not matter. It also merges
		// duplicates, so a line listed twice would still appear once.
		Set<String> lines = new TreeSet<String>();
		for (ChannelData line : stats.channelDatas) {
			lines.add(line.getName());
		}
		assertEquals("[总闸, 插座, 照明, 空调]", lines.toString());
	}
}

/*
 * Tests RealTimeUDP's polling against a box addressed by StandIns.HOST, StandIns.BOX_PORT and a
 * login id, checking what the poll writes into the static fields of StaticDatas. poll resets those
 * fields before each run, because they outlive a single test. stopUdp calls stop on the instance
 * from getInstance() after every test, because every test shares that instance.
 */
package com.rentanex.common;

import com.rentanex.AppTest;
import com.rentanex.model.ChannelData;
import com.rentanex.model.DeviceData;
import com.rentanex.standin.StandIns;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RealTimeUDPTest extends AppTest {
	@After
	public void stopUdp() {
		RealTimeUDP.getInstance().stop();
	}

	/** Polls as RealTime does for a UDP box found on the LAN, until a reading is taken (bounded). */
	private void poll(String boxId) {
		// The box is identified by its login id, ip and port, set as strings.
		DeviceData box = new DeviceData();
		box.setLoginId(boxId);
		box.setIp(StandIns.HOST);
		box.setPort("" + StandIns.BOX_PORT);
		StaticDatas.deviceData = box;
		// The readings and channels are reset, so values left by an earlier test cannot pass as
		// this poll's result.
		StaticDatas.realTimeData = null;
		StaticDatas.channelDatas.clear();
		RealTimeUDP udp = RealTimeUDP.getInstance();
		udp.context = RuntimeEnvironment.getApplication();
		// At most 40 rounds, each sending one poll and running the host 200; the loop ends early
		// once realTimeData is set, and a poll that never succeeds leaves it null.
		for (int i = 0; i < 40 && StaticDatas.realTimeData == null; i++) {
			udp.sendSwitchDatas();
			host.run(200);
		}
	}

	/** The first reply makes it fetch the channel config (0xB5), the next one fills the readings. */
	@Test
	public void pollReadsTheBoxsChannels() {
		poll(StandIns.BOX_ID);
		// Channels are keyed by the strings "1" to "4"; channel "1" must be named "总路" and flagged
		// isDeadLine.
		assertEquals(4, StaticDatas.realTimeData.getDatas().size());
		ChannelData main = StaticDatas.channelDatas.get("1");
		assertEquals("总路", main.getName());
		assertTrue(main.isDeadLine());
		ChannelData line = StaticDatas.channelDatas.get("2");
		assertEquals("线路1", line.getName());
		assertEquals("220", line.getA_v());
		assertEquals("2.0", line.getA_a());
		assertEquals("12.345", line.getPower());
		// power factor P/(V*I): the box draws 440 W at 220 V and 2 A
		assertEquals("1.0", line.getA_cosinp());
		assertTrue(line.isOc());
		assertFalse(StaticDatas.channelDatas.get("4").isOc());
	}

	/** A phone set to a language that writes a decimal comma reads the same values. */
	@Test
	public void pollReadsTheBoxsChannelsUnderADecimalCommaLocale() {
		Locale locale = Locale.getDefault();
		// Locale.GERMANY writes a decimal comma, so values formatted through the default locale
		// would read "2,0". The expected strings stay "2.0" and "12.345".
		Locale.setDefault(Locale.GERMANY);
		try {
			poll(StandIns.BOX_ID);
		} finally {
			// The default locale is restored in finally, before the asserts, so a failing poll
			// cannot leave later tests under the German locale.
			Locale.setDefault(locale);
		}
		assertEquals(4, StaticDatas.realTimeData.getDatas().size());
		assertEquals("2.0", StaticDatas.channelDatas.get("2").getA_a());
		assertEquals("12.345", StaticDatas.channelDatas.get("2").getPower());
	}

	@Test
	public void repliesFromAnotherBoxAreIgnored() {
		// An id other than StandIns.BOX_ID runs all 40 rounds and must leave the readings null and
		// the channels empty.
		poll("A0B1C2D3E4F6");
		assertNull(StaticDatas.realTimeData);
		assertTrue(StaticDatas.channelDatas.isEmpty());
	}
}

/*
 * Builds framed command packets and sends each, on a short-lived thread, to the address and port
 * in StaticDatas.deviceData. It then matches replies to the handlers waiting for them. Every send
 * with a handler first adds a Wait keyed by command code. A daemon thread receives on the same
 * socket, gives each valid reply to the first unanswered Wait for that command, and between
 * receives expires Waits past their deadline. Caller threads and the listener share the waits
 * list, so every access holds its lock.
 */
package com.rentanex.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentanex.model.DeviceData;
import com.rentanex.toole.Tooles;
import com.rentanex.toole.UDPTooles;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Commands to the box over UDP, framed like RealTimeUDP's packets, from an ephemeral local port (RealTimeUDP
 * holds 1922). A reply (0xF1, same command, MAC of the box) reaches the handler as what 9 with the whole
 * datagram under "datas"; no reply within TIMEOUT ms gives what 10. A null handler sends only.
 */
public class UDPManager {
	/** command codes (byte 1), shared with the box stand-in */
	public static final int CMD_SEARCH = 0xA0;
	public static final int CMD_OPEN_CLOSE = 0xB1;
	public static final int CMD_NAME = 0xB2;
	public static final int CMD_ZNO = 0xB3;
	public static final int CMD_PWR = 0xB4;
	public static final int CMD_CUR = 0xB6;
	public static final int CMD_CONTROL = 0xB7;
	public static final int CMD_VISIBILITY = 0xB8;
	public static final int CMD_PASSWORD = 0xC0;
	public static final int CMD_NETWORK = 0xC1;
	public static final int CMD_WIFIS = 0xC2;
	public static final int CMD_AUTO_ADDRESS = 0xC3;
	public static final int CMD_AUTO_REFRESH = 0xC4;
	public static final int CMD_PROTOCOL = 0xC5;
	public static final int CMD_TIMER_QUERY = 0xD0;
	/** byte 2 carries the operation: 1 delete all, 2 delete one, 3 write one, 4 delete several */
	public static final int CMD_TIMER = 0xD1;
	/** statistics: the type of UDPManager1.getTongjiMsg (0xF1 day, 0xF2 month, 0xF4 year) is the command */
	public static final int PVER = 0xF1;
	public static final int PORT = 5918;
	public static final int TIMEOUT = 3000;

	/**
	 * Made lazily by getInstance; stop() clears it, so the next call builds a fresh socket and
	 * listener.
	 */
	private static UDPManager instance;

	/**
	 * Used both to send and to receive, so replies aimed at its ephemeral port reach listen().
	 */
	private DatagramSocket socket;
	private List<Wait> waits = new ArrayList<Wait>();

	/**
	 * One pending request: the command code a reply must carry, the handler to tell, when it times
	 * out, and whether a reply already came. Answered Waits stay listed until their deadline.
	 */
	private static class Wait {
		int cmd;
		Handler handler;
		long deadline;
		boolean answered;
	}

	public static UDPManager getInstance() {
		if (instance == null) {
			instance = new UDPManager();
		}
		return instance;
	}

	UDPManager() {
		try {
			socket = new DatagramSocket();
			// Receives wake every 200 ms even with no traffic, so listen() can run expire();
			// otherwise timeouts would only be reported when some datagram arrived.
			socket.setSoTimeout(200);
		} catch (SocketException e) {
			e.printStackTrace();
			// With no socket, no listener thread starts and send() returns before sending.
			return;
		}
		Thread listener = new Thread() {
			public void run() {
				listen();
			}
		};
		// Daemon, so the endless receive loop does not keep the process alive.
		listener.setDaemon(true);
		listener.start();
	}

	/**
	 * Pending Waits are dropped without a message 10. Closing the socket makes the blocked receive
	 * throw, which ends the listener loop.
	 */
	public void stop() {
		if (instance == this) {
			instance = null;
		}
		synchronized (waits) {
			waits.clear();
		}
		if (socket != null) {
			socket.close();
		}
	}

	public void sendOpenClose(String channelIds, boolean open, Handler handler) {
		// Nothing is sent and no Wait is added, so the handler gets neither 9 nor 10.
		if (channelIds == null || channelIds.length() == 0) {
			return;
		}
		// Example: open with "3, 5" gives data {1, 2, 3, 5}: the state, the count, then one byte
		// per trimmed id. A non-numeric id throws before anything is sent.
		String[] ids = channelIds.split(",");
		byte[] data = new byte[2 + ids.length];
		data[0] = (byte) (open ? 1 : 0);
		data[1] = (byte) ids.length;
		for (int i = 0; i < ids.length; i++) {
			data[2 + i] = (byte) Integer.parseInt(ids[i].trim());
		}
		send(CMD_OPEN_CLOSE, 0, data, handler);
	}

	public void sendModifyName(String infoId, String name, Handler handler) {
		// Layout: byte 0 is the id, bytes 1-23 the UTF-8 name, and byte 24 is always 0. A longer
		// name is cut at 23 bytes, even mid-character.
		byte[] data = new byte[25];
		data[0] = (byte) Integer.parseInt(infoId);
		byte[] nameBytes = name.getBytes(Charset.forName("UTF-8"));
		System.arraycopy(nameBytes, 0, data, 1, Math.min(nameBytes.length, 23));
		send(CMD_NAME, 0, data, handler);
	}

	/** zno "-1" (fed by the incoming line) is sent as the channel's own id, as the config record carries it */
	public void sendModifyZNO(String infoId, String zno, Handler handler) {
		int id = Integer.parseInt(infoId);
		// Example: infoId "4" with zno "-1" sends {4, 4}; with zno "2" it sends {4, 2}.
		int total = zno.equals("-1") ? id : Integer.parseInt(zno);
		send(CMD_ZNO, 0, new byte[] { (byte) id, (byte) total }, handler);
	}

	public void sendModifyPWR(String infoId, int watts, Handler handler) {
		sendValue(CMD_PWR, infoId, watts, handler);
	}

	/** amps go out as hundredths, the unit of the config record */
	public void sendModifyCUR(String infoId, int amps, Handler handler) {
		// Example: 3 A goes out as 300.
		sendValue(CMD_CUR, infoId, amps * 100, handler);
	}

	public void sendModifyControl(String infoId, int control, Handler handler) {
		sendValue(CMD_CONTROL, infoId, control, handler);
	}

	public void sendModifyVisibility(String infoId, int visibility, Handler handler) {
		sendValue(CMD_VISIBILITY, infoId, visibility, handler);
	}

	/**
	 * Five bytes: the channel id in byte 0 and the value, as the four bytes of
	 * UDPTooles.intToBytes, in bytes 1-4.
	 */
	private void sendValue(int cmd, String infoId, int value, Handler handler) {
		byte[] data = new byte[5];
		data[0] = (byte) Integer.parseInt(infoId);
		System.arraycopy(UDPTooles.intToBytes(value), 0, data, 1, 4);
		send(cmd, 0, data, handler);
	}

	public void sendChangePassword(String oldPwd, String newPwd, Handler handler) {
		send(CMD_PASSWORD, 0, texts(oldPwd, newPwd), handler);
	}

	/** keys ssid, pwd, oldssid, oldpwd, in that order; an absent key is sent empty */
	public void sendNetWork(HashMap<String, String> map, Handler handler) {
		send(CMD_NETWORK, 0, texts(map.get("ssid"), map.get("pwd"), map.get("oldssid"), map.get("oldpwd")), handler);
	}

	public void sendWifis(Handler handler) {
		send(CMD_WIFIS, 0, null, handler);
	}

	public void sendAutoAddress(int start, Handler handler) {
		send(CMD_AUTO_ADDRESS, 0, new byte[] { (byte) start }, handler);
	}

	public void sendAutoRefresh(Handler handler) {
		send(CMD_AUTO_REFRESH, 0, null, handler);
	}

	public void getProtocol(byte protocol, Handler handler) {
		send(CMD_PROTOCOL, 0, new byte[] { protocol }, handler);
	}

	public void getTimeMsg(int ctime, Handler handler) {
		send(CMD_TIMER_QUERY, 0, UDPTooles.intToBytes(ctime), handler);
	}

	/**
	 * One 48-byte timer record: CID, VAL, Len, REPT, TIME, EXCTIME, UID, CMD, channel ids. With VAL above 0
	 * (AddTimerActivity) NNO is the channel list and the operation is 3 (write); with VAL 0 (TimerUdpHttp)
	 * NNO is the operation itself (1 delete all, 2 delete one).
	 */
	public void sendTiming(Map<String, String> map, Handler handler) {
		// Every key read below must be present and numeric, or parsing throws before anything is
		// sent.
		int val = Integer.parseInt(map.get("VAL"));
		String nno = map.get("NNO");
		byte[] data = new byte[48];
		data[0] = (byte) Integer.parseInt(map.get("CID"));
		data[1] = (byte) val;
		data[2] = (byte) Integer.parseInt(map.get("Len"));
		data[3] = (byte) Integer.parseInt(map.get("REPT"));
		// TIME and EXCTIME are parsed as long, and only their low 32 bits are kept.
		System.arraycopy(UDPTooles.intToBytes((int) Long.parseLong(map.get("TIME"))), 0, data, 4, 4);
		System.arraycopy(UDPTooles.intToBytes((int) Long.parseLong(map.get("EXCTIME"))), 0, data, 8, 4);
		System.arraycopy(UDPTooles.intToBytes(uid()), 0, data, 12, 4);
		data[16] = (byte) Integer.parseInt(map.get("CMD"));
		int operation = 3;
		if (val > 0) {
			if (nno != null && nno.length() > 0) {
				String[] channels = nno.split(",");
				// Channel ids fill bytes 17-47, so at most 31 fit; any further ids are dropped.
				for (int i = 0; i < channels.length && i < 31; i++) {
					data[17 + i] = (byte) Integer.parseInt(channels[i].trim());
				}
			}
		} else {
			// Example: VAL "0" with NNO "1" sends operation 1, delete all, with no channel bytes.
			operation = Integer.parseInt(nno);
		}
		send(CMD_TIMER, operation, data, handler);
	}

	public void sendMultipleTiming(List<Integer> cids, Handler handler) {
		// Example: cids [7, 9] gives {2, 7, 9}, sent as operation 4.
		byte[] data = new byte[1 + cids.size()];
		data[0] = (byte) cids.size();
		for (int i = 0; i < cids.size(); i++) {
			data[1 + i] = (byte) cids.get(i).intValue();
		}
		send(CMD_TIMER, 4, data, handler);
	}

	/**
	 * Joins length-prefixed UTF-8 strings, with null counted as empty; for example ("ab", null)
	 * gives {2, 'a', 'b', 0}. The prefix is one byte, so a string over 255 bytes gets a wrapped
	 * length.
	 */
	private static byte[] texts(String... values) {
		byte[] data = new byte[0];
		for (String value : values) {
			byte[] bytes = (value == null ? "" : value).getBytes(Charset.forName("UTF-8"));
			byte[] next = new byte[data.length + 1 + bytes.length];
			System.arraycopy(data, 0, next, 0, data.length);
			next[data.length] = (byte) bytes.length;
			System.arraycopy(bytes, 0, next, data.length + 1, bytes.length);
			data = next;
		}
		return data;
	}

	/**
	 * The user id when StaticDatas.userId is numeric, else 0. It goes into every header and every
	 * timer record.
	 */
	private static int uid() {
		String userID = StaticDatas.userId;
		if (userID != null && userID.length() > 0 && Tooles.isNumber(userID)) {
			return Integer.parseInt(userID);
		}
		return 0;
	}

	/**
	 * A request as RealTimeUDP frames it: PVER, command, version, 0, length, random 701-800, time, user id,
	 * data, CRC32 of all before it.
	 */
	public static byte[] pack(int cmd, int cmdVer, byte[] data) {
		// Example: 5 data bytes make a 25-byte packet, with the CRC taken over bytes 0-20 and
		// written to bytes 21-24. Byte 3 stays 0, and the data length is cut to a short.
		int len = data == null ? 0 : data.length;
		byte[] sendData = new byte[16 + len + 4];
		sendData[0] = (byte) PVER;
		sendData[1] = (byte) cmd;
		sendData[2] = (byte) cmdVer;
		System.arraycopy(UDPTooles.shortToBytes((short) len), 0, sendData, 4, 2);
		System.arraycopy(UDPTooles.shortToBytes((short) UDPTooles.getRandomNumber(701, 800)), 0, sendData, 6, 2);
		// Seconds since the epoch, cut to int.
		System.arraycopy(UDPTooles.intToBytes((int) (new Date().getTime() / 1000)), 0, sendData, 8, 4);
		System.arraycopy(UDPTooles.intToBytes(uid()), 0, sendData, 12, 4);
		if (len > 0) {
			System.arraycopy(data, 0, sendData, 16, len);
		}
		CRC32 crc32 = new CRC32();
		crc32.update(sendData, 0, 16 + len);
		System.arraycopy(UDPTooles.intToBytes((int) crc32.getValue()), 0, sendData, 16 + len, 4);
		return sendData;
	}

	/** PVER, exact length and CRC of a reply hold */
	public static boolean isFrame(byte[] datas) {
		// Rejects anything under 20 bytes, not starting with PVER, or whose total length differs
		// from 16 plus the declared length plus 4; a 25-byte datagram must declare 5. Only then is
		// the trailing CRC compared.
		if (datas.length < 20 || (datas[0] & 0xFF) != PVER || datas.length != 16 + UDPTooles.bytesToShort(datas, 4) + 4) {
			return false;
		}
		CRC32 crc32 = new CRC32();
		crc32.update(datas, 0, datas.length - 4);
		return UDPTooles.bytesToInt(datas, datas.length - 4) == (int) crc32.getValue();
	}

	void send(int cmd, int cmdVer, byte[] data, Handler handler) {
		// The Wait is added before the address checks, so with no device address known the handler
		// still gets message 10 after TIMEOUT.
		if (handler != null) {
			Wait wait = new Wait();
			wait.cmd = cmd;
			wait.handler = handler;
			wait.deadline = System.currentTimeMillis() + TIMEOUT;
			synchronized (waits) {
				waits.add(wait);
			}
		}
		DeviceData deviceData = StaticDatas.deviceData;
		if (deviceData == null || deviceData.getIp() == null || deviceData.getIp().length() == 0 || socket == null) {
			return;
		}
		final String ip = deviceData.getIp();
		int port = PORT;
		// A numeric port on the device overrides PORT; an empty or non-numeric one falls back to
		// 5918.
		if (deviceData.getPort() != null && deviceData.getPort().length() > 0 && Tooles.isNumber(deviceData.getPort())) {
			port = Integer.parseInt(deviceData.getPort());
		}
		final int toPort = port;
		final byte[] packet = pack(cmd, cmdVer, data);
		// The send runs off the calling thread because Android forbids network calls on the main
		// thread.
		new Thread() {
			public void run() {
				try {
					socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(ip), toPort));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void listen() {
		// Datagrams over 1024 bytes are truncated, and then fail isFrame's length check.
		byte[] buf = new byte[1024];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
				// Copied out because the next receive reuses buf, while the handler keeps datas.
				byte[] datas = new byte[packet.getLength()];
				System.arraycopy(packet.getData(), 0, datas, 0, datas.length);
				onReceive(datas);
			} catch (SocketTimeoutException e) {
			} catch (IOException e) {
				// Any other I/O error, such as the socket being closed by stop(), ends the loop.
				break;
			}
			// Runs after every datagram and after every 200 ms timeout.
			expire();
		}
	}

	private void onReceive(byte[] datas) {
		DeviceData deviceData = StaticDatas.deviceData;
		if (deviceData == null || !isFrame(datas)) {
			return;
		}
		byte[] macBytes = new byte[6];
		// In a reply, bytes 8-13 hold the box's MAC. An empty MAC string skips the check;
		// otherwise it must equal the device's login id, ignoring case.
		System.arraycopy(datas, 8, macBytes, 0, 6);
		String mac = UDPTooles.getMac(macBytes);
		if (mac.length() > 0 && !mac.equalsIgnoreCase(deviceData.getLoginId())) {
			return;
		}
		int cmd = datas[1] & 0xFF;
		Wait target = null;
		synchronized (waits) {
			for (Wait wait : waits) {
				// Picks the first unanswered Wait with this command. If all of them are answered,
				// the last one is chosen and notified again.
				if (wait.cmd == cmd && (target == null || target.answered)) {
					target = wait;
				}
			}
			if (target == null) {
				return;
			}
			// Marked inside the lock, so expire() will not also send 10 for it.
			target.answered = true;
		}
		Message msg = target.handler.obtainMessage(9);
		Bundle bundle = new Bundle();
		bundle.putByteArray("datas", datas);
		msg.setData(bundle);
		target.handler.sendMessage(msg);
	}

	/**
	 * Removes overdue Waits under the lock, then, outside it, sends 10 to those that never got a
	 * reply; answered ones leave silently.
	 */
	private void expire() {
		List<Wait> late = new ArrayList<Wait>();
		synchronized (waits) {
			long now = System.currentTimeMillis();
			for (Wait wait : waits) {
				if (wait.deadline <= now) {
					late.add(wait);
				}
			}
			waits.removeAll(late);
		}
		for (Wait wait : late) {
			if (!wait.answered) {
				wait.handler.sendEmptyMessage(10);
			}
		}
	}
}

/*
 * Sends statistics queries through a private UDPManager rather than the shared instance. A reply
 * arrives as message 9 with "datas", and a timeout as message 10.
 */
package com.rentanex.common;

import android.os.Handler;

import com.rentanex.toole.UDPTooles;

/**
 * Statistics queries over UDP on a socket of their own, so that UDPManager.stop() does not cut them off.
 * The type (0xF1 day, 0xF2 month, 0xF4 year) is the command; the data is the period's start in seconds.
 */
public class UDPManager1 {
	private static final char[] HEX_CHAR = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	private static UDPManager1 instance;

	/**
	 * Has its own socket and listener thread, created with the first getInstance call.
	 */
	private UDPManager link = new UDPManager();

	public static UDPManager1 getInstance() {
		if (instance == null) {
			instance = new UDPManager1();
		}
		return instance;
	}

	public void getTongjiMsg(int type, int timestamp, Handler handler) {
		link.send(type, 0, UDPTooles.intToBytes(timestamp), handler);
	}

	/**
	 * Gives two uppercase hex digits per byte, high nibble first: {0x0A, 0xFF} gives "0AFF".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] buf = new char[bytes.length * 2];
		int index = 0;
		for (byte b : bytes) {
			int a = b & 0xFF;
			buf[index++] = HEX_CHAR[a / 16];
			buf[index++] = HEX_CHAR[a % 16];
		}
		return new String(buf);
	}
}

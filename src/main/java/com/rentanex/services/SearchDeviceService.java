/*
 * Runs device discovery as an Android Service. onCreate opens a broadcast-enabled UDP socket with
 * a short receive timeout and starts a daemon thread running search(), which alternates between
 * sending a request when one is due and waiting for replies. found() turns each accepted reply
 * into a DeviceData and posts it to the main thread, where it is stored in the shared map and
 * announced. Closing the socket in onDestroy is the only thing that ends the loop.
 */
package com.rentanex.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.model.DeviceData;
import com.rentanex.toole.UDPTooles;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

/**
 * Searches the LAN for boxes every few seconds: a search command to searchHost on the box port, and each
 * reply puts the box into StaticDatas.deviceDatas under its MAC, with the reply's source address, then
 * sends "cn.search.device". Reply data: port (2 bytes), flags (bit 0 = UDP box), the password's 16-character
 * md5 form, the box's software version (2 bytes), SSID (UTF-8, the rest).
 */
public class SearchDeviceService extends Service {
	/** where the search goes; the LAN broadcast address unless the system property says otherwise */
	public static String searchHost = System.getProperty("com.rentanex.search.host", "255.255.255.255");
	/**
	 * Milliseconds between search requests. Because receive times out after 500 ms, the loop
	 * checks the clock at least that often, so each request goes out at most about half a second
	 * late.
	 */
	private static final long INTERVAL = 3000L;

	/**
	 * Shared by onCreate, the search thread and onDestroy.
	 */
	private DatagramSocket socket;
	/**
	 * Bound to the main looper, so the map update and broadcast in found run on the main thread
	 * rather than the discovery thread.
	 */
	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before the thread starts because found posts to it.
		handler = new Handler(Looper.getMainLooper());
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			socket.setSoTimeout(500);
		} catch (IOException e) {
			e.printStackTrace();
			// On failure no search thread is started, and the service stays up doing nothing.
			return;
		}
		Thread thread = new Thread() {
			public void run() {
				search();
			}
		};
		// A daemon thread doesn't keep the process alive on its own.
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The socket is null if its constructor threw in onCreate.
		if (socket != null) {
			socket.close();
		}
	}

	private void search() {
		// One 1024-byte buffer is reused for every receive, so each reply is copied out at its
		// exact length before parsing, and longer datagrams are truncated to 1024 bytes.
		byte[] buf = new byte[1024];
		// Starting at 0 makes the first pass send at once.
		long next = 0;
		while (!socket.isClosed()) {
			try {
				if (System.currentTimeMillis() >= next) {
					// The next deadline is set before sending, so a send that throws is retried
					// only after a full interval.
					next = System.currentTimeMillis() + INTERVAL;
					byte[] request = UDPManager.pack(UDPManager.CMD_SEARCH, 0, null);
					// searchHost is resolved on every send, while its system property is read only
					// once when the class loads.
					socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(searchHost), UDPManager.PORT));
				}
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				// A timeout here just means no reply arrived within 500 ms; the loop goes round
				// and checks whether a new request is due.
				socket.receive(packet);
				byte[] datas = new byte[packet.getLength()];
				System.arraycopy(packet.getData(), 0, datas, 0, datas.length);
				found(datas, packet.getAddress().getHostAddress());
			} catch (SocketTimeoutException e) {
			} catch (IOException e) {
				// After onDestroy closes the socket, receive throws and this break ends the
				// thread; other I/O errors are ignored and the loop continues.
				if (socket.isClosed()) {
					break;
				}
			}
		}
	}

	private void found(byte[] datas, String ip) {
		// Only frames that UDPManager.isFrame accepts and whose byte 1 equals CMD_SEARCH are
		// parsed; anything else is dropped silently.
		if (!UDPManager.isFrame(datas) || (datas[1] & 0xFF) != UDPManager.CMD_SEARCH) {
			return;
		}
		// The length at offset 4 counts the reply data that starts at offset 16. The fixed fields
		// take 21 bytes (2+1+16+2), so the SSID is len − 21 bytes from offset 37; for len 29, that
		// is 8 bytes at offsets 37 to 44.
		int len = UDPTooles.bytesToShort(datas, 4);
		if (len < 21) {
			return;
		}
		byte[] macBytes = new byte[6];
		System.arraycopy(datas, 8, macBytes, 0, 6);
		// The MAC comes from header bytes 8 to 13 and is upper-cased, so the same box always
		// yields the same key; an empty string is rejected so the map never gets an empty key.
		final String mac = UDPTooles.getMac(macBytes).toUpperCase();
		if (mac.length() == 0) {
			return;
		}
		final DeviceData deviceData = new DeviceData();
		deviceData.setLoginId(mac);
		deviceData.setIp(ip);
		deviceData.setPort("" + UDPTooles.bytesToShort(datas, 16));
		// Only bit 0 of the flags byte is read; the other bits are ignored.
		deviceData.setUDP((datas[18] & 1) == 1);
		// The 16 bytes are decoded with the platform default charset, unlike the SSID, which is
		// decoded explicitly as UTF-8.
		deviceData.setPasswork(new String(datas, 19, 16));
		deviceData.setVER("" + UDPTooles.bytesToShort(datas, 35));
		deviceData.setSsID(new String(datas, 37, len - 21, Charset.forName("UTF-8")));
		// The shared map is touched only inside this posted runnable, so every write happens on
		// the main thread.
		handler.post(new Runnable() {
			public void run() {
				StaticDatas.deviceDatas.put(mac, deviceData);
				Intent intent = new Intent();
				// The broadcast goes out after every stored reply, including repeats from the same
				// box, so listeners can re-read the map each time.
				intent.setAction("cn.search.device");
				sendBroadcast(intent);
			}
		});
	}
}

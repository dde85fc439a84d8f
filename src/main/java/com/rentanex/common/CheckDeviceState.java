/*
 * Every 30 seconds, if the current box is offline and the phone has a network, a re-login is
 * posted to the handler. The handler turns the login codes into the online flags. run sleeps
 * before its first check, so the earliest retry comes 30 seconds after start. kill stops both the
 * loop and any further handler updates.
 */
package com.rentanex.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.rentanex.toole.Tooles;

/**
 * 设备在线状态检测：不在线的当前电箱每30秒重新登录一次，结果写入 deviceData 并发送
 * "cn.update.devicestate" 广播。须在主线程创建（handler 绑定主线程）。
 */
public class CheckDeviceState extends Thread {

	private Context context = null;
	private boolean ThreadRun = true;

	public CheckDeviceState(Context con) {
		this.context = con;
	}

	public void kill() {
		this.ThreadRun = false;
		try {
			this.interrupt();
		} catch (Exception e) {
		}
	}

	/**
	 * 立即重新登录当前电箱以检测状态
	 */
	public void checkingDevice() {
		// Posting moves the login call onto the handler's thread. The same handler is passed as
		// the reply target, so it also receives the result.
		handler.post(new Runnable() {
			public void run() {
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null
						&& StaticDatas.deviceData.getLoginId().length() > 0) {
					// The login id is always sent upper-cased, whatever case deviceData holds.
					IntefaceManager.sendLogin(StaticDatas.deviceData.getLoginId().toUpperCase(),
							StaticDatas.deviceData.getPasswork(), handler, false);
				}
			}
		});
	}

	public void run() {
		while ((this.ThreadRun) && (!Thread.interrupted())) {
			try {
				Thread.sleep(30000L);
				if (StaticDatas.deviceData != null && !StaticDatas.deviceData.isOnline()
						&& Tooles.checkNetState(context) != 0) {
					checkingDevice();
				}
			} catch (Exception e) {
				// Any exception, including the interrupt from kill, ends the thread instead of
				// continuing.
				return;
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// After kill, late login replies are ignored so they cannot change the shared state.
			if (!ThreadRun || StaticDatas.deviceData == null) {
				return;
			}
			// Code 3 means logged in, 2 refused and 4 no reply, matching IntefaceManager's login
			// codes; any other code changes nothing and sends no broadcast.
			if (msg.what == 3) {
				StaticDatas.deviceData.setLogin(true);
				StaticDatas.deviceData.setOnline(true);
			} else if (msg.what == 2 || msg.what == 4) {
				StaticDatas.deviceData.setOnline(false);
			} else {
				return;
			}
			Intent intent = new Intent();
			intent.setAction("cn.update.devicestate");
			context.sendBroadcast(intent);
		}
	};
}

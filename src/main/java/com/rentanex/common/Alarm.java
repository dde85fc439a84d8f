/*
 * Every five seconds the thread posts an alarm request for the current box while the box is
 * online, and once on the first run regardless. When StaticDatas.client is set, that shared client
 * is used. The handler parses the reply, stores it only for an online box, broadcasts and caches
 * the raw text under the box's login id. kill() ends the loop by clearing the flag and
 * interrupting the sleep.
 */
package com.rentanex.common;

import android.content.Context;
import android.content.Intent;

import com.rentanex.model.AlarmData;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * 轮询告警/状态信息，更新 StaticDatas.alarmData 并发送 "cn.update.alarm" 广播
 */
public class Alarm extends Thread {

	private Context context = null;
	private boolean ThreadRun = true;
	/**
	 * Lets one request go out even while deviceData reports offline, so the first poll after start
	 * always happens.
	 */
	private boolean isFirstRun = true;
	private String deviceId = "";

	public Alarm(Context con) {
		this.context = con;
	}

	public void kill() {
		this.ThreadRun = false;
		try {
			this.interrupt();
		} catch (Exception e) {
		}
	}

	public void run() {
		AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
		RequestParams params = new RequestParams();
		while ((this.ThreadRun) && (!Thread.interrupted())) {
			try {
				if (StaticDatas.deviceData != null) {
					if (StaticDatas.deviceData.isOnline() || isFirstRun) {
						// A change of logged-in box makes a fresh client, but a non-null
						// StaticDatas.client replaces it on the next step anyway.
						if (deviceId != null && StaticDatas.deviceData.getLoginId() != null && !deviceId.equals(StaticDatas.deviceData.getLoginId())) {
							deviceId = StaticDatas.deviceData.getLoginId();
							client = new AsyncHttpClient(true, 80, 443);
						}
						if (StaticDatas.client != null) {
							client = StaticDatas.client;
						}
						isFirstRun = false;
						// params is reused across iterations, so the credential and autoid fields
						// are removed before each post; otherwise, for example, LGID from a LAN
						// session would still be sent after switching to WAN.
						params.remove("autoid");
						params.remove("LGID");
						params.remove("LGPW");
						if (StaticDatas.WanORLan.equals("LAN")) {
							params.put("LGID", StaticDatas.deviceData.getLoginId());
							params.put("LGPW", StaticDatas.deviceData.getPasswork());
						} else {
							params.put("autoid", "0");
						}
						client.post(GetURL.getAlarmURL(), params, this.responseHandler);
					}
				}
				// The sleep runs whether or not a request was sent, which fixes the period at five
				// seconds. The catch swallows both errors and the interrupt from kill, after which
				// the loop rechecks its flag.
				Thread.sleep(5000L);
			} catch (Exception e) {
			}
		}
	}

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = "";
			try {
				response = new String(responseBody, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if (StaticDatas.deviceData == null) {
				return;
			}
			AlarmData alarmData = AnalyticalTooles.analyticalAlarmData(response);
			// A reply without a version id is treated as unusable and is neither stored nor
			// broadcast.
			if (alarmData.getVerId() == null || alarmData.getVerId().length() <= 0) {
				return;
			}
			// For an offline box the broadcast still goes out, but the previous alarmData is kept.
			if (StaticDatas.deviceData.isOnline()) {
				StaticDatas.alarmData = alarmData;
			}
			Intent intent = new Intent();
			intent.setAction("cn.update.alarm");
			context.sendBroadcast(intent);
			// The cache is written only for an online box with a non-empty reply, to
			// Cache/alarm_<loginId> under baseSaveUrl.
			if (StaticDatas.deviceData.getLoginId() != null && response.length() > 0
					&& StaticDatas.deviceData.isOnline()) {
				Tooles.saveCacheFile(StaticDatas.baseSaveUrl + "/Cache/alarm_"
						+ StaticDatas.deviceData.getLoginId(), response);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	};
}

/*
 * Polls real-time channel data every two seconds on its own thread and, when UDP mode is on, also
 * triggers a UDP send of switch data through the RealTimeUDP singleton. Replies are parsed,
 * checked against the current login id and merged into StaticDatas.realTimeData by
 * updateRealTimeData. A cn.update.realtime broadcast then tells listeners to refresh. The
 * constructor creates the Cache directory under baseSaveUrl that per-login cache files are written
 * to. kill() stops the loop, empties the shared node and channel lists and stops the UDP sender.
 */
package com.rentanex.common;

import android.content.Context;
import android.content.Intent;

import com.rentanex.model.ChannelData;
import com.rentanex.model.RealTimeData;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

public class RealTime extends Thread {

	private Context context = null;
	private boolean ThreadRun = true;
	private boolean isFirstRun = true;
	private String deviceId = "";
	/**
	 * Counts UDP-enabled passes and is reset to 0 after each UDP send.
	 */
	int num;

	public RealTime(Context con) {
		this.context = con;
		File cacheDir = new File(StaticDatas.baseSaveUrl + "/Cache/");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public void kill() {
		// Set before interrupting because the loop swallows the InterruptedException from sleep(),
		// which clears the interrupt status.
		this.ThreadRun = false;
		try {
			this.interrupt();
		} catch (Exception e) {
		}
		StaticDatas.nodeDatas.clear();
		StaticDatas.channelDatas.clear();
		RealTimeUDP.getInstance().stop();
	}

	public void run() {
		AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
		RequestParams params = new RequestParams();
		while ((this.ThreadRun) && (!Thread.interrupted())) {
			try {
				if (StaticDatas.deviceData != null) {
					if (StaticDatas.deviceData.isOnline() || isFirstRun) {
						// A change of login id gets a fresh client, but a non-null
						// StaticDatas.client still takes precedence.
						if(deviceId != null && StaticDatas.deviceData.getLoginId() != null && !deviceId.equals(StaticDatas.deviceData.getLoginId())){
							deviceId = StaticDatas.deviceData.getLoginId();
							client = new AsyncHttpClient(true, 80, 443);
						}
                        if(StaticDatas.client != null){
                            client = StaticDatas.client;
                        }
                        isFirstRun = false;
						String realUrl = GetURL.getRealTimeURL();
						params.put("verid", "");
						client.post(realUrl, params, this.responseHandler);
					}
				}
				if (StaticDatas.isRealTimeUDP) {
					num++;
					// The UDP send needs a logged-in, UDP-capable device with a non-empty IP;
					// getIp() must be non-null at this point.
					if ((StaticDatas.deviceData != null)
							&& (StaticDatas.deviceData.isLogin())
							&& (num % 1 == 0)
							&& (StaticDatas.deviceData.isUDP())
							&& (StaticDatas.deviceData.getIp().length() > 0)) {
						// The singleton is handed this thread's context before each send.
						RealTimeUDP.getInstance().context = context;
						RealTimeUDP.getInstance().sendSwitchDatas();
						num = 0;
					}
				}
				Thread.sleep(2000L);
				System.gc();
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

			RealTimeData realTimeData = AnalyticalTooles.analyticalRealTimeData(response, context);

			// The match ignores case, so login id "ab12" accepts a reply whose device id is
			// "AB12"; a null login id becomes empty and matches only replies that carry no id.
			String loginId = StaticDatas.deviceData.getLoginId() == null ? "" : StaticDatas.deviceData.getLoginId().toUpperCase();
			String responseId = "";
			if (realTimeData.getDeviceId() != null) {
				responseId = realTimeData.getDeviceId();
			}
			// An empty device id in the response is accepted as a match
			boolean isID = true;
			if (responseId.length() == 0) {
				isID = true;
			} else if (!loginId.equals(responseId.toUpperCase())) {
				isID = false;
			}
			// Rejected replies leave the held data and cache untouched, yet the broadcast below
			// still goes out.
			if ((realTimeData.getDatas() == null) || 
					(realTimeData.getVerId() == null) ||
					(realTimeData.getVerId().length() <= 0) ||
					(isID == false)) {
			} else {
				if (StaticDatas.deviceData != null &&
						StaticDatas.deviceData.isOnline()) {
					updateRealTimeData(realTimeData);
				}
				if (StaticDatas.deviceData != null
						&& StaticDatas.deviceData.getLoginId() != null
						&& response.length() > 0) {
					if (StaticDatas.deviceData.isOnline() == true) {
						Tooles.saveCacheFile(StaticDatas.baseSaveUrl
								+ "/Cache/realTime_"
								+ StaticDatas.deviceData.getLoginId(), response);
					}
				}
			}
			Intent intent = new Intent();
			intent.setAction("cn.update.realtime");
			context.sendBroadcast(intent);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	};

	/**
	 * Replaces the held data outright when either timestamp is missing or empty, or when the
	 * device is not in UDP mode or has no IP. Otherwise it compares timestamps: a new 12:00:05
	 * against a held 12:00:03 replaces the data, while a new 12:00:03 against a held 12:00:05 only
	 * copies settings onto the current channels. A parse failure is swallowed and leaves the held
	 * data as it was.
	 */
	private void updateRealTimeData(RealTimeData newRealTimeData) {
		if ((StaticDatas.realTimeData == null)
				|| (StaticDatas.realTimeData.getDateTime() == null)
				|| (newRealTimeData.getDateTime() == null)
				|| (StaticDatas.realTimeData.getDateTime().length() <= 0)
				|| (newRealTimeData.getDateTime().length() <= 0)
				|| (!StaticDatas.deviceData.isUDP())
				|| (StaticDatas.deviceData.getIp().length() <= 0)) {
			StaticDatas.realTimeData = newRealTimeData;
		} else {
			try {
				String oldTimestr = StaticDatas.realTimeData.getDateTime();
				String newTimestr = newRealTimeData.getDateTime();
				SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				Date begin = dfs.parse(oldTimestr);
				Date end = dfs.parse(newTimestr);
				if (end.compareTo(begin) >= 0) {
					StaticDatas.realTimeData = newRealTimeData;
				} else {
					// Older data only refreshes the configuration fields of the current data
					StaticDatas.realTimeData.setTimezoneId(newRealTimeData.getTimezoneId());
					StaticDatas.realTimeData.setPanelState(newRealTimeData.getPanelState());

					// Channels are paired by index and updated only where the infoId matches; new
					// channels beyond the held list's length are ignored, and each new channel
					// must have a non-null infoId.
					for (int i = 0; i < newRealTimeData.getDatas().size(); i++) {
						ChannelData newChannelData = newRealTimeData.getDatas().get(i);
						if (i < StaticDatas.realTimeData.getDatas().size()) {
							ChannelData oldChannelData = StaticDatas.realTimeData.getDatas().get(i);
							if (newChannelData.getInfoId().equals(oldChannelData.getInfoId())) {
								oldChannelData.setName(newChannelData.getName());
								oldChannelData.setControl(newChannelData.getControl());
								oldChannelData.setVisibility(newChannelData.getVisibility());
								String totalChannelId = newChannelData.getTotalChannelId();
								// A totalChannelId of "-1" sets deadLine; any other value,
								// including null, clears it.
								if (totalChannelId != null && totalChannelId.equals("-1")) {
									oldChannelData.setDeadLine(true);
								} else {
									oldChannelData.setDeadLine(false);
								}
								oldChannelData.setTotalChannelId(totalChannelId);
								oldChannelData.setMxgy(newChannelData.getMxgy());
								oldChannelData.setMxqy(newChannelData.getMxqy());
								oldChannelData.setMxgw(newChannelData.getMxgw());
								oldChannelData.setMxld(newChannelData.getMxld());
								oldChannelData.setMxgl(newChannelData.getMxgl());
								oldChannelData.setMxgg(newChannelData.getMxgg());
								oldChannelData.setnT(newChannelData.getnT());
							}
						}
					}
				}
			} catch (Exception e) {
			}

		}
	}
}

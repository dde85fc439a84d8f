/*
 * A polling thread that posts the box's login id and password to GetURL.getWifisURL() every 5
 * seconds, whenever StaticDatas.deviceData exists. The first response that parses as a WifiData
 * makes the handler stop the loop through kill() and broadcast the list with the stored context.
 */
package com.rentanex.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rentanex.model.WifiData;
import com.rentanex.toole.AnalyticalTooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * Asks the box on the LAN for the Wi-Fi networks it sees until it answers with a list, and sends the list
 * as "cn.update.wifis".
 */
public class Wifis extends Thread {

	private Context context = null;
	private boolean ThreadRun = true;

	public Wifis(Context con) {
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
		// A caught InterruptedException clears the interrupt flag, so the loop is ended by
		// ThreadRun, which kill sets to false.
		while ((this.ThreadRun) && (!Thread.interrupted())) {
			try {
				if (StaticDatas.deviceData != null) {
					if (StaticDatas.client != null) {
						// A shared client from StaticDatas replaces the local one when present.
						client = StaticDatas.client;
					}
					// put replaces the same two keys every round.
					params.put("LGID", StaticDatas.deviceData.getLoginId());
					params.put("LGPW", StaticDatas.deviceData.getPasswork());
					client.post(GetURL.getWifisURL(), params, this.responseHandler);
				}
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
			// A response that does not parse, including the empty string left by a failed decode,
			// keeps the loop polling.
			WifiData wifiData = AnalyticalTooles.analyticalWifis(response);
			if (wifiData == null) {
				return;
			}
			kill();
			Intent intent = new Intent();
			intent.setAction("cn.update.wifis");
			Bundle bundle = new Bundle();
			bundle.putSerializable("WifiData", wifiData);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		}

		// Failures are ignored; the next round retries.
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	};
}

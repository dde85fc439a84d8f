/*
 * Polls power data every ten seconds on its own thread until the first non-empty result arrives,
 * then stops itself. run() posts asynchronously, and responseHandler parses the reply into
 * ElectricityData. It sends that data as the serializable ElectricityData extra of a
 * cn.update.electricity broadcast and caches the raw reply per login id while the device is
 * online.
 */
package com.rentanex.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rentanex.model.ElectricityData;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class Power extends Thread {

	private Context context = null;
	private boolean ThreadRun = true;
	/**
	 * Lets the first pass post even if the device reports offline.
	 */
	private boolean isFirstRun = true;

	public Power(Context con) {
		this.context = con;
	}

	public void kill() {
		// The flag is what ends the loop: an interrupt during sleep() is caught and swallowed,
		// which clears the interrupt status.
		this.ThreadRun = false;
		try {
			this.interrupt();
		} catch (Exception e) {
		}
	}

	public void run() {
		AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
		// Sent empty on every request; unlike the other pollers, no fields are ever added.
		RequestParams params = new RequestParams();
		while ((this.ThreadRun) && (!Thread.interrupted())) {
			try {
				if (StaticDatas.deviceData != null) {
					if (StaticDatas.deviceData.isOnline() || isFirstRun) {
                        if(StaticDatas.client != null){
                            client = StaticDatas.client;
                        }
                        isFirstRun = false;
						client.post(GetURL.getPowerURL(), params, this.responseHandler);
					}
				}
				Thread.sleep(10000L);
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
			System.out.println("------response="+response);
			ElectricityData electricityData = AnalyticalTooles.analyticalElectricityData(response);

			if (electricityData.getVerId() == null) {
				return;
			}

			// Polling stops once data has been received
			if(electricityData.getDatas().size() > 0){
				// kill() runs before the deviceData check below, so polling stops even when no
				// device is set; the broadcast and cache write that follow still run when one is.
				kill();
			}

			if (StaticDatas.deviceData == null) {
				return;
			}
			Intent intent = new Intent();
			intent.setAction("cn.update.electricity");
			Bundle bundle = new Bundle();
			bundle.putSerializable("ElectricityData", electricityData);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
			if (StaticDatas.deviceData.getLoginId() != null
					&& response.length() > 0) {
				if (StaticDatas.deviceData.isOnline() == true) {
					Tooles.saveCacheFile(
							StaticDatas.baseSaveUrl + "/Cache/electricity_"
									+ StaticDatas.deviceData.getLoginId(),
							response);
				}
			}
		}

		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	};
}

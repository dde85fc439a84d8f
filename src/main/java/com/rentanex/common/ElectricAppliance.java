/*
 * Polls the device list for the current device every three seconds on its own thread and publishes
 * the parsed result. run() posts asynchronously, so replies arrive in responseHandler. The handler
 * stores the parsed data in StaticDatas.eleApplData, sends the cn.update.electricapp broadcast and
 * writes the raw reply to a per-login cache file. Device, mode and client state are read from
 * StaticDatas on every pass, and kill() ends the loop and empties the shared channel list.
 */
package com.rentanex.common;

import android.content.Context;
import android.content.Intent;

import com.rentanex.model.EleApplData;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class ElectricAppliance extends Thread {

	private Context context = null;
	private boolean ThreadRun = true;
	/**
	 * Lets the first pass post even while the device reports offline; later passes post only when
	 * it is online.
	 */
	private boolean isFirstRun = true;
	private String deviceId = "";


	public ElectricAppliance(Context pContext) {
		this.context = pContext;
	}

	public void kill() {
		// The flag is set first because an interrupt that lands in sleep() raises an exception the
		// loop swallows, which clears the interrupt status, so only this flag reliably ends the
		// loop.
		this.ThreadRun = false;
		try {
			this.interrupt();
		} catch (Exception e) {
		}

		StaticDatas.channelEleAppDatas.clear();
	}

	public void run() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		while ((this.ThreadRun) && (!Thread.interrupted())) {
			try {
				if (StaticDatas.deviceData != null) {
					if (StaticDatas.deviceData.isOnline() || isFirstRun) {
                        // A new login id gets a fresh client, though a non-null StaticDatas.client
                        // still replaces it just below.
                        if(deviceId != null && StaticDatas.deviceData.getLoginId() != null && !deviceId.equals(StaticDatas.deviceData.getLoginId())){
                            deviceId = StaticDatas.deviceData.getLoginId();
                            client = new AsyncHttpClient();
                        }
                        if(StaticDatas.client != null){
                            client = StaticDatas.client;
                        }
                        isFirstRun = false;
                        // params is reused across passes, so the previous pass's credential or
                        // autoid keys are dropped before the mode-specific ones are added.
                        params.remove("autoid");
                        params.remove("LGID");
                        params.remove("LGPW");
						String eleUrl = GetURL.getDevicesURL();
						if(StaticDatas.WanORLan.equals("LAN")){
							params.put("LGID", StaticDatas.deviceData.getLoginId());
							params.put("LGPW", StaticDatas.deviceData.getPasswork());
						}else{
							params.put("autoid", "0");
						}
						client.post(eleUrl, params, this.responseHandler);
					}
				}
				Thread.sleep(3000L);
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
			EleApplData eleApplData = AnalyticalTooles.analyticalEleApplData(response);
			if (eleApplData.getVerId() == null
					|| eleApplData.getVerId().length() <= 0) {
				return;
			}
			if(StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()){
				StaticDatas.eleApplData = null;
				StaticDatas.eleApplData = eleApplData;
			}
			Intent intent = new Intent();
			intent.setAction("cn.update.electricapp");
			context.sendBroadcast(intent);
			if (StaticDatas.deviceData.getLoginId() != null
					&& response.length() > 0) {
				if(StaticDatas.deviceData.isOnline() == true){
					Tooles.saveCacheFile(
							StaticDatas.baseSaveUrl + "/Cache/electricApp_"
									+ StaticDatas.deviceData.getLoginId(),
							response);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	};

}

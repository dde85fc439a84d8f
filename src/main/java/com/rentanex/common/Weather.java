/*
 * A loop that posts a weather request for the device's city to the main screen's handler, then
 * sleeps.
 */
package com.rentanex.common;

import com.rentanex.activity.MainActivity;

/**
 * 定时刷新主界面的天气：立即一次，之后每30分钟一次，结果以消息1交给主界面
 */
public class Weather extends Thread {

	private boolean ThreadRun = true;

	/**
	 * The interrupt ends a sleep at once; run catches the exception and returns.
	 */
	public void kill() {
		this.ThreadRun = false;
		try {
			this.interrupt();
		} catch (Exception e) {
		}
	}

	public void run() {
		while ((this.ThreadRun) && (!Thread.interrupted())) {
			try {
				final MainActivity mainActivity = StaticDatas.mainActivity;
				if (mainActivity != null) {
					// Posted so that sendWeather runs on the main thread; the city is checked
					// there, at the moment it runs.
					mainActivity.handler.post(new Runnable() {
						public void run() {
							if (StaticDatas.deviceData != null && StaticDatas.deviceData.getCity() != null
									&& StaticDatas.deviceData.getCity().length() > 0) {
								IntefaceManager.sendWeather(StaticDatas.deviceData.getCity(), mainActivity.handler);
							}
						}
					});
				}
				Thread.sleep(30 * 60 * 1000L);
			} catch (Exception e) {
				return;
			}
		}
	}
}

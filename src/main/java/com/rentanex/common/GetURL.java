/*
 * Builds the request URLs the app uses, reading the connection mode, server host and current
 * device from StaticDatas on each call. Most query URLs switch on mode. With WanORLan equal to LAN
 * and a device selected, they point over plain HTTP at the device's own ip:port and an .xml or
 * .htm page; otherwise they point over HTTPS at ServerIP under /app/. Account, personal, scene and
 * uptown URLs always go to the server, while a few device-setup URLs always go to the device.
 * WanORLan must be non-null, since each switching method calls equals on it.
 */
package com.rentanex.common;

public class GetURL {
	
	/**
	 * Spaces are stripped from both values, so mac "AB CD EF" becomes "ABCDEF"; both arguments
	 * must be non-null. In LAN mode they go out as nam and pwd, otherwise as mac and password plus
	 * userId, which is empty when StaticDatas.userId is null.
	 */
	public static String getLoginURL(String mac,String password){
		String strAppLoginURL = "";
		mac = mac.replace(" ", "");
		password = password.replace(" ", "");
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strAppLoginURL = "http://" + StaticDatas.deviceData.getIp() + ":" + StaticDatas.deviceData.getPort() + "/login.htm?"
					+ "nam=" + mac + "&pwd=" + password;
		}else{
			String userId = "";
			if(StaticDatas.userId != null){
				userId = StaticDatas.userId;
			}
			strAppLoginURL = "https://" + StaticDatas.ServerIP + "/app/ebxlogin.as?"
					+ "mac=" + mac + "&password=" + password
					+ "&userId=" + userId;
		}
		return strAppLoginURL;
	}
	
	/**
	 * Command endpoint; its LAN form is the same device page that getPostctrlURL and
	 * getSWITCH_SCANURL return.
	 */
	public static String getPostCMDURL(){
		String strPostCMDURL = "";
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strPostCMDURL="http://" + StaticDatas.deviceData.getIp() + ":" + StaticDatas.deviceData.getPort()
					+ "/postctrl.htm";
		}else{
			strPostCMDURL="https://" + StaticDatas.ServerIP + "/app/remotectrl.as";
		}
		return strPostCMDURL;
	}
	
	/**
	 * Real-time channel data, polled by RealTime.
	 */
	public static String getRealTimeURL(){
		String strRealTimeURL = "";
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strRealTimeURL = "http://" + StaticDatas.deviceData.getIp() + ":" + StaticDatas.deviceData.getPort()	+ "/realtime.xml";
		}else{
			strRealTimeURL = "https://" + StaticDatas.ServerIP + "/app/query/channels.as";
		}
		return strRealTimeURL;
	}
	
	/**
	 * Device list, polled by ElectricAppliance.
	 */
	public static String getDevicesURL(){
		String strDevicesURL = "";
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strDevicesURL = "http://" + StaticDatas.deviceData.getIp() + ":" + StaticDatas.deviceData.getPort() + "/devices.xml";
		}else{
			strDevicesURL = "https://" + StaticDatas.ServerIP + "/app/query/devices.as";
		}
		return strDevicesURL;
	}
	
	/**
	 * Alarm and timer queries switch the same way; the LAN page names are singular while the
	 * server paths are plural.
	 */
	public static String getAlarmURL(){
		String strAlarmURL = "";
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strAlarmURL = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/alarm.xml";
		}else{
			strAlarmURL = "https://" + StaticDatas.ServerIP + "/app/query/alarms.as";
		}
		return strAlarmURL;
	}
	
	public static String getTimerURL(){
		String strTimerURL = "";
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strTimerURL = "http://" + StaticDatas.deviceData.getIp() + ":" + StaticDatas.deviceData.getPort() + "/timer.xml";
		}else{
			strTimerURL = "https://" + StaticDatas.ServerIP + "/app/query/timers.as";
		}
		return strTimerURL;
	}
	
	/**
	 * Compensation power queries and saves have no LAN form and always go to the server.
	 */
	public static String getqueryCompensationPowerURL(){
		return "https://" + StaticDatas.ServerIP + "/app/queryCompensationPower.as";
	}
	
	public static String getsaveCompensationPowerURL(){
		return "https://" + StaticDatas.ServerIP + "/app/saveCompensationData.as";
	}
	
	/**
	 * Power data, polled by Power until a non-empty reply arrives.
	 */
	public static String getPowerURL(){
		String strPowerURL = "";
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strPowerURL = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/powercompute.xml";
		}else{
			strPowerURL = "https://" + StaticDatas.ServerIP + "/app/query/powers.as";
		}
		return strPowerURL;
	}
	
	/**
	 * In LAN mode this reads the device's config page; on the server it is the configs query.
	 */
	public static String getLeakDataURL(){
		String strLeakDataURL = "";
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strLeakDataURL = "http://" + StaticDatas.deviceData.getIp() + ":" + StaticDatas.deviceData.getPort() + "/config.xml";
		}else{
			strLeakDataURL = "https://" + StaticDatas.ServerIP + "/app/query/configs.as";
		}
		return strLeakDataURL;
	}
	
	/**
	 * Always targets the device, so StaticDatas.deviceData must be non-null whatever the mode; the
	 * same holds for getWifisURL and getSWITCH_SCANURL.
	 */
	public static String getPostctrlURL(){
		return "http://" + StaticDatas.deviceData.getIp() + ":"
				+ StaticDatas.deviceData.getPort() + "/postctrl.htm";
	}
	
	/**
	 * The city is appended exactly as passed, and neither the mode nor the server host plays any
	 * part.
	 */
	public static String getWeatherURL(String city){
		return "http://wthrcdn.etouch.cn/weather_mini?city=" +city;
	}
	
	/**
	 * Logout is server-only, with no LAN counterpart.
	 */
	public static String getLogoutURL(){
		return "https://" + StaticDatas.ServerIP + "/app/logout.as";
	}
	
	/**
	 * Hourly and daily power and voltage series follow the same LAN or server switch, with
	 * matching page names on both sides.
	 */
	public static String getPowerHourURL(){
		String strPowerHourURL = "";
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strPowerHourURL = "http://" + StaticDatas.deviceData.getIp() + ":" +
					StaticDatas.deviceData.getPort() + "/hourPowers.xml";
		}else{
			strPowerHourURL = "https://" + StaticDatas.ServerIP + "/app/query/hourPowers.as";
		}
		return strPowerHourURL;
	}
	
	public static String getPowerDayURL(){
		String strPowerDayURL = "";
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strPowerDayURL ="http://" + StaticDatas.deviceData.getIp() + ":" +
					StaticDatas.deviceData.getPort() + "/dayPowers.xml";
		}else{
			strPowerDayURL ="https://" + StaticDatas.ServerIP + "/app/query/dayPowers.as";
		}
		return strPowerDayURL;
	}
	
	public static String getVoltageHourURL(){
		String strVoltageHourURL = "";
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strVoltageHourURL = "http://" + StaticDatas.deviceData.getIp() + ":" +
					StaticDatas.deviceData.getPort() + "/hourVoltages.xml";
		}else{
			strVoltageHourURL = "https://" + StaticDatas.ServerIP + "/app/query/hourVoltages.as";
		}
		return strVoltageHourURL;
	}
	
	public static String getVoltageDayURL(){
		String strVoltageDayURL = "";
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strVoltageDayURL = "http://" + StaticDatas.deviceData.getIp() + ":" +
					StaticDatas.deviceData.getPort() + "/dayVoltages.xml";
		}else{
			strVoltageDayURL = "https://" + StaticDatas.ServerIP + "/app/query/dayVoltages.as";
		}
		return strVoltageDayURL;
	}
	
	/**
	 * From here on, account, uptown, SMS, personal, device-binding and scene URLs are server-only
	 * and read nothing but ServerIP.
	 */
	public static String getAccountLoginURL(){
		return "https://" + StaticDatas.ServerIP + "/app/login.as";
	}
	
	public static String getUptownAlarmsURL(){
		return "https://" + StaticDatas.ServerIP + "/app/query/uptownAlarms.as";
	}
	
	public static String getUptownMonthAlarmsURL(){
		return "https://" + StaticDatas.ServerIP + "/app/query/uptownMonthAlarms.as";
	}
	
	public static String getUptownHoursOfDayVoltageURL(){
		return "https://" + StaticDatas.ServerIP + "/app/query/uptownHoursOfDayVoltage.as";
	}
	
	public static String getUptownDaysOfMonthVoltageURL(){
		return "https://" + StaticDatas.ServerIP + "/app/query/uptownDaysOfMonthVoltage.as";
	}
	
	public static String getUptownHoursOfDayPowerURL(){
		return "https://" + StaticDatas.ServerIP + "/app/query/uptownHoursOfDayPower.as";
	}
	
	public static String getIdentifyURL(){
		return "https://" + StaticDatas.ServerIP + "/app/sms/identify.as";
	}
	
	/**
	 * Registration, password change and login of personal accounts share the /app/personal/normal/
	 * prefix.
	 */
	public static String getRegUserURL(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/normal/reg.as";
	}
	
	public static String getPwdChgURL(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/normal/pwdchg.as";
	}
	
	public static String getUserLoginURL(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/normal/login.as";
	}
	
	public static String getThirdPartyLoginURL(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/thirdparty/login.as";
	}
	
	/**
	 * User info, its modification and icon upload all sit under /app/personal/user/.
	 */
	public static String getUserInfoURL(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/user/info.as";
	}
	
	public static String getModifyUserInfoURL(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/user/modify.as";
	}
	
	public static String getUploadIconURL(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/user/icon/upload.as";
	}
	
	/**
	 * The box endpoints behind getUserDevicesURL, getAddDeviceURL, getDeleteDeviceURL and
	 * getModDeviceURL differ only in the final path segment.
	 */
	public static String getUserDevicesURL(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/box/list.as";
	}
	
	public static String getAddDeviceURL(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/box/add.as";
	}

	public static String getDeleteDeviceURL(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/box/del.as";
	}

	public static String getModDeviceURL(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/box/mod.as";
	}

	/**
	 * Device-only like getPostctrlURL, so it needs a selected device even when the app is in
	 * server mode.
	 */
	public static String getWifisURL(){
		return "http://" + StaticDatas.deviceData.getIp()+":"+ StaticDatas.deviceData.getPort()
				+"/wifis.xml";
	}

	/**
	 * Returns the same address as getPostctrlURL.
	 */
	public static String getSWITCH_SCANURL(){
		return "http://" + StaticDatas.deviceData.getIp()+":"+ StaticDatas.deviceData.getPort()
				+"/postctrl.htm";
	}

	public static String getSaveDeviceShare(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/saveDeviceShare.as";
	}

	//combine
	public static String getCombineScene(){
		// The four scene endpoints differ only in their last path segment: list, detail, save and
		// delete.
		return "https://" + StaticDatas.ServerIP + "/app/personal/combine/scene/list.as";
	}

	public static String getCombineSceneDetail(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/combine/scene/detail.as";
	}

	public static String getCombineSave(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/combine/scene/save.as";
	}

	public static String getCombineDelete(){
		return "https://" + StaticDatas.ServerIP + "/app/personal/combine/scene/delete.as";
	}

}

package com.rentanex.common;

public class GetURL {
	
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
	
	public static String getRealTimeURL(){
		String strRealTimeURL = "";
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strRealTimeURL = "http://" + StaticDatas.deviceData.getIp() + ":" + StaticDatas.deviceData.getPort()	+ "/realtime.xml";
		}else{
			strRealTimeURL = "https://" + StaticDatas.ServerIP + "/app/query/channels.as";
		}
		return strRealTimeURL;
	}
	
	public static String getDevicesURL(){
		String strDevicesURL = "";
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strDevicesURL = "http://" + StaticDatas.deviceData.getIp() + ":" + StaticDatas.deviceData.getPort() + "/devices.xml";
		}else{
			strDevicesURL = "https://" + StaticDatas.ServerIP + "/app/query/devices.as";
		}
		return strDevicesURL;
	}
	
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
	
	public static String getqueryCompensationPowerURL(){
		String strqueryCompensationPowerURL = "https://" + StaticDatas.ServerIP + "/app/queryCompensationPower.as";
		return strqueryCompensationPowerURL;
	}
	
	public static String getsaveCompensationPowerURL(){
		String strsaveCompensationDataURL = "https://" + StaticDatas.ServerIP + "/app/saveCompensationData.as";
		return strsaveCompensationDataURL;
	}
	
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
	
	public static String getLeakDataURL(){
		String strLeakDataURL = "";
		if(StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null){
			strLeakDataURL = "http://" + StaticDatas.deviceData.getIp() + ":" + StaticDatas.deviceData.getPort() + "/config.xml";
		}else{
			strLeakDataURL = "https://" + StaticDatas.ServerIP + "/app/query/configs.as";
		}
		return strLeakDataURL;
	}
	
	public static String getPostctrlURL(){
		String strPostctrlURL = "http://" + StaticDatas.deviceData.getIp() + ":"
				+ StaticDatas.deviceData.getPort() + "/postctrl.htm";
		return strPostctrlURL;
	}
	
	public static String getWeatherURL(String city){
		String strWeatherURL = "http://wthrcdn.etouch.cn/weather_mini?city=" +city;
		return strWeatherURL;
	}
	
	public static String getLogoutURL(){
		String strLogoutURL = "https://" + StaticDatas.ServerIP + "/app/logout.as";
		return strLogoutURL;
	}
	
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
	
	public static String getAccountLoginURL(){
		String strAccountLoginURL = "https://" + StaticDatas.ServerIP + "/app/login.as";
		return strAccountLoginURL;
	}
	
	public static String getUptownAlarmsURL(){
		String strUptownAlarmsURL = "https://" + StaticDatas.ServerIP + "/app/query/uptownAlarms.as";
		return strUptownAlarmsURL;
	}
	
	public static String getUptownMonthAlarmsURL(){
		String strUptownMonthAlarmsURL = "https://" + StaticDatas.ServerIP + "/app/query/uptownMonthAlarms.as";
		return strUptownMonthAlarmsURL;
	}
	
	public static String getUptownHoursOfDayVoltageURL(){
		String strUptownHoursOfDayVoltageURL = "https://" + StaticDatas.ServerIP + "/app/query/uptownHoursOfDayVoltage.as";
		return strUptownHoursOfDayVoltageURL;
	}
	
	public static String getUptownDaysOfMonthVoltageURL(){
		String strUptownDaysOfMonthVoltageURL = "https://" + StaticDatas.ServerIP + "/app/query/uptownDaysOfMonthVoltage.as";
		return strUptownDaysOfMonthVoltageURL;
	}
	
	public static String getUptownHoursOfDayPowerURL(){
		String strUptownHoursOfDayPowerURL = "https://" + StaticDatas.ServerIP + "/app/query/uptownHoursOfDayPower.as";
		return strUptownHoursOfDayPowerURL;
	}
	
	public static String getIdentifyURL(){
		String strIdentifyURL = "https://" + StaticDatas.ServerIP + "/app/sms/identify.as";
		return strIdentifyURL;
	}
	
	public static String getRegUserURL(){
		String strRegUserURL = "https://" + StaticDatas.ServerIP + "/app/personal/normal/reg.as";
		return strRegUserURL;
	}
	
	public static String getPwdChgURL(){
		String strPwdChgURL = "https://" + StaticDatas.ServerIP + "/app/personal/normal/pwdchg.as";
		return strPwdChgURL;
	}
	
	public static String getUserLoginURL(){
		String strUserLoginURL = "https://" + StaticDatas.ServerIP + "/app/personal/normal/login.as";
		return strUserLoginURL;
	}
	
	public static String getThirdPartyLoginURL(){
		String strThirdPartyLoginURL = "https://" + StaticDatas.ServerIP + "/app/personal/thirdparty/login.as";
		return strThirdPartyLoginURL;
	}
	
	public static String getUserInfoURL(){
		String strUserInfoURL = "https://" + StaticDatas.ServerIP + "/app/personal/user/info.as";
		return strUserInfoURL;
	}
	
	public static String getModifyUserInfoURL(){
		String strModifyUserInfoURL = "https://" + StaticDatas.ServerIP + "/app/personal/user/modify.as";
		return strModifyUserInfoURL;
	}
	
	public static String getUploadIconURL(){
		String strUploadIconURL = "https://" + StaticDatas.ServerIP + "/app/personal/user/icon/upload.as";
		return strUploadIconURL;
	}
	
	public static String getUserDevicesURL(){
		String strUserDevicesURL = "https://" + StaticDatas.ServerIP + "/app/personal/box/list.as";
		return strUserDevicesURL;
	}
	
	public static String getAddDeviceURL(){
		String strAddDeviceURL = "https://" + StaticDatas.ServerIP + "/app/personal/box/add.as";
		return strAddDeviceURL;
	}

	public static String getDeleteDeviceURL(){
		String strDeleteDeviceURL = "https://" + StaticDatas.ServerIP + "/app/personal/box/del.as";
		return strDeleteDeviceURL;
	}

	public static String getModDeviceURL(){
		String strModDeviceURL = "https://" + StaticDatas.ServerIP + "/app/personal/box/mod.as";
		return strModDeviceURL;
	}

	public static String getWifisURL(){
		String strWifisURL = "http://" + StaticDatas.deviceData.getIp()+":"+ StaticDatas.deviceData.getPort()
				+"/wifis.xml";
		return strWifisURL;
	}

	public static String getSWITCH_SCANURL(){
		String strSWITCH_SCANURL = "http://" + StaticDatas.deviceData.getIp()+":"+ StaticDatas.deviceData.getPort()
				+"/postctrl.htm";
		return strSWITCH_SCANURL;
	}

	public static String getSaveDeviceShare(){
		String strSaveDeviceShare = "https://" + StaticDatas.ServerIP + "/app/personal/saveDeviceShare.as";
		return strSaveDeviceShare;
	}

	//combine
	public static String getCombineScene(){
		String strCombineScene = "https://" + StaticDatas.ServerIP + "/app/personal/combine/scene/list.as";
		return strCombineScene;
	}

	public static String getCombineSceneDetail(){
		String strCombineSceneDetail = "https://" + StaticDatas.ServerIP + "/app/personal/combine/scene/detail.as";
		return strCombineSceneDetail;
	}

	public static String getCombineSave(){
		String strCombineSave = "https://" + StaticDatas.ServerIP + "/app/personal/combine/scene/save.as";
		return strCombineSave;
	}

	public static String getCombineDelete(){
		String strCombineDelete = "https://" + StaticDatas.ServerIP + "/app/personal/combine/scene/delete.as";
		return strCombineDelete;
	}

}

/*
 * Holds the app's process-wide state as public static fields that any class can read or reassign.
 * This covers the server host, the cache folder, the logged-in user, device lists and maps, the
 * selected device and its live state, alarm and timer data, shared HTTP clients, UI flags, and
 * integer message codes. There is no synchronization and no reset method, so a value stays until
 * some caller overwrites it. TimerUdpHttp, for example, reads the selected device, the connection
 * mode and the shared client from here.
 */
package com.rentanex.common;

import com.rentanex.activity.MainActivity;
import com.rentanex.model.AccountLoginData;
import com.rentanex.model.ActionData;
import com.rentanex.model.AlarmData;
import com.rentanex.model.AlarmRecData;
import com.rentanex.model.ChannelData;
import com.rentanex.model.ChannelStateData;
import com.rentanex.model.ConditionData;
import com.rentanex.model.DeviceData;
import com.rentanex.model.EleApplData;
import com.rentanex.model.EleApplRecData;
import com.rentanex.model.ExecuteChannelsData;
import com.rentanex.model.RealTimeData;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All fields are non-final, so each is a single shared copy that any assignment replaces for every
 * reader. Readers must null-check deviceData, realTimeData and the clients, because they start as
 * null. WanORLan is compared with "LAN" exactly, so any other value acts as WAN. baseSaveUrl is
 * the root under which TimerUdpHttp writes "/Cache/timer_" plus the login id.
 */
public class StaticDatas {
	
	public static String ServerIP = "app.server.example";  // 服务器地址

	/**
	 * sd卡缓存地址
	 */
	public static String baseSaveUrl = "/sdcard/KHZH";
	
	/**
	* 判断当前用户从哪个页面点击的添加设备
	* */
	public static boolean isAddBox = false;
	/**
	 * 判断是否是添加的电量箱-----------
	 */
	public static boolean isAddEleBox = false;
	
	/**
	 * 用户Id
	 */
	public static String userId;
	
	/**
	 * 用户总设备
	 */
	public static List<DeviceData> userDevices = new ArrayList<DeviceData>();
	
	/**
	 * 恢复连接
	 */
	public static boolean isRef = false;
	
	/**
	 * LAN=局域网， WAN=互联网
	 */
	public static String WanORLan = "WAN";
	
	/**
	 * device list 
	 */
	public static HashMap<String, DeviceData> deviceDatas = new HashMap<String, DeviceData>();
	
	/**
	 * 选中的设备信息
	 */
	public static DeviceData deviceData = null;
	
	/**
	 * 设备状态信息
	 */
	public static RealTimeData realTimeData = null;
	
	/**
	 * node信息
	 */
	public static HashMap<String, String> nodeDatas = new HashMap<String, String>();
	
	/**
	 * channel 信息
	 */
	public static HashMap<String, ChannelData> channelDatas = new HashMap<String, ChannelData>();
	
	/**
	 * 电量箱设备信息
	 * 
	 */
	public static EleApplData eleApplData = null;
	
	/**
	 * 用来存电量箱仪表类型，在每个仪表标签下，启动线程ECMD，通过返回类型来获取一个仪表类型
	 * 将获取到的类型保存到每个数据中去 获取最大量程信息
	 * 
	 */
	public static HashMap<String, List<EleApplRecData>> channelEleAppDatas = new HashMap<String, List<EleApplRecData>>();
	
	
	/**
	 * 查询漏水到警信息
	 * 
	 */
	public static AlarmData alarmData = null;
	
	/**
	 * 用来保存漏水箱侦测到的各种状态
	 * 
	 */
	public static HashMap<String, HashMap<String, AlarmRecData>> eleAppStateDatas = new HashMap<String, HashMap<String, AlarmRecData>>();
	
	/**
	 * 定时器执行通道对应的数据
	 * 
	 */
	public static List<ExecuteChannelsData> executeChannelsData = new ArrayList<ExecuteChannelsData>();

	/**
	 * 定时器的最后一个时间数据
	 * 
	 */
	public static List<ConditionData> conditionData = new ArrayList<ConditionData>();
	
	/**
	 * 定时器的最后一个时间数据
	 * 
	 */
	public static List<ActionData> actionData = new ArrayList<ActionData>();
	
	/**
	 * 判断是否显示漏水箱到警图标
	 * 
	 */
	public static boolean isShowNewAlarm = true;
	
	/**
	 * 总状态
	 */
	public static HashMap<String, ChannelStateData> channelStates = new HashMap<String, ChannelStateData>();
	
	/**
	 * 获取http client
	 * */
	public static AsyncHttpClient client = null;
	
	/**
	 * 当前activity
	 */
	public static MainActivity mainActivity = null;

	/**
	 * 活跃账号
	 */
	public static boolean isActive = false;

	/**
	 * 账号信息
	 */
	public static AccountLoginData accountData = null;

	/**
	 * 获取http client
	 * */
	public static AsyncHttpClient accountClient = null;
	
	/**
	 * 获取http client
	 * */
	public static AsyncHttpClient codeClient = null;
	
	/**
	 * 判断是否在实时画面
	 */
	public static boolean isRealTimeUDP = true;	
	/**
	 * This is a second flag beside isRealTimeUDP, and it also starts as true.
	 */
	public static boolean isRealTimeUDP1 = true;	
	

	/**
	 * 级联消息CMD
	 * */
	
	public  static int CODE = 0;
	
	/**
	 * The message codes step by 11 from CODE = 0: switch is 11, timer 22, electricity 33, one-key
	 * switch 44 and leak 55. They are plain ints, not constants, so reassigning one changes it for
	 * all code that reads it.
	 */
	public  static int SWITCHCODE = 11;
	
	public  static int TIMERCODE = 22;
	
	public  static int ELECTRICITYCODE = 33;
	
	public  static int AKEYSWITCHCODE = 44;
	
	public  static int LEAKCODE = 55;
}

/*
 * Fetches the selected device's timer list and deletes timers, either by HTTP or by UDP through
 * the UDPManager singleton, and reports every outcome to the UI as a broadcast intent instead of a
 * return value. On the HTTP path, getHttp posts the request and responseHandler parses the reply,
 * broadcasts "cn.update.timer" with a TimerData and caches the raw text. On the UDP path, getUDP
 * or a delete method first sets isDelete and then sends with the shared handler, which uses
 * isDelete to interpret message 9 (a reply) or 10 (a failure). Query replies are decoded into
 * timerDatas and published once after 300 ms; delete results go out as "cn.update.timerDElete".
 */
package com.rentanex.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentanex.model.TimerData;
import com.rentanex.model.TimerRecData;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.rentanex.toole.UDPTooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * isDelete is the only record of which UDP operation is pending, and the handler reads it when a
 * reply arrives. Whichever call ran last on an instance therefore decides how the next reply is
 * interpreted, so queries and deletes should not overlap on one instance.
 */
public class TimerUdpHttp {
	/**
	 * This list is handed to timerData in the delayed publish task, and it is cleared at the start
	 * of both getHttp and getUDP.
	 */
	private List<TimerRecData> timerRecData = new ArrayList<TimerRecData>();
	private TimerData timerData = new TimerData();
	private int isDelete = 1;// 1 查询(默认) 2 单个删除  3 全部删除  4 多个删除
	private List<String> newMultiple = new ArrayList<String>();
	/**
	 * This code is broadcast under "udpDelete": "22"/"23" mean a single delete succeeded/failed,
	 * and "33"/"34" mean a delete-all or multiple delete succeeded/failed.
	 */
	private String udpDelete = "0";
	private UDPManager udpManager = null;
	/**
	 * Set to true by the constructor and by getUDP; the first decodable query reply sets it to
	 * false, so each query is broadcast only once.
	 */
	private boolean isAnalytica = true;

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so instances must be
	 * created on a thread that has a Looper, such as the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both delete branches store a code in udpDelete and then post message 1, so this
			// broadcast always carries the latest result.
			case 1:
				Intent intent1 = new Intent();
				intent1.setAction("cn.update.timerDElete");
				Bundle mBundle = new Bundle();
				mBundle.putString("udpDelete", udpDelete);
				intent1.putExtras(mBundle);
				context.sendBroadcast(intent1);
				break;
			case 2:
				getUDPMultipleDelete(timerData, newMultiple);
				break;
			// Message 9 carries the reply bytes under "datas", and its meaning depends on which
			// operation last set isDelete.
			case 9:
				if (isDelete == 1) {
					//查询的回显
					Bundle bundle = msg.getData();
					final byte[] m_Buf = bundle.getByteArray("datas");
					L.i("-----------查询成功------------" + m_Buf.length);
					// Replies of 20 or more bytes are decoded. Shorter ones start a fresh query,
					// and getUDP clears whatever has been collected so far.
					if (m_Buf != null && m_Buf.length > 19) {
						analyticalAllTimeMsgData(m_Buf);
						// Only the first decoded reply schedules the publish. Replies that arrive
						// within the 300 ms window are still decoded into timerDatas, and because
						// that map is keyed by CID, a repeated timer overwrites its entry instead
						// of adding a duplicate.
						if(isAnalytica){
							isAnalytica = false;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// The list order follows HashMap iteration, not CID order.
									for (String cid : timerDatas.keySet()) {
										L.i("cid===>"+cid);
										TimerRecData timerRecData1 = timerDatas.get(cid);
										timerRecData.add(timerRecData1);
										L.i("getAutoid====>"+timerRecData1.getAutoid());
									}
									for (int i = 0; i < timerRecData.size(); i++) {
										L.i("CID===>" + timerRecData.get(i).getAutoid()+"-----size=====>"+timerRecData.size());
									}
									timerData.setDatas(timerRecData);
									Intent intent = new Intent();
									intent.setAction("cn.update.timer");
									Bundle mBundle = new Bundle();
									mBundle.putSerializable("TimerData",timerData);
									intent.putExtras(mBundle);
									context.sendBroadcast(intent);
									// The manager is stopped once the list is published, so later
									// replies are not processed.
									udpManager.stop();
								}
							}, 300);
						}
					} else {
						getUDP();// 再次查询
					}
				} else if (isDelete == 2) {
					L.i("删除成功");
					udpDelete = "22";
					handler.sendEmptyMessage(1);
				} else if (isDelete == 3) {
					L.i("删除全部成功");
					udpDelete = "33";
					handler.sendEmptyMessage(1);
				}else{
					L.i("删除多个成功");
					udpDelete = "33";
					handler.sendEmptyMessage(1);
				}
				break;
			case 10:
				// A failed query is retried right away through getUDP.
				if (isDelete == 1) {
					// 查询
					L.i("查询失败");
					getUDP();// 再次查询
				} else if (isDelete == 2) {
					L.i("删除失败");
					udpDelete = "23";
					handler.sendEmptyMessage(1);
				} else if (isDelete == 3) {
					udpDelete = "34";
					L.i("删除全部失败");
					handler.sendEmptyMessage(1);
				}else{
					L.i("删除多个失败");
					udpDelete = "34";
					handler.sendEmptyMessage(1);
				}
				break;
			default:
				break;
			}
		}
	};

	private Context context;

	public TimerUdpHttp(Context context) {
		this.context = context;
		isAnalytica = true;
	}

	public void getUdpStop() {
		if (udpManager != null) {
			udpManager.stop();
		}
	}

	public void getHttp() {

		timerRecData.clear();
		// 打开定时器列表
		AsyncHttpClient client = new AsyncHttpClient(80, 443);
		RequestParams params = new RequestParams();
		
		// Without a selected online device nothing is sent, but timerRecData has already been
		// cleared.
		if (StaticDatas.deviceData == null || !StaticDatas.deviceData.isOnline()) {
			return;
		}
		
		if(StaticDatas.client != null){
			client=StaticDatas.client;
		}
		
		params.remove("autoid");
		params.remove("LGID");
		params.remove("LGPW");
		
		String httpUrl = GetURL.getTimerURL();
		// Only the exact mode "LAN" sends the device login id and password; every other mode sends
		// autoid "0".
		if (StaticDatas.WanORLan.equals("LAN")) {
			params.put("LGID", StaticDatas.deviceData.getLoginId());
			params.put("LGPW", StaticDatas.deviceData.getPasswork());
		} else {
			params.put("autoid", "0");
		}
		
		client.post(httpUrl, params, responseHandler);
	}
	
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String strResult = "";
			try {
				strResult = new String(responseBody, "UTF-8");
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If the selected device was cleared while the request was in flight, the response is
			// dropped.
			if (StaticDatas.deviceData == null) {
				return;
			}
			
			TimerData timerData = AnalyticalTooles.analyticalTimerData(strResult);
			String verId = timerData.getVerId();
			// A reply without a verId causes neither a broadcast nor a cache write.
			if (verId != null && verId.length() > 0) {

				Intent intent = new Intent();
				intent.setAction("cn.update.timer");
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("TimerData", timerData);
				intent.putExtras(mBundle);
				context.sendBroadcast(intent);

				if (StaticDatas.deviceData.getLoginId() != null&& strResult.length() > 0) {
					if (StaticDatas.deviceData.isOnline()) {
						// The raw JSON text is cached under baseSaveUrl/Cache/timer_<loginId>, and
						// only while the device is online.
						Tooles.saveCacheFile(StaticDatas.baseSaveUrl + "/Cache/timer_"+ StaticDatas.deviceData.getLoginId(), strResult);
					}
				}
			}
		}

		// Failures are ignored, so no broadcast is sent and the UI keeps its previous timer list.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
		}
	};

	/**
	 * 查询UDP指令
	 */
	public void getUDP() {
		// State is reset before the guard below, so even a query that is skipped leaves empty
		// collections.
		isAnalytica = true;
		isDelete = 1;
		timerDatas.clear();
		if(timerRecData !=null ){
			timerRecData.clear();
		}
		// Sends only for a UDP-capable device with a non-empty IP.
		if (StaticDatas.deviceData == null || !StaticDatas.deviceData.isUDP() || StaticDatas.deviceData.getIp().length() <=0){
			return;
		}
		// The current time is formatted to the minute, converted by Tooles.getTimeStamp, divided
		// by 1000 and passed to getTimeMsg as an int.
		long TIMELONG = Long.valueOf(Tooles.getTimeStamp(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(new Date().getTime()))));
		long CTIME =  TIMELONG / 1000;
		udpManager = UDPManager.getInstance();
		udpManager.getTimeMsg((int) CTIME, handler);
	}
	
	/**
	 * 删除定时器
	 */
	public void getUDPDelete(TimerData timerData, int position) {
		// The position must be a valid index into timerData's list, and the autoid at that index
		// must parse as an int, or an exception is thrown before anything is sent.
		isDelete = 2;
		// position must be a valid index, and its autoid must parse as an int.
		int CID = Integer.valueOf(timerData.getDatas().get(position).getAutoid());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("CID", "" + CID);
		// 关闭0，开启1
		map.put("VAL", "" + 0 + "");
		map.put("Len", "" + 1 + "");
		// 跟所传参数有关 8 每周的意思
		map.put("REPT", "" + 8 + "");
		// 一定要加LONG，不然会出错
		long TIME = 1557306706;
		map.put("TIME", "" + TIME + "");
		map.put("EXCTIME", "" + TIME + "");
		map.put("CMD", "" + 0 + "");
		map.put("NNO", "2");
		udpManager = UDPManager.getInstance();
		udpManager.sendTiming(map, handler);
	}

	/**
	 * 删除全部定时器
	 */
	public void getUDPAllDelete(TimerData allTimerData) {
		// CID 0 with NNO "1" targets all timers, so allTimerData is not read.
		isDelete = 3;
		HashMap<String, String> map = new HashMap<String, String>();
		int CID = 0;
		map.put("CID", "" + CID + "");
		map.put("VAL", "" + 0 + "");
		map.put("Len", "" + 1 + "");
		map.put("REPT", "" + 0 + "");
		map.put("TIME", "" + 0 + "");
		map.put("EXCTIME", "" + 0 + "");
		map.put("CMD", "" + 0 + "");
		// 删除全部为1，删除单个为2，删除多个为4,修改单个定时器为3
		map.put("NNO", "1");
		udpManager = UDPManager.getInstance();
		udpManager.sendTiming(map, handler);
	}

	/**
	 * 删除多个定时器
	 */
	public void getUDPMultipleDelete(TimerData timerData, List<String> newMultiple) {
		isDelete = 4;
		// The arguments are stored only when the list is non-empty, so handler message 2 can
		// re-run the call with them.
		if (newMultiple != null && newMultiple.size() > 0) {
			this.timerData = timerData;
			this.newMultiple = newMultiple;
		}
		List<Integer> listData = new ArrayList<Integer>();
		// Each string id is parsed to an int, and all of them are sent in one sendMultipleTiming
		// call.
		for (int i = 0; i < newMultiple.size(); i++) {
			try{
				int CID = Integer.valueOf(newMultiple.get(i));
				listData.add(CID);
			}catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		udpManager = UDPManager.getInstance();
		udpManager.sendMultipleTiming(listData,handler);
	}

	private HashMap<String, TimerRecData> timerDatas = new HashMap<String, TimerRecData>();
	
	/**
	 * These fields are scratch state for analyticalAllTimeMsgData, overwritten for each record.
	 */
	private int CID = 0;
	private int VAL = 1;
	private int Len2 = 1;
	private int REPT = 0;
	private int TIME = 0;
	private int EXCTIME = 0;
	private int CMD2 = 0;
	private byte[] btime = new byte[4];
	private byte[] bexctime = new byte[4];
	private byte[] buid = new byte[4];
	private int number = 0;
	
	private String status = "";
	private int intTime = 0;
	private String weekday = "";
	private String time = "";
	private String channel = "";
	private String StrDay = "";

	private void analyticalAllTimeMsgData(byte[] msgBytes) {
		// 可能一条消息里面有N个命令，解析消息需要两步
		// 1.通过消息包的长度，得到消息中数据包的个数
		if (msgBytes != null && msgBytes.length > 60) {
			// Each record is 48 bytes after a 20-byte overhead. For example, a 116-byte reply
			// gives (116-20)/48 = 2 records, while a 61-byte reply passes the guard but yields 0
			// records.
			int recordCount = (msgBytes.length - 20) / 48;
			for (int i = 1; i <= recordCount; i++) {
				// 每个数据包48字节，从第16字节开始
				number = i * 48 + 16 - 48;
				// Bytes are signed. The autoid uses CID & 0xFF (0–255), but the timerDatas key
				// uses the signed value.
				CID = msgBytes[number];
				VAL = msgBytes[number + 1];
				Len2 = msgBytes[number + 2];
				REPT = msgBytes[number + 3];
				// 截取时间
				btime[0] = msgBytes[number + 4];
				btime[1] = msgBytes[number + 5];
				btime[2] = msgBytes[number + 6];
				btime[3] = msgBytes[number + 7];
				bexctime[0] = msgBytes[number + 8];
				bexctime[1] = msgBytes[number + 9];
				bexctime[2] = msgBytes[number + 10];
				bexctime[3] = msgBytes[number + 11];
				// 截取uid
				buid[0] = msgBytes[number + 12];
				buid[1] = msgBytes[number + 13];
				buid[2] = msgBytes[number + 14];
				buid[3] = msgBytes[number + 15];
				// 截取 CMD:02
				CMD2 = msgBytes[number + 16];
				// CMD的下一个字节就是通道了
				if ((CMD2 & 0xff) == 161) {
					// 开启为1
					status = "开";
				}else{
					// 关闭为0 160
					status = "关";
				}
				weekday = "";
				// Each '1' at index j of the binary string maps to a day: index 0 gives 日, 1–5
				// give 一 to 五, and any later index gives 六.
				if (REPT == 0) {
					weekday = "";
				}else {
					String binary = UDPTooles.getBinaryByDecimal(REPT,8);
					for (int j = 0; j < binary.length(); j++) {
						if((binary.charAt(j)+"").equals("1")){
							if(j == 0){
								StrDay = "日";
							}else if (j == 1) {
								StrDay = "一";
							}else if (j == 2) {
								StrDay = "二";
							}else if (j == 3) {
								StrDay = "三";
							}else if (j == 4) {
								StrDay = "四";
							}else if (j == 5) {
								StrDay = "五";
							}else{
								StrDay = "六";
							}
							weekday += StrDay;
						}
					}
				}
				
				time = "";
				// Repeating timers are formatted with getToTimeDate2 only when TIME is above 1.
				// One-shot timers always use getToTimeDate.
				if(weekday.length() > 0){
					intTime = UDPTooles.byteArrayToInt(btime);
					if(intTime > 1){
						time = Tooles.getToTimeDate2(intTime);
					}
				}else{
					intTime = UDPTooles.byteArrayToInt(btime);
					time = Tooles.getToTimeDate(intTime);
				}
				channel = "";
				// The channel bytes follow CMD, each followed by a comma. For example, Len 2 with
				// bytes 1 and 3 gives "1,3,". Bytes past the end of the message are skipped with a
				// log entry.
				if (Len2 >= 0) {
					for (int k = 0; k < Len2; k++) {
						try{
							channel = channel + msgBytes[number + 17 + k] + ",";
						}catch (ArrayIndexOutOfBoundsException e) {
							L.i("数据超过指定长度");
							e.printStackTrace();
						}
					}
				}
				// VAL 定时器启动还是关闭
				if (VAL > 0) {
					TimerRecData timerRecData = new TimerRecData();
					timerRecData.setAutoid("" + (CID & 0xFF));
					timerRecData.setStatus(status);
					timerRecData.setWeekday(weekday);
					timerRecData.setTime(time);
					timerRecData.setChannel(channel);
					timerDatas.put(""+CID, timerRecData);
					L.i("查询数据CID==========>"+CID);
				}
			}
		}
	}
}

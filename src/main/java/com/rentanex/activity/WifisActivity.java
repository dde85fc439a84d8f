/*
 * Lists the Wi-Fi networks the device can see and routes the user's choice. In LAN mode a Wifis
 * worker started here sends results as "cn.update.wifis" broadcasts to MyBroadcastReciver. In WAN
 * mode with UDP, UDPManager.sendWifis replies to handler with code 9 (a byte payload) or code 10.
 * Every path replaces the shared wifiData, adds the "join other network" entry last and redraws
 * the adapter. StaticDatas.isRealTimeUDP1 stays false while this screen is alive. itemAction opens
 * NetworkActivity for the last entry, and for any other entry validates the name before opening
 * WifiPwdActivity.
 */
package com.rentanex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.adapter.WifisAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.common.Wifis;
import com.rentanex.model.WifiData;
import com.rentanex.toole.UDPTooles;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// wifis Activity
public class WifisActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private RelativeLayout loadingBgView;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Null until the first result arrives; each handler message or broadcast replaces it with a
	 * new object.
	 */
	public WifiData wifiData;
	
	private TextView curwifiView;

	private WifisAdapter adapter;

	private Wifis wifis;
	
	private ListView listView;

	private MyBroadcastReciver myBroadcastRecive;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9: {
				wifiData = new WifiData();

				// The header shows the object's curwifi value unless the shared device data has an
				// SSID, which then takes priority.
				curwifiView.setText(wifiData.getCurwifi());
				if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getSsID()!=null){
					curwifiView.setText(StaticDatas.deviceData.getSsID());
				}

				byte[] mydatas = msg.getData().getByteArray("datas");

				// Payload layout: a short at offset 4 gives the list length, and the list bytes
				// start at offset 16. Payloads of 19 bytes or fewer are ignored. For example, a
				// length of 12 needs at least 28 bytes and copies bytes 16 to 27.
				if (mydatas != null && mydatas.length > 19) {
					int wifisLen = UDPTooles.bytesToShort(mydatas, 4);
					System.out.println("-------Len："+ wifisLen);
					
					if(wifisLen>0&&mydatas.length>=(16+wifisLen)){
						byte[] wifibytes=new byte[wifisLen];
						System.arraycopy(mydatas, 16, wifibytes, 0, wifisLen);
						try{
							String wifis=new String(wifibytes,"UTF-8");
							System.out.println("-------wifi列表："+wifis);
							
							// The list is comma-separated UTF-8 text; empty items, such as those
							// from a trailing comma, are skipped.
							String[] ws=wifis.split(",");
							for(int i=0;i<ws.length;i++){
								String w=ws[i];
								if(w==null||w.length()<=0)continue;
								
								wifiData.setWifi(w);
							}
						}catch(Exception ex){
						}
					}
				}
				
				// Appended after the scanned names so it is always the last entry, which
				// itemAction relies on to open NetworkActivity.
				wifiData.setWifi("加入其他网络...");

				adapter.notifyDataSetChanged();

				loadingBgView.setVisibility(View.GONE);
				swipeRefreshLayout.setRefreshing(false);
			}
				break;
			case 10: {
				// With no payload the list holds only the "join other network" entry.
				wifiData = new WifiData();

				curwifiView.setText(wifiData.getCurwifi());
				if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getSsID()!=null){
					curwifiView.setText(StaticDatas.deviceData.getSsID());
				}
				
				wifiData.setWifi("加入其他网络...");

				adapter.notifyDataSetChanged();
				
				loadingBgView.setVisibility(View.GONE);
				swipeRefreshLayout.setRefreshing(false);
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifis);
		
		// Kept false for as long as this screen exists; onDestroy sets it back to true.
		StaticDatas.isRealTimeUDP1 = false;

		loadingBgView = (RelativeLayout) findViewById(R.id.loadingbg);
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		
		listView=(ListView)findViewById(R.id.list);
		
		View headerView=View.inflate(this, R.layout.wifis_header, null);
		curwifiView=(TextView)headerView.findViewById(R.id.cuewifi);
		// The header is added before setAdapter, which older Android releases require.
		listView.addHeaderView(headerView);
		
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(this);

		adapter = new WifisAdapter(this);
		listView.setAdapter(adapter);

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.wifis");
		myBroadcastRecive = new MyBroadcastReciver();
		// Registered here and unregistered in onDestroy; it receives results from the LAN worker.
		this.registerReceiver(myBroadcastRecive, filter);

		// 无网络接口
		if (StaticDatas.WanORLan.equals("LAN")) {
			wifis = new Wifis(this);
			wifis.start();
		} else {
			// wan下获取WiFi热点
			if (StaticDatas.deviceData.isUDP()) {
				UDPManager.getInstance().sendWifis(handler);
			}
		}
		
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StaticDatas.isRealTimeUDP1 = true;
		if (wifis != null) {
			// Stops the LAN worker, if one was started, so it does not outlive the screen.
			wifis.kill();
		}
		if (myBroadcastRecive != null) {
			this.unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onRefresh() {
		// Only WAN mode with UDP can re-request the list; in every other case the spinner is
		// simply stopped.
		if (wifis == null) {
			if (StaticDatas.deviceData.isUDP()) {
				UDPManager.getInstance().sendWifis(handler);
			} else {
				swipeRefreshLayout.setRefreshing(false);
			}
		} else {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	public void backAction(View view) {
		finish();
	}

	public void itemAction(View view) {
		// The view's tag must hold an Integer index into wifiData's list.
		int num = (Integer) view.getTag();
		String name = wifiData.getWifiDatas().get(num);
		// The last index is the "join other network" entry appended by every result path.
		if (num == wifiData.getWifiDatas().size()-1) {
			Intent intent = new Intent(this, NetworkActivity.class);
			startActivity(intent);
		} else {
			if(!check(name))return;
			Intent intent = new Intent(this, WifiPwdActivity.class);
			intent.putExtra("SSID", name);
			startActivity(intent);
		}
	}
	
	private boolean check(String ssid){
		// wan
		if(wifis==null&&StaticDatas.deviceData.isUDP()){
			if(!checkWifiName(ssid)){
				Toast.makeText(this, "连接的WiFi最多支持19个英文字符，不支持中文，"
						+ "支持字符包含0~9，a~z，A~Z,!@#$%^&*()_+-,.=！", Toast.LENGTH_SHORT).show();
				return false;
			} 
		}
		return true;
	}
	
	// 验证WiFi名称
	private boolean checkWifiName(String wifiname) {
		// Accepts 1 to 19 characters drawn only from ASCII letters, digits and the listed symbols.
		// For example, "Home_Net-2" passes, while a 20-character name or any Chinese character
		// fails.
		Pattern p = Pattern.compile("^[A-Za-z0-9!@#$%^&*()\\-_+\\-,.=/]{1,19}$");
		Matcher m = p.matcher(wifiname);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.update.wifis")) {
				// A broadcast without a WifiData extra leaves the screen unchanged; this path does
				// not stop the swipe spinner.
				wifiData = (WifiData) intent.getSerializableExtra("WifiData");
				if (wifiData != null) {
					wifiData.setWifi("加入其他网络...");

					curwifiView.setText(wifiData.getCurwifi());

					adapter.notifyDataSetChanged();

					loadingBgView.setVisibility(View.GONE);
				}
			}
		}
	}
}

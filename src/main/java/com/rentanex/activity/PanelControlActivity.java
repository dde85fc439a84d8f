/*
 * Shows and toggles a panel state taken from the real-time device data. onCreate registers a
 * receiver for "cn.update.realtime", and each broadcast reruns updateView against
 * StaticDatas.realTimeData. controlAction sends "OFF" when the button is selected and "ON"
 * otherwise, but only after check passes. The button itself changes only when new real-time data
 * arrives, not when it is tapped.
 */
package com.rentanex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.toole.Tooles;

public class PanelControlActivity extends BaseActivity{
	
	private ImageView imageView1,imageView2;
	private ImageButton button;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the null check covers a destroy before
	 * registration.
	 */
	private MyBroadcastReciver myBroadcastRecive;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panelcontrol);
		
		imageView1=(ImageView) findViewById(R.id.img1);
		imageView2=(ImageView) findViewById(R.id.img2);
		button=(ImageButton) findViewById(R.id.img3);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
		
		updateView();
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view){
		finish();
	}
	
	public void controlAction(View view){
		if (check()) {
			IntefaceManager.sendPanelControl(button.isSelected()?"OFF":"ON",null);
		}
	}
	
	/**
	 * Checks run in order: network, device online, LAN or UDP, then panel state present. The first
	 * that fails shows its toast and returns false, and for an offline device the device's own
	 * failure message is preferred when it is non-empty.
	 */
	private boolean check(){
		if(Tooles.checkNetState(this)==0){
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(StaticDatas.deviceData==null || !StaticDatas.deviceData.isOnline()){
			Toast.makeText(this, StaticDatas.deviceData!=null && StaticDatas.deviceData.getFailMessage()!=null && StaticDatas.deviceData.getFailMessage().length()>0 ?
					StaticDatas.deviceData.getFailMessage():"您连接的电箱不在线！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(!StaticDatas.WanORLan.equals("LAN") && !StaticDatas.deviceData.isUDP()){
			Toast.makeText(this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(StaticDatas.realTimeData==null || StaticDatas.realTimeData.getPanelState()==null || StaticDatas.realTimeData.getPanelState().length()==0){
			Toast.makeText(this, "您连接的电箱不支持此功能！", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.update.realtime")) {
				updateView();
			}
		}
	}
	
	private void updateView(){
		// "1" clears all three views and "2" selects them, but only when the button differs from
		// that state. Example: state "2" with the button unselected selects all three, so the next
		// controlAction sends "OFF". Any other value changes nothing.
		if(StaticDatas.realTimeData!=null && StaticDatas.realTimeData.getPanelState()!=null && StaticDatas.realTimeData.getPanelState().length()>0){
			String value=StaticDatas.realTimeData.getPanelState();
			if(value.equals("1") && button.isSelected()){
				imageView1.setSelected(false);
				imageView2.setSelected(false);
				button.setSelected(false);
			}else if(value.equals("2") && !button.isSelected()){
				imageView1.setSelected(true);
				imageView2.setSelected(true);
				button.setSelected(true);
			}
		}
	}
}

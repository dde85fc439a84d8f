/*
 * Collects a Wi-Fi password for the SSID passed in the "SSID" extra and sends the pair to the
 * device. sureAction builds the request and shows a loading dialog. It uses UDPManager when the
 * shared device data is in UDP mode with a non-empty IP, and IntefaceManager otherwise. handler
 * closes the dialog on every reply. Codes 1 and 9 mean success: they set WanORLan to "WAN" and
 * return to ElectricBoxActivity. Codes 2 and 10 show a failure toast.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.toole.Tooles;

import java.util.HashMap;

// WiFi密码输入
public class WifiPwdActivity extends BaseActivity {

	/**
	 * Null when the extra is missing; sureAction replaces null with an empty string before
	 * sending.
	 */
	private String SSID = null;
	
	private TextView titleView;
	
	private EditText inputBoxView;
	
	private Dialog dialog;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the switch, so any reply code, including unknown
			// ones, ends the wait.
			if (dialog != null) {
				dialog.dismiss();
			}
			
			switch (msg.what) {
			case 1: {
				StaticDatas.WanORLan = "WAN";
				Toast.makeText(WifiPwdActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent(WifiPwdActivity.this,ElectricBoxActivity.class);
				// CLEAR_TOP closes any screens stacked above an existing ElectricBoxActivity in
				// the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
			case 2:{
				Toast.makeText(WifiPwdActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
			break;
			case 9: {
				StaticDatas.WanORLan = "WAN";
				// Unlike code 1, this also clears the UDP flag on the shared device data, so the
				// next sureAction takes the IntefaceManager branch.
				StaticDatas.deviceData.setUDP(false);
				Toast.makeText(WifiPwdActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent(WifiPwdActivity.this,ElectricBoxActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
			case 10:{
				Toast.makeText(WifiPwdActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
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
		SSID = getIntent().getStringExtra("SSID");
		// Reuses the edit_personal layout; the title and hint are set below to fit password entry.
		setContentView(R.layout.edit_personal);
		
		titleView = (TextView) findViewById(R.id.title);
		inputBoxView=(EditText)findViewById(R.id.edit);
		titleView.setText("输入密码");
		inputBoxView.setHint("密码");
		
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View view) {
		finish();
	}

	public void sureAction(View view) {
		String pwd=inputBoxView.getText().toString();
		// Empty strings stand in for missing values, so the request map never holds null.
		if(pwd==null)pwd="";
		if(SSID==null)SSID="";
		
		HashMap<String, String> map = new HashMap<String, String>();
		// The transport managers read these values under the keys "ssid" and "pwd".
		map.put("ssid", SSID);
		map.put("pwd", pwd);
		
		dialog = Tooles.createLoadingDialog(WifiPwdActivity.this, "保存中，请稍等...");
		dialog.show();
		// 判断是否有网络接口状态
		if(StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0){
			// 无网络接口
			UDPManager.getInstance().sendNetWork(map, handler);
		}else{
			// 有网络接口
			IntefaceManager.sendNetWork(map, handler, this);
		}
	}
}

/*
 * Lets the user point the app at a different server. On opening it shows which server
 * StaticDatas.ServerIP names, and each button handler stores a new address through
 * Tooles.saveServerIP, shows a toast and closes the screen.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.common.StaticDatas;
import com.rentanex.toole.Tooles;

public class IPSettingActivity extends BaseActivity {
	/**
	 * Read once when the activity is built, so the label shows the value at that moment.
	 */
	private String IP = StaticDatas.ServerIP;
	private TextView tvPoint;
	private EditText server;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipsetting);
		initview();
	}

	private void initview() {
		tvPoint = (TextView) findViewById(R.id.tv_point);
		server = (EditText) findViewById(R.id.server);
		// Two known hosts and one local-network address get fixed labels; any other value is shown
		// as it is.
		if (IP.equals("app.production.example")) {
			tvPoint.setText("现在是指向生产服务器的");
		} else if (IP.equals("www.staging.example")) {
			tvPoint.setText("现在是指向测试服务器的");
		} else if (IP.equals("192.168.3.42")) {
			tvPoint.setText("现在是指向192.168.3.42");
		} else {
			tvPoint.setText("服务器现在是指向" + IP);
		}
	}

	public void setServer(View v) {
		String serverT = server.getText().toString();
		// Input of 3 characters or fewer is refused with a prompt and the screen stays open: "abc"
		// is refused, "abcd" is saved.
		if (serverT != null && serverT.length() > 3) {
			Tooles.saveServerIP(serverT, this);
			Toast.makeText(this, "服务器指向" + serverT + "成功!", Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			Toast.makeText(this, "请输入要指向的服务器地址", Toast.LENGTH_SHORT).show();
		}
	}

	public void setPointProduction(View v) {
		Tooles.saveServerIP("app.production.example", this);
		Toast.makeText(this, "指向生产服务器成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	public void setPointTest(View v) {
		Tooles.saveServerIP("www.staging.example", this);
		Toast.makeText(this, "指向测试服务器成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	public void setPointBendi(View v) {
		Tooles.saveServerIP("192.168.3.42", this);
		Toast.makeText(this, "192.168.3.42", Toast.LENGTH_SHORT).show();
		finish();
	}

	public void backAction(View v) {
		finish();
	}
}

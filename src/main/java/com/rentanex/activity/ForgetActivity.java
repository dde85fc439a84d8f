/*
 * Resets the login password for the phone number passed in the intent, reusing the register layout
 * with the agreement row hidden. codeAction asks for a verification code, and sureAction validates
 * the form through check() before sending the phone, new password and code. Both show a loading
 * dialog that the handler later dismisses. When the handler gets message 1, goHomeView rebuilds
 * StaticDatas.userDevices, picks the current device and opens MainActivity. Message 4 asks for the
 * user's devices, passing the handler itself.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.db.AutoDeviceDB;
import com.rentanex.db.DevicesDB;
import com.rentanex.model.DeviceData;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.Tooles;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

public class ForgetActivity extends BaseActivity {
	private EditText codeInputBoxView, password1InputBoxView, password2InputBoxView;
	private String phone;
	private Dialog dialog;
	private TextView titleView, tigView, butTigView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// phone comes only from the launching intent and is used by the code request, the reset
		// request and the prompt text.
		phone = getIntent().getStringExtra("phone");
		setContentView(R.layout.register);
		titleView = (TextView) findViewById(R.id.title);
		tigView = (TextView) findViewById(R.id.tig);
		butTigView = (TextView) findViewById(R.id.but);
		codeInputBoxView = (EditText) findViewById(R.id.code);
		password1InputBoxView = (EditText) findViewById(R.id.password1);
		password2InputBoxView = (EditText) findViewById(R.id.password2);
		((LinearLayout) findViewById(R.id.ll_agreement)).setVisibility(View.GONE);
		titleView.setText("重置登录密码");
		tigView.setText("已经发生验证码至" + phone);
		butTigView.setText("保存");
		SysApplication.getInstance().addActivity(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				goHomeView();
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case 4:
				IntefaceManager.sendUserDevices(this, ForgetActivity.this);
				break;
			case 5:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears StaticDatas.codeClient when this screen closes.
		StaticDatas.codeClient = null;
		SysApplication.getInstance().removeActivity(this);
	}

	/**
	 * 返回事件
	 * 
	 * @param v
	 */
	public void backAction(View v) {
		ForgetActivity.this.finish();
	}

	/**
	 * 获取验证码事件
	 * 
	 * @param v
	 */
	public void codeAction(View v) {
		// The code request is skipped silently when no phone number was passed in.
		if (phone != null && phone.length() > 0) {
			dialog = Tooles.createLoadingDialog(ForgetActivity.this, "请稍等...");
			dialog.show();
			IntefaceManager.sendIdentify(new String[] { phone, "2" }, handler, this);
		}
	}

	/**
	 * 确定重置密码事件
	 * 
	 * @param v
	 */
	public void sureAction(View v) {
		if (check()) {
			dialog = Tooles.createLoadingDialog(ForgetActivity.this, "请稍等...");
			dialog.show();
			String code = codeInputBoxView.getText().toString();
			String password1 = password1InputBoxView.getText().toString();
			IntefaceManager.sendPwdChg(new String[] { phone, password1, code }, handler, this);
		}
	}

	/**
	 * 检测输入的数据和网络状态
	 * 
	 * @return 成功返回TRUE，失败返回FALSE
	 */
	private boolean check() {
		// Checks run in a fixed order and only the first failure is shown: code, password,
		// password format, confirmation, match, phone, then network, where a state of 0 means no
		// connection.
		String code = codeInputBoxView.getText().toString();
		String password1 = password1InputBoxView.getText().toString();
		String password2 = password2InputBoxView.getText().toString();
		int state = Tooles.checkNetState(this);
		if (code.length() == 0) {
			Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (password1.length() == 0) {
			Toast.makeText(this, "请设置密码！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!checkPassword(password1)) {
			Toast.makeText(this, "密码是要6-20位字母、数字组合！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (password2.length() == 0) {
			Toast.makeText(this, "请确认密码！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!password1.equals(password2)) {
			Toast.makeText(this, "确认密码错误！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (phone.length() == 0) {
			Toast.makeText(this, "手机号码不正确！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (state == 0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 检查密码
	 * 
	 * @param password
	 *            密码
	 * @return
	 */
	private boolean checkPassword(String password) {
		// Accepts 6 to 20 ASCII letters or digits and nothing else; "abc123" passes, while "abc12"
		// (too short) and "abc_123" (underscore) fail.
		String value = "^[A-Za-z0-9]{6,20}$";
		Pattern p = Pattern.compile(value);
		if (p.matcher(password).matches()) {
			return true;
		}
		return false;
	}

	/**
	 * 加载设备信息并进入主页
	 */
	private void goHomeView() {
		// Needs a logged-in user id; without one nothing is loaded and the failure toast is shown.
		if (StaticDatas.userId != null && StaticDatas.userId.length() != 0) {
			StaticDatas.userDevices.clear();
			// Cached devices come from "<baseSaveUrl>/Cache/userdevices_<userId>". A read failure
			// is only printed, and loading goes on with the local database.
			String path = StaticDatas.baseSaveUrl + "/Cache/" + "userdevices_" + StaticDatas.userId;
			File file = new File(path);
			if (file.exists()) {
				try {
					String datas = Tooles.readCacheFile(path);
					List<DeviceData> list = AnalyticalTooles.analyticalUserDevices(datas, this);
					if (list != null) {
						StaticDatas.userDevices.addAll(list);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			DevicesDB devicesDB = new DevicesDB(this);
			devicesDB.open();
			List<DeviceData> list = devicesDB.getDevices();
			devicesDB.close();
			// Devices from the local database are put at the front, so when nothing saved matches,
			// device 0 is the first local one.
			StaticDatas.userDevices.addAll(0, list);
			if (StaticDatas.userDevices.size() > 0) {
				AutoDeviceDB autoDeviceDB = new AutoDeviceDB(this);
				autoDeviceDB.open();
				DeviceData autoDeviceData = autoDeviceDB.getData();
				if (autoDeviceData != null) {
					boolean found = false;
					for (DeviceData data : StaticDatas.userDevices) {
						String target = data.getLoginId();
						String comp = autoDeviceData.getLoginId();
						if (target != null && target.length() > 0 && comp != null) {
							// Login IDs are matched ignoring case. On a match the saved record
							// takes the password, name and city from the current list.
							if (target.toUpperCase().equals(comp.toUpperCase())) {
								found = true;
								autoDeviceData.setPasswork(data.getPasswork());
								autoDeviceData.setName(data.getName());
								autoDeviceData.setCity(data.getCity());
								break;
							}
						}

					}
					// When no saved device matches, or none was saved, the first listed device is
					// stored and used, so StaticDatas.deviceData is set before setLogin is called.
					if (!found) {
						DeviceData data = StaticDatas.userDevices.get(0);
						autoDeviceDB.insert(data);
						StaticDatas.deviceData = data;
					} else {
						StaticDatas.deviceData = autoDeviceData;
					}
				} else {
					DeviceData data = StaticDatas.userDevices.get(0);
					autoDeviceDB.insert(data);
					StaticDatas.deviceData = data;
				}
				autoDeviceDB.close();
				StaticDatas.deviceData.setLogin(true);
			} else {
				Tooles.registerXGPush("", 1);
			}
			startActivity(new Intent(ForgetActivity.this, MainActivity.class));
			ForgetActivity.this.finish();
		} else {
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

}

/*
 * Lets the user change the password of the device held in StaticDatas.deviceData. check()
 * validates the three input boxes against that device before anything is sent. saveAction() shows
 * a loading dialog and sends the request through IntefaceManager when the device is online, or
 * through UDPManager when it is a UDP device with an IP. Either way the reply comes back to the
 * shared handler, which dismisses the dialog. On success the handler writes the new password into
 * the in-memory device and both local device tables, sends the modified device, and closes the
 * screen.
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
import com.rentanex.db.AutoDeviceDB;
import com.rentanex.db.DevicesDB;
import com.rentanex.toole.Tooles;

/**
 * 密码修改界面
 */
public class ChangePasswordActivity extends BaseActivity
{
	/**
	 * Loading dialog created in saveAction just before a request is sent; the handler dismisses it
	 * on whatever message arrives, success or failure.
	 */
	private Dialog dialog;
	private TextView deviceIdView;
	private TextView nameView;
	private EditText oldPawordInputBox;
	private EditText newPawordInputBox1;
	private EditText newPawordInputBox2;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chpasswordview);
		deviceIdView = (TextView)findViewById(R.id.changepassword_deviceId);
		nameView = (TextView)findViewById(R.id.changepassword_name);
		oldPawordInputBox = (EditText)findViewById(R.id.changepassword_pwd);
		newPawordInputBox1 = (EditText)findViewById(R.id.changepassword_newpwd1);
		newPawordInputBox2 = (EditText)findViewById(R.id.changepassword_newpwd2);
		// With no device selected, both labels stay blank; check() then stops at its first test
		// because the login id falls back to "".
		if (StaticDatas.deviceData != null)
		{
			deviceIdView.setText(StaticDatas.deviceData.getLoginId());
			nameView.setText(StaticDatas.deviceData.getName());
		}
		oldPawordInputBox.setFocusable(true);
		oldPawordInputBox.setFocusableInTouchMode(true);
		oldPawordInputBox.requestFocus();
		SysApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}
	
	//返回
	public void backAction(View v)
	{
		finish();
	}
	
	//调时
	public void timeAction(View v)
	{
		Intent intent = new Intent(this, DatetimeActivity.class);
		startActivity(intent);
	}
	//保存
	public void saveAction(View v)
	{
		if (check())
		{
			String pwd = oldPawordInputBox.getText().toString();
			String newpwd = newPawordInputBox1.getText().toString();
			// The online path is tried first; UDP is used only when the device is not online. A
			// UDP device with an empty IP passes check() but gets no request and no dialog here.
			if (StaticDatas.deviceData.isOnline())//Direct
			{
				dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
				dialog.show();
				IntefaceManager.sendChangePassword(pwd, newpwd, handler, this);
			}
			else if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0)//UDP
			{
				dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
				dialog.show();
				UDPManager.getInstance().sendChangePassword(pwd, newpwd, handler);
			}
		}
	}
	//检查
	private boolean check()
	{
		// Checks run in this order and stop at the first failure, each showing one toast. The old
		// password must match the locally stored one before any request leaves the phone. With no
		// device connected, the first check asks for one.
		String loginId = StaticDatas.deviceData != null ? StaticDatas.deviceData.getLoginId() : "";
		// A null stored password cannot match any input, so it fails at the wrong-old-password
		// toast.
		String passwd = StaticDatas.deviceData != null ? StaticDatas.deviceData.getPasswork() : null;
		String pwd = oldPawordInputBox.getText().toString();
		String newpwd = newPawordInputBox1.getText().toString();
		String conpwd = newPawordInputBox2.getText().toString();
		if (loginId.length() == 0)
		{
			Toast.makeText(this, "请先连接电箱！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (pwd.length() == 0)
		{
			Toast.makeText(this, "请输入原密码！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (passwd == null || !passwd.equals(pwd))
		{
			Toast.makeText(this, "原密码输入错误！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (newpwd.length() == 0)
		{
			Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (conpwd.length() == 0)
		{
			Toast.makeText(this, "请确认新密码！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!newpwd.equals(conpwd))
		{
			Toast.makeText(this, "确认新密码输入错误！", Toast.LENGTH_SHORT).show();
			return false;
		}
		// A zero result from checkNetState stops the save before the device state is looked at.
		if (Tooles.checkNetState(this) == 0)
		{
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		// When the device is neither online nor UDP, the device's own fail message is shown if it
		// is non-empty; otherwise the fixed offline text is shown.
		if (StaticDatas.deviceData == null || (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP()))
		{
			String msg = "您连接的电箱不在线！";
			String fail = StaticDatas.deviceData != null ? StaticDatas.deviceData.getFailMessage() : null;
			if (fail != null && fail.length() > 0)
			{
				msg = StaticDatas.deviceData.getFailMessage();
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	//HANDLER
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			//取消
			if (dialog != null)
			{
				dialog.dismiss();
			}
			Bundle data;
			// Codes 1 and 9 can end in success; 2 and 10 only show a failure toast and leave the
			// screen open, with the inputs intact, so the user can retry.
			switch (msg.what)
			{
			case 1://保存成功
				// The new password is read from the box again when the reply arrives, so whatever
				// the box holds at that moment is what gets stored.
				String newpwd = newPawordInputBox1.getText().toString();
				// The order is the in-memory device first, so both table updates and sendModDevice
				// carry the new password. sendModDevice gets a null handler, so its outcome is not
				// handled here.
				StaticDatas.deviceData.setPasswork(newpwd);
				DevicesDB db = new DevicesDB(ChangePasswordActivity.this);
				db.open();
				db.updateDevice(StaticDatas.deviceData);
				db.close();
				AutoDeviceDB db1 = new AutoDeviceDB(ChangePasswordActivity.this);
				db1.open();
				db1.updateData(StaticDatas.deviceData);
				db1.close();
				IntefaceManager.sendModDevice(StaticDatas.deviceData, null);
				Toast.makeText(ChangePasswordActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2://保存失败
				Toast.makeText(ChangePasswordActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				data = msg.getData();
				byte[] datas = data.getByteArray("datas");
				// Success needs at least 20 bytes and byte 3 equal to zero. For example, a 20-byte
				// reply with datas[3] == 0 saves. A 19-byte reply, or a null array, fails whatever
				// it contains.
				if (datas != null && datas.length > 19 && (datas[3] & 0xFF) == 0)
				{
					String newpwd1 = newPawordInputBox1.getText().toString();
					StaticDatas.deviceData.setPasswork(newpwd1);
					DevicesDB db3 = new DevicesDB(ChangePasswordActivity.this);
					db3.open();
					db3.updateDevice(StaticDatas.deviceData);
					db3.close();
					AutoDeviceDB db2 = new AutoDeviceDB(ChangePasswordActivity.this);
					db2.open();
					db2.updateData(StaticDatas.deviceData);
					db2.close();
					IntefaceManager.sendModDevice(StaticDatas.deviceData, null);
					Toast.makeText(ChangePasswordActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					finish();
				}
				else
				{
					Toast.makeText(ChangePasswordActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 10://失败
				Toast.makeText(ChangePasswordActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}

/*
 * Account login screen: saveAction checks that both fields are filled, shows a loading dialog and
 * passes the credentials with handler to IntefaceManager.sendAccountLogin. Every reply dismisses
 * the dialog. On what 1 the typed password is stored in StaticDatas.accountData and
 * AccountTabActivity is opened; what 2 only shows a failure toast.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.toole.Tooles;

public class AccountLoginActivity extends BaseActivity {

	private EditText userInputBox;
	private EditText passwordInputBox;
	
	private Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login);
		
		userInputBox = (EditText)findViewById(R.id.user);
		passwordInputBox = (EditText)findViewById(R.id.pw);
		
		SysApplication.getInstance().addActivity(AccountLoginActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		SysApplication.getInstance().removeActivity(AccountLoginActivity.this);
	}
	
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			
			// Dismissed on every reply, including codes the switch does not handle.
			if(dialog != null) {
				dialog.dismiss();
			}
			
			switch (msg.what) {
				case 1: {// 登陆成功
					
					// The password is read from the box when the reply arrives, so it has to be
					// stored before the box is cleared below.
					String pw = passwordInputBox.getText().toString();
					StaticDatas.accountData.setPassword(pw);
					
					Intent intent = new Intent(AccountLoginActivity.this, AccountTabActivity.class);
					startActivity(intent);
					
					passwordInputBox.setText("");
					Toast.makeText(AccountLoginActivity.this, "登陆成功！", Toast.LENGTH_SHORT).show();
					
					break;
				}
					
				case 2: {// 登陆失败
					Toast.makeText(AccountLoginActivity.this, "登陆失败！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	
	
	public void backAction(View v) {
		finish();
	}
	
	public void saveAction(View v) {
		if(check()) {
			// 获取对话框实例
			dialog = Tooles.createLoadingDialog(AccountLoginActivity.this, "请稍等...");
			dialog.show();
			
			IntefaceManager.sendAccountLogin(userInputBox.getText().toString(), passwordInputBox.getText().toString(), handler, AccountLoginActivity.this);
		}
	}
	
	/**
	 * Only emptiness is checked, the user name first; whitespace counts as input.
	 */
	private boolean check() {
		String user = userInputBox.getText().toString();
		String pw = passwordInputBox.getText().toString();
		
		if(user.length() == 0) {
			Toast.makeText(AccountLoginActivity.this, "请输入用户名！", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(pw.length() == 0) {
			Toast.makeText(AccountLoginActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
}

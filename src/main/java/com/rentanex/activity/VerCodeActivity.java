/*
 * Phone-number step that leads into registration (type 1, the default) or password reset (any
 * other type). nextAction validates the input with check, shows a loading dialog and calls
 * IntefaceManager.sendIdentify with the number and the type. The reply comes back on handler:
 * message 2 opens RegisterActivity or ForgetActivity carrying the number, and message 3 only
 * closes the dialog.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.toole.Tooles;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerCodeActivity extends AppCompatActivity {

	/**
	 * Read from the "type" extra in onCreate; it picks both the screen title and the next screen.
	 */
	private int type=1;
	
	private TextView titleView;
	
	private EditText phoneInputBoxView;
	
	private Dialog dialog;
	
	/**
	 * Runs on the main thread. The dialog it dismisses is the one created in nextAction.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				if (dialog != null) {
					dialog.dismiss();
				}

				// The number is read again at reply time, so it reflects the box's contents when
				// the reply arrives.
				String ph = phoneInputBoxView.getText().toString();

				Intent intent = null;
				if (type == 1) {
					intent = new Intent(VerCodeActivity.this, RegisterActivity.class);
				} else {
					intent = new Intent(VerCodeActivity.this, ForgetActivity.class);
				}
				intent.putExtra("phone", ph);
				startActivity(intent);
			}
				break;
			case 3: {
				if (dialog != null) {
					dialog.dismiss();
				}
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
		// Read before the title is set, because the title text depends on it.
		type=this.getIntent().getIntExtra("type", 1);
		Tooles.setWindowStatusBarColor(this, R.color.act_theme1);
		setContentView(R.layout.vercode);
		
		titleView=(TextView)findViewById(R.id.title);
		phoneInputBoxView=(EditText)findViewById(R.id.vercode_ph);
		if(type==1){
			titleView.setText("手机注册");
		}else{
			titleView.setText("忘记密码");
		}
		
		SysApplication.getInstance().addActivity(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View view){
		finish();
	}
	
	public void loginAction(View view){
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	public void nextAction(View view){
		if(!check())return;
		String ph=phoneInputBoxView.getText().toString();
		
		dialog = Tooles.createLoadingDialog(this, "请稍等...");
		dialog.show();
		
		// The type is sent as its decimal string, for example "1" for registration.
		IntefaceManager.sendIdentify(new String[]{ph,type+""}, handler, this);
	}
	
	/**
	 * The checks run in order: the box must not be empty, the entry must be exactly 11 characters,
	 * and the network state must be non-zero. The first check that fails shows its toast and
	 * returns false.
	 */
	private boolean check(){
		String ph=phoneInputBoxView.getText().toString();
		int netstate=Tooles.checkNetState(this);
		if(ph.length()==0){
			Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(ph.length()!=11){
			Toast.makeText(this, "输入的手机号码格式错误！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(netstate==0){
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	// 验证手机号码
	private boolean isPhoneValid(String phone) {
		// Matches exactly 11 digits: a prefix of 13x, 145, 147, 15x, 17x or 18x followed by eight
		// more digits.
		Pattern p = Pattern
				.compile("^((13[0-9])|145|147|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		if (m.matches()) {// 判断手机号码
			return true;
		} else {
			return false;
		}
	}
}

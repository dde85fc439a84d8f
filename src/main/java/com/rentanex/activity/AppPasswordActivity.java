/*
 * Shows whether an app password is set, keeping it under "app_password" in the private
 * "appPassWord" preferences, and lets the user switch it on or off. The toggle clears the key when
 * selected, and otherwise opens SettingAppPasswordActivity with type 1 under request 800, whose
 * result 500 marks the password as enabled; settingAction opens the same screen without a type to
 * change it.
 */
package com.rentanex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentanex.application.SysApplication;

/**
 * app密码
 */
public class AppPasswordActivity extends BaseActivity {
	
	private RelativeLayout settingLayout;
	
	private TextView tigView;
	
	private ImageButton selectButton;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_password);
		
		settingLayout = (RelativeLayout)findViewById(R.id.app_password_setting);
		tigView = (TextView)findViewById(R.id.app_password_tig);
		selectButton = (ImageButton)findViewById(R.id.app_password_selectbutton);

		SharedPreferences sharedPreferences= getSharedPreferences("appPassWord", Context.MODE_PRIVATE); 

		String password = sharedPreferences.getString("app_password", "");
		// A stored non-empty value means a password is active: the hint is hidden and the toggle
		// shown selected; otherwise the change-password row is hidden.
		if(password != null && password.length() > 0){
			tigView.setVisibility(View.GONE);
			selectButton.setSelected(true);
			
		}else{
			settingLayout.setVisibility(View.GONE);
		}
		
		SysApplication.getInstance().addActivity(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 500 from the setting screen enables the toggle; cancelling leaves it off.
		if(requestCode == 800 && resultCode == 500){
			//设置密码成功
			settingLayout.setVisibility(View.VISIBLE);
			tigView.setVisibility(View.GONE);
			selectButton.setSelected(true);
		}
	}
	
	public void backAction(View view) {
		finish();
	}
	
	public void selectAction(View view) {
		// Turning the toggle off deletes the stored password at once, with no confirmation; commit
		// writes it before returning.
		if(view.isSelected()){
			settingLayout.setVisibility(View.GONE);
			tigView.setVisibility(View.VISIBLE);
			view.setSelected(!view.isSelected());
			
			//清除密码
			SharedPreferences sharedPreferences= getSharedPreferences("appPassWord", Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove("app_password");
			editor.commit();
		}else{
			Intent it = new Intent(this, SettingAppPasswordActivity.class);
			it.putExtra("type", 1);
			startActivityForResult(it, 800);
		}
	}
	
	public void settingAction(View view) {
		//修改密码界面
		Intent it = new Intent(this, SettingAppPasswordActivity.class);
		startActivity(it);
	}
}

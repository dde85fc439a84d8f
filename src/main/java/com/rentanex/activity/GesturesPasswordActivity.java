/*
 * Checks a drawn gesture against the one stored under "app_password" in the "appPassWord"
 * preferences, using a ContentView whose callback reports each attempt. A match returns result
 * code 500 with extra state 1 and closes. The third miss clears the stored gesture and the saved
 * userId, then either exits the application (type 2) or returns state 0, and opens
 * NoDeviceActivity. Back with type 1 returns state 2.
 */
package com.rentanex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.gesturespassword.ContentView;
import com.rentanex.gesturespassword.Drawl;
import com.rentanex.view.CustomDialog;

public class GesturesPasswordActivity extends BaseActivity {
	private FrameLayout body_layout;
	/**
	 * Mode from the "type" extra, default 1: type 1 lets Back cancel, type 2 exits the application
	 * after a lockout.
	 */
	private int type = 1;
	/**
	 * Attempts left. Each failed check lowers it and the lockout dialog appears at 0.
	 */
	private int number = 3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 1);
		setContentView(R.layout.gesturespassword);
		body_layout = (FrameLayout) findViewById(R.id.body_layout);
		SharedPreferences sp = getSharedPreferences(
				"appPassWord", Context.MODE_PRIVATE);
		String password = sp
				.getString("app_password", "");
		ContentView mContentView = new ContentView(this, password,
				new Drawl.GestureCallBack() {
					@Override
					public void checkedSuccess() {
						Intent data = new Intent();
						data.putExtra("state", 1);
						GesturesPasswordActivity.this.setResult(500, data);
						finish();
					}

					@Override
					public void checkedFail() {
						// Starting from 3, the first miss leaves 2 and shows a toast with that
						// count; the third miss reaches 0.
						number--;
						if (number == 0) {
							CustomDialog.Builder builder = new CustomDialog.Builder(
									GesturesPasswordActivity.this);
							builder.setMessage("你已经连续3次输错手势，手势解锁已关闭，请重新登录！");
							builder.setTitle("提示");
							builder.setPositiveButton("确定",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											SharedPreferences sp = getSharedPreferences(
													"appPassWord",
													Context.MODE_PRIVATE);
											SharedPreferences.Editor editor2 = sp
													.edit();
											// Both removals are committed synchronously before
											// leaving, so the next launch finds no gesture and no
											// saved user.
											editor2.remove("app_password");
											editor2.commit();
											SharedPreferences sp2 = getSharedPreferences(
													"base64", Context.MODE_PRIVATE);
											SharedPreferences.Editor editor3 = sp2.edit();
											editor3.remove("userId");
											editor3.commit();
											// Type 2 sets no result; it resets
											// MainActivity.isStopService and asks SysApplication
											// to exit. Other types report state 0.
											// NoDeviceActivity is started in both cases.
											if (type == 2) {
												MainActivity.isStopService = false;
												SysApplication.getInstance()
														.exit();
											} else {
												Intent data = new Intent();
												data.putExtra("state", 0);
												GesturesPasswordActivity.this
														.setResult(500, data);
											}
											Intent intent = new Intent(
													GesturesPasswordActivity.this,
													NoDeviceActivity.class);
											startActivity(intent);
											finish();
										}
									});
							CustomDialog createDialog = builder.create();
							// The dialog cannot be cancelled, so its button, which clears the
							// credentials, is the only way out.
							createDialog.setCancelable(false);
							createDialog.show();
						} else {
							String tips = "密码错误，还可以再输入" + number + "次";
							Toast.makeText(GesturesPasswordActivity.this, tips,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void getPassword(String password) {

					}
				});
		mContentView.setParentView(body_layout);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.isLock = false;
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (type == 1) {
				Intent data = new Intent();
				data.putExtra("state", 2);
				setResult(500, data);
				finish();
			}
			// Back is consumed even when type is not 1, so Back does nothing in that mode.
			// Repeated key events go to super.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

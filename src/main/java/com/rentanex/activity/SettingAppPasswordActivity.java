/*
 * Sets or changes the app's gesture unlock pattern, which is kept as a string under "app_password"
 * in the private "appPassWord" preferences. A single callback from the ContentView handles every
 * drawn pattern. It reads pw, isUpdate and oldPassWord to decide whether the drawing verifies the
 * old pattern, starts a new one or confirms it. Only a confirmed match writes the new pattern and
 * finishes with result code 500.
 */
package com.rentanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentanex.application.SysApplication;
import com.rentanex.gesturespassword.ContentView;
import com.rentanex.gesturespassword.Drawl;
import com.rentanex.gesturespassword.ScreenUtils;

public class SettingAppPasswordActivity extends BaseActivity {
	private String pw = "";
	private String oldPassWord;
	private TextView tigView;
	private Button resetButton;
	private FrameLayout body_layout;
	private boolean isUpdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_gestpassword);
		tigView = (TextView) findViewById(R.id.settingapppassword_tig);
		resetButton = (Button) findViewById(R.id.settingapppassword_reset);
		body_layout = (FrameLayout) findViewById(R.id.body_layout);
		resetButton.setVisibility(View.INVISIBLE);
		/*
		 * 根据屏幕高度设置手势区域距离顶部的距离
		 */
		int[] widthHeight = ScreenUtils.getScreenDispaly(this);
		int height = widthHeight[1];
		// The top padding scales with screen height. For example, 1920 gives 90*1920/1180 = 146
		// after integer division, and 1280 gives 97. Any height under 900 uses a fixed 10.
		int paddingTop = 90 * height / 1180;
		if (height < 900) {
			paddingTop = 10;
		}
		body_layout.setPadding(0, paddingTop, 0, 0);
		SharedPreferences appPassWord = this.getSharedPreferences("appPassWord",
				Activity.MODE_PRIVATE);
		oldPassWord = appPassWord.getString("app_password", "");
		// When a saved pattern exists, the user must redraw it before a new one is accepted.
		if (oldPassWord != null && oldPassWord.length() > 0) {
			tigView.setText("请确认旧的解锁图案");
		}
		ContentView contenntView = new ContentView(this, "",
				new Drawl.GestureCallBack() {
					@Override
					public void getPassword(String password) {
						// A non-empty pw means a first drawing is already stored, so this drawing
						// is its confirmation. On a mismatch pw is kept, so the next drawing is
						// compared against it again until the reset button clears it.
						if (pw.length() > 0) {
							if (pw.equals(password)) {
								tigView.setTextColor(Color.BLACK);
								tigView.setText("绘制成功");
								resetButton.setVisibility(View.INVISIBLE);
								SharedPreferences.Editor editor = getSharedPreferences(
										"appPassWord", Activity.MODE_PRIVATE)
										.edit();
								// The pattern is written with commit, which completes before
								// setResult and finish run.
								editor.putString("app_password", pw);
								editor.commit();
								Intent i = new Intent();
								SettingAppPasswordActivity.this.setResult(500,
										i);
								SettingAppPasswordActivity.this.finish();
							} else {
								tigView.setTextColor(Color.RED);
								tigView.setText("与上一次绘制不一致，请重新绘制");
								resetButton.setVisibility(View.VISIBLE);
							}
						} else if (oldPassWord != null
								&& oldPassWord.length() > 0 && !isUpdate) {
							// This branch runs only while a saved pattern still awaits
							// verification. A correct drawing sets isUpdate, so later drawings
							// skip this check; a wrong one leaves the state unchanged for another
							// try.
							if (oldPassWord.equals(password)) {
								isUpdate = true;
								tigView.setTextColor(Color.BLACK);
								tigView.setText("绘制新的解锁图案");
							} else {
								tigView.setTextColor(Color.RED);
								tigView.setText("旧密码确认错误");
							}
						} else {
							// This branch is reached with no saved pattern, or after the old one
							// was verified. A drawing shorter than four characters is rejected,
							// and any longer one becomes the pending pw.
							if (password.length() < 4) {
								tigView.setTextColor(Color.RED);
								tigView.setText("至少连接4个点，请重新输入");
							} else {
								tigView.setTextColor(Color.BLACK);
								tigView.setText("请再次输入绘制解锁图案");
								pw = password;
							}
						}
					}

					@Override
					public void checkedSuccess() {
					}

					@Override
					public void checkedFail() {
					}
				});
		contenntView.setParentView(body_layout);
		SysApplication.getInstance().addActivity(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		this.finish();
	}

	public void resetAction(View view) {
		// Clearing pw returns the flow to the first-drawing step. isUpdate stays set, so a
		// verified user is not asked for the old pattern again.
		pw = "";
		tigView.setTextColor(Color.BLACK);
		if (isUpdate) {
			tigView.setText("绘制新的解锁图案");
		} else {
			tigView.setText("绘制解锁图案");
		}
		resetButton.setVisibility(View.INVISIBLE);
	}
}

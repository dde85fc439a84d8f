/*
 * Hosts three child activities as tabs and drives them from a RadioGroup instead of the TabHost's
 * own indicators. onCreate must set the layout before getTabHost and initview run, because both
 * look up views in it. Each radio button maps to a fixed tab index, underline and title.
 */
package com.rentanex.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.rentanex.toole.Tooles;
import com.rentanex.view.DevicesView;

public class SceneActivity extends TabActivity {
	private TabHost mTabHost;
	private TextView title;
	private View v1_line, v2_line, v3_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scene);
		Tooles.setWindowStatusBarColor1(this, R.color.act_theme1);
		// mTabHost is set here so that both initTabs and the checked-change listener can use it.
		mTabHost = getTabHost();
		initTabs();
		initview();
	}

	private void initTabs() {
		Intent intent1 = new Intent().setClass(this, AKeySwitchActivity.class);
		Intent intent2 = new Intent().setClass(this, ExecuteActivity.class);
		Intent intent3 = new Intent().setClass(this, IntelligentActivity.class);
		// The order of the addTab calls fixes the tab indexes 0, 1 and 2 that the listener passes
		// to setCurrentTab. Reordering these calls would change which activity each radio button
		// shows.
		mTabHost.addTab(mTabHost.newTabSpec("一键开关").setIndicator("一键开关")
				.setContent(intent1));
		mTabHost.addTab(mTabHost.newTabSpec("场景控制").setIndicator("场景控制")
				.setContent(intent2));
		mTabHost.addTab(mTabHost.newTabSpec("智能编排").setIndicator("智能编排")
				.setContent(intent3));
	}

	private void initview() {
		RadioGroup rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
		rg_tab.setOnCheckedChangeListener(checkedChangeListener);
		title = (TextView) findViewById(R.id.title);
		v1_line = findViewById(R.id.v1_line);
		v2_line = findViewById(R.id.v2_line);
		v3_line = findViewById(R.id.v3_line);
	}

	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// 将监听改变事件传入TabActivity的id便可以跳转TabActivity
			switch (checkedId) {
			// Each case highlights the underline of the chosen tab and resets the other two, so
			// exactly one line is coloured. It also sets the title to the same text as that tab's
			// label. An unmatched id falls to default and changes nothing.
			case R.id.rb_tab1:
				mTabHost.setCurrentTab(0);
				v1_line.setBackgroundColor(0xFFFF7050);
				v2_line.setBackgroundColor(0xFFF0F0F0);
				v3_line.setBackgroundColor(0xFFF0F0F0);
				title.setText("一键开关");
				break;
			case R.id.rb_tab2:
				mTabHost.setCurrentTab(1);
				v2_line.setBackgroundColor(0xFFFF7050);
				v1_line.setBackgroundColor(0xFFF0F0F0);
				v3_line.setBackgroundColor(0xFFF0F0F0);
				title.setText("场景控制");
				break;
			case R.id.rb_tab3:
				mTabHost.setCurrentTab(2);
				v3_line.setBackgroundColor(0xFFFF7050);
				v1_line.setBackgroundColor(0xFFF0F0F0);
				v2_line.setBackgroundColor(0xFFF0F0F0);
				title.setText("智能编排");
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The signature (public, with a single View parameter) fits a layout onClick handler. A new
	 * DevicesView is built and shown on every call, given the clicked view and the selecticon
	 * image.
	 */
	public void selectDeviceAction(View view) {
		ImageView iconView = (ImageView) findViewById(R.id.selecticon);
		DevicesView devicesView = new DevicesView(this, view, iconView);
		devicesView.show();
	}

	public void backAction(View view) {
		finish();
	}

}

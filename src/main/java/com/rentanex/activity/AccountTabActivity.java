/*
 * Hosts the account screen as three tabs, each running its own activity, under a header showing
 * the user and project names from StaticDatas.accountData. onCreate builds the tabs, styles them
 * through updateTab and pauses StaticDatas.mainActivity. onDestroy restarts that activity and
 * clears the shared account data and client, so accountData must be set before this activity
 * starts. Every tab switch re-runs updateTab so the highlight follows the selection.
 */
package com.rentanex.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.rentanex.common.StaticDatas;

public class AccountTabActivity extends TabActivity {
	/**
	 * The labels double as tab tags, and index 0 is the tab selected by default in onCreate.
	 */
	private String[] tabMenu = { "用电报警", "电压情况", "负荷情况" };
	private TextView userNameView, timeView, projectNameView;
	private Intent intent0, intent1, intent2;
	/**
	 * Filled by index in onCreate, so intents[i] and tabSpecs[i] always belong to tabMenu[i].
	 */
	private Intent[] intents = { intent0, intent1, intent2 };
	private TabSpec tabSpec0, tabSpec1, tabSpec2;
	private TabSpec[] tabSpecs = { tabSpec0, tabSpec1, tabSpec2 };
	private TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_tab);
		userNameView = (TextView) findViewById(R.id.userName);
		timeView = (TextView) findViewById(R.id.time);
		projectNameView = (TextView) findViewById(R.id.projectName);
		userNameView.setText(StaticDatas.accountData.getUserName());
		projectNameView.setText(StaticDatas.accountData.getProjectName());
		tabHost = this.getTabHost();
		// Index 0 opens AccountMainActivity, 1 the voltage page and 2 the electricity page. A new
		// tabMenu entry needs a matching branch here, or its intent gets no target class.
		for (int i = 0; i < tabMenu.length; i++) {
			intents[i] = new Intent();
			if (i == 0)
				intents[i].setClass(AccountTabActivity.this,
						AccountMainActivity.class);
			else if (i == 1)
				intents[i].setClass(AccountTabActivity.this,
						AccountVoltageActivity.class);
			else if (i == 2)
				intents[i].setClass(AccountTabActivity.this,
						AccountElectricityActivity.class);
			tabSpecs[i] = tabHost.newTabSpec(tabMenu[i]);
			tabSpecs[i].setIndicator(tabMenu[i]);
			tabSpecs[i].setContent(intents[i]);
			tabHost.addTab(tabSpecs[i]);
		}
		// Selecting the first tab must come before updateTab, because updateTab reads
		// getCurrentTab to pick which tab to highlight.
		tabHost.setCurrentTabByTag(tabMenu[0]);
		updateTab(tabHost);
		tabHost.setOnTabChangedListener(new OnTabChangedListener());
		// Pausing the main activity here is paired with start() in onDestroy.
		if(StaticDatas.mainActivity != null) 
			StaticDatas.mainActivity.stop(true);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(StaticDatas.mainActivity != null) 
			StaticDatas.mainActivity.start();
		StaticDatas.isShowNewAlarm = true ;
		// Clearing the shared account data ties its lifetime to this screen, so it must be set
		// again before the next onCreate reads it.
		StaticDatas.accountData = null;
		StaticDatas.accountClient = null ;
	}

	class OnTabChangedListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			tabHost.setCurrentTabByTag(tabId);
			updateTab(tabHost);
		}
	}

	public void backAction(View v) {
		StaticDatas.isShowNewAlarm = true ;
		finish();
	}

	/**
	 * Sizes every tab from the dimension resources and scales the margins to the screen width as a
	 * share of 720 pixels. On a 1080-pixel-wide screen, integer division gives edgeMargin
	 * 1080*3/720 = 4 and middleMargin 3.
	 */
	private void updateTab(TabHost tabHost) {
		int tabHeight = (int) getResources().getDimension(
				R.dimen.account_tab_height);
		float size = getResources().getDimension(R.dimen.account_tab_size);
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int edgeMargin = metric.widthPixels * 3 / 720;
		int middleMargin = metric.widthPixels * 2 / 720;
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			view.getLayoutParams().height = tabHeight;
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			// The first tab gets only a right margin, the second gets both sides and any later tab
			// only a left margin, so gaps appear only between tabs.
			if (i == 0)
				param.setMargins(0, 0, edgeMargin, 0);
			else if (i == 1)
				param.setMargins(middleMargin, 0, middleMargin, 0);
			else
				param.setMargins(edgeMargin, 0, 0, 0);
			TextView titleView = (TextView) view
					.findViewById(android.R.id.title);
			titleView.getLayoutParams().height = tabHeight;
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Only the current tab gets the tab_current background with black text; the others get
			// tab_bg with white text.
			if (tabHost.getCurrentTab() == i) {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tab_current));
				titleView.setTextColor(this.getResources().getColorStateList(
						android.R.color.black));
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tab_bg));
				titleView.setTextColor(this.getResources().getColorStateList(
						android.R.color.white));
			}
		}

	}
}

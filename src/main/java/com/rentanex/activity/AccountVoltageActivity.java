/*
 * Shows two voltage charts on a two-page pager with a dot indicator: one for the hours of a day
 * and one for the days of a month. onCreate requests both charts through IntefaceManager, and the
 * replies reach the handler as messages 1 and 2. The handler turns each reply into axis labels and
 * values and hands them to the adapter. The building, year and month pickers all report back
 * through onPopupClick, which re-requests only the monthly chart using the adapter's current
 * selections.
 */
package com.rentanex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentanex.adapter.AccountVoltagePagerAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.MyChartData;
import com.rentanex.view.SelectPopupWindow;
import com.rentanex.view.SelectPopupWindow.PopupListener;

public class AccountVoltageActivity extends BaseActivity implements PopupListener{

	private ViewPager viewPager;
	private ViewGroup group;
	private AccountVoltagePagerAdapter pagerAdapter;
	/**
	 * Message 1 carries the daily-hours reply and message 2 the monthly-days reply, each as a
	 * MyChartData under the bundle key "Data". Any other what value is ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MyChartData data1 = (MyChartData) msg.getData().getSerializable("Data");
				setHourData(data1);
				break;

			case 2:
				MyChartData data2 = (MyChartData) msg.getData().getSerializable("Data");
				setDayData(data2);				
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_voltage);
		viewPager = (ViewPager) findViewById(R.id.pager);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager.setOnPageChangeListener(pageChangeListener);
		pagerAdapter = new AccountVoltagePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		// Two indicator dots match the adapter's two chart pages.
		showPageCount(2);
		getChartData(1);
		getChartData(2);
		SysApplication.getInstance().addActivity(this); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}
	
	@Override
	public void onPopupClick(TextView showView) {
		getChartData(2);
	}

	// 切换楼层
	public void selectBuildAction(View v) {
		// The last argument tells the popup which selection it edits: 1 is building, 2 is year and
		// 3 is month. The chosen text lands in the adapter view passed here.
		SelectPopupWindow popupWindow = new SelectPopupWindow(this, v, pagerAdapter.buildView, 1);
		popupWindow.setPopupListener(this);
		popupWindow.show();
	}

	// 切換年份
	public void selectYearAction(View v) {
		SelectPopupWindow popupWindow = new SelectPopupWindow(this, v, pagerAdapter.yearView, 2);
		popupWindow.setPopupListener(this);
		popupWindow.show();
	}

	// 切換月份
	public void selectMonthAction(View v) {
		SelectPopupWindow popupWindow = new SelectPopupWindow(this,v,pagerAdapter.monthView, 3);
		popupWindow.setPopupListener(this);
		popupWindow.show();
	}

	/**
	 * Index of the selected pager page, kept so showPageCount can redraw the dots with the right
	 * one highlighted.
	 */
	private int currentPage;
	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int page) {
			currentPage = page;
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView view = (ImageView) group.getChildAt(i);
				if (page == i) {
					view.setBackgroundResource(R.drawable.icon_dot_select1);
				} else {
					view.setBackgroundResource(R.drawable.icon_dot_normal);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Rebuilds the dots from scratch. A count of 1 shows no dots, and currentPage is clamped to
	 * the last page so a smaller count still leaves one dot highlighted. Each dot is 15/720 of the
	 * screen width, for example 22 pixels on a 1080-pixel screen.
	 */
	private void showPageCount(int count) {
		if (null != group) {
			group.removeAllViews();
			if(count == 1) return ;
			if(currentPage > (count - 1)) currentPage = (count-1) ;
			for (int i = 0; i < count; i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(8, 0, 0, 0);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				params.height = metrics.widthPixels * 15 / 720;
				params.width = metrics.widthPixels * 15 / 720;
				ImageView pointView = new ImageView(this);
				if (i == currentPage) {
					pointView.setBackgroundResource(R.drawable.icon_dot_select1);
				} else {
					pointView.setBackgroundResource(R.drawable.icon_dot_normal);
				}
				group.addView(pointView, params);
			}
		}
	}

	// 电压情况1更新图表显示
	private void setHourData(MyChartData myData) {
		// Builds y-axis labels in steps of 20 around the reply's min and max, spanning at least
		// 120. With null data, or a zero min or max, 160 to 260 is assumed.
		String[] values = null;
		int min = 160;
		int max = 260;
		
		if (myData != null) {
			values = myData.getDatas();
			if(myData.getMin() != 0 && myData.getMax() != 0) {
				min = myData.getMin();
				max = myData.getMax();
			}
		}
		
		if(min == 0&&max == 0) {
			max = 260 ;
		}
		
		// min rounds down to a multiple of 20, and max always rises to the next multiple above it.
		// So 160..260 becomes 160..280.
		if(min > 0) min = (min/20)*20 ;
		if(max > 0) max = ((max/20)+1)*20 ;
		
		//添加120的纵轴
		int len = max - min ;
		// A narrow span is widened evenly on both sides to 120. For example, 210..245 rounds to
		// 200..260, tmp is 30 and the span becomes 170..290. If min cannot drop by tmp, it is
		// pinned at 0 and max takes the whole extra, so 10..50 gives 0..60 and then 0..120.
		if(len < 120) {
			int tmp = (120 - len)/2 ;
			if(min > tmp) { max += tmp ;  min -= tmp ; } 
			else { max += tmp*2 - min ; min = 0 ; }
			
			tmp = 120 - max + min ;
			max += tmp ;
		}
		
		// Widening by an odd multiple of 10 leaves the bounds off the 20 grid, and shifting both
		// down by 10 restores it. So 170..290 becomes 160..280.
		if(min > 0) {
			if(max % 20 != 0) {
				max -= 10 ; min -= 10 ;
			}
		}
		
		// One label per step of 20 with both ends included, so 160..280 gives seven labels.
		String[] names = new String[(max-min)/20+1] ;
		for(int i=0;i<names.length;i++) {
			names[i] = (20*i+min) + "" ;
		}

		if (pagerAdapter != null)
			pagerAdapter.setVoltage1Data(names, values);
	}
	
	// 电压情况2更新图表显示
	private void setDayData(MyChartData myData) {
		// Applies the same axis rules as setHourData but feeds the monthly chart.
		String[] values = null;
		int min = 160;
		int max = 260;
		
		if (myData != null) {
			values = myData.getDatas();
			if(myData.getMin() != 0 && myData.getMax() != 0) {
				min = myData.getMin();
				max = myData.getMax();
			}
		}
		if(min == 0&&max == 0) {
			max = 260 ;
		}
		
		if(min > 0) min = (min/20)*20 ;
		if(max > 0) max = ((max/20)+1)*20 ;
		
		//添加120的纵轴
		int len = max - min ;
		if(len < 120) {
			int tmp = (120 - len)/2 ;
			if(min > tmp) { max += tmp ;  min -= tmp ; } 
			else { max += tmp*2 - min ; min = 0 ; }
			
			tmp = 120 - max + min ;
			max += tmp ;
		}
		if(min > 0) {
			if(max % 20 != 0) {
				max -= 10 ; min -= 10 ;
			}
		}
		
		String[] names = new String[(max-min)/20+1] ;
		for(int i=0;i<names.length;i++) {
			names[i] = (20*i+min) + "" ;
		}

		if (pagerAdapter != null)
			pagerAdapter.setVoltage2Data(names, values);
	}

	// 发送请求
	private void getChartData(int position) {
		// Each request first shows that chart's loading overlay. The reply comes back on handler
		// with the matching message number.
		if (position == 1) {
			if(pagerAdapter != null && pagerAdapter.voltage1_loadBgView != null)
				 pagerAdapter.voltage1_loadBgView.setVisibility(View.VISIBLE) ;
			IntefaceManager.sendUptownHoursOfDayVoltage(handler);
		} else {
			
			if(pagerAdapter != null && pagerAdapter.voltage2_loadBgView != null)
				pagerAdapter.voltage2_loadBgView.setVisibility(View.VISIBLE) ;
			
			String build = "" ;
			String year = "" ;
			String month = "" ;
			// When the adapter's picker views exist, their texts are sent, with the month stripped
			// of its 月 suffix. Otherwise the first building in the shared account data and the
			// current year and month in GMT+8 are used, with the month plus one because Time
			// counts months from 0.
			if (pagerAdapter != null && pagerAdapter.buildView != null) {
				build = pagerAdapter.buildView.getText().toString() ;
				year = pagerAdapter.yearView.getText().toString() ;
				month = pagerAdapter.monthView.getText().toString().replace("月", "") ;
			}else {
				if(StaticDatas.accountData.getDatas().size() > 0) {
					build = StaticDatas.accountData.getDatas().get(0);
				}
				Time t=new Time("GMT+8"); 
				t.setToNow();
				year = t.year + "" ;
				month = (t.month +1) + "" ;
			}
			
			IntefaceManager.sendUptownDaysOfMonthVoltage(new String[]{build,year,month}, handler);
		}

	}
}

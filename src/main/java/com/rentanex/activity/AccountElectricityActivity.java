/*
 * Shows one day's hourly electricity use for a selected building as a chart with frozen axes that
 * scroll along with it. The building, year, month and day labels start with the first entry of
 * StaticDatas.accountData and today's date. Each popup selection calls back through onPopupClick
 * to getChartData, which sends the labels to IntefaceManager. The reply arrives on chartHandler,
 * which hides the loading overlay and hands the MyChartData to setData. setData works out the Y
 * scale and sizes the chart, axis and scroll views from the screen width, while onScrollChanged
 * keeps scrollView1/3 and 2/4 in step.
 */
package com.rentanex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.ScrollViewListener;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.MyChartData;
import com.rentanex.toole.Tooles;
import com.rentanex.view.ElectricityChartView;
import com.rentanex.view.ElectricityXView;
import com.rentanex.view.ElectricityYView;
import com.rentanex.view.MyHorizontalScrollView;
import com.rentanex.view.MyScrollView;
import com.rentanex.view.SelectPopupWindow;

public class AccountElectricityActivity extends BaseActivity implements ScrollViewListener, SelectPopupWindow.PopupListener {
	
	private TextView buildView;
	private TextView yearView;
	private TextView monthView;
	private TextView dayView;
	
	private RelativeLayout loadBgView;
	
	/**
	 * Parent of the four scrollers; setData sets its height to the visible chart height.
	 */
	private RelativeLayout scrollBgView;
	/**
	 * Vertical scroller paired with scrollView3, and scrollView2 paired with scrollView4
	 * (horizontal), through onScrollChanged.
	 */
	private MyScrollView scrollView1;
	private MyHorizontalScrollView scrollView2;
	private ElectricityChartView chartView;
	private MyScrollView scrollView3;
	private ElectricityYView yView;
	private MyHorizontalScrollView scrollView4;
	private ElectricityXView xView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.account_electricity);
		
		buildView = (TextView)findViewById(R.id.selectbuild);
		yearView = (TextView)findViewById(R.id.selectyear);
		monthView = (TextView)findViewById(R.id.selectmonth);
		dayView = (TextView)findViewById(R.id.selectday);
		
		loadBgView = (RelativeLayout)findViewById(R.id.loadingbg);
		
		scrollBgView = (RelativeLayout)findViewById(R.id.scroll_bg);
		
		scrollView1 = (MyScrollView)findViewById(R.id.scroll1);
		scrollView2 = (MyHorizontalScrollView)findViewById(R.id.scroll2);
		chartView = (ElectricityChartView)findViewById(R.id.electricity_chart);
		scrollView3 = (MyScrollView)findViewById(R.id.scroll3);
		yView = (ElectricityYView)findViewById(R.id.electricity_y);
		scrollView4 = (MyHorizontalScrollView)findViewById(R.id.scroll4);
		xView = (ElectricityXView)findViewById(R.id.electricity_x);
		
		// All four scrollers report to this activity so onScrollChanged can copy each offset to
		// its partner.
		scrollView1.setScrollViewListener(this);
		scrollView2.setScrollViewListener(this);
		scrollView3.setScrollViewListener(this);
		scrollView4.setScrollViewListener(this);
		
		Time t = new Time("GMT+8");
		t.setToNow();
		int year = t.year;
		// Time.month counts from 0, so the first month becomes 1 here.
		int month = t.month + 1;
		int date = t.monthDay;
		// With no buildings in accountData the building label keeps its layout text, and
		// getChartData still sends it.
		if(StaticDatas.accountData.getDatas().size() > 0)
			buildView.setText(StaticDatas.accountData.getDatas().get(0));
		yearView.setText(year +"");
		monthView.setText(month + "月");
		dayView.setText(date + "日");
		
		// The first request runs only after all four labels are filled, because getChartData reads
		// them.
		getChartData();
		
		SysApplication.getInstance().addActivity(AccountElectricityActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		SysApplication.getInstance().removeActivity(AccountElectricityActivity.this);
	}

	private Handler chartHandler = new Handler() {

		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				// Only what 1 is handled; the Bundle carries a MyChartData under "Data", and if it
				// is null setData falls back to a 0..700 range with no values.
				case 1: {// 图表数据已返回
					
					loadBgView.setVisibility(View.GONE);
					
					Bundle b = msg.getData();
					MyChartData myChartData = (MyChartData)b.getSerializable("Data");
					
					setData(myChartData);
					
					break;
				}
			}
		}
	};

	/**
	 * Any popup selection fetches the chart again with whatever the four labels now show.
	 */
	@Override
	public void onPopupClick(TextView view) {
		getChartData();
	}

	
	public void selectBuildAction(View v) {
		SelectPopupWindow window = new SelectPopupWindow(AccountElectricityActivity.this, v, buildView, 1);
		window.setPopupListener(AccountElectricityActivity.this);
		window.show();
	}
	
	public void selectYearAction(View v) {
		SelectPopupWindow window = new SelectPopupWindow(AccountElectricityActivity.this, v, yearView, 2);
		window.setPopupListener(AccountElectricityActivity.this);
		window.show();
	}
	
	public void selectMonthAction(View v) {
		SelectPopupWindow window = new SelectPopupWindow(AccountElectricityActivity.this, v, monthView, 3);
		window.setPopupListener(AccountElectricityActivity.this);
		window.show();
	}
	
	public void selectDayAction(View v) {
		
		// Upper limit for the day popup: "2月" loses its suffix to give month 2, and with the year
		// label Tooles.getMaxDayByYearMonth supplies the count; an empty label or a parse failure
		// keeps 31.
		int maxDay = 31;
		String year = yearView.getText().toString();
		String month = monthView.getText().toString();
		month = month.replace("月", "");
		if(year.length() > 0 && month.length() > 0) {
			try {
				maxDay = Tooles.getMaxDayByYearMonth(Integer.parseInt(year), Integer.parseInt(month));
			} catch(Exception e) {
				maxDay = 31;
			}
		}
		
		SelectPopupWindow window = new SelectPopupWindow(AccountElectricityActivity.this, v, dayView, 4, maxDay);
		window.setPopupListener(AccountElectricityActivity.this);
		window.show();
	}
	
	
	@Override
	public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY) {
		// Each scroller's offset is copied to its partner so the chart and axis labels move
		// together; the partner's own callback then lands on an offset that is already equal.
		if(scrollView == scrollView1) {//纵向
			scrollView3.scrollTo(x, y);
		} else if(scrollView == scrollView2) {//横向
			scrollView4.scrollTo(x, y);
		} else if(scrollView == scrollView3) {//纵向
			scrollView1.scrollTo(x, y);
		} else if(scrollView == scrollView4) {//横向
			scrollView2.scrollTo(x, y);
		}
	}
	
	
	/**
	 * Without data the scale defaults to 0..700 and values stays null.
	 */
	private void setData(MyChartData myChartData) {
		String[] values = null;
		int min = 0;
		int max = 700;
		if(myChartData != null) {
			values = myChartData.getDatas();
			min = myChartData.getMin();
			max = myChartData.getMax();
		}
		
		int yIntervals = 0;
		int step = 100;
		int number = 8;//最少8个
		// Small maxima: the axis starts at 0 with 8 intervals and max is rounded up to a multiple
		// of 8, e.g. max 50 gives 56 with step 7 (labels 0, 7, ..., 56); a max of 8 or less
		// becomes 8 with step 1.
		if(max < 100) {
			min = 0;
			step = 1;
			
			if(max > number) {
				int yu = max % number;
				if(yu != 0) {
					max = max - yu + number;
				}
				step = max / number;
			} else {
				max = number;
			}
		} else {
			// Larger values snap to hundreds: min is rounded down and max raised to the next
			// hundred, e.g. 230..470 becomes 200..500.
			min = min > 0 ? (min/100) * 100 : min;
			max = max > 0 ? ((max/100) + 1) * 100 : max;
			
			int len = max - min;
			// A range under 800 is widened by half the shortfall on each side, or anchored at 0
			// when min is too small, and the last step sets max to exactly min+800; e.g. 200..500
			// gives pad 250 and so 0..800, while 1200..1400 gives pad 300 and so 900..1700.
			if(len < 800) {
				int pad = (800 - len) / 2;
				if(min > pad) {
					max = max + pad;
					min = min - pad;
				} else {
					max = max + (pad * 2 - min);
					min = 0;
				}
				max = max + (800 - max + min);
			}
		}
		
		// One label per step with both ends included, so an 800 range at step 100 gives 9 labels
		// and yIntervals 8.
		String[] yValues = new String[(max - min)/step + 1];
		for(int i= 0; i < yValues.length; i++) {
			yValues[i] = (min + step*i) +"";
		}
		
		//Y轴最后一个刻度
		yIntervals = yValues.length - 1;
		
		//X轴
		String[] xValues = new String[]{"0:00", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", 
				"8:00", "9:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", 
				"18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};
		
		DisplayMetrics  metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		// Sizes come from the screen width: 720 px gives width 660, newWidth 570, unitWidth 81 and
		// a viewport height of 81*6+35 = 521.
		int width = metric.widthPixels - 20*3;
		int newWidth = width - 60 - 30;
		int unitWidth = newWidth / 7;
		int height = unitWidth * 24 /4 + 35;
		
		ViewGroup.LayoutParams p = scrollBgView.getLayoutParams();
		p.height = height;
		scrollBgView.setLayoutParams(p);
		
		ViewGroup.LayoutParams p1 = scrollView1.getLayoutParams();
		p1.width = width;
		p1.height = height;
		scrollView1.setLayoutParams(p1);
		
		ViewGroup.LayoutParams p2 = scrollView2.getLayoutParams();
		p2.width = width;
		p2.height = height;
		scrollView2.setLayoutParams(p2);
		
		ViewGroup.LayoutParams p3 = chartView.getLayoutParams();
		// The chart spans 23 hour intervals at newWidth/7 each, so about seven hours show at once;
		// its height allows 3/4 unitWidth per Y interval, so 8 intervals give 8*3*81/4+35 = 521 at
		// 720 px, the same as the viewport.
		p3.width = newWidth * 23 / 7 + 60 + 30;
		p3.height = yIntervals * 3 * unitWidth / 4 + 35;
		chartView.setLayoutParams(p3);
		chartView.number = yIntervals;
		
		ViewGroup.LayoutParams p4 = scrollView3.getLayoutParams();
		p4.width = 67;
		p4.height = height;
		scrollView3.setLayoutParams(p4);
		
		// The Y label strip gets the chart's height and interval count so its labels line up with
		// the chart's rows when the pair scrolls.
		ViewGroup.LayoutParams p5 = yView.getLayoutParams();
		p5.width = 67;
		p5.height = p3.height;
		yView.setLayoutParams(p5);
		yView.number = yIntervals;
		
		ViewGroup.LayoutParams p6 = scrollView4.getLayoutParams();
		p6.width = width;
		p6.height = 33;
		scrollView4.setLayoutParams(p6);
		
		// The X label strip is as wide as the chart so the horizontal pair scrolls over the same
		// range.
		ViewGroup.LayoutParams p7 = xView.getLayoutParams();
		p7.width = p3.width;
		p7.height = 33;
		xView.setLayoutParams(p7);
		
		chartView.setInfo(yValues, values);
		yView.setInfo(yValues);
		xView.setInfo(xValues);
		
		//滚动到初始位置
		final Handler goHandler = new Handler();
		// Posted so the scroll runs after the new layout params are applied; onScrollChanged then
		// carries both positions over to the chart scrollers.
		goHandler.post(new Runnable() {
		   public void run() {
			   scrollView3.fullScroll(View.FOCUS_DOWN);//Y轴滚动到底部
			   scrollView4.fullScroll(View.FOCUS_LEFT);//X轴滚动到最左侧
		   }
		});
	}
	
	
	/**
	 * 获取开户用电量
	 */
	private void getChartData() {
		
		// The overlay stays until chartHandler receives what 1.
		loadBgView.setVisibility(View.VISIBLE);
		
		// Sent in the order building, year, month, day, with the 月 and 日 suffixes removed so month
		// and day go as bare numbers.
		String[] infos = new String[4];
		infos[0] = buildView.getText().toString();
		infos[1] = yearView.getText().toString();
		infos[2] = monthView.getText().toString().replace("月", "");
		infos[3] = dayView.getText().toString().replace("日", "");
		
		IntefaceManager.sendUptownHoursOfDayPower(infos, chartHandler);
	}

}

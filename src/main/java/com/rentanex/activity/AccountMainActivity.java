/*
 * Shows two swipeable alarm lists: household alarms on the first page and monthly meter alarms,
 * filtered by building, year and month, on the second. AccountAlarmPagerAdapter is given this
 * activity and holds the list views, adapters and filter labels. getResultDatasView sends the
 * request for a page, and handler merges each reply into datas1 or datas2 and updates the matching
 * list. A request page of 1 makes the handler replace the rows rather than append to them.
 * StaticDatas.isShowNewAlarm is false from onCreate until onDestroy.
 */
package com.rentanex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentanex.adapter.AccountAlarmPagerAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.AccountAlarmData;
import com.rentanex.model.AccountInforData;
import com.rentanex.model.UptownAlarmData;
import com.rentanex.view.AccountInformationView;
import com.rentanex.view.SelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class AccountMainActivity extends BaseActivity implements SelectPopupWindow.PopupListener {
	
	private ViewPager viewPager;
	private ViewGroup group;
	
	private AccountAlarmPagerAdapter pagerAdapter;
	
	/**
	 * Rows collected for page 1 and page 2; each reply appends to them.
	 */
	public List<AccountInforData> datas1 = new ArrayList<AccountInforData>();
	public List<AccountAlarmData> datas2 = new ArrayList<AccountAlarmData>();
	/**
	 * Request page numbers, starting at 1; if the value is 1 when a reply arrives, the handler
	 * clears the list first.
	 */
	public int requestPage1=1;
	public int requestPage2=1;

	public static boolean isShow = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Turned off while this screen exists and turned back on in onDestroy.
		StaticDatas.isShowNewAlarm = false;
		setContentView(R.layout.account_main);
		
		viewPager = (ViewPager)findViewById(R.id.pager);
		group = (ViewGroup)findViewById(R.id.viewGroup);
	    
		viewPager.setOnPageChangeListener(pageChangeListener);// 告诉ViewPager当前状态

		pagerAdapter = new AccountAlarmPagerAdapter(AccountMainActivity.this);
		viewPager.setAdapter(pagerAdapter);
		// Two dot indicators, one per pager page.
		showPageCount(2);
		
		// Only the household list is requested here.
		getResultDatasView(1, requestPage1, true);
		
		SysApplication.getInstance().addActivity(AccountMainActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		StaticDatas.isShowNewAlarm = true;
		
		datas1.clear();
		datas2.clear();
		
		SysApplication.getInstance().removeActivity(AccountMainActivity.this);
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			boolean isEnd = false;
			switch(msg.what) {
				// Household alarm reply: items are cast to AccountInforData and appended.
				case 1: {//户报警
					
					if(requestPage1 == 1) {
						datas1.clear();
					}
					Bundle b = msg.getData();
					UptownAlarmData uptownAlarmData = (UptownAlarmData)b.getSerializable("Data");
					if(uptownAlarmData != null && uptownAlarmData.getDatas().size() > 0) {
						for (Object item : uptownAlarmData.getDatas())
							datas1.add((AccountInforData)item);
						// isEnd is true only while fewer rows are held than a non-zero total, e.g.
						// with total 25, 10 rows give true and 25 give false; as setLoadEnable's
						// first argument it leaves loading more enabled only in that case.
						if(datas1.size() == uptownAlarmData.getTotal() || uptownAlarmData.getTotal()==0) {
							isEnd = false;
						} else {
							isEnd = true;
						}
					} else {
						isEnd = false;
					}
					
					// The list parts may not exist until the adapter builds the page, hence the
					// null checks.
					if(pagerAdapter.listView1 != null) {
						// A non-zero state ends the pull-to-refresh after a one-second delay;
						// load-more ends at once, and isEmpty tells the list whether any row
						// exists.
						if(pagerAdapter.listView1.state != 0) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									pagerAdapter.listView1.onRefreshComplete();
								}
							}, 1000);
						}
						
						boolean isEmpty = true;
						if(datas1.size() != 0) {
							isEmpty = false;
						}
						
						pagerAdapter.listView1.onLoadComplete();
						pagerAdapter.listView1.setLoadEnable(isEnd, isEmpty);
					}
					
					if(pagerAdapter.adapter1 != null) {
						pagerAdapter.adapter1.notifyDataSetChanged();
					}
					
					if(pagerAdapter.loadView1 != null) {
						pagerAdapter.loadView1.setVisibility(View.GONE);
					}
						
					break;
				}
				// Meter alarm reply: the same steps as the household case, using datas2,
				// AccountAlarmData and the second list.
				case 3: {//表报警
					if(requestPage2 == 1) {
						datas2.clear();
					}
					Bundle b = msg.getData();
					UptownAlarmData uptownAlarmData = (UptownAlarmData)b.getSerializable("Data");
					if(uptownAlarmData != null && uptownAlarmData.getDatas().size() > 0) {
						for (Object item : uptownAlarmData.getDatas())
							datas2.add((AccountAlarmData)item);
						if(datas2.size() == uptownAlarmData.getTotal() || uptownAlarmData.getTotal()==0) {
							isEnd = false;
						} else {
							isEnd = true;
						}
					} else {
						isEnd = false;
					}
					
					if(pagerAdapter.listView2 != null) {
						if(pagerAdapter.listView2.state != 0) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									pagerAdapter.listView2.onRefreshComplete();
								}
							}, 1000);
						}
						
						boolean isEmpty = true;
						if(datas2.size() != 0) {
							isEmpty = false;
						}
						
						pagerAdapter.listView2.onLoadComplete();
						pagerAdapter.listView2.setLoadEnable(isEnd, isEmpty);
					}
					
					if(pagerAdapter.adapter2 != null) {
						pagerAdapter.adapter2.notifyDataSetChanged();
					}
					
					if(pagerAdapter.loadView2 != null) {
						pagerAdapter.loadView2.setVisibility(View.GONE);
					}
					
					break;
				}
					
				// What 2 and what 4 end refresh and load-more on the first and second lists and
				// turn off further loading, keeping the rows already held.
				case 2: {
					
					if(pagerAdapter.listView1 != null) {
						boolean isEmpty = true;
						if(datas1.size() != 0) {
							isEmpty = false;
						}
						
						pagerAdapter.listView1.onRefreshComplete();
						pagerAdapter.listView1.onLoadComplete();
						pagerAdapter.listView1.setLoadEnable(false, isEmpty);
					}
					
					if(pagerAdapter.loadView1 != null) {
						pagerAdapter.loadView1.setVisibility(View.GONE);
					}
					
					break;
				}
					
				case 4: {
					
					if(pagerAdapter.listView2 != null) {
						boolean isEmpty = true;
						if(datas2.size() != 0) {
							isEmpty = false;
						}
						
						pagerAdapter.listView2.onRefreshComplete();
						pagerAdapter.listView2.onLoadComplete();
						pagerAdapter.listView2.setLoadEnable(false, isEmpty);
					}
					
					if(pagerAdapter.loadView2 != null) {
						pagerAdapter.loadView2.setVisibility(View.GONE);
					}
					
					break;
				}
			}
		}
	};
	
	/**
	 * p picks the list (1 for households, anything else for meter alarms); the overlay shows only
	 * for request page 1, when isLoading is set and the view exists.
	 */
	public void getResultDatasView(int p,int currentPage,boolean isLoading) {
		
		if(p == 1) {
			if(currentPage == 1) {
				if(pagerAdapter.loadView1 != null && isLoading) {
					pagerAdapter.loadView1.setVisibility(View.VISIBLE);
				}
			}

			IntefaceManager.sendUptownAlarms(currentPage, handler);
		} else {
			if(currentPage == 1) {
				if(pagerAdapter.loadView2 != null && isLoading) {
					pagerAdapter.loadView2.setVisibility(View.VISIBLE);
				}
			}
			
			// The meter request needs the adapter's filter labels; until they exist nothing is
			// sent.
			if(pagerAdapter.buildView != null) {//传递报警参数
				String[] infos = new String[3];
				infos[0] = pagerAdapter.buildView.getText().toString();
				infos[1] = pagerAdapter.yearView.getText().toString();
				infos[2] = pagerAdapter.monthView.getText().toString().replace("月", "");
				IntefaceManager.sendUptownMonthAlarms(currentPage, infos, handler);
			}
		}
	}
	
	/**
	 * Index of the selected pager page, shared by the page listener and showPageCount to choose
	 * the highlighted dot.
	 */
	private int currentPage;

	public void selectBuildAction(View v) {
		SelectPopupWindow window = new SelectPopupWindow(AccountMainActivity.this, v, pagerAdapter.buildView, 1);
		window.setPopupListener(AccountMainActivity.this);
		window.show();
	}
	
	public void selectYearAction(View v) {
		SelectPopupWindow window = new SelectPopupWindow(AccountMainActivity.this, v, pagerAdapter.yearView, 2);
		window.setPopupListener(AccountMainActivity.this);
		window.show();
	}
	
	public void selectMonthAction(View v) {
		SelectPopupWindow window = new SelectPopupWindow(AccountMainActivity.this, v, pagerAdapter.monthView, 3);
		window.setPopupListener(AccountMainActivity.this);
		window.show();
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int position) {
			// Highlights the dot whose index matches the new page.
			currentPage = position;
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView imageView = (ImageView) group.getChildAt(i);
				if (position == i) {
					imageView.setBackgroundResource(R.drawable.icon_dot_select1);
				} else {
					imageView.setBackgroundResource(R.drawable.icon_dot_normal);
				}
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	};
	
	/**
	 * Rebuilds the dot row; a missing group does nothing and a single page gets no dots.
	 */
	private void showPageCount(int pageCount) {
		if(group != null) {
			group.removeAllViews();
		}  else {
			return;
		}
		if(pageCount == 1) {
			return;
		}
	    // Keeps the highlighted index within the new page count.
	    if (currentPage > pageCount - 1) {
	    	currentPage = pageCount - 1;
	    }
	    for (int i = 0; i < pageCount; i++) {
	    	LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    	p.setMargins(8, 0, 0, 0);
	    	DisplayMetrics  metric = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metric);
	    	// Dot size scales with screen width: 10 px on a 720 px screen, 15 px on 1080 px.
	    	p.height = metric.widthPixels*10/720;
	    	p.width = metric.widthPixels*10/720;
	    	ImageView imageView = new ImageView(AccountMainActivity.this);
	        if (i == currentPage) {
	        	imageView.setBackgroundResource(R.drawable.icon_dot_select1);
	        } else {
	        	imageView.setBackgroundResource(R.drawable.icon_dot_normal);
	        }
	        group.addView(imageView, p);
	    }
	}
	
	/**
	 * The clicked row carries its AccountInforData as the view tag, and it is shown in an
	 * AccountInformationView popup.
	 */
	public void itemClickAction(View v) {
		AccountInforData data = (AccountInforData)v.getTag();
		(new AccountInformationView(AccountMainActivity.this, v, data)).show();
	}

	@Override
	public void onPopupClick(TextView view) {
		// A new building, year or month restarts page 2 at request page 1, so the handler replaces
		// datas2 instead of appending to it.
		requestPage2 = 1;
		getResultDatasView(2, requestPage2, true);
	}

}

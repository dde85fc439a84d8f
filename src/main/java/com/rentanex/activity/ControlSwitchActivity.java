/*
 * Shows the channels in StaticDatas.realTimeData as a grid, with a loading background until data
 * arrives. A receiver for the "cn.update.realtime" broadcast hides that background, builds or
 * refreshes the grid, and re-points the selected channel to the fresh object with the same info
 * id. Tapping a grid item makes its tag the selected channel. Saving stores that channel in
 * ControlSwitchsDB unless one with the same info id is already there, then asks the main screen's
 * pager to reload.
 */
package com.rentanex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentanex.adapter.LimitAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.StaticDatas;
import com.rentanex.db.ControlSwitchsDB;
import com.rentanex.model.ChannelData;

public class ControlSwitchActivity extends BaseActivity
{
	private MyBroadcastReciver myBroadcastRecive;
	private GridView listView;
	private LimitAdapter adapter;
	private RelativeLayout loadingBgView;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control);
		loadingBgView = (RelativeLayout)findViewById(R.id.loadingbg);
		listView = (GridView)findViewById(R.id.list);
		// The adapter is made here only when data already exists. Otherwise the receiver makes it
		// on the first non-empty update.
		if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0)
		{
			loadingBgView.setVisibility(View.GONE);
			adapter = new LimitAdapter(this);
			listView.setAdapter(adapter);
		}
		//注册自定义动态广播消息
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("cn.update.realtime");
		myBroadcastRecive = new MyBroadcastReciver();
		//动态注册广播接收器
		registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		//取消注册的广播
		if (myBroadcastRecive != null)
		{
			unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}
	
	//返回
	public void backAction(View v)
	{
		finish();
	}
	
	//保存
	public void saveAction(View v)
	{
		if (check())
		{
			ControlSwitchsDB db = new ControlSwitchsDB(this);
			db.open();
			db.insert(channelData);
			db.close();
			Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
			// Skipped when the main activity or its pager adapter is not set.
			if (StaticDatas.mainActivity != null && StaticDatas.mainActivity.pagerAdapter != null)
			{
				StaticDatas.mainActivity.pagerAdapter.updateData();
			}
		}
	}
	//点击事件
	public void itemClickAction(View v)
	{
		//控制开关数据
		channelData = (ChannelData)v.getTag();
		// A view without a ChannelData tag clears the selection and leaves the grid as it is.
		if (channelData != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	//检查
	private boolean check()
	{
		if (channelData == null)
		{
			Toast.makeText(this, "请选择保护开关！", Toast.LENGTH_SHORT).show();
			return false;
		}
		ControlSwitchsDB db = new ControlSwitchsDB(this);
		db.open();
		// Duplicates are detected by info id only.
		boolean exists = db.check(channelData.getInfoId());
		db.close();
		if (exists)
		{
			Toast.makeText(this, "该保护开关已保存！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	//自定义广播接收类
	private class MyBroadcastReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("cn.update.realtime"))
			{
				if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0)
				{
					//隐藏加载框体
					if (loadingBgView.isShown())
					{
						loadingBgView.setVisibility(View.GONE);
					}
					// Each update brings new ChannelData objects. Matching on info id keeps the
					// selection pointing at current data; with no match, the old object is kept.
					if (channelData != null)
					{
						for (ChannelData data : StaticDatas.realTimeData.getDatas())
						{
							String infoId1 = data.getInfoId();
							String infoId2 = channelData.getInfoId();
							if (infoId1 != null && infoId2 != null && infoId1.equals(infoId2))
							{
								channelData = data;
								break;
							}
						}
					}
					if (adapter == null)
					{
						adapter = new LimitAdapter(ControlSwitchActivity.this);
						listView.setAdapter(adapter);
					}
					else
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}

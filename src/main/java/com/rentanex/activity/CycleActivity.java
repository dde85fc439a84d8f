/*
 * Weekday picker for a repeat cycle. The incoming "cycles" extra is either "每天", meaning all seven
 * days, or a comma-separated list of day names. checkDatas holds 1 or 0 per day name for the list.
 * curSelectDatas maps each checked day's index to its name, so the result can be built in week
 * order. Every tap toggles one day and at once sets result 600 with the rebuilt string, so leaving
 * the screen returns the latest choice.
 */
package com.rentanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rentanex.adapter.CycleAdapter;
import com.rentanex.application.SysApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CycleActivity extends BaseActivity
{
	private CycleAdapter adapter;
	private ListView listView;
	private String cycles = "";
	/**
	 * Day name to 1 when checked, 0 when not; every name in datas gets an entry in onCreate.
	 */
	public HashMap<String, Integer> checkDatas = new HashMap<String, Integer>();
	public String[] datas = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	/**
	 * Keyed by index into datas, 0 for 周日 through 6 for 周六, so sorting the keys gives week order.
	 */
	private HashMap<Integer, String> curSelectDatas = new HashMap<Integer, String>();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cycleview);
		this.cycles = this.getIntent().getStringExtra("cycles");
		Integer checkState = 0;
		if (cycles != null && cycles.equals("每天"))
		{
			checkState = 1;
		}
		for (int i = 0; i < datas.length; i++)
		{
			String day = datas[i];
			checkDatas.put(day, checkState);
			if (checkState == 1)
			{
				curSelectDatas.put(i, day);
			}
		}
		// Only names from the incoming list are checked here; every day started unchecked in the
		// loop above.
		if (cycles != null && cycles.length() > 0 && !cycles.equals("每天"))
		{
			String[] selectDatas = cycles.split(",");
			for (String s : selectDatas)
			{
				if (s != null && s.length() > 0)
				{
					checkDatas.put(s, 1);
					curSelectDatas.put(getCyclePosition(s), s);
				}
			}
		}
		listView = (ListView)findViewById(R.id.cycleview_list);
		adapter = new CycleAdapter(this);
		listView.setAdapter(adapter);
		SysApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		checkDatas.clear();
		curSelectDatas.clear();
		SysApplication.getInstance().removeActivity(this);
	}
	
	//返回
	public void backAction(View v)
	{
		finish();
	}
	
	//点击事件
	public void itemClickAction(View v)
	{
		Integer pos = (Integer)v.getTag();
		// The view's tag holds the row index; an index of 7 or more is ignored.
		if (pos < datas.length)
		{
			String str = datas[pos];
			if (checkDatas.get(str) == 1)
			{
				checkDatas.put(str, 0);
				curSelectDatas.remove(pos);
			}
			else
			{
				checkDatas.put(str, 1);
				curSelectDatas.put(pos, str);
			}
			adapter.notifyDataSetChanged();
			String cycleStr = "";
			// Example: checking 周三 and then 周一 sorts the keys to [1, 3] and gives "周一,周三". All
			// seven checked gives "每天", and none checked gives "".
			if (curSelectDatas.size() < 7)
			{
				Set<Integer> keySet = curSelectDatas.keySet();
				List<Integer> positions = new ArrayList(keySet); 
				Collections.sort(positions);
				for (int position : positions)
				{
					String s = this.curSelectDatas.get(position);
					if (cycleStr.length() == 0)
					{
						cycleStr = s;
					}
					else
					{
						cycleStr += "," + s;
					}
				}
			}
			else
			{
				cycleStr = "每天";
			}
			Intent intent = new Intent();
			intent.putExtra("cycles", cycleStr);
			setResult(600, intent);
		}
	}
	//获取位置
	private int getCyclePosition(String data)
	{
		// Any name that is not one of the seven days maps to 0, the same as 周日.
		int result = 0;
		if (data.equals("周日"))
		{
			result = 0;
		}
		else if (data.equals("周一"))
		{
			result = 1;
		}
		else if (data.equals("周二"))
		{
			result = 2;
		}
		else if (data.equals("周三"))
		{
			result = 3;
		}
		else if (data.equals("周四"))
		{
			result = 4;
		}
		else if (data.equals("周五"))
		{
			result = 5;
		}
		else if (data.equals("周六"))
		{
			result = 6;
		}
		return result;
	}
}

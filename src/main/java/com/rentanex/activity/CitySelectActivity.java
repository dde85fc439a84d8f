/*
 * Shows a city list built from a fixed set of hot cities plus the province string array, sorted
 * with PinyinComparator. Each city gets an index letter from the first letter of its pinyin. A
 * side letter bar jumps the list to the first entry under a letter and flashes that letter in a
 * floating overlay window for 1.5 seconds. The text box filters the list on every change. Tapping
 * a city returns its name under the "city" extra with result code 500. The overlay is added
 * straight to the WindowManager, so every way out of the screen removes it there.
 */
package com.rentanex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentanex.application.SysApplication;
import com.rentanex.cityselect.CharacterParser;
import com.rentanex.cityselect.MyLetterAlistView;
import com.rentanex.cityselect.MyLetterAlistView.OnTouchingLetterChangedListener;
import com.rentanex.cityselect.PinyinComparator;
import com.rentanex.cityselect.SortAdapter;
import com.rentanex.cityselect.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CitySelectActivity extends BaseActivity
{
	private ListView sortListView;
	private MyLetterAlistView letterListView;
	private EditText editText;
	private SortAdapter adapter;
	private List<SortModel> SourceDateList;
	private CharacterParser characterParser;
	/**
	 * A separate window added in initOverlay, not part of the layout, so it has to be removed from
	 * the WindowManager on its own.
	 */
	private TextView overlay;
	/**
	 * A Runnable, not a thread: it runs through handler, which is created on the UI thread in
	 * initView.
	 */
	private OverlayThread overlayThread;
	private Handler handler;
	private PinyinComparator pinyinComparator;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cityselectview);
		initView();
		SysApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
		// Leaving by the system back key (or any other way) removes the overlay's window too.
		if (overlay.getParent() != null)
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
	}
	//初始化
	private void initView()
	{
		handler = new Handler();
		overlayThread = new OverlayThread();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		editText = (EditText) findViewById(R.id.editText);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		letterListView = (MyLetterAlistView) findViewById(R.id.cityLetterListView);
		SourceDateList = filledData(getResources().getStringArray(R.array.province));
		// The hot cities are tagged "#", so where they end up depends on how PinyinComparator
		// orders that letter.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
		// The overlay must exist before the letter listener is attached, because that listener
		// writes to it.
		initOverlay();
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		sortListView.setOnItemClickListener(itemClickListener);
		editText.addTextChangedListener(textWatcher);
	}
	
	//返回
	public void backAction(View v)
	{
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Removes the overlay window added in initOverlay before finishing.
		wm.removeView(overlay);
		finish();
	}
	
	private class LetterListViewListener implements OnTouchingLetterChangedListener
	{
		@Override
		public void onTouchingLetterChanged(final String s)
		{
			// Only the first character of the touched string is used. A result of -1 means no
			// entry carries that letter, and then nothing changes.
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1)
			{
				sortListView.setSelection(position);
				overlay.setText(((SortModel) adapter.getItem(position)).getSortLetters());
				overlay.setVisibility(View.VISIBLE);
				// Dropping the pending hide before posting a new one restarts the 1500 ms timer.
				// The overlay therefore disappears 1.5 s after the last letter change, not the
				// first.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}
	private class OverlayThread implements Runnable
	{
		@Override
		public void run()
		{
			overlay.setVisibility(View.GONE);
		}
	}
	private void initOverlay()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.city_overlay, null);
		// It starts invisible; the not-touchable and not-focusable flags let touches and keys pass
		// through to the list beneath.
		overlay.setVisibility(View.INVISIBLE);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, layoutParams);
	}
	/** ListView的点击事件 */
	private OnItemClickListener itemClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			String city = ((SortModel)adapter.getItem(position)).getName();
			Intent intent = new Intent();
			intent.putExtra("city", city);
			// Result code 500 with the "city" extra is the whole reply to the calling screen.
			setResult(500, intent);
			// A failed removal is only printed, so finish() still runs.
			try {
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(overlay);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
	};
	private List<SortModel> filledData(String[] date)
	{
		List<SortModel> mSortList = new ArrayList<SortModel>();
		// Hot cities go in first and are always tagged "#", whatever their pinyin.
		String[] hotDates = new String[]{"北京","上海","广州","深圳","武汉","天津","西安","南京","杭州","成都","重庆"};
		for (int i = 0; i < hotDates.length; i++)
		{
			SortModel sortModel = new SortModel();
			sortModel.setName(hotDates[i]);
			sortModel.setSortLetters("#");
			mSortList.add(sortModel);
		}
		for (int i = 0; i < date.length; i++)
		{
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			String pinyin = characterParser.getSelling(date[i]);
			// The first pinyin letter is upper-cased. Anything outside A to Z is filed under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]"))
			{
				sortModel.setSortLetters(sortString.toUpperCase());
			}
			else
			{
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}
	/** 根据输入框中的值来过滤数据并更新ListView */
	private void filterData(String filterStr)
	{
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr))
		{
			// An empty filter restores the full source list; the same list object is sorted again
			// in place.
			filterDateList = SourceDateList;
		}
		else
		{
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList)
			{
				String name = sortModel.getName();
				// An entry matches if its name contains the filter text or its pinyin from
				// getSelling starts with it. The prefix test is case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(filterStr.toString()))
				{
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// The filter runs on every edit, including deletions.
			filterData(s.toString());
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		@Override
		public void afterTextChanged(Editable s){}
	};
}

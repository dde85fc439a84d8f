/*
 * Lists the keys of StaticDatas.deviceDatas and refreshes them whenever a "cn.search.device"
 * broadcast arrives. Tapping a row returns the chosen key to the caller as a result and closes the
 * screen. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.rentanex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rentanex.adapter.SearchAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.StaticDatas;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity{
	private ListView listView;
	private SearchAdapter adapter;
	private RelativeLayout loadingBgView;
	private MyBroadcastReciver myBroadcastRecive;
	public List<String> datas=new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchview);
		listView=(ListView)findViewById(R.id.list);
		loadingBgView=(RelativeLayout)findViewById(R.id.loadingbg);
		// datas is filled before the adapter is set, so any keys already present show on the first
		// layout.
		datas.addAll(StaticDatas.deviceDatas.keySet());
		adapter=new SearchAdapter(this);
		listView.setAdapter(adapter);
		// The loading overlay is hidden once any key exists. Nothing in this class makes it
		// visible again.
		if(datas.size()>0){
			loadingBgView.setVisibility(View.GONE);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.search.device");
		myBroadcastRecive=new MyBroadcastReciver();
		this.registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myBroadcastRecive!=null){
			unregisterReceiver(myBroadcastRecive);
		}
		datas.clear();
		SysApplication.getInstance().removeActivity(this);
	}
	public void backAction(View view){
		finish();
	}
	public void itemClickAction(View view){
		// The row's tag holds its position in datas. The bounds check skips a tap whose position
		// is no longer valid after a refresh shrank the list.
		int positon=(Integer)view.getTag();
		if(positon<datas.size()){
			String deviceCode=datas.get(positon);
			Intent intent=new Intent();
			intent.putExtra("code",deviceCode);
			// The caller receives result code 600 with the device key in the "code" extra.
			setResult(600, intent);
			finish();
		}
	}
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The list is rebuilt from the current key set rather than merged, so keys removed
			// from deviceDatas disappear and repeated broadcasts add no duplicates.
			if(intent.getAction().equals("cn.search.device")){
				datas.clear();
				datas.addAll(StaticDatas.deviceDatas.keySet());
				adapter.notifyDataSetChanged();
				if(datas.size()>0){
					loadingBgView.setVisibility(View.GONE);
				}
			}
		}
		
	}
}

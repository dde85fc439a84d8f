/*
 * Lists alarm records for the selected device and lets the user pick several and delete them
 * through the remote interface. The adapter is built only once StaticDatas.alarmData exists,
 * either in onCreate or when a "cn.update.alarm" broadcast arrives, and the loading background is
 * hidden at that point. Taps toggle records in curSelectDatas, keyed by autoid. deleteAction
 * confirms, deleteInfo sends the sorted ids, and handler codes 1 to 3 report the outcome. A
 * "cn.update.selectDevice" broadcast clears the selection and resets the filter label.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.adapter.EleAppStateAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.AlarmRecData;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CustomDialog;
import com.rentanex.view.DevicesView;
import com.rentanex.view.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class EleAppStateActivity extends BaseActivity {
	public TextView screenTextView;
	private ImageView screenIconView;
	private RelativeLayout loadingBgView;
	public EleAppStateAdapter adapter;
	/**
	 * Selected records keyed by autoid; a key is present exactly while its record is selected. The
	 * map is emptied on device change, on destroy and after a successful delete while alarmData is
	 * set.
	 */
	public HashMap<String, AlarmRecData> curSelectDatas = new HashMap<String, AlarmRecData>();
	private MyBroadcastReciver myBroadcastRecive;
	private Dialog dialog;
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.eleappstate);
	
		screenTextView = (TextView) findViewById(R.id.screentext);
		screenIconView = (ImageView) findViewById(R.id.screenicon);
		loadingBgView = (RelativeLayout) findViewById(R.id.loadingbg);		
		listView = (ListView) findViewById(R.id.info_list);
		// Without alarm data the list stays empty behind the loading background until the receiver
		// builds the adapter.
		if(StaticDatas.alarmData != null){
			loadingBgView.setVisibility(View.GONE);
			adapter = new EleAppStateAdapter(this);
			listView.setAdapter(adapter);
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.alarm");
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
		
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myBroadcastRecive != null){
			unregisterReceiver(myBroadcastRecive);
		}
		curSelectDatas.clear();
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View view){
		this.finish();
	}
	
	public void selectDeviceAction(View view){	
		ImageView deviceIconView = (ImageView) findViewById(R.id.selecticon);
		new DevicesView(this, view,deviceIconView).show();
	}
	
	public void screenAction(View view){
		// Filtering is offered only once StaticDatas.eleApplData is loaded; before that the tap
		// does nothing.
		if(StaticDatas.eleApplData != null){
			new OptionsPopupWindow(this, view,screenTextView,screenIconView).show();
		}
	}
	
	public void deleteAction(View view){
		if(curSelectDatas.size() > 0){
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(EleAppStateActivity.this);
			customBuilder
					.setMessage("您确实要删除选中的信息吗？")
					.setTitle("提示")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									deleteInfo();
								}
							})

					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
			customBuilder.create().show();
			
		}else{
			Toast.makeText(EleAppStateActivity.this, "请选择要删除的信息！", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void eleappAction(View view){
		startActivity(new Intent(this, EleApplActivity.class));
	}
	
	public void addAction(View view){
		Intent intent = new Intent(this, AddEleApplActivity.class);
		intent.putExtra("selectPosition", -1);
		startActivity(intent);
	}
	
	/**
	 * The first tap on a record selects it and a second tap deselects it; views without an
	 * AlarmRecData tag or autoid are ignored.
	 */
	public void itemClickAction(View view){
		AlarmRecData data = (AlarmRecData) view.getTag();
		if(data != null && data.getAutoid() != null){
			AlarmRecData sData = curSelectDatas.get(data.getAutoid());
			if(sData == null){
				curSelectDatas.put(data.getAutoid(), data);
			}else{
				curSelectDatas.remove(data.getAutoid());
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Checks run in order: network, device online, non-empty selection. An offline or missing
	 * device shows its failMessage when one is set, else a generic notice.
	 */
	private void deleteInfo() {
		int net = Tooles.checkNetState(this);
		if(net!=0){
			if(StaticDatas.deviceData == null || !StaticDatas.deviceData.isOnline()){
				String failMessage = StaticDatas.deviceData != null ? StaticDatas.deviceData.getFailMessage() : null;
				if(failMessage != null && failMessage.length()>0){
					Toast.makeText(EleAppStateActivity.this, failMessage, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(EleAppStateActivity.this, "您连接的电箱不在线！", Toast.LENGTH_SHORT).show();
				}
			}else{
				if(curSelectDatas.size() == 0){
					Toast.makeText(EleAppStateActivity.this, "请选择要删除的信息", Toast.LENGTH_SHORT).show();
					return;
				}
				Set<String> keySet = curSelectDatas.keySet();
				ArrayList<String> idStrings = new ArrayList<String>(keySet);
				// Ids sort as strings, so the selection {"3", "12"} is sent as "12", "3".
				Collections.sort(idStrings);
				dialog = Tooles.createLoadingDialog(EleAppStateActivity.this, "删除中，请稍等...");
				dialog.show();
				// Replies arrive on handler as code 1 for success or 2 for failure.
				IntefaceManager.sendDeleteAlarms(idStrings, handler);
			}
        }else{
        	Toast.makeText(EleAppStateActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
        }
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Success waits 5 s (5*1000 ms) before posting 3, which clears the selection and
			// closes the dialog; the dialog stays up meanwhile.
			case 1:{
				new Handler().postDelayed(new Runnable() {
			         public void run() {
			        	 handler.sendEmptyMessage(3);
			         }
			     }, 5*1000);
			}
				break;
			case 2:{
				if(dialog != null){
					dialog.dismiss();
				}
				Toast.makeText(EleAppStateActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
				break;
			case 3:{
				// The selection is kept if alarmData has been cleared in the meantime.
				if(curSelectDatas != null && StaticDatas.alarmData != null){
					curSelectDatas.clear();
				}
				if(dialog != null){
					dialog.dismiss();
				}
				Toast.makeText(EleAppStateActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
				break;

			default:
				break;
			}
		};
	};
	
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("cn.update.alarm")){
				if(StaticDatas.alarmData!=null){
					if(adapter == null){
						loadingBgView.setVisibility(View.GONE);
						adapter = new EleAppStateAdapter(EleAppStateActivity.this);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}else if(action.equals("cn.update.selectDevice")){
				curSelectDatas.clear();
				screenTextView.setText("全部");
				if(adapter != null){
					adapter.notifyDataSetChanged();
					listView.smoothScrollToPosition(0);
				}
			}
		}
	}
}

/*
 * Shows the electrical appliances held in StaticDatas.eleApplData in a grid, opens
 * AddEleApplActivity to edit one, and deletes one after the user confirms. The grid adapter is
 * created lazily: in onCreate if the data is already loaded, otherwise on the first
 * "cn.update.electricapp" broadcast, which also hides the loading background. A delete goes out
 * through IntefaceManager.sendDeleteDevice, and its reply reaches the handler field, which closes
 * the loading dialog and reports the result. The receiver registered in onCreate is unregistered
 * in onDestroy.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentanex.R;
import com.rentanex.adapter.EleApplAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CustomDialog;
import com.rentanex.view.DevicesView;

public class EleApplActivity extends BaseActivity{

	private GridView listView;
	private EleApplAdapter adapter;
	private MyBroadcastReciver myBroadcastRecive;
	private RelativeLayout loadingBgView;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eleapplview);
		loadingBgView = (RelativeLayout)findViewById(R.id.eleappl_loadingbg);
		listView = (GridView)findViewById(R.id.eleappl_list);
		
		// When the data is still null here, adapter stays null until the update broadcast arrives,
		// so the handler and the selectDevice branch both check it before use.
		if(StaticDatas.eleApplData != null){
			loadingBgView.setVisibility(View.GONE);
			adapter = new EleApplAdapter(EleApplActivity.this);
			listView.setAdapter(adapter);
		}
		IntentFilter filter = new IntentFilter();
	    filter.addAction("cn.update.electricapp");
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
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View v){
		this.finish();
	}
	
	public void selectDeviceAction(View v){
		ImageView selectView = (ImageView)findViewById(R.id.selecticon);
		DevicesView devicesView = new DevicesView(this, v, selectView);
		devicesView.show();
	}
	
	/**
	 * The row index comes from the view's tag, which must hold an Integer. An index outside the
	 * current list, such as -1 or a position left over after the list shrank, still opens
	 * AddEleApplActivity but passes selectPosition -1.
	 */
	public void itemClickAction(View v){
		int position = (Integer)v.getTag();
		if(StaticDatas.eleApplData != null && position > -1 && position < StaticDatas.eleApplData.getDatas().size()){
			Intent intent = new Intent(EleApplActivity.this, AddEleApplActivity.class);
			intent.putExtra("selectPosition", position);
			startActivity(intent);
		}else{
			Intent intent = new Intent(EleApplActivity.this, AddEleApplActivity.class);
			intent.putExtra("selectPosition", -1);
			startActivity(intent);
		}
	}
	
	/**
	 * An out-of-range tag or missing data shows no dialog and does nothing.
	 */
	public void deleteAction(View v){
		final int position = (Integer)v.getTag();
		if(StaticDatas.eleApplData != null && position > -1 && position < StaticDatas.eleApplData.getDatas().size()){
			String message = "您确定要删除" + StaticDatas.eleApplData.getDatas().get(position).getName() + "？";
			final String autoid = StaticDatas.eleApplData.getDatas().get(position).getAutoid();
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The appliance's autoid is captured when the dialog opens, so a list refresh
					// while it is open cannot change which appliance is deleted.
					deleteEleAppl(autoid);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	/**
	 * Checks run in order: network first, where a checkNetState result of 0 gives the no-network
	 * toast, then whether the device is online. Only when both pass is the loading dialog stored
	 * in the dialog field and the request sent, and the handler later dismisses it. When the
	 * device is offline, its fail message replaces the default toast text if it is non-empty.
	 */
	private void deleteEleAppl(String autoid){
		if(Tooles.checkNetState(this) !=0){
			if(StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()){
				dialog = Tooles.createLoadingDialog(this, "删除中，请稍等...");
				dialog.show();
				IntefaceManager.sendDeleteDevice(autoid, handler);
			}else{
				String messageStr = "您连接的电箱不在线！";
				if(StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0){
					messageStr = StaticDatas.deviceData.getFailMessage();
				}
				Toast.makeText(EleApplActivity.this, messageStr, Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(EleApplActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Every reply dismisses the loading dialog first, whatever its code. Code 1 redraws the grid,
	 * code 2 only shows the failure toast, and any other code does nothing more.
	 */
	private Handler handler = new Handler(){
		@Override
	    public void handleMessage(Message msg) {
			if(dialog != null){
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				Toast.makeText(EleApplActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				Toast.makeText(EleApplActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * "cn.update.electricapp" builds the adapter on its first arrival with data and only refreshes
	 * it afterwards. "cn.update.selectDevice" refreshes and scrolls to the top, and is ignored
	 * while no adapter exists.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        String action = intent.getAction();
	        if(action.equals("cn.update.electricapp")){
	        	if(StaticDatas.eleApplData != null){
	        		if(adapter == null){
	        			loadingBgView.setVisibility(View.GONE);
	        			adapter = new EleApplAdapter(EleApplActivity.this);
	        			listView.setAdapter(adapter);
	        		}else{
	        			adapter.notifyDataSetChanged();
	        		}
	        	}
	        }else if(action.equals("cn.update.selectDevice")){
	        	if(adapter != null){
	        		adapter.notifyDataSetChanged();
	        		listView.smoothScrollToPosition(0);
	        	}
	        }
	    }  
	}
}

/*
 * Shows the timer list for the currently selected device and handles multi-select deletion,
 * switching between a UDP path and an HTTP path. Which path is used depends on
 * StaticDatas.deviceData: UDP when the device is flagged UDP and has a non-empty IP, otherwise
 * HTTP. Fetches go through TimerUdpHttp, and results come back as broadcasts that
 * MyBroadcastReciver turns into a new TimerAdapter over timerRecData. Deletions first pass
 * check(), then show a loading dialog and go out over UDP or through IntefaceManager. Completion
 * arrives either as a TIMERDELETE broadcast or as a message to handler, both of which dismiss the
 * dialog and re-fetch. curSelectDatas holds the edit-mode selection and drives the delete-button
 * count.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentanex.adapter.TimerAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.TimerUdpHttp;
import com.rentanex.model.TimerData;
import com.rentanex.model.TimerRecData;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CustomDialog;
import com.rentanex.view.DevicesView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TimerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Action strings the receiver registered in onCreate listens for; the senders must use exactly
	 * these values, including the mixed case of the delete action.
	 */
	private final static String BROADCASTRECIVER_NAME = "cn.update.timer";
	private final static String SELECTDEVICE_NAME = "cn.update.selectDevice";
	private final static String TIMERDELETE = "cn.update.timerDElete";
	private LinearLayout bottomView;
	private Button deleteButton,selectButton;
	public Button editButton;
	private RelativeLayout loadingBgView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private GridView listView;
	private TimerAdapter adapter;
	public TimerData timerData;
	private Dialog dialog;
	/**
	 * Edit-mode selection keyed by each timer's autoid, so toggling the same row twice removes it
	 * again; its size is what the delete button label shows.
	 */
	public HashMap<String, TimerRecData> curSelectDatas = new HashMap<String, TimerRecData>();
    private MyBroadcastReciver myBroadcastRecive;
    private TimerUdpHttp timerUdpHttp;
    /**
     * Backing list handed to TimerAdapter; it is reassigned from timerData.getDatas() on each load
     * and cleared in place when no data is available.
     */
    private List<TimerRecData> timerRecData =new ArrayList<TimerRecData>();
    /**
     * Index of the last single timer sent for deletion, recorded in deleteTimer before the request
     * goes out.
     */
    private int position = 0;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timerview);
		timerUdpHttp = new TimerUdpHttp(TimerActivity.this);
		editButton = (Button) findViewById(R.id.edit_button);
		loadingBgView = (RelativeLayout) findViewById(R.id.timer_loadingbg);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		listView = (GridView) findViewById(R.id.timer_list);
		bottomView = (LinearLayout) findViewById(R.id.bottom);
		deleteButton = (Button) findViewById(R.id.button_delete);
		selectButton = (Button) findViewById(R.id.button_select);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(this);
		deleteButton.setText("删除(0)");
		selectButton.setText("全选");
			
		// The cached timer JSON is read only for non-UDP devices with a login id, so HTTP users
		// see the last saved list before the network reply arrives.
		if (StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null
				&& !StaticDatas.deviceData.isUDP()) {
			String path = StaticDatas.baseSaveUrl
					+ "/Cache/timer"+"_"+StaticDatas.deviceData.getLoginId();
			File file = new File(path);
			if (file.exists()) {
				try {
					String json = Tooles.readCacheFile(path);
					if (json != null && json.length() > 0) {
						timerData = AnalyticalTooles.analyticalTimerData(json);
						timerRecData = timerData.getDatas();
					} 
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Both branches end with the loading view hidden and an adapter bound to timerRecData, so
		// the grid is never left without an adapter, even when it is empty.
		if(timerData !=null){
			loadingBgView.setVisibility(View.GONE);
			adapter = new TimerAdapter(this,timerRecData);
			listView.setAdapter(adapter);
		}else{
			try {
				loadingBgView.setVisibility(View.GONE);
				adapter = new TimerAdapter(TimerActivity.this,timerRecData);
				listView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The receiver is registered before the first fetch below so that the reply broadcast from
		// TimerUdpHttp has a listener when it arrives.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(BROADCASTRECIVER_NAME);
		myIntentFilter.addAction(SELECTDEVICE_NAME);
		myIntentFilter.addAction(TIMERDELETE);
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, myIntentFilter);
		if (StaticDatas.deviceData!=null && StaticDatas.deviceData.isUDP() &&  StaticDatas.deviceData.getIp().length()>0) {
			timerUdpHttp.getUDP();
		} else {
			timerUdpHttp.getHttp();
		}
        
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// StaticDatas.isRef acts as a one-shot request to reload on return to this screen; it
			// is reset after the fetch so later resumes do not refetch.
			if (StaticDatas.isRef) {
				if (StaticDatas.deviceData!=null && StaticDatas.deviceData.isUDP() &&  StaticDatas.deviceData.getIp().length()>0) {
					timerUdpHttp.getUDP();
				} else {
					timerUdpHttp.getHttp();
				}
				StaticDatas.isRef = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the UDP work and unregisters the receiver so that no broadcast reaches this
		// destroyed activity's views.
		if(timerUdpHttp != null){
			timerUdpHttp.getUdpStop();
		}
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		curSelectDatas.clear();
		SysApplication.getInstance().removeActivity(this);
	}
	
    public void backAction(View v){
		finish();
    }
    public void selectDeviceAction(View v){
    	ImageView selectIcon = (ImageView) findViewById(R.id.selecticon);
		DevicesView devicesView = new DevicesView(this, v, selectIcon);
		devicesView.show();
    }
    /**
     * Toggles edit mode via the button's selected state; leaving edit mode drops the selection and
     * resets both bottom-bar labels, and notifyDataSetChanged lets the adapter redraw items for
     * the new mode.
     */
    public void editAction(View v) {
    	editButton.setSelected(!editButton.isSelected());
		if (editButton.isSelected()) {
			editButton.setBackgroundColor(Color.TRANSPARENT);
			editButton.setText("取消");
			bottomView.setVisibility(View.VISIBLE);
		} else {
			editButton.setBackgroundResource(R.drawable.icon_delete_normal);
			editButton.setText("");
			curSelectDatas.clear();
			deleteButton.setText("删除(0)");
			selectButton.setText("全选");
			selectButton.setSelected(false);
			bottomView.setVisibility(View.GONE);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
    /**
     * Batch delete; check(true) rejects an empty selection, and the confirm button passes -1,
     * which deleteTimer treats as "delete everything in curSelectDatas".
     */
    public void deleteAllAction(View v){
    	if (check(true)) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("您确实删除所选择的定时？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							deleteTimer(-1);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
    }
    /**
     * Rebuilds the selection from scratch: selecting adds every timer by autoid, deselecting
     * leaves it empty. For example, three timers give a label of "删除(3)", and the next press gives
     * "删除(0)".
     */
    public void selectAction(View v){
    	if(timerData == null){
			return;
		}
    	curSelectDatas.clear();
    	selectButton.setSelected(!selectButton.isSelected());
		if (selectButton.isSelected()) {
			selectButton.setText("全不选");
			List<TimerRecData> datas = timerData.getDatas();
			for (TimerRecData data : datas) {
				curSelectDatas.put(data.getAutoid(), data);
			}
		} else {
			selectButton.setText("全选");
		}
    	deleteButton.setText("删除("+curSelectDatas.size()+")");
    	adapter.notifyDataSetChanged();
    }
    /**
     * Opens AddTimerActivity in add mode (selectPosition -1), passing the whole current TimerData.
     */
    public void addAction(View v){
    	Intent intent = new Intent(this, AddTimerActivity.class);
		intent.putExtra("selectPosition", -1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("TimerData", timerData);
		intent.putExtras(bundle);
		startActivity(intent);
    }
	/**
	 * The view tag is the item index. With no data, or a tag outside 0..size-1, the click opens
	 * the add screen instead; a valid tag toggles selection in edit mode, or otherwise opens that
	 * timer for editing.
	 */
	public void itemClickAction(View v){
		Integer tag = (Integer)v.getTag();
		if(timerData == null || tag <= -1 || tag >= timerData.getDatas().size()){
			Intent intent = new Intent(this, AddTimerActivity.class);
			intent.putExtra("selectPosition", -1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("TimerData", timerData);
			intent.putExtras(bundle);
			startActivity(intent);
			return;
		}
		if (editButton.isSelected()) {
			TimerRecData data = timerData.getDatas().get(tag);
			TimerRecData selected = curSelectDatas.get(data.getAutoid());
			if (selected == null) {
				curSelectDatas.put(data.getAutoid(), data);
			}else{
				curSelectDatas.remove(data.getAutoid());
			}
			deleteButton.setText("删除("+curSelectDatas.size()+")");
			adapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(this, AddTimerActivity.class);
			intent.putExtra("selectPosition", tag);
			Bundle bundle = new Bundle();
			bundle.putSerializable("TimerData", timerData);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**
	 * Single-item delete from a row button; the tag is range-checked before the confirm dialog,
	 * and position is final so the dialog callback can use it.
	 */
	public void deleteAction(View v) {
		final int position = (Integer) v.getTag();
		if (timerData == null || position <= -1 || position >= timerData.getDatas().size()) {
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("您确实删除该定时？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteTimer(position);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	/**
	 * A position of -1 means batch delete of the selected autoids, which are sorted as strings, so
	 * "10" comes before "9". Any other position deletes that one timer once check(false) passes,
	 * which skips the selection check. In both cases a loading dialog is shown and later dismissed
	 * by the TIMERDELETE broadcast or a handler message.
	 */
	private void deleteTimer(final int position) {
		if (position == -1 ) {
			Set<String> set = curSelectDatas.keySet();
			ArrayList<String> alist = new ArrayList<String>(set);
			Collections.sort(alist);
			dialog = Tooles.createLoadingDialog(this, "删除中，请稍等...");
			dialog.show();
			if (StaticDatas.deviceData!=null && StaticDatas.deviceData.isUDP() &&  StaticDatas.deviceData.getIp().length()>0) {
				timerUdpHttp.getUDPMultipleDelete(timerData,alist);
				L.i("-----------getUDP----------");
			} else {
				IntefaceManager.sendDeleteTimers(alist, handler);
			}
			
		}else if(position < timerData.getDatas().size() && check(false)){
			dialog = Tooles.createLoadingDialog(this, "删除中，请稍等...");
			dialog.show();
			  this.position = position;
			  String autoid = timerData.getDatas().get(position).getAutoid();
			  if (StaticDatas.deviceData!=null && StaticDatas.deviceData.isUDP() &&  StaticDatas.deviceData.getIp().length()>0) {
					timerUdpHttp.getUDPDelete(timerData,position);
					L.i("-----------getUDP----------"+position);
				} else {
					IntefaceManager.sendDeleteTimer(autoid, handler);
				}
		}
	}
	
	
	/*** 
	 * 检查是否可以执行删除（选择、网络、电箱在线状态）
	 */
	private boolean check(boolean isSelected) {
		if (isSelected && curSelectDatas.size() == 0) {
			Toast.makeText(TimerActivity.this, "请选择要删除的定时！", Toast.LENGTH_SHORT).show();	
			return false;
		}
		if(Tooles.checkNetState(this)==0){
			Toast.makeText(TimerActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		// 判断电箱是否在线
		if (StaticDatas.deviceData == null
				|| !StaticDatas.deviceData.isOnline()) {
			// When the device is offline, its own fail message replaces the default text; if that
			// message equals "局域网在线", the check passes even though isOnline() is false.
			String failMessage = "您连接的电箱不在线！";
			if (StaticDatas.deviceData != null
					&& StaticDatas.deviceData.getFailMessage() != null
					&& StaticDatas.deviceData.getFailMessage().length() > 0) {
				failMessage = StaticDatas.deviceData.getFailMessage();
			}
			if (!failMessage.equals("局域网在线")) {
				Toast.makeText(TimerActivity.this, failMessage, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
	

    
    /**
     * Handles three broadcasts: a list update, a device switch, and a UDP delete result. Every
     * branch rebuilds or refreshes the adapter on the main thread.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BROADCASTRECIVER_NAME)) {
				// Any list reply ends the pull-to-refresh spinner, whether or not it carries data.
				swipeRefreshLayout.setRefreshing(false);
				if (StaticDatas.deviceData!=null && StaticDatas.deviceData.isOnline()) {
					loadingBgView.setVisibility(View.GONE);
					timerData = (TimerData) intent.getSerializableExtra("TimerData");
					if (timerData != null) {
						timerRecData = timerData.getDatas();
						listView.setVisibility(View.VISIBLE);
						adapter = new TimerAdapter(TimerActivity.this,timerRecData);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}else {
					try {
						// For an offline UDP device, the new list is stored now, but the adapter
						// is rebuilt one second later through message 4, when the loading view is
						// also hidden.
						if (StaticDatas.deviceData!=null && StaticDatas.deviceData.isUDP() &&  StaticDatas.deviceData.getIp().length()>0) {
							timerData = (TimerData) intent.getSerializableExtra("TimerData");
							timerRecData = timerData.getDatas();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(4);
									listView.setVisibility(View.VISIBLE);
									loadingBgView.setVisibility(View.GONE);
								}
							}, 1000);
						}else{
							// For an offline HTTP device, the list is replaced only if data was
							// already loaded; otherwise the list is emptied in place so the grid
							// shows nothing.
							if (timerData != null) {
								listView.setVisibility(View.VISIBLE);
								loadingBgView.setVisibility(View.GONE);
								timerData = (TimerData) intent.getSerializableExtra("TimerData");
								timerRecData = timerData.getDatas();
								adapter = new TimerAdapter(TimerActivity.this,timerRecData);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}else{
								if(adapter == null){
									adapter = new TimerAdapter(TimerActivity.this,timerRecData);
								}
								timerRecData.clear();
			                    adapter.notifyDataSetChanged();
								loadingBgView.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(action.equals(SELECTDEVICE_NAME)){
				L.i("=============selectDevice=============");
				loadingBgView.setVisibility(View.VISIBLE);
				if (StaticDatas.deviceData!=null && StaticDatas.deviceData.isUDP() &&  StaticDatas.deviceData.getIp().length()>0) {
					timerUdpHttp.getUDP();
				} else {
					if (StaticDatas.deviceData!=null && StaticDatas.deviceData.isOnline()) {
						loadingBgView.setVisibility(View.GONE);
					} else {
						// For an HTTP device that is not online, the loading view is held for 2.5
						// seconds before being hidden, giving the fetch time to reply.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadingBgView.setVisibility(View.GONE);
							}
						}, 2500);
					}
					timerUdpHttp.getHttp();
				}
				if (editButton.isSelected()) {
					curSelectDatas.clear();
					deleteButton.setText("删除(0)");
					selectButton.setText("全选");
					selectButton.setSelected(false);
				}
				// Clears the previous device's data first, so a missing or empty cache leaves
				// timerData null and the else branch below empties the list.
				timerData = null;
				if (StaticDatas.deviceData != null
						&& StaticDatas.deviceData.getLoginId() != null) {
					String path = StaticDatas.baseSaveUrl
							+ "/Cache/timer"+"_"+StaticDatas.deviceData.getLoginId();
					File file = new File(path);
					if (file.exists()) {
						try {
							String json = Tooles.readCacheFile(path);
							if (json != null && json.length() > 0) {
								timerData = AnalyticalTooles.analyticalTimerData(json);
								if (timerData.getDatas().size() > 0) {
									loadingBgView.setVisibility(View.GONE);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					if (timerData != null) {
						timerRecData = timerData.getDatas();
						listView.setVisibility(View.VISIBLE);
						adapter = new TimerAdapter(TimerActivity.this,timerRecData);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else{
						timerRecData.clear();
						if(adapter == null){
							adapter = new TimerAdapter(TimerActivity.this,timerRecData);
						}
						adapter.notifyDataSetChanged();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(action.equals(TIMERDELETE)){
				String udpDelete = intent.getStringExtra("udpDelete");
				L.i("udpdetete====="+">"+udpDelete);
				if (dialog != null) {
					dialog.dismiss();
				}
				if(udpDelete.equals("22")){
					Toast.makeText(TimerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				}else if (udpDelete.equals("33")) {
					curSelectDatas.clear();
					deleteButton.setText("删除(0)");
					Toast.makeText(TimerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				} else if (udpDelete.equals("23")) {
					handler.sendEmptyMessage(2);
				}else{
					handler.sendEmptyMessage(2);
				}
				timerUdpHttp.getUDP();
			}
		}
	}
    
    /**
     * Main-thread handler, also passed to IntefaceManager's delete calls. Cases 1 and 3 wait 1 s
     * and 2 s respectively before dismissing the dialog, showing success and reloading over HTTP,
     * and case 3 also clears the batch selection. Case 2 shows failure right away, and case 4
     * rebinds a fresh adapter to timerRecData.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(TimerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						timerUdpHttp.getHttp();
					}
				}, 1000);
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(TimerActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				
				break;
			case 3:
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(TimerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						curSelectDatas.clear();
						deleteButton.setText("删除(0)");
						timerUdpHttp.getHttp();
					}
				}, 2000);	
				break;
			case 4:
				adapter = new TimerAdapter(TimerActivity.this,timerRecData);
    			listView.setAdapter(adapter);
    			adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};


	/**
	 * Starts a fetch on the same UDP/HTTP choice as elsewhere; the spinner is stopped by the list
	 * broadcast, or after 6 seconds if no reply comes.
	 */
	@Override
	public void onRefresh() {
		if (StaticDatas.deviceData!=null && StaticDatas.deviceData.isUDP() &&  StaticDatas.deviceData.getIp().length()>0) {
			timerUdpHttp.getUDP();
		} else {
			timerUdpHttp.getHttp();
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 6000);
	}
}

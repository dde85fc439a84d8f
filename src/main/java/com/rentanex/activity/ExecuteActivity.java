/*
 * Lists saved scene controls read from ExecuteDB, and lets the user run, open, add or delete one.
 * Running a scene loads its rows from ExecuteChannelsDB and splits their channels into two
 * comma-joined strings: rows whose status is "合闸" go to strChannelK, sent with true, and all other
 * rows go to strChannelG, sent with false. When the device uses UDP and has an IP, only the K list
 * is sent at first, and the handler sends the G list once the reply (9 or 10) arrives, so the two
 * fields carry state from the click to that reply. Otherwise IntefaceManager sends both lists at
 * once. The list is reloaded in onResume and on the "cn.update.selectDevice" broadcast.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rentanex.R;
import com.rentanex.adapter.ExecuteAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.db.ExecuteChannelsDB;
import com.rentanex.db.ExecuteDB;
import com.rentanex.model.ChannelData;
import com.rentanex.model.ExecuteChannelsData;
import com.rentanex.model.ExecutesData;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CustomDialog;
import com.rentanex.view.DevicesView;

import java.util.ArrayList;
import java.util.List;

public class ExecuteActivity extends BaseActivity {
	private ListView lvListvew;
	private ExecuteAdapter executeAdapter;
	/**
	 * initdata assigns a new list returned by ExecuteDB instead of refilling this one.
	 */
	public List<ExecutesData> executesList = new ArrayList<ExecutesData>();
	private View v_line;
	private LinearLayout ll_img;
	private Dialog dialog;
	private MyBroadcastReciver myBroadcastRecive;
	private ExecuteChannelsDB ecdb;
	private List<ExecuteChannelsData> ecdList = new ArrayList<ExecuteChannelsData>();
	/**
	 * Both channel strings are reset on every control click. strChannelG is emptied again after it
	 * is sent over UDP.
	 */
	private String strChannelK = "";
	private String strChannelG = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.execute);
		ecdb = new ExecuteChannelsDB(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
		initview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initdata();
	}

	/**
	 * Set by the delete confirmation just before the delayed message 0. The handler removes the
	 * row at this index when that message arrives.
	 */
	private int deletePosition = 0;
	/**
	 * Message 0 finishes a delete two seconds after the database rows are gone, and 1 only updates
	 * the empty-state views. Messages 9 and 10 are replies to the UDP send of the K list, and both
	 * send the pending G list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 删除
				if (dialog != null) {
					dialog.dismiss();
				}
				// Removal is by index, so it removes whichever row sits at deletePosition when the
				// message arrives.
				executesList.remove(deletePosition);
				if(executesList != null && executesList.size() > 0){
					v_line.setVisibility(View.VISIBLE);
					ll_img.setVisibility(View.GONE);
				}else{
					v_line.setVisibility(View.GONE);
					ll_img.setVisibility(View.VISIBLE);
				}
				executeAdapter.notifyDataSetChanged();
				break;
			case 1:
				if(executesList != null && executesList.size() > 0){
					v_line.setVisibility(View.VISIBLE);
					ll_img.setVisibility(View.GONE);
				}else{
					v_line.setVisibility(View.GONE);
					ll_img.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				break;
			// Because strChannelG is emptied after it is sent, the reply to the G send finds it
			// empty, so each scene run sends the G list at most once.
			case 10:
				L.i("======开关执行失败======");
				if (strChannelG != null && strChannelG.length() > 0) {
					if(StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0){
						UDPManager.getInstance().sendOpenClose(strChannelG, false, handler);
						L.i("strChannelG====>" + strChannelG);
						strChannelG = "";
					}
				}
				break;
			case 9:
				L.i("======开关执行成功======");
				if (strChannelG != null && strChannelG.length() > 0) {
					if(StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0){
						UDPManager.getInstance().sendOpenClose(strChannelG, false, handler);
						L.i("strChannelG====>" + strChannelG);
						strChannelG = "";
					}
				}
				break;
			}
		}
	};

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.update.selectDevice")) {
				L.i("ExecuteActivity");
				executesList.clear();
				initdata();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}

	/**
	 * Reloads the list on every resume, so scenes added or edited in other screens appear. The
	 * divider shows when the list has rows; otherwise the empty-state image shows.
	 */
	private void initdata() {
		ExecuteDB ede = new ExecuteDB(this);
		ede.open();
		executesList = ede.getDate();
		ede.close();
		if (executeAdapter != null) {
			executeAdapter.notifyDataSetChanged();
			lvListvew.smoothScrollToPosition(0);
		}
		if (executesList != null && executesList.size() > 0) {
			v_line.setVisibility(View.VISIBLE);
			ll_img.setVisibility(View.GONE);
		} else {
			v_line.setVisibility(View.GONE);
			ll_img.setVisibility(View.VISIBLE);
		}

	}

	private void initview() {
		lvListvew = (ListView) findViewById(R.id.lv_listvew);
		executeAdapter = new ExecuteAdapter(ExecuteActivity.this);
		lvListvew.setAdapter(executeAdapter);
		lvListvew.setOnItemClickListener(onItemClick);

		v_line = findViewById(R.id.v_line);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);

		executeAdapter.setOnControlClick(new ExecuteAdapter.ExecuteLisListener() {
			@Override
			public void onControlClick(final int position) {
				L.i("onControlClick====>" + position);
				ecdList.clear();
				strChannelK = "";
				strChannelG = "";
				ecdb.open();
				ecdList = ecdb.getDate(executesList.get(position).getIndex_id() + "");
				ecdb.close();
				L.i("ecdList===>" + ecdList.size());
				CustomDialog.Builder builder = new CustomDialog.Builder(ExecuteActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您确定执行该开关操作吗？");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String CloseChannels = "";
						if (ecdList != null && ecdList.size() > 0) {
							// Example: rows {"合闸", "1,2"} and {other status, "3"} build
							// strChannelK as "1,2," and strChannelG as "3,". The trim below turns
							// these into "1,2" and "3".
							for (int i = 0; i < ecdList.size(); i++) {
								ExecuteChannelsData ecd = ecdList.get(i);
								if (ecd.getStatus().equals("合闸")) {
									strChannelK = strChannelK + ecd.getChannels() + ",";
									
									// Each K channel id is looked up in StaticDatas.channelDatas.
									// A missing id keeps the defaults (visible, enabled, empty
									// name), so it is never reported. A channel that is visible,
									// disabled and named is added to the CloseChannels warning.
									for (String cid : ecd.getChannels() != null ? ecd.getChannels().split(",") : new String[0]) {
									int visibility = 1;//设置输出通道是否显示 1：显示；0：隐藏
									boolean enablectrl = true;// 设置输出通道回路否被使能 true：开启；false：关闭
									String channelName = "";
									if (StaticDatas.channelDatas != null
											&& StaticDatas.channelDatas.containsKey(cid)) {
										ChannelData channel = StaticDatas.channelDatas.get(cid);
										visibility = channel.getVisibility();
										enablectrl = channel.isEnablectrl();
										channelName = channel.getName();
									}
									if(visibility == 1 && enablectrl == false && channelName.length() > 0){
										if(CloseChannels.length() == 0){
											CloseChannels = channelName;
										}else{
											CloseChannels += "," + channelName;
										}
									}
									}
									
								} else {
									strChannelG = strChannelG + ecd.getChannels() + ",";
								}
							}
							// Removes the trailing comma only when the string has more than one
							// character.
							if (strChannelK.length() > 1) {
								strChannelK = strChannelK.substring(0, strChannelK.length() - 1);
							}
							if (strChannelG.length() > 1) {
								strChannelG = strChannelG.substring(0, strChannelG.length() - 1);
							}
							
						}
						// On the UDP path only the K list is sent now, and the G list waits for
						// the handler's reply. On the other path both lists are sent immediately
						// with no reply handler.
						if (strChannelK != null && strChannelK.length() > 0) {
							if(StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0){
								UDPManager.getInstance().sendOpenClose(strChannelK, true, handler);
								L.i("strChannelK====>" + strChannelK);
							}else{
								IntefaceManager.sendOpenClose(strChannelK, true, null);
								if (strChannelG != null && strChannelG.length() > 0) {
									IntefaceManager.sendOpenClose(strChannelG, false, null);
								}
							}
						} else {
							// With no K channels, the G list is sent directly and cleared. No
							// reply handler is passed, so the handler has nothing further to send.
							if(StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0){
								UDPManager.getInstance().sendOpenClose(strChannelG, false, null);
								L.i("strChannelG====>" + strChannelG);
								strChannelG = "";
							}else{
								if (strChannelG != null && strChannelG.length() > 0) {
									IntefaceManager.sendOpenClose(strChannelG, false, null);
								}
							}
						}
						// The warning names each disabled channel the scene tried to switch with
						// true.
						if(CloseChannels.length() > 0){
							CloseChannels = CloseChannels + "已因用电报警断电或现场关断，遥控功能关闭。请现场手动送电后恢复遥控功能！";
							Toast.makeText(ExecuteActivity.this, CloseChannels, Toast.LENGTH_SHORT).show();
						}
					}
				});
				builder.create().show();
			}

			// 删除
			@Override
			public void onDeleteClick(final int position) {
				// On confirm, the scene's rows are deleted from both databases at once, but the
				// list row is removed only when message 0 arrives two seconds later, behind a
				// loading dialog. Any exception here shows a failure toast and dismisses that
				// dialog.
				CustomDialog.Builder builder = new CustomDialog.Builder(ExecuteActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您确定要删除该场景控制？");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							String id = executesList.get(position).getIndex_id() + "";
							deletePosition = position;
							L.i("id===>" + id);
							ExecuteDB ede = new ExecuteDB(ExecuteActivity.this);
							ede.open();
							ede.delete(id);
							ede.close();
							ExecuteChannelsDB ecdb = new ExecuteChannelsDB(ExecuteActivity.this);
							ecdb.open();
							ecdb.delete(id);
							ecdb.close();

							ExecuteActivity.this.dialog = Tooles.createLoadingDialog(ExecuteActivity.this, "删除数据中，请稍后...");
							ExecuteActivity.this.dialog.show();
							handler.sendEmptyMessageDelayed(0, 2000);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ExecuteActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
							if (ExecuteActivity.this.dialog != null) {
								ExecuteActivity.this.dialog.dismiss();
							}
						}

					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * Opens DevicesView with the clicked view and the selection icon. Choosing a device leads to
	 * the selectDevice broadcast, which reloads the list.
	 */
	public void selectDeviceAction(View v) {
		ImageView selectView = (ImageView) findViewById(R.id.selecticon);
		DevicesView devicesView = new DevicesView(ExecuteActivity.this, v, selectView);
		devicesView.show();
	}

	/**
	 * The new scene appears when onResume reloads the list after this screen returns.
	 */
	public void addAction(View v) {
		Intent intent = new Intent(this, ExecuteAddActivity.class);
		startActivity(intent);
	}

	public void backAction(View v) {
		finish();
	}

	/**
	 * Passes the clicked position and its ExecutesData to ExecuteDataActivity. An exception, such
	 * as an index no longer in the list, is caught and logged, so the click then does nothing.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			L.i("position===>" + position);
			try {
				Intent intent = new Intent(ExecuteActivity.this, ExecuteDataActivity.class);
				intent.putExtra("update", position);
				intent.putExtra("ExecutesData", executesList.get(position));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}

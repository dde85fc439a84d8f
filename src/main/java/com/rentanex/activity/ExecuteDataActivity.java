/*
 * Shows one execute record and switches its channels on or off as a group. onResume reloads the
 * name and rows from ExecuteDB and ExecuteChannelsDB, and editAction hands the record to
 * ExecuteAddActivity. After confirmation, controlAction splits the rows into an on list and an off
 * list. Commands go through UDPManager when the device is in UDP mode with an IP, and through
 * IntefaceManager otherwise. In UDP mode the off list waits in a field until the handler sends it.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.adapter.ExecuteDataAdapter;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.db.ExecuteChannelsDB;
import com.rentanex.db.ExecuteDB;
import com.rentanex.model.ChannelData;
import com.rentanex.model.ExecuteChannelsData;
import com.rentanex.model.ExecutesData;
import com.rentanex.toole.L;
import com.rentanex.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class ExecuteDataActivity extends BaseActivity {
	private TextView tvName;
	private ListView lvListvew;
	private ExecuteDataAdapter adapter;
	private ExecutesData executesData = new ExecutesData();
	/**
	 * Channel rows of this execute, reloaded on every resume and read by controlAction.
	 */
	public List<ExecuteChannelsData> ecdList = new ArrayList<>();
	private Dialog dialog;
	private int update = -1;
	private String id = "";
	private ExecuteChannelsDB ecdb;
	/**
	 * Comma-joined ids of channels whose status is "合闸", sent with the flag true.
	 */
	private String strChannelK = "";
	/**
	 * Comma-joined ids from all other rows, sent with false; in UDP mode the list stays set until
	 * the handler sends and clears it.
	 */
	private String strChannelG = "";
	/**
	 * Messages 9 and 10 both send the pending off list and clear it, so the close follows the open
	 * whatever its result and goes out once; 1 and 2 are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
				case 2:

					break;
				case 9:// 开关执行成功
					L.i("======开关执行成功======");
					if (strChannelG != null && strChannelG.length() > 0) {
						if (StaticDatas.deviceData.isUDP()
								&& StaticDatas.deviceData.getIp().length() > 0) {
							UDPManager.getInstance().sendOpenClose(strChannelG, false, handler);
							L.i("strChannelG====>" + strChannelG);
							strChannelG = "";
						}
					}
					break;
				case 10:// 开关执行失败
					L.i("======开关执行失败======");
					L.i("======开关执行失败======");
					if (strChannelG != null && strChannelG.length() > 0) {
						if (StaticDatas.deviceData.isUDP()
								&& StaticDatas.deviceData.getIp().length() > 0) {
							UDPManager.getInstance().sendOpenClose(strChannelG, false, handler);
							L.i("strChannelG====>" + strChannelG);
							strChannelG = "";
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.executedata);
		// Any value of 0 or above means a record was passed; the value itself is only handed on in
		// editAction.
		update = getIntent().getIntExtra("update", -1);
		if (update > -1) {
			executesData = (ExecutesData) getIntent().getSerializableExtra("ExecutesData");
		}
		ecdb = new ExecuteChannelsDB(this);
		L.i("getName===>" + executesData.getName());
		L.i("getIndex_id===>" + executesData.getIndex_id());
		initview();
		initdata();
	}

	/**
	 * 初始化所有View
	 */
	private void initview() {
		tvName = (TextView) findViewById(R.id.tv_name);
		lvListvew = (ListView) findViewById(R.id.lv_listvew);
		adapter = new ExecuteDataAdapter(this);
		tvName.setText(executesData.getName());
		lvListvew.setAdapter(adapter);
		id = "" + executesData.getIndex_id();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 从数据库得到改执行名及控制的智能终端通道
	 */
	private void getData() {
		// Reloads the record by its id and then the rows using the reloaded id, so changes saved
		// in ExecuteAddActivity show up on return.
		ExecuteDB edb = new ExecuteDB(this);
		edb.open();
		executesData = edb.getIDDate("" + executesData.getIndex_id());
		edb.close();
		ecdb.open();
		ecdList = ecdb.getDate("" + executesData.getIndex_id());
		ecdb.close();
		tvName.setText(executesData.getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initdata() {

	}

	public void backAction(View view) {
		finish();
	}

	public void editAction(View view) {
		Intent intent = new Intent(this, ExecuteAddActivity.class);
		intent.putExtra("update", update);
		// Sends the record as last loaded by getData.
		intent.putExtra("ExecutesData", executesData);
		startActivity(intent);
	}

	/**
	 * 开关操作
	 * @param view
	 */
	public void controlAction(final View view) {
		L.i("ecdList===>" + ecdList.size());
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定执行该开关操作吗？");
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String strError = "";
				// 每次执行重新拼接通道列表
				strChannelK = "";
				strChannelG = "";
				if(ecdList != null && ecdList.size() > 0){
					for(int i = 0; i < ecdList.size(); i++){
						ExecuteChannelsData ecd = ecdList.get(i);
						// Each channel of an on row is looked up in StaticDatas.channelDatas; it
						// is added to strError when it is visible (1), not enabled for control and
						// has a name. Channels missing from the map keep defaults that never
						// match.
						if(ecd.getStatus().equals("合闸")){
							strChannelK = strChannelK + ecd.getChannels() + ",";
							for (String cid : ecd.getChannels() != null ? ecd.getChannels().split(",") : new String[0]) {
							int visibility = 1;
							boolean enablectrl = true;
							String name = "";
							if (StaticDatas.channelDatas != null
									&& StaticDatas.channelDatas.containsKey(cid)) {
								ChannelData channelData = StaticDatas.channelDatas.get(cid);
								visibility = channelData.getVisibility();
								enablectrl = channelData.isEnablectrl();
								name = channelData.getName();
							}
							if (visibility == 1 && !enablectrl && name.length() > 0) {
								if(strError.length() == 0){
									strError = name;
								} else {
									strError = strError + "," + name;
								}
							}
							}
						} else {
							strChannelG = strChannelG + ecd.getChannels() + ",";
						}
					}
					// Drops the trailing comma: rows "3" and "5,6" build "3,5,6," and end as
					// "3,5,6".
					if(strChannelK.length() > 1){
						strChannelK = strChannelK.substring(0,strChannelK.length()-1);
						L.i("strChannelK====>" + strChannelK);
					}
					if(strChannelG.length() > 1){
						strChannelG = strChannelG.substring(0,strChannelG.length()-1);
						L.i("strChannelG====>" + strChannelG);
					}
				}
				// In UDP mode only the open command is sent here; without UDP, open and close both
				// go out at once through IntefaceManager.
				if (strChannelK != null && strChannelK.length() > 0) {
					if (StaticDatas.deviceData.isUDP()
							&& StaticDatas.deviceData.getIp().length() > 0) {
						//先下发开，从下发关操作
						UDPManager.getInstance().sendOpenClose(strChannelK, true, handler);
						L.i("strChannelK====>" + strChannelK);
					} else {
						IntefaceManager.sendOpenClose(strChannelK, true, null);
						if (strChannelG != null && strChannelG.length() > 0) {
							IntefaceManager.sendOpenClose(strChannelG, false, null);
						}
					}
				} else {
					// With nothing to open, the close list is sent directly; the UDP branch sends
					// it even when it is empty and passes no handler.
					if (StaticDatas.deviceData.isUDP()
							&& StaticDatas.deviceData.getIp().length() > 0) {
						UDPManager.getInstance().sendOpenClose(strChannelG, false, null);
						L.i("strChannelG====>" + strChannelG);
						strChannelG = "";
					} else {
						if (strChannelG != null && strChannelG.length() > 0) {
							IntefaceManager.sendOpenClose(strChannelG, false, null);
						}
					}
				}
				// Blocked channel names are reported after sending, and those channels stay in the
				// open list.
				if (strError.length() > 0) {
					String errorCN = strError + "已因用电报警断电或现场关断，遥控功能关闭。请现场手动送电后恢复遥控功能！";
					Toast.makeText(ExecuteDataActivity.this, errorCN, Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Performs the same row sync as ExecuteAddActivity.saveChannel, but with a local
	 * ExecuteChannelsDB.
	 */
	private void saveChannel() {
		if (StaticDatas.executeChannelsData != null
				&& StaticDatas.executeChannelsData.size() > 0 && id != null) {
			ExecuteChannelsDB ecdb = new ExecuteChannelsDB(this);
			ecdb.open();
			for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
				ExecuteChannelsData ecd = StaticDatas.executeChannelsData.get(i);
				L.i("======================================================");
				L.i("======================================================");
				L.i("======================================================");
				L.i("getChannels=====>" + ecd.getChannels());
				L.i("getChannelsName=>" + ecd.getChannelsName());
				L.i("getExecuteID====>" + ecd.getExecuteID());
				L.i("id==============>" + id);
				L.i("getStatus=======>" + ecd.getStatus());
				L.i("getIndex_id=====>" + ecd.getIndex_id());
				if (ecd.getExecuteID() != null && ecd.getExecuteID().equals(id)) {
					ecdb.update(ecd);
				} else {
					ecd.setExecuteID(id);
					StaticDatas.executeChannelsData.set(i, ecd);
					ecdb.insert(ecd);
				}
			}
			ecdb.close();
		}
	}
}

/*
 * Lets the user pick a set of channels and an action, 合闸 or 分闸, and saves them as one
 * ExecuteChannelsData entry in the shared StaticDatas.executeChannelsData list. The entry either
 * replaces the one at index update or is appended. onCreate loads the edited entry's channels into
 * curSelectDatas and into datas under "线路". It also gathers every other entry's channels into
 * channelList, so that itemClickAction and saveAction can refuse channels that are already used.
 * The grid adapter is built once real-time data exists, either at once or when a
 * "cn.update.realtime" broadcast arrives.
 */
package com.rentanex.activity;

import android.app.AlertDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.adapter.ExecuteLimitAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;
import com.rentanex.model.ExecuteChannelsData;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ExecuteLimitActivity extends BaseActivity {
	private GridView listView;
	private ExecuteLimitAdapter adapter;
	private MyBroadcastReciver myBroadcastRecive;
	private TextView statusView;
	private Dialog dialog;
	private RelativeLayout loadingBgView;

	public HashMap<String, Object> datas = new HashMap<String, Object>();
	public HashMap<String, ChannelData> curSelectDatas = new HashMap<String, ChannelData>();
	private List<String> channelList = new ArrayList<String>();
	private List<String> channelListName = new ArrayList<String>();
	private List<String> channelRepeat = new ArrayList<String>();
	private ExecuteChannelsData executeChannelsData = new ExecuteChannelsData();
	private String strChannelRepeat = "";
	private String strChannel = "";
	private String strChannelsName = "";
	private String message = "";
	private int update = -1;
	String status = "合闸";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An update of -1 means a new entry is being added; any other value is the index of the
		// edited entry in StaticDatas.executeChannelsData, which saveAction later overwrites.
		update = getIntent().getIntExtra("update", -1);
		if (update > -1) {// 修改
			executeChannelsData = (ExecuteChannelsData) getIntent().getSerializableExtra("ExecuteChannelsData");
		}

		setContentView(R.layout.executelimitview);
		loadingBgView = (RelativeLayout) findViewById(R.id.addtimer_loadingbg);
		listView = (GridView) findViewById(R.id.add_list);
		statusView = (TextView) findViewById(R.id.execute_status);
		if (update > -1) {
			String str = executeChannelsData.getChannels();
			L.i("str===>" + str);
			// A string without a comma is kept as a single id; for example "3,7" becomes
			// ["3","7"], while "3" stays ["3"].
			String[] strs = new String[] { str };
			if (str.contains(",")) {
				strs = str.split(",");
			}
			List<ChannelData> list = new ArrayList<ChannelData>();
			for (int i = 0; i < strs.length; i++) {
				String s = strs[i];
				// Empty pieces, such as the leading one from ",3", are skipped. An id with no
				// entry in StaticDatas.nodeDatas gets an empty name, so saveAction never joins a
				// null name.
				if (s != null && s.length() > 0) {
					String name = StaticDatas.nodeDatas.get(s);
					if (name == null) {
						name = "";
					}
					ChannelData data = new ChannelData();
					data.setInfoId(s);
					data.setName(name);
					list.add(data);
					curSelectDatas.put(data.getInfoId(), data);
				}
			}
			datas.put("线路", list);
			statusView.setText(executeChannelsData.getStatus());
		} else {
			statusView.setText("合闸");
		}
		// Without real-time data the adapter stays null and the loading background stays visible
		// until the broadcast receiver builds the adapter.
		if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
			loadingBgView.setVisibility(View.GONE);
			adapter = new ExecuteLimitAdapter(ExecuteLimitActivity.this);
			listView.setAdapter(adapter);
		}
		if (StaticDatas.executeChannelsData != null && StaticDatas.executeChannelsData.size() > 0) {
			for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
				// The entry being edited is skipped so that its own channels do not count as
				// taken; otherwise re-saving it unchanged would be rejected as a repeat.
				if (update > -1 && update == i) {
					L.i("");
				} else {
					ExecuteChannelsData dataTemp = StaticDatas.executeChannelsData.get(i);
					// Each entry adds a trailing comma; for example, entries "1,2" and "5" give
					// "1,2,5,". The joined strings are then handed to Tooles.StringReplace1 to
					// build channelList and channelListName.
					strChannel = strChannel + dataTemp.getChannels() + ",";
					strChannelsName = strChannelsName + dataTemp.getChannelsName() + ",";
				}
			}
			if (strChannel.length() > 0) {
				channelList = Tooles.StringReplace1(strChannel);
				channelListName = Tooles.StringReplace1(strChannelsName);
			}
			L.i("strChannel====>" + strChannel);
			L.i("strChannelsName====>" + strChannelsName);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.realtime");
		myBroadcastRecive = new MyBroadcastReciver();
		// The receiver registered here is unregistered in onDestroy; the two calls must stay
		// paired.
		this.registerReceiver(myBroadcastRecive, intentFilter);
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * Message 1 delays success by five seconds by posting 3; message 9 posts 3 at once. Messages 2
	 * and 10 show a failure toast, and 3 shows success and closes the screen, each after
	 * dismissing any loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handler.sendEmptyMessageDelayed(3, 5000);
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(ExecuteLimitActivity.this, message + "失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(ExecuteLimitActivity.this, message + "成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 9:
				handler.sendEmptyMessage(3);
				break;
			case 10:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(ExecuteLimitActivity.this, message + "失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String str = intent.getAction();
			// Only once real-time data holds at least one item is the grid built on the first
			// broadcast, or refreshed on later ones; empty updates are ignored.
			if (str.equals("cn.update.realtime")) {
				if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
					if (loadingBgView.isShown()) {
						loadingBgView.setVisibility(View.GONE);
					}
					if (adapter == null) {
						adapter = new ExecuteLimitAdapter(ExecuteLimitActivity.this);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Entries are cleared and the channel lists set to null, so no method that reads them may
		// run after destruction.
		datas.clear();
		curSelectDatas.clear();
		if (myBroadcastRecive != null) {
			this.unregisterReceiver(myBroadcastRecive);
		}
		if (channelList != null) {
			channelList.clear();
			channelList = null;
		}
		if (channelListName != null) {
			channelListName.clear();
			channelListName = null;
		}
		if (channelRepeat != null) {
			channelRepeat.clear();
			channelRepeat = null;
		}
		SysApplication.getInstance().removeActivity(this);
	}

	/**
	 * 返回事件
	 * 
	 * @param v
	 */
	public void backAction(View v) {
		ExecuteLimitActivity.this.finish();
	}

	/**
	 * 点击项目
	 * 
	 * @param v
	 */
	public void itemClickAction(View v) {
		// The clicked view's tag carries its ChannelData, and the view's selected state decides
		// the toggle. A selected item is removed from curSelectDatas. An unselected one is added
		// only if its id is not in channelList; a hit shows a toast and returns with nothing
		// changed.
		Object obj = v.getTag();
		ChannelData data = null;
		if (obj != null) {
			data = (ChannelData) obj;
			boolean b = v.isSelected();
			if (b) {
				curSelectDatas.remove(data.getInfoId());
			} else {
				String s = data.getInfoId();
				if (channelList != null && channelList.size() > 0) {
					for (int i = 0; i < channelList.size(); i++) {
						if (s.equals(channelList.get(i))) {
							Toast.makeText(this, "该智能终端已设置过执行动作，请选择其他智能终端！", Toast.LENGTH_SHORT).show();
							return;
						}
						L.i("channelRepeat===>" + channelRepeat);
					}
				}
				curSelectDatas.put(data.getInfoId(), data);
			}
			// The selection is rebuilt in key order. Keys are strings, so ids "10", "2" and "9"
			// sort as "10", "2", "9", not by number.
			List<ChannelData> sdatas = new ArrayList<ChannelData>();
			Set<String> keys = curSelectDatas.keySet();
			List<String> list = new ArrayList<String>(keys);
			Collections.sort(list);
			for (String key : list) {
				sdatas.add(curSelectDatas.get(key));
			}
			datas.put("线路", sdatas);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 方式的选择
	 * 
	 * @param v
	 */
	public void statusSelectAction(View v) {
		status = statusView.getText().toString();
		// Index 1 is preselected only when the current text is exactly "分闸"; any other text
		// preselects "合闸".
		int selectPosition = 0;
		if (status != null) {
			if (status.equals("分闸")) {
				selectPosition = 1;
			}
		}
		final String[] array = new String[] { "合闸", "分闸" };
		AlertDialog.Builder builder = new AlertDialog.Builder(ExecuteLimitActivity.this);
		builder.setTitle("请选择执行动作");
		builder.setSingleChoiceItems(array, selectPosition, new DialogInterface.OnClickListener() {
			// which是被选中的位置
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String tapstring = array[which];
				// The chosen text goes straight into statusView, which saveAction reads as the
				// status to store.
				statusView.setText(tapstring);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 保存选择的线路和执行动作
	 * 
	 * @param v
	 */
	public void saveAction(View v) {
		// Reads the selection stored under "线路" and joins ids and names into parallel comma lists.
		// For example, ids "2","5" with names "A","B" give "2,5" and "A,B". Ids that are empty or
		// the text "null" are left out of both lists.
		List<ChannelData> list = (List<ChannelData>) datas.get("线路");
		if (channelRepeat != null) {
			channelRepeat.clear();
		}
		String channels = "";
		String channelsName = "";
		strChannelRepeat = "";
		if (list != null && list.size() > 0) {
			for (ChannelData data : list) {
				String infoId = data.getInfoId();
				String name = data.getName();
				if (channelList != null && channelList.size() > 0) {
					for (int i = 0; i < channelList.size(); i++) {
						// Any selected id found among other entries' channels has its name
						// recorded, so every clash can be reported at once.
						if (infoId.equals(channelList.get(i))) {
							channelRepeat.add(name);
						}
						L.i("channelRepeat===>" + channelRepeat);
					}
				}
				if (infoId != null && infoId.length() > 0 && !infoId.equals("null")) {
					if (channels.length() == 0) {
						channels = infoId;
						channelsName = name;
					} else {
						channels = channels + "," + infoId;
						channelsName = channelsName + "," + name;
					}
				}
			}
			if (channelRepeat != null && channelRepeat.size() > 0) {
				L.i("channelRepeat===>" + channelRepeat);
				for (int i = 0; i < channelRepeat.size(); i++) {
					// Names are joined with "、" and no separator follows the last one, so "A","B"
					// gives "A、B".
					if (i == channelRepeat.size() - 1) {
						strChannelRepeat = strChannelRepeat + channelRepeat.get(i);
					} else {
						strChannelRepeat = strChannelRepeat + channelRepeat.get(i) + "、";
					}
				}
				Toast.makeText(this, strChannelRepeat + ",线路重复，请重新选择！", Toast.LENGTH_SHORT).show();
			} else {
				ExecuteChannelsData data = null;
				// In edit mode the existing object is changed in place and stored back at the same
				// index, so fields not set here, such as the execute ID, are kept.
				if (update > -1) {
					data = StaticDatas.executeChannelsData.get(update);
					data.setStatus(statusView.getText().toString());
					data.setChannelsName(channelsName);
					data.setChannels(channels);
					L.i("Limit====修改======");
					L.i("222getChannels=====>" + data.getChannels());
					L.i("222getChannelsName=>" + data.getChannelsName());
					L.i("222getExecuteID====>" + data.getExecuteID());
					L.i("222getStatus=======>" + data.getStatus());
					L.i("222getIndex_id=====>" + data.getIndex_id());
					StaticDatas.executeChannelsData.set(update, data);
				} else {
					data = new ExecuteChannelsData();
					data.setStatus(statusView.getText().toString());
					data.setChannelsName(channelsName);
					data.setChannels(channels);
					StaticDatas.executeChannelsData.add(data);
				}
				// The screen closes only after a save; on a repeat or an empty selection it stays
				// open for correction.
				ExecuteLimitActivity.this.finish();
			}
		} else {
			Toast.makeText(this, "请选择智能终端!", Toast.LENGTH_SHORT).show();
		}
		L.i("channels===>" + channels);
		L.i("channelsName===>" + channelsName);
	}
}

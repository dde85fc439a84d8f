/*
 * Switches every controllable channel of the selected box on or off in one step. getChannels picks
 * the rows of the shared real-time data that are visible, enabled for control and have a nonzero
 * control value, and showChannels lists their names. The list is rebuilt in onResume and whenever
 * a realtime or device-selection broadcast arrives. A button press runs confirm, which checks the
 * network and box state, joins the channel ids and, once the user confirms, shows a loading dialog
 * and sends one open/close request over UDP or the HTTP interface. The handler closes that dialog
 * and reports the outcome.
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
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.model.ChannelData;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键开关: switches every remotely controllable channel of the current box on or off at once,
 * through the same open/close calls as the scene screens.
 */
public class AKeySwitchActivity extends BaseActivity {

	private TextView channelsView;
	private Dialog dialog;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the channel list only follows
	 * broadcasts while this screen exists.
	 */
	private MyBroadcastReciver myBroadcastRecive;
	/**
	 * Receives the reply message from whichever manager confirm called, closes the loading dialog
	 * stored by the confirm button, and shows failure or success by msg.what.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// 9/10 answer the UDP call, 2 is the failure of the interface call.
			if (msg.what == 2 || msg.what == 10) {
				Toast.makeText(AKeySwitchActivity.this, "执行失败！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AKeySwitchActivity.this, "执行成功！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.akeyswitch);
		channelsView = (TextView) findViewById(R.id.channels);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so channels changed on other screens show up when the user
		// returns.
		showChannels();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}

	public void openAction(View v) {
		confirm(true);
	}

	public void closeAction(View v) {
		confirm(false);
	}

	/**
	 * Returns a new list that is empty when no box is selected or no real-time data has arrived
	 * yet, so callers never see null.
	 */
	private List<ChannelData> getChannels() {
		List<ChannelData> channels = new ArrayList<ChannelData>();
		if (StaticDatas.deviceData != null && StaticDatas.realTimeData != null) {
			for (ChannelData data : StaticDatas.realTimeData.getDatas()) {
				if (data.getVisibility() == 1 && data.isEnablectrl() && data.getControl() != 0) {
					channels.add(data);
				}
			}
		}
		return channels;
	}

	private void showChannels() {
		String names = "";
		for (ChannelData data : getChannels()) {
			names += data.getName() + "\n";
		}
		// An empty name string means no channel passed the filter, so a placeholder replaces the
		// heading and list.
		channelsView.setText(names.length() > 0 ? "一键开关将操作以下线路：\n" + names : "暂无可控制的线路");
	}

	private void confirm(final boolean open) {
		// The checks run in order (network, box reachable, channels present), and each one stops
		// with its own toast before any dialog appears.
		if (Tooles.checkNetState(this) == 0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		// A box counts as reachable if it is online or on UDP.
		if (StaticDatas.deviceData == null || (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP())) {
			Toast.makeText(this, "您连接的电箱不在线！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The channels are taken again at press time rather than reused from showChannels, so the
		// request matches the current data.
		List<ChannelData> channels = getChannels();
		if (channels.size() == 0) {
			Toast.makeText(this, "暂无可控制的线路！", Toast.LENGTH_SHORT).show();
			return;
		}
		String ids = "";
		// Builds a comma-separated id list with no leading comma; channels with infoIds 3, 5 and 8
		// give "3,5,8".
		for (ChannelData data : channels) {
			ids += (ids.length() > 0 ? "," : "") + data.getInfoId();
		}
		// A final copy so the button listener below can capture it.
		final String channelIds = ids;
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(open ? "您确定全部合闸？" : "您确定全部分闸？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
				// Kept in the field so the handler can dismiss it when the reply comes in.
				dialog = Tooles.createLoadingDialog(AKeySwitchActivity.this, "执行中，请稍后...");
				dialog.show();
				// UDP is used only when the box is in UDP mode and has a nonempty IP; otherwise
				// the request goes through the HTTP interface.
				if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
					UDPManager.getInstance().sendOpenClose(channelIds, open, handler);
				} else {
					IntefaceManager.sendOpenClose(channelIds, open, handler);
				}
			}
		});
		builder.create().show();
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showChannels();
		}
	}
}

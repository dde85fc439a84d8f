/*
 * Lets the user switch, for each channel, whether it can be remote-controlled and whether it is
 * displayed, in a grid backed by the shared StaticDatas.realTimeData. Each toggle must pass
 * check() and a confirmation dialog. It then sends a ChannelData with the new value, through
 * IntefaceManager when the device is online, or through UDPManager when the device is reachable
 * over UDP with a known IP. Replies come back through handler, which dismisses the loading dialog
 * and shows the result. Broadcasts build the grid once channel data first arrives, and refresh it
 * on new data or a device change.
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
import com.rentanex.adapter.SwitchSettingAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.RealTimeUDP;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.model.ChannelData;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CustomDialog;
import com.rentanex.view.DevicesView;

public class SwitchSettingActivity extends BaseActivity {
	private MyBroadcastReciver myBroadcastRecive;
	private GridView listView;
	private RelativeLayout loadingBgView;
	private SwitchSettingAdapter adapter;
	/**
	 * Loading dialog shown while a change is in flight. Only the latest one is tracked, and
	 * handler dismisses it on any reply.
	 */
	private Dialog _dialog;

	/**
	 * Created at construction on the main thread, so replies are handled on the UI thread. Codes 1
	 * and 9 can report success, 2 and 10 always report failure, and any other code only dismisses
	 * the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (_dialog != null) {
				_dialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				ChannelData data = (ChannelData) bundle.getSerializable("Data");
				if(data!=null){
					int position=data.getPosition();
					// Checks the position against the shared list before copying the saved control
					// and visibility into the cached entry, so the grid matches the change without
					// a refresh. An out-of-range position skips the copy, but the success toast
					// still shows.
					if(position<StaticDatas.realTimeData.getDatas().size()&&position>-1){
						ChannelData m = StaticDatas.realTimeData.getDatas().get(position);
						m.setControl(data.getControl());
						m.setVisibility(data.getVisibility());
					}
				}
				Toast.makeText(SwitchSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(SwitchSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				byte[] datavalues = msg.getData().getByteArray("datas");
				// Success needs a reply of at least 20 bytes whose byte at index 3 is zero. A null
				// or shorter reply counts as failure.
				if (datavalues != null && datavalues.length > 19 && (datavalues[3] & 0xff) == 0) {
					RealTimeUDP instance = RealTimeUDP.getInstance();
					// The context is set before sendSwitchConfig is called, so the shared instance
					// has it during the request.
					instance.context = SwitchSettingActivity.this;
					instance.sendSwitchConfig();// 刷新数据
					Toast.makeText(SwitchSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SwitchSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 10:
				Toast.makeText(SwitchSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchsetting);
		loadingBgView = (RelativeLayout) this.findViewById(R.id.switchsetting_loadingbg);
		listView = (GridView) this.findViewById(R.id.switchsetting_list);
		// 只有当共用数据有回路数据时加载。。。
		if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
			// Without channel data, the loading background stays visible and the grid is built
			// later by the "cn.update.realtime" broadcast.
			loadingBgView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter = new SwitchSettingAdapter(this);
			listView.setAdapter(adapter);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		this.registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null) {
			this.unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v) {
		finish();
	}

	public void selectDeviceAction(View v) {
		ImageView icon = (ImageView) findViewById(R.id.selecticon);
		DevicesView dv = new DevicesView(SwitchSettingActivity.this, v, icon);
		dv.show();
	}

	/**
	 * 智能寻址
	 */
	public void autoAddressAction(View v) {
		// Allowed only on a LAN connection or with a UDP-reachable device; otherwise a toast asks
		// the user to use the local network.
		if (StaticDatas.WanORLan.equals("LAN") || StaticDatas.deviceData.isUDP()) {
			Intent intent = new Intent(SwitchSettingActivity.this, AutoAddress1Activity.class);
			startActivity(intent);
		} else {
			Toast.makeText(SwitchSettingActivity.this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 远程
	 */
	public void remoteAction(View v) {
		final ChannelData data = (ChannelData) v.getTag();
		// The button's selected state mirrors the current setting, so the request asks for the
		// opposite: selected gives 0 and unselected gives 1.
		final int control = v.isSelected() ? 0 : 1;// 0为不可控，1为可控
		if (data != null && check()) {
			String message = control == 1 ? "是否设置此开关能遥控？" : "是否设置此开关不能遥控？";
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String infoId = data.getInfoId();
					int visibility = data.getVisibility();
					int position = data.getPosition();
					// A new ChannelData carries only the id, position, new control value and
					// unchanged visibility, so handler case 1 can copy both settings back into the
					// cached entry.
					ChannelData _data = new ChannelData();
					_data.setInfoId(infoId);
					_data.setPosition(position);
					_data.setControl(control);
					_data.setVisibility(visibility);
					// Online takes priority over UDP. If neither branch applies, such as UDP with
					// an empty IP, nothing is sent and no loading dialog appears.
					if (StaticDatas.deviceData.isOnline()) {
						_dialog = Tooles.createLoadingDialog(SwitchSettingActivity.this, "请稍等...");
						_dialog.show();
						IntefaceManager.sendControl(_data, handler);
					} else if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
						_dialog = Tooles.createLoadingDialog(SwitchSettingActivity.this, "请稍等...");
						_dialog.show();
						UDPManager.getInstance().sendModifyControl(infoId, control, handler);
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 显示模式
	 */
	public void displayAction(View v) {
		final ChannelData data = (ChannelData) v.getTag();
		// Same inversion as in remoteAction: selected requests hidden, unselected requests
		// visible.
		final int visibility = v.isSelected() ? 0 : 1;// 0为不可见，1为可见
		if (data != null && check()) {
			String message = visibility == 1 ? "是否设置此开关显示？" : "是否设置此开关不显示？";
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String infoId = data.getInfoId();
					// The current control value is resent unchanged, so only visibility differs.
					int control = data.getControl();
					int position = data.getPosition();
					ChannelData _data = new ChannelData();
					_data.setInfoId(infoId);
					_data.setPosition(position);
					_data.setControl(control);
					_data.setVisibility(visibility);
					if (StaticDatas.deviceData.isOnline()) {
						_dialog = Tooles.createLoadingDialog(SwitchSettingActivity.this, "请稍等...");
						_dialog.show();
						IntefaceManager.sendVisibility(_data, handler);
					} else if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
						_dialog = Tooles.createLoadingDialog(SwitchSettingActivity.this, "请稍等...");
						_dialog.show();
						UDPManager.getInstance().sendModifyVisibility(infoId, visibility, handler);
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Returns false with a toast when checkNetState reports 0, or when the device is missing or
	 * neither online nor UDP. The device's own failure message is used when it is non-empty;
	 * otherwise a default message is shown.
	 */
	private boolean check() {
		boolean isok = false;
		int net = Tooles.checkNetState(this);
		if (net == 0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return isok;
		}
		if (StaticDatas.deviceData == null || !(StaticDatas.deviceData.isOnline() || StaticDatas.deviceData.isUDP())) {
			String message = StaticDatas.deviceData!=null&&StaticDatas.deviceData.getFailMessage()!=null&&StaticDatas.deviceData.getFailMessage().length()>0?StaticDatas.deviceData.getFailMessage():"您连接的电箱不在线！";
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			return isok;
		}
		isok = true;
		return isok;
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			// The first broadcast with channel data swaps the loading view for the grid and
			// creates the adapter; later broadcasts only notify it.
			if (mAction.equals("cn.update.realtime")) {
				if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
					if (loadingBgView.isShown()) {
						loadingBgView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					if (adapter == null) {
						adapter = new SwitchSettingAdapter(SwitchSettingActivity.this);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (mAction.equals("cn.update.selectDevice")) {
				// On a device change the grid is refreshed and scrolled to the top; before any
				// adapter exists there is nothing to refresh.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					listView.smoothScrollToPosition(0);
				}
			}
		}
	}
}

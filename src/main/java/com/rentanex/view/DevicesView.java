/*
 * Shows a drop-down list of the user's devices from StaticDatas.userDevices and switches the app's
 * current device when an entry is tapped. A tap picks a login path from the network state: a
 * direct LAN login when a discovered non-UDP address is known, otherwise a service (WAN) login,
 * with failed LAN attempts retried over WAN. The login calls report back to the handler with
 * message codes. Each final outcome copies the chosen device and path into the StaticDatas
 * globals, saves the device in AutoDeviceDB, restarts the main activity's work, broadcasts
 * "cn.update.selectDevice" and closes the popup. A "cn.update.devicestate" broadcast makes the
 * list re-measure its text and redraw.
 */
package com.rentanex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.activity.R;
import com.rentanex.adapter.DevicesAdapter;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.WiringPostTimer;
import com.rentanex.db.AutoDeviceDB;
import com.rentanex.model.DeviceData;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;

public class DevicesView {
	private Context context;
	private View parent;
	private ImageView iconView = null;
	private PopupWindow muenpopup;

	private DevicesAdapter adapter;
	private Dialog dialog;
	private int textWidth = 0;

	/**
	 * Which path the current login attempt used, "WAN" or "LAN"; the handler copies it into
	 * StaticDatas.WanORLan and checks it to decide whether a failed LAN login is retried over WAN.
	 */
	private String WanORLan = "WAN";
	private String deviceId;
	private String password;
	/**
	 * Device chosen by the last tap; every handler outcome reads it, so it must be set before any
	 * login request is sent.
	 */
	private DeviceData _deviceData;

	/**
	 * The context must be an Activity, because the popup setup casts it to read the display
	 * metrics.
	 */
	public DevicesView(Context c, View v, ImageView iconView) {
		this.context = c;
		this.parent = v;
		this.iconView = iconView;
		initMuenPopupMenu();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.devicestate");
		myBroadcastRecive = new MyBroadcastReciver();
		// The receiver is unregistered in the dismiss listener and registered again when show()
		// opens the popup, so "cn.update.devicestate" refreshes reach it while it is open.
		context.registerReceiver(myBroadcastRecive, intentFilter);
	}

	/**
	 * Computes the name column width before creating the adapter, then sizes the popup at one cell
	 * height per device, capped at the screen height minus status bar and nav bar. Example: cells
	 * 80 px high and 20 devices give 1600; with heightPixels 1280, a 50 px status bar and a 90 px
	 * nav bar the cap is 1140, so the popup is 1140 px high.
	 */
	private void initMuenPopupMenu() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View muen = inflater.inflate(R.layout.devices, null);

		ListView list = (ListView) muen.findViewById(R.id.list);

		list.setOnItemClickListener(itemClickListener);
		getTextWidth();
		adapter = new DevicesAdapter(context, textWidth);
		list.setAdapter(adapter);

		// 获得状态栏高度
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		int statusBarHeight = -1;
		// getIdentifier returns 0 when the dimension does not exist, so the status bar height then
		// stays -1.
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(
					resourceId);
		}
		int navbarHeight = (int) context.getResources().getDimension(
				R.dimen.navbar_height);
		int offset = statusBarHeight + navbarHeight;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels - offset;
		View view = inflater.inflate(R.layout.devices_cell, null);
		LinearLayout itemLayout = (LinearLayout) view
				.findViewById(R.id.item);
		int itemHeight = itemLayout.getLayoutParams().height;
		// Fallback height used when no device list is loaded yet.
		int popupHeight = 150;
		if (StaticDatas.userDevices != null) {
			popupHeight = itemHeight * StaticDatas.userDevices.size();
		}
		if (popupHeight > screenHeight) {
			popupHeight = screenHeight;
		}

		muenpopup = new PopupWindow(muen, screenWidth, popupHeight, true);
		muenpopup.setOutsideTouchable(true);

		muenpopup.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.devices_bg));
		// The null check and reset stop a second dismiss from unregistering the receiver twice;
		// show() re-registers it when the field is null.
		muenpopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iconView.setImageResource(R.drawable.title_accessory1);
				if (myBroadcastRecive != null) {
					context.unregisterReceiver(myBroadcastRecive);
					myBroadcastRecive = null;
				}
			}
		});
	}

	/**
	 * Finds the widest text any cell needs, measured at the cell layout's own text size, and
	 * leaves it in textWidth. Login ids are compared case-insensitively with the current device.
	 * Only the current device's id gets a state suffix, so its width includes that text. When
	 * userDevices is null, textWidth keeps its old value.
	 */
	private void getTextWidth() {
		if (StaticDatas.userDevices == null) {
			return;
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.devices_cell, null);
		TextView nameTextView = (TextView) view
				.findViewById(R.id.elebox_name);
		Paint p = new Paint();
		p.setTextSize(nameTextView.getTextSize());
		textWidth = 0;
		for (DeviceData deviceData : StaticDatas.userDevices) {
			String idText = deviceData.getLoginId();
			String name = deviceData.getName();
			if (StaticDatas.deviceData != null
					&& StaticDatas.deviceData.getLoginId() != null && idText != null
					&& idText.length() > 0
					&& idText.toUpperCase().equals(
							StaticDatas.deviceData.getLoginId().toUpperCase())) {
				// The suffix comes from the first phrase found in the fail message, checked in the
				// order below, and anything unmatched becomes a generic failure. An offline device
				// with an empty message gets no suffix, and an online one gets the online tag.
				String state = "";
				if (StaticDatas.deviceData != null
						&& !StaticDatas.deviceData.isOnline()) {
					String failMessage = StaticDatas.deviceData
							.getFailMessage();
					if (failMessage != null && failMessage.length() > 0) {
						if (failMessage.indexOf("密码错误") != -1) {
							failMessage = "(连接失败，密码有误)";
						} else if (failMessage.indexOf("网络") != -1) {
							failMessage = "(连接失败，无网络)";
						} else if (failMessage.indexOf("未注册") != -1) {
							failMessage = "(连接失败，设备未注册)";
						} else if (failMessage.indexOf("不在线") != -1) {
							failMessage = "(不在线)";
						} else if (failMessage.indexOf("局域网在线") != -1) {
							failMessage = "(局域网在线)";
						} else {
							failMessage = "(连接失败)";
						}
						state = failMessage;
					}
				} else if (StaticDatas.deviceData != null
						&& StaticDatas.deviceData.isOnline()) {
					state = "(在线)";
				}
				idText = idText + state;
			}
			// measureText returns a float, and the +1 covers the truncation, so 120.6 becomes 121.
			int idWidth = (int) p.measureText(idText) + 1;
			int nameWidth = (int) p.measureText(name) + 1;
			int width = idWidth >= nameWidth ? idWidth : nameWidth;
			if (textWidth < width) {
				textWidth = width;
			}
		}

	}

	/**
	 * Toggles the popup. Opening it swaps the icon and registers the receiver again if a previous
	 * dismiss removed it.
	 */
	public void show() {
		if (muenpopup == null) {
			return;
		}
		if (muenpopup.isShowing()) {
			iconView.setImageResource(R.drawable.title_accessory1);
			muenpopup.dismiss();
		} else {
			iconView.setImageResource(R.drawable.title_accessory2);
			if (myBroadcastRecive == null) {
				myBroadcastRecive = new MyBroadcastReciver();
				context.registerReceiver(myBroadcastRecive, new IntentFilter("cn.update.devicestate"));
			}
			muenpopup.showAsDropDown(parent, 0, 0);
		}

	}

	/**
	 * The new width is copied into the adapter before notifyDataSetChanged so the redrawn cells
	 * use it.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.update.devicestate")
					&& adapter != null) {
				getTextWidth();
				adapter.textWidth = textWidth;
				adapter.notifyDataSetChanged();
			}
		}
	}

	private MyBroadcastReciver myBroadcastRecive;

	/**
	 * Receives login results on the UI thread: 3 means success, 2 failure, 4 is handled below, and
	 * 110 starts the wiring timer.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:// 登录成功
				if (dialog != null) {
					dialog.dismiss();
				}
				// Nothing is committed unless a device was tapped first.
				if (_deviceData != null) {
					Toast.makeText(context, "连接成功！", Toast.LENGTH_SHORT).show();
					StaticDatas.WanORLan = WanORLan;
					StaticDatas.deviceData = _deviceData;
					StaticDatas.deviceData.setLogin(true);
					StaticDatas.deviceData.setOnline(true);
					adapter.notifyDataSetChanged();
					AutoDeviceDB autoDB = new AutoDeviceDB(context);
					autoDB.open();
					autoDB.insert(StaticDatas.deviceData);
					autoDB.close();
					if (StaticDatas.mainActivity != null) {
						StaticDatas.mainActivity.handler.sendEmptyMessage(6);
						StaticDatas.mainActivity.start();
					}
					if (StaticDatas.deviceData != null) {
						Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
					}
					// UDP devices whose login id does not start with "187" also post 110. The id
					// must have at least three characters for substring to succeed.
					if (_deviceData != null && _deviceData.isUDP()) {
						String dev3 = _deviceData.getLoginId().substring(0, 3);
						L.i("局域网在线==>" + _deviceData.getLoginId());
						if (!dev3.equals("187")) {
							handler.sendEmptyMessage(110);
						}

					}
					Intent intent = new Intent();
					intent.setAction("cn.update.selectDevice");
					context.sendBroadcast(intent);
					muenpopup.dismiss();
				}
				break;
			// A failed login still makes the tapped device current, marked logged in but offline,
			// and saves and announces it like a success.
			case 2:// 登录失败
				if (dialog != null) {
					dialog.dismiss();
				}
				String message = "连接失败！";
				String failMessage = null;
				// The first toast reads the fail message of the device that was current before it
				// is replaced below.
				if (StaticDatas.deviceData != null
						&& StaticDatas.deviceData.getFailMessage() != null
						&& StaticDatas.deviceData.getFailMessage().length() > 0) {
					failMessage = StaticDatas.deviceData.getFailMessage();
					message = failMessage;
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				StaticDatas.WanORLan = WanORLan;
				StaticDatas.deviceData = _deviceData;
				StaticDatas.deviceData.setLogin(true);
				StaticDatas.deviceData.setOnline(false);
				adapter.notifyDataSetChanged();
				// The second toast shows LAN-online for UDP devices, a no-network note when there
				// is no network, or else repeats the first message.
				if (_deviceData != null && _deviceData.isUDP()) {
					String dev3 = _deviceData.getLoginId().substring(0, 3);
					L.i("局域网在线==>" + _deviceData.getLoginId());
					if (!dev3.equals("187")) {
						handler.sendEmptyMessage(110);
					}
					message = "局域网在线";
				} else {
					if (Tooles.checkNetState(context) == 0) {
						message = "无网络，请检查网络是否连接！";
					}
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				AutoDeviceDB autoDB = new AutoDeviceDB(context);
				autoDB.open();
				autoDB.insert(StaticDatas.deviceData);
				autoDB.close();
				if (StaticDatas.mainActivity != null) {
					StaticDatas.mainActivity.handler.sendEmptyMessage(6);
					StaticDatas.mainActivity.start();
				}
				if (StaticDatas.deviceData != null) {
					Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
				}
				Intent intent = new Intent();
				intent.setAction("cn.update.selectDevice");
				context.sendBroadcast(intent);
				muenpopup.dismiss();
				break;
			// After a failed LAN login, WanORLan is set to WAN before the same credentials are
			// sent to the service login with this handler, so the retry's result comes back here.
			// A second code 4 then takes the else branch instead of looping.
			case 4:
				if (WanORLan != null && WanORLan.equals("LAN")) {
					WanORLan = "WAN";
					deviceId = _deviceData.getLoginId();
					password = _deviceData.getPasswork();
					IntefaceManager.sendServiceLogin(deviceId, password, this,
							false, true);
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					// message, autoDB and intent are the locals declared in the case 2 branch,
					// which share the switch's scope.
					message = "局域网在线";
					StaticDatas.WanORLan = WanORLan;
					StaticDatas.deviceData = _deviceData;
					StaticDatas.deviceData.setLogin(true);
					StaticDatas.deviceData.setOnline(false);
					adapter.notifyDataSetChanged();
					if (_deviceData != null && _deviceData.isUDP()) {
						String dev3 = _deviceData.getLoginId().substring(0, 3);
						L.i("dev3===>" + dev3);
						L.i("局域网在线==>" + _deviceData.getLoginId());
						if (!dev3.equals("187")) {
							handler.sendEmptyMessage(110);
						}
					} else {
						if (Tooles.checkNetState(context) == 0) {
							message = "无网络，请检查网络是否连接！";
						} else {
							message = "连接失败";
						}
					}
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					autoDB = new AutoDeviceDB(context);
					autoDB.open();
					autoDB.insert(StaticDatas.deviceData);
					autoDB.close();
					if (StaticDatas.mainActivity != null) {
						StaticDatas.mainActivity.handler.sendEmptyMessage(6);
						StaticDatas.mainActivity.start();
					}
					if (StaticDatas.deviceData != null) {
						Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
					}

					intent = new Intent();
					intent.setAction("cn.update.selectDevice");
					context.sendBroadcast(intent);
					muenpopup.dismiss();
				}
				break;
			case 110:
				L.i("======DevicesView=============================110=====");
				// Only obtains the WiringPostTimer instance; its side effects live in that class.
				WiringPostTimer.getInstance(context);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Checks the tapped index against userDevices. Tapping the current device (case-insensitive
	 * id) just closes the popup. Otherwise it records the device and starts a login that will end
	 * in the handler.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parentView, View view, int index,
				long id) {
			if (StaticDatas.userDevices == null
					|| index >= StaticDatas.userDevices.size()) {
				return;
			}
			DeviceData deviceData = StaticDatas.userDevices.get(index);
			if (deviceData != null && deviceData.getLoginId() != null
					&& deviceData.getLoginId().length() > 0
					&& StaticDatas.deviceData != null
					&& StaticDatas.deviceData.getLoginId() != null
					&& deviceData.getLoginId().toUpperCase()
							.equals(StaticDatas.deviceData.getLoginId().toUpperCase())) {// 是同一台设备
				muenpopup.dismiss();
				return;
			}
			if (deviceData != null) {
				_deviceData = deviceData;
				// Upper-cased because StaticDatas.deviceDatas is looked up with this id.
				deviceId = deviceData.getLoginId().toUpperCase();
				password = deviceData.getPasswork();
				int netState = Tooles.checkNetState(context);
				// When there is a network, the main activity's work is stopped before the new
				// login starts, and the handler's outcome restarts it.
				if (netState != 0 && StaticDatas.mainActivity != null) {
					StaticDatas.mainActivity.stop(false);
				}
				if (netState == 0) {
					Toast.makeText(context, "无网络，请先连接网络！", Toast.LENGTH_SHORT)
							.show();
				} else if (netState == 1) {// 外网
					dialog = Tooles.createLoadingDialog(context, "连接中，请稍等...");
					dialog.show();
					WanORLan = "WAN";
					IntefaceManager.sendServiceLogin(deviceId, password,
							handler, false, true);
				} else if (netState == 2) {// 内网
					dialog = Tooles.createLoadingDialog(context, "连接中，请稍等...");
					dialog.show();
					// A discovered entry with an address and no UDP flag gets a direct LAN login.
					// A UDP entry has its address, SSID and version copied onto the device and
					// still uses the service login, like an entry with no address.
					DeviceData dData = StaticDatas.deviceDatas.get(deviceId);
					if (dData != null && dData.getIp() != null
							&& dData.getIp().length() > 0 && !dData.isUDP()) {
						WanORLan = "LAN";
						_deviceData.setIp(dData.getIp());
						_deviceData.setPort(dData.getPort());
						IntefaceManager.sendLogin(_deviceData, handler, false,
								true);
					} else {
						if (dData != null && dData.getIp() != null
								&& dData.getIp().length() > 0 && dData.isUDP()) {
							_deviceData.setIp(dData.getIp());
							_deviceData.setPort(dData.getPort());
							_deviceData.setSsID(dData.getSsID());
							_deviceData.setVER(dData.getVER());
							_deviceData.setUDP(true);
						}
						WanORLan = "WAN";
						IntefaceManager.sendServiceLogin(deviceId, password,
								handler, false, true);
					}
				}
			}
		}
	};
}

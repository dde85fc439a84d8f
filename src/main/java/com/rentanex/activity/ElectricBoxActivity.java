/*
 * Lists the user's electric boxes, filters them by search text, and connects to a tapped box, then
 * publishes the chosen box through the shared StaticDatas fields. itemClickAction picks the box,
 * checks network state and starts either a server login or a direct LAN login, passing this
 * activity's handler as the callback. The handler's messages then update StaticDatas, the
 * AutoDeviceDB table and the main activity. updateUserDevices rebuilds StaticDatas.userDevices
 * from a cache file plus DevicesDB rows, and drops the current connection if its box is gone.
 * electricDevices is pointed at either searchDevices or StaticDatas.userDevices, depending on
 * isSearch, before each adapter refresh.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentanex.R;
import com.rentanex.adapter.ElectricBoxAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.WiringPostTimer;
import com.rentanex.db.AutoDeviceDB;
import com.rentanex.db.DevicesDB;
import com.rentanex.model.DeviceData;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.rentanex.zxing.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 电箱列表页
 */
public class ElectricBoxActivity extends BaseActivity {
	/** 搜索文本框 */
	private EditText edSearch;
	/** 电箱列表 */
	private ListView listView;
	/** 电箱列表适配器 */
	private ElectricBoxAdapter adapter;
	/** 正在加载的View */
	private RelativeLayout loadingBgView;

	/** 当前选定电箱 */
	public DeviceData _deviceData;
	/** 选定的电箱在列表中的位置 */
	private int selectPosition = 0;
	/** 用户的电箱列表 */
	public List<DeviceData> electricDevices = new ArrayList<DeviceData>();
	/** 搜索过电箱列表 */
	private List<DeviceData> searchDevices = new ArrayList<DeviceData>();
	/** 加载对话框 */
	private Dialog dialog;

	/** 广播接收器 */
	private MyBroadcastReciver myBroadcastRecive;
	/** 当前电箱设备ID */
	private String deviceId;
	/** 当前电箱密码 */
	private String password;
	/** 当前电箱WAN还是LAN */
	private String WanORLan = "WAN";
	/** 是否在搜索 */
	private boolean isSearch = false;

	/**
	 * Receives the results of the list and login requests made through IntefaceManager. It is
	 * created on the main thread, so the UI and shared-state changes below run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 rebuilds the list through updateUserDevices and hides the loading overlay
			// that initDatas may have shown.
			case 1:
				updateUserDevices();
				loadingBgView.setVisibility(View.GONE);
				break;
			// Message 2 is a failed login, yet the tapped box still becomes current: it is marked
			// logged in but offline, with the earlier box's failure text, or "connection failed",
			// stored on it.
			case 2: {
				if (dialog != null) {
					dialog.dismiss();
				}
				String failMessage = "连接失败！";
				// The failure text is read from the previously connected device before it is
				// replaced in StaticDatas.deviceData below, so this order must stay.
				if (StaticDatas.deviceData != null
						&& StaticDatas.deviceData.getFailMessage() != null
						&& StaticDatas.deviceData.getFailMessage().length() > 0) {
					failMessage = StaticDatas.deviceData.getFailMessage();
				}
				StaticDatas.WanORLan = WanORLan;
				StaticDatas.deviceData = _deviceData;
				StaticDatas.deviceData.setLogin(true);
				StaticDatas.deviceData.setOnline(false);
				StaticDatas.deviceData.setFailMessage(failMessage);
				// This UDP check runs after the replacement above, so it reads the tapped box. For
				// such a box the toast reads "LAN online", and message 110 is queued unless the
				// login ID starts with "187". substring(0, 3) needs a login ID of at least three
				// characters.
				if (StaticDatas.deviceData != null
						&& StaticDatas.deviceData.isUDP()) {
					failMessage = "局域网在线";
					if (!_deviceData.getLoginId().substring(0, 3).equals("187")) {
						handler.sendEmptyMessage(110);
					}
				}
				Toast.makeText(ElectricBoxActivity.this, failMessage,
						Toast.LENGTH_SHORT).show();
				// Points the shown list back at whichever source is active and scrolls to the row
				// that was tapped.
				if (isSearch) {
					if (searchDevices != null) {
						electricDevices = searchDevices;
					}
				} else {
					if (StaticDatas.userDevices != null) {
						electricDevices = StaticDatas.userDevices;
					}
				}
				adapter.notifyDataSetChanged();
				listView.setSelection(selectPosition);
				// Stores the newly current box in AutoDeviceDB. open and close bracket each use of
				// the table.
				AutoDeviceDB auto = new AutoDeviceDB(ElectricBoxActivity.this);
				auto.open();
				auto.insert(StaticDatas.deviceData);
				auto.close();
				// Sends message 6 to the main activity and calls its start(). Both are skipped
				// when no main activity is registered.
				if (StaticDatas.mainActivity != null) {
					StaticDatas.mainActivity.handler
							.sendEmptyMessage(6);
					StaticDatas.mainActivity.start();
				}
				if (StaticDatas.deviceData != null) {
					Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(),
							0);
				}
				break;
			}
			// Message 3 is a successful login. It takes the same steps as message 2, but the box
			// is marked online and no failure text is stored.
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(ElectricBoxActivity.this, "连接成功！",
						Toast.LENGTH_SHORT).show();
				StaticDatas.WanORLan = WanORLan;
				StaticDatas.deviceData = _deviceData;
				StaticDatas.deviceData.setLogin(true);
				StaticDatas.deviceData.setOnline(true);
				if (isSearch) {
					if (searchDevices != null) {
						electricDevices = searchDevices;
					}
				} else {
					if (StaticDatas.userDevices != null) {
						electricDevices = StaticDatas.userDevices;
					}
				}
				adapter.notifyDataSetChanged();
				listView.setSelection(selectPosition);
				AutoDeviceDB auto = new AutoDeviceDB(ElectricBoxActivity.this);
				auto.open();
				auto.insert(StaticDatas.deviceData);
				auto.close();
				if (StaticDatas.mainActivity != null) {
					StaticDatas.mainActivity.handler
							.sendEmptyMessage(6);
					StaticDatas.mainActivity.start();
				}
				if (StaticDatas.deviceData != null) {
					Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(),
							0);
				}
				break;
			// Message 4 with a LAN attempt retries once as a server login, using the same
			// credentials. WanORLan is switched to WAN first, so a second message 4 falls to the
			// else branch instead of looping. Trace: LAN login fails, message 4 starts the server
			// login; that fails too, and the second message 4 reports the failure.
			case 4: {
				if (WanORLan != null && WanORLan.equals("LAN")) {
					WanORLan = "WAN";
					deviceId = _deviceData.getLoginId();
					password = _deviceData.getPasswork();
					IntefaceManager.sendServiceLogin(deviceId, password,
							handler, false, true);
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					String failMessage = "局域网在线";
					// Here the UDP check reads StaticDatas.deviceData before the tapped box
					// replaces it below. So the toast depends on the previously connected box.
					if (StaticDatas.deviceData != null
							&& StaticDatas.deviceData.isUDP()) {
						if (!_deviceData.getLoginId().substring(0, 3).equals(
								"187")) {
							handler.sendEmptyMessage(110);
						}
					} else {
						failMessage = "连接失败";
					}
					Toast.makeText(ElectricBoxActivity.this, failMessage,
							Toast.LENGTH_SHORT).show();
					StaticDatas.WanORLan = WanORLan;
					StaticDatas.deviceData = _deviceData;
					StaticDatas.deviceData.setLogin(true);
					StaticDatas.deviceData.setOnline(false);
					StaticDatas.deviceData.setFailMessage(failMessage);
					if (isSearch) {
						if (searchDevices != null) {
							electricDevices = searchDevices;
						}
					} else {
						if (StaticDatas.userDevices != null) {
							electricDevices = StaticDatas.userDevices;
						}
					}
					adapter.notifyDataSetChanged();
					listView.setSelection(selectPosition);
					// Reuses the auto variable declared in case 3. Cases 3 and 4 share the switch
					// block's scope, so it is assigned here rather than declared again.
					auto = new AutoDeviceDB(
							ElectricBoxActivity.this);
					auto.open();
					auto.insert(StaticDatas.deviceData);
					auto.close();
					if (StaticDatas.mainActivity != null) {
						StaticDatas.mainActivity.handler
								.sendEmptyMessage(6);
						StaticDatas.mainActivity.start();
					}
					if (StaticDatas.deviceData != null) {
						Tooles.registerXGPush(
								StaticDatas.deviceData.getLoginId(), 0);
					}
				}
				break;
			}
			case 110:
				// Obtains the WiringPostTimer instance with this activity as context.
				WiringPostTimer.getInstance(ElectricBoxActivity.this);
				break;
			}
		};
	};

	/** 搜索框文本监听 */
	private TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count,
				int after) {
		}

		// Non-empty text enters search mode and filters. Empty text leaves search mode and shows
		// the full list again.
		@Override
		public void afterTextChanged(Editable editable) {
			L.i("afterTextChanged====>" + editable);
			if (editable.toString().length() > 0) {
				isSearch = true;
				initSearch(editable.toString());
			} else {
				isSearch = false;
				if (StaticDatas.userDevices != null) {
					// Empties the search results, then points electricDevices back at the shared
					// user list.
					searchDevices.clear();
					electricDevices = StaticDatas.userDevices;
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * initView must run before initDatas, because initDatas uses loadingBgView and the handler's
	 * results use the adapter. initDatas touches edSearch only when isSearch is true, which is
	 * false at creation, so edSearch can be looked up afterwards.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electricbox);
		initView();
		initDatas(false);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.devicestate");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, intentFilter);

		// isRealTimeUDP stays false while this screen exists, and onDestroy sets it back to true.
		StaticDatas.isRealTimeUDP = false;

		edSearch = (EditText) findViewById(R.id.ed_search);
		edSearch.addTextChangedListener(tw);

		SysApplication.getInstance().addActivity(this);
	}

	/** 初始化搜索数据 */
	private void initSearch(String searchText) {
		// Matches the text as a case-insensitive substring of the login ID or of the name. Because
		// && binds tighter than ||, either match is enough. Example: the text "ab" keeps a box
		// named "Lab Box" and one with login ID "XAB1". If StaticDatas.userDevices is null, the
		// exception is caught, searchDevices stays empty and the shown list is unchanged.
		searchDevices.clear();
		try {
			for (int i = 0; i < StaticDatas.userDevices.size(); i++) {
				DeviceData deviceData = StaticDatas.userDevices.get(i);
				String loginId = deviceData.getLoginId();
				String name = deviceData.getName();
				if (loginId != null && loginId.toLowerCase().indexOf(searchText.toLowerCase()) != -1
						|| name != null && name.toLowerCase().indexOf(
								searchText.toLowerCase()) != -1) {
					searchDevices.add(StaticDatas.userDevices.get(i));
				}
			}
			// electricDevices and searchDevices become the same list object, so a later clear() on
			// either one empties both.
			electricDevices = searchDevices;
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the flag cleared in onCreate and unregisters the receiver registered there.
		StaticDatas.isRealTimeUDP = true;
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.i("isAddBox===>" + StaticDatas.isAddBox);
		// isAddBox is a shared flag. When it is set, the list is reloaded with the overlay and the
		// flag is reset, so the reload happens once per set.
		if (StaticDatas.isAddBox) {
			initDatas(true);
			StaticDatas.isAddBox = false;
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every child screen here is started with request code 800. Result 500 reloads the boxes,
		// 600 carries a scanned code to route, and 700 closes this screen. Result 600 needs a
		// non-null data Intent.
		if (requestCode == 800 && resultCode == 500) {// 重新刷新电箱数据
			initDatas(true);
		} else if (requestCode == 800 && resultCode == 600) {
			String value = data.getStringExtra("code");
			L.i("Mantunsci_====>" + (value != null ? value.indexOf("Mantunsci_") : -1));
			if (value != null && value.length() > 0) {
				// A code containing the marker substring opens AddEleBox2Activity. Any other code
				// opens AddEleBoxActivity with type 2, while addEleBoxAction uses type 1.
				if (value.indexOf("Mantunsci_") != -1) {
					Intent addIntent = new Intent();
					addIntent.putExtra("code", value);
					addIntent.setClass(this, AddEleBox2Activity.class);
					startActivityForResult(addIntent, 800);
				} else {
					Intent addIntent = new Intent();
					addIntent.putExtra("type", 2);
					addIntent.putExtra("code", value);
					addIntent.setClass(this, AddEleBoxActivity.class);
					startActivityForResult(addIntent, 800);
				}
			}
		} else if (requestCode == 800 && resultCode == 700) {
			finish();
		}
	}

	/** 初始化界面和数据 */
	private void initView() {
		loadingBgView = (RelativeLayout) findViewById(R.id.loadingbg);
		listView = (ListView) findViewById(R.id.elebox_list);
		if (StaticDatas.userDevices != null) {
			electricDevices = StaticDatas.userDevices;
		}
		// The adapter is built with this activity and never given a list here. Changes to
		// electricDevices therefore show only after notifyDataSetChanged.
		adapter = new ElectricBoxAdapter(this);
		listView.setAdapter(adapter);
	}

	/** 初始化数据 */
	private void initDatas(boolean isShowLoading) {
		// StaticDatas.userDevices must be non-null here, because size() is called before the null
		// check below. The overlay shows when the list is empty or when a reload is forced.
		if (StaticDatas.userDevices.size() == 0 || isShowLoading) {
			loadingBgView.setVisibility(View.VISIBLE);
		}
		if (isSearch) {
			if (StaticDatas.userDevices != null) {
				// In search mode electricDevices is the searchDevices object, so this clears the
				// search results, not the user list. setText("") then fires afterTextChanged,
				// which also ends search mode and refreshes the adapter.
				electricDevices.clear();
				electricDevices = StaticDatas.userDevices;
				edSearch.setText("");
				isSearch = false;
			}
		}
		// The request reports back through handler.
		IntefaceManager.sendUserDevices(handler, this);
	}

	/** 更新用户的电箱状态列表 */
	private void updateUserDevices() {
		// Clears and then rebuilds the shared list. Cached entries are added first, then the
		// DevicesDB rows are inserted at the front. Example: cache [A, B] and database [C] give
		// [C, A, B]. A box found in both sources appears twice.
		StaticDatas.userDevices.clear();
		String cachePath = StaticDatas.baseSaveUrl + "/Cache/userdevices_"
				+ StaticDatas.userId;
		File cacheFile = new File(cachePath);
		if (cacheFile.exists()) {
			try {
				List<DeviceData> list = AnalyticalTooles
						.analyticalUserDevices(Tooles.readCacheFile(cachePath), this);
				if (list != null) {
					StaticDatas.userDevices.addAll(list);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		DevicesDB devicesDB = new DevicesDB(this);
		devicesDB.open();
		List<DeviceData> devices = devicesDB.getDevices();
		devicesDB.close();
		StaticDatas.userDevices.addAll(0, devices);
		// If the connected box's login ID is no longer in the list, compared case-insensitively,
		// or the list is empty, the connection is dropped. Its AutoDeviceDB row is deleted, the
		// main activity is stopped and sent message 6, deviceData becomes null, and push
		// registration is redone with an empty ID.
		if (StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String connectionId = StaticDatas.deviceData.getLoginId();
			if (StaticDatas.userDevices.size() > 0) {
				boolean isHas = false;
				for (DeviceData device : StaticDatas.userDevices) {
					String loginId = device.getLoginId();
					if (loginId != null && loginId.length() > 0
							&& loginId.toUpperCase().equals(
									connectionId.toUpperCase())) {
						isHas = true;
						break;
					}
				}
				if (!isHas) {
					AutoDeviceDB auto = new AutoDeviceDB(ElectricBoxActivity.this);
					auto.open();
					auto.delete(connectionId);
					auto.close();
					if (StaticDatas.mainActivity != null) {
						StaticDatas.mainActivity.stop(true);
						StaticDatas.mainActivity.handler.sendEmptyMessage(6);
					}
					StaticDatas.deviceData = null;
					Tooles.registerXGPush("", 1);
				}
			} else {
				AutoDeviceDB auto = new AutoDeviceDB(ElectricBoxActivity.this);
				auto.open();
				auto.delete(connectionId);
				auto.close();
				if (StaticDatas.mainActivity != null) {
					StaticDatas.mainActivity.stop(true);
					StaticDatas.mainActivity.handler.sendEmptyMessage(6);
				}
				StaticDatas.deviceData = null;
				Tooles.registerXGPush("", 1);
			}
		}
		// Repoints the shown list after the rebuild, because the shared list was cleared and
		// refilled in place.
		if (isSearch) {
			if (searchDevices != null) {
				electricDevices = searchDevices;
			}
		} else {
			if (StaticDatas.userDevices != null) {
				electricDevices = StaticDatas.userDevices;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** 返回 */
	public void backAction(View view) {
		finish();
	}

	/** 扫码二维码 */
	public void scansAction(View view) {
		// When Tooles.setCAMERAPermission returns true, the scanner opens with request code 800.
		// Otherwise, on API 23 and above, the camera permission is requested with request code 1,
		// and the scanner is not opened on this tap.
		if (Tooles.setCAMERAPermission(ElectricBoxActivity.this)) {
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			startActivityForResult(intent, 800);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int cameraPermission = checkSelfPermission(android.Manifest.permission.CAMERA);
				if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
					String[] permissions = new String[2];
					permissions[0] = android.Manifest.permission.CAMERA;
					permissions[1] = android.Manifest.permission.CAMERA;
					requestPermissions(permissions, 1);
				}
			}
		}
	}

	/** 添加电箱 */
	public void addEleBoxAction(View view) {
		Intent addIntent = new Intent();
		addIntent.putExtra("type", 1);
		addIntent.setClass(this, AddEleBoxActivity.class);
		startActivityForResult(addIntent, 800);
	}

	/** 修改独立密码 */
	public void changePasswordAction(View view) {
		// Both settings actions need a connected box, meaning StaticDatas.deviceData is non-null.
		if (StaticDatas.deviceData == null) {
			Toast.makeText(this, "请连接电箱后，再操作！", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		startActivity(intent);
	}

	/** 修改网络 */
	public void networkAction(View view) {
		if (StaticDatas.deviceData == null) {
			Toast.makeText(this, "请连接电箱后，再操作！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The Wi-Fi screen opens for a LAN connection or a UDP-discovered box. Otherwise a toast
		// asks the user to work on the local network, naming the box's current SSID when it is
		// known. StaticDatas.WanORLan must be non-null.
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			Intent intent = new Intent(this, WifisActivity.class);
			startActivity(intent);
		} else {
			if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
				Intent intent = new Intent(this, WifisActivity.class);
				startActivity(intent);
			} else {
				String ssId;
				if (StaticDatas.deviceData != null
						&& StaticDatas.deviceData.getSsID() != null
						&& StaticDatas.deviceData.getSsID().length() > 0) {
					ssId = "此电箱当前连接的网络是" + StaticDatas.deviceData.getSsID()
							+ "，如果想修改网络请在局域网内使用！";
				} else {
					ssId = "请在局域网内使用！";
				}
				Toast.makeText(this, ssId, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 编辑EDIT */
	public void editAction(View view) {
		// The row index comes from the view's tag, which must be an Integer. The box is passed to
		// the edit screen as a Serializable extra.
		int position = (Integer) view.getTag();
		if (electricDevices != null && position < electricDevices.size()) {
			DeviceData deviceData = electricDevices.get(position);
			Intent editIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("DeviceData", deviceData);
			editIntent.putExtras(bundle);
			editIntent.setClass(this, EditEleBoxActivity.class);
			startActivityForResult(editIntent, 800);
		}
	}

	/** 点击电箱事件 */
	public void itemClickAction(View view) {
		// In search mode the tapped index is read from electricDevices, the filtered list.
		// Otherwise it is read from StaticDatas.userDevices, so the index matches the list on
		// screen. Tapping the box that is already connected, compared case-insensitively, does
		// nothing.
		int position = (Integer) view.getTag();
		L.i("position===>" + position);
		if (isSearch) {
			if (electricDevices != null && position < electricDevices.size()) {
				DeviceData deviceData2 = electricDevices.get(position);
				if (deviceData2 != null && deviceData2.getLoginId() != null
						&& deviceData2.getLoginId().length() > 0
						&& StaticDatas.deviceData != null
						&& StaticDatas.deviceData.getLoginId() != null
						&& deviceData2.getLoginId()
								.toUpperCase()
								.equals(StaticDatas.deviceData.getLoginId()
										.toUpperCase())) {
					return;
				}
				if (deviceData2 != null) {
					_deviceData = deviceData2;
					selectPosition = position;
					// deviceId is upper-cased, so the later lookup in StaticDatas.deviceDatas
					// finds a box only under its upper-case key.
					deviceId = deviceData2.getLoginId().toUpperCase();
					password = deviceData2.getPasswork();
					int state = Tooles.checkNetState(this);// 检查网络
					// Any existing link in the main activity is stopped before a new login starts,
					// but only when some network is available.
					if (state != 0) {
						if (StaticDatas.mainActivity != null) {
							StaticDatas.mainActivity.stop(false);
						}
					}
					// State 0 shows the no-network toast. State 1 goes straight to the server
					// login. State 2 first checks StaticDatas.deviceDatas for a locally found
					// address.
					if (state == 0) {
						Toast.makeText(this, "无网络，请先连接网络！",
								Toast.LENGTH_SHORT).show();
					} else if (state == 1) {
						dialog = Tooles.createLoadingDialog(
								ElectricBoxActivity.this, "连接中，请稍等...");
						dialog.show();

						WanORLan = "WAN";
						IntefaceManager.sendServiceLogin(deviceId, password,
								handler, false, true);
					} else if (state == 2) {
						dialog = Tooles.createLoadingDialog(
								ElectricBoxActivity.this, "连接中，请稍等...");
						dialog.show();

						DeviceData deviceData = StaticDatas.deviceDatas
								.get(deviceId);
						// A found entry with an IP that is not UDP gets a direct login to its IP
						// and port, with WanORLan set to LAN so that message 4 can fall back to
						// the server. A UDP entry copies its address, SSID and version and sets
						// the UDP flag, so the handler's UDP checks apply after the server login.
						if (deviceData != null && deviceData.getIp() != null
								&& deviceData.getIp().length() > 0
								&& !deviceData.isUDP()) {
							WanORLan = "LAN";
							_deviceData.setIp(deviceData.getIp());
							_deviceData.setPort(deviceData.getPort());
							IntefaceManager.sendLogin(_deviceData, handler,
									false, true);
						} else {
							if (deviceData != null
									&& deviceData.getIp() != null
									&& deviceData.getIp().length() > 0
									&& deviceData.isUDP()) {
								_deviceData.setIp(deviceData.getIp());
								_deviceData.setPort(deviceData.getPort());
								_deviceData.setSsID(deviceData.getSsID());
								_deviceData.setVER(deviceData.getVER());
								_deviceData.setUDP(true);
							}
							WanORLan = "WAN";
							IntefaceManager.sendServiceLogin(deviceId,
									password, handler, false, true);
						}
					}
				}
			}
		} else {
			// Follows the same connection flow as the search branch, indexing the shared user list
			// directly.
			if (StaticDatas.userDevices != null
					&& position < StaticDatas.userDevices.size()) {
				DeviceData deviceData2 = StaticDatas.userDevices.get(position);
				if (deviceData2 != null && deviceData2.getLoginId() != null
						&& deviceData2.getLoginId().length() > 0
						&& StaticDatas.deviceData != null
						&& StaticDatas.deviceData.getLoginId() != null
						&& deviceData2.getLoginId()
								.toUpperCase()
								.equals(StaticDatas.deviceData.getLoginId()
										.toUpperCase())) {
					return;
				}
				if (deviceData2 != null) {
					_deviceData = deviceData2;
					selectPosition = position;
					deviceId = deviceData2.getLoginId().toUpperCase();
					password = deviceData2.getPasswork();
					int state = Tooles.checkNetState(this);// 检查网络
					if (state != 0) {
						if (StaticDatas.mainActivity != null) {
							StaticDatas.mainActivity.stop(false);
						}
					}
					if (state == 0) {
						Toast.makeText(this, "无网络，请先连接网络！",
								Toast.LENGTH_SHORT).show();
					} else if (state == 1) {
						dialog = Tooles.createLoadingDialog(
								ElectricBoxActivity.this, "连接中，请稍等...");
						dialog.show();

						WanORLan = "WAN";
						IntefaceManager.sendServiceLogin(deviceId, password,
								handler, false, true);
					} else if (state == 2) {
						dialog = Tooles.createLoadingDialog(
								ElectricBoxActivity.this, "连接中，请稍等...");
						dialog.show();

						DeviceData deviceData = StaticDatas.deviceDatas
								.get(deviceId);
						if (deviceData != null && deviceData.getIp() != null
								&& deviceData.getIp().length() > 0
								&& !deviceData.isUDP()) {
							WanORLan = "LAN";
							_deviceData.setIp(deviceData.getIp());
							_deviceData.setPort(deviceData.getPort());
							IntefaceManager.sendLogin(_deviceData, handler,
									false, true);
						} else {
							if (deviceData != null
									&& deviceData.getIp() != null
									&& deviceData.getIp().length() > 0
									&& deviceData.isUDP()) {
								_deviceData.setIp(deviceData.getIp());
								_deviceData.setPort(deviceData.getPort());
								_deviceData.setSsID(deviceData.getSsID());
								_deviceData.setVER(deviceData.getVER());
								_deviceData.setUDP(true);
							}
							WanORLan = "WAN";
							IntefaceManager.sendServiceLogin(deviceId,
									password, handler, false, true);
						}
					}
				}
			}
		}

	}

	/** 广播接收器，做实时刷新 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.update.devicestate")) {
				if (adapter != null) {
					if (isSearch) {
						if (searchDevices != null) {
							electricDevices = searchDevices;
						}
					} else {
						if (StaticDatas.userDevices != null) {
							electricDevices = StaticDatas.userDevices;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}

/*
 * Runs the app's main screen: a slide-out side menu, a paged set of feature tiles and switch
 * controls, and a header that shows the selected electric box's name, its weather and an
 * electricity figure. On creation it logs into the selected box. It tries the LAN address when a
 * local search found the box on Wi-Fi and falls back to WAN. It also reloads that box's cached
 * JSON into the shared StaticDatas fields and starts background workers (RealTime,
 * ElectricAppliance, Alarm, CheckDeviceState, Weather). Results return through the handler's
 * numbered messages and through broadcasts caught by the inner receiver. start and stop pair up
 * around screen-on and screen-off, and onDestroy stops everything and empties the shared per-box
 * data.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.R;
import com.rentanex.adapter.LeftMenuAdapter;
import com.rentanex.adapter.MainPagerAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.Alarm;
import com.rentanex.common.CheckDeviceState;
import com.rentanex.common.ElectricAppliance;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.RealTime;
import com.rentanex.common.ScreenListener;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.common.Weather;
import com.rentanex.common.WiringPostTimer;
import com.rentanex.db.ControlSwitchsDB;
import com.rentanex.db.DevicesDB;
import com.rentanex.db.WiringDB;
import com.rentanex.interfaces.Callback;
import com.rentanex.model.AlarmRecData;
import com.rentanex.model.ChannelData;
import com.rentanex.model.DeviceData;
import com.rentanex.model.ElectricityData;
import com.rentanex.model.ElectricityRecData;
import com.rentanex.model.UserData;
import com.rentanex.model.WeatherData;
import com.rentanex.services.SearchDeviceService;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.ImageLoader;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.rentanex.view.AddControlView;
import com.rentanex.view.CamerasView;
import com.rentanex.view.CircleImageView;
import com.rentanex.view.CustomDialog;
import com.rentanex.view.MainDevicesView;
import com.rentanex.view.SlideMenu;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implements Callback so the SlideMenu set in onCreate can report whether it is open through
 * getOpenClose, which recolours the status bar.
 */
public class MainActivity extends BaseActivity implements Callback{

	private SlideMenu menuView;//侧边栏
	
	private CircleImageView userIconView;
	private TextView userNameView;
	
	private ListView listView;
	
	/**
	 * Its selected state is the edit-mode flag read across the class: when selected, controlAction
	 * does nothing and deleteSwitchAction proceeds; handler case 6 resets it to unselected.
	 */
	public Button editButton;
	private TextView nameView;
	private TextView weatherView;
	
	private ViewPager viewPager;
	/**
	 * Its menuAdapter receives the integer electricity total from showTotalChannelElectricity and
	 * handler case 6, each followed by notifyDataSetChanged.
	 */
	public MainPagerAdapter pagerAdapter;
	/**
	 * Holds one dot ImageView per page, built by showPageCount; onPageSelected casts every child
	 * to ImageView, so only dots may be added here.
	 */
	private ViewGroup group;
	
	/**
	 * Loading dialog shown by connectionDevice; handler cases 2, 3 and 4 dismiss it once the login
	 * outcome is known.
	 */
	private Dialog dialog;
	
	/**
	 * Index of the page whose dot is highlighted; set by onPageSelected and clamped by
	 * showPageCount when the page count shrinks.
	 */
	private int currentPage = 0;
	
	/**
	 * Worker fields follow one rule: null means not running. start creates only the null ones, and
	 * stop kills each worker and sets its field back to null, so start can be called repeatedly
	 * without creating duplicates.
	 */
	private CheckDeviceState checkDeviceState;
	private RealTime realTime;
	private Alarm alarm;
	private Weather weather;
	private ElectricAppliance electricAppliance;
	
	
	/**
	 * Static flag shared by start, stopService and the exit dialog: true means the search service
	 * is treated as started. start launches the service only when this is false, and stopService
	 * stops it only when this is true, so the two calls alternate cleanly.
	 */
	public static boolean isStopService = true;
	
	private MyBroadcastReciver myBroadcastRecive;
	
	private AddControlView addControlView;
	
	private ScreenListener screenListener;
	
	/**
	 * Last whole-number electricity total shown on the tile; handler case 6 resets it to 0 when
	 * the selected box changes.
	 */
	public int curElectricity = 0; 
	
	@Override
	public void onCreate(Bundle bundle){
		// StaticDatas.mainActivity and the real-time UDP flags are set, and the login is sent,
		// before the layout is inflated; the login outcome is handled later on the handler.
		super.onCreate(bundle);
		Tooles.setWindowStatusBarColor(MainActivity.this, R.color.act_main_theme1);
		StaticDatas.mainActivity = MainActivity.this;
		StaticDatas.isRealTimeUDP = true;
		StaticDatas.isRealTimeUDP1 = true;
		connectionDevice();
		setContentView(R.layout.main);
		L.i("MainActivity--onCreate");
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		ImageView logoView = (ImageView) findViewById(R.id.logo);
		ViewGroup.LayoutParams logoParams = logoView.getLayoutParams();
		// Scales the logo by screen height against a 1184-pixel reference with integer division:
		// on a 1920-pixel-tall screen the height is 120*1920/1184 = 194 and the width is
		// 140*1920/1184 = 227.
		logoParams.height = 120 * screenHeight / 1184;
		logoParams.width = 140 * screenHeight / 1184;
		logoView.setLayoutParams(logoParams);
		
		menuView = (SlideMenu) findViewById(R.id.slideMenu);
		menuView.setCallMessage(MainActivity.this);
		userNameView = (TextView) findViewById(R.id.user_name);
		userIconView = (CircleImageView) findViewById(R.id.user_icon);
		listView = (ListView) findViewById(R.id.leftmenu_list);
		
		editButton = (Button) findViewById(R.id.ng_edit);
		nameView = (TextView) findViewById(R.id.device_name);
		weatherView = (TextView) findViewById(R.id.weather);
		viewPager = (ViewPager) findViewById(R.id.pager);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager.setOnPageChangeListener(pageChangeListener);
		
		LeftMenuAdapter leftMenuAdapter = new LeftMenuAdapter(MainActivity.this);
		listView.setAdapter(leftMenuAdapter);
		
		pagerAdapter = new MainPagerAdapter(MainActivity.this);
		viewPager.setAdapter(pagerAdapter);
		
		// initDatas loads the cache and starts the workers, so it runs only after both adapters
		// exist; an electricity message it posts is applied to pagerAdapter.menuAdapter.
		initDatas();
		showUserinfo();
		synchronousDevices();
		// initDatas has already called start; the flag is forced to true here so the next
		// stopService will try to stop the search service.
		isStopService = true;
		SysApplication.getInstance().addActivity(MainActivity.this);
		// Push registration happens only when a box is selected, and it is keyed by that box's
		// login id.
		if (StaticDatas.deviceData != null) {
			Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(),0);
		}
		// When system notifications are off for the app and the stored preference still reads
		// "true", the settings prompt appears; its "don't ask again" button stores "false", which
		// stops it from appearing on later launches.
		if (!Tooles.isNotificationEnabled(MainActivity.this)) {
            String isRememberNotifica = Tooles.readNotification(MainActivity.this);
            if (isRememberNotifica.equals("true")) {
            	notificationSetting();
            }
        }
	}
	
	/**
	 * Logs into the selected box only when checkNetState is non-zero and the box has a non-empty
	 * login id. The id is upper-cased to match the keys of StaticDatas.deviceDatas, which holds
	 * boxes found by the local search. Handler cases 2 and 4 treat failure and retry once over WAN
	 * after a LAN attempt; case 3 marks the box logged in.
	 */
	private void connectionDevice() {
		int netState = Tooles.checkNetState(MainActivity.this);
		if (netState != 0 && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && StaticDatas.deviceData.getLoginId().length() > 0) {
			dialog = Tooles.createLoadingDialog(MainActivity.this, "连接设备中，请稍等...");
			dialog.show();
			String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
			String passWord = StaticDatas.deviceData.getPasswork();
			DeviceData lanDevice = StaticDatas.deviceDatas.get(loginId);
			// on Wi-Fi, a device found in the local search is logged into over the LAN
			if (netState == 2 && lanDevice != null && lanDevice.getIp() != null && lanDevice.getIp().length() > 0 && !lanDevice.isUDP()) {
				StaticDatas.WanORLan = "LAN";
				StaticDatas.deviceData.setIp(lanDevice.getIp());
				StaticDatas.deviceData.setPort(lanDevice.getPort());
				IntefaceManager.sendLogin(loginId, passWord, handler, false);
			} else {
				// A search hit flagged isUDP is not logged into over LAN. Its address, port, SSID
				// and version are copied onto the selected box, which is marked UDP, but the mode
				// is still WAN.
				if (lanDevice != null && lanDevice.getIp() != null && lanDevice.getIp().length() > 0 && lanDevice.isUDP()) {
					StaticDatas.deviceData.setIp(lanDevice.getIp());
					StaticDatas.deviceData.setPort(lanDevice.getPort());
					StaticDatas.deviceData.setSsID(lanDevice.getSsID());
					StaticDatas.deviceData.setVER(lanDevice.getVER());
					StaticDatas.deviceData.setUDP(true);
				}
				StaticDatas.WanORLan = "WAN";
				IntefaceManager.sendLogin(loginId, passWord, handler, false);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		StaticDatas.mainActivity = null;
		if (screenListener != null) {
			screenListener.unregisterListener();  
			screenListener = null;
		}
		stop(true);
		
		if (StaticDatas.realTimeData != null) {
			StaticDatas.realTimeData.getDatas().clear();
			StaticDatas.realTimeData = null;
		}
		if (StaticDatas.nodeDatas != null) {
			StaticDatas.nodeDatas.clear();
		}
		if (StaticDatas.channelDatas != null) {
			StaticDatas.channelDatas.clear();
		}
		if (StaticDatas.eleApplData != null) {
			StaticDatas.eleApplData.getDatas().clear();
			StaticDatas.eleApplData = null;
		}
		if (StaticDatas.channelEleAppDatas != null) {
			StaticDatas.channelEleAppDatas.clear();
		}
		if (StaticDatas.alarmData != null) {
			StaticDatas.alarmData.getAlarmDatas().clear();
			StaticDatas.alarmData.getStateDatas().clear();
			StaticDatas.alarmData = null;
		}
		if (StaticDatas.eleAppStateDatas != null) {
			StaticDatas.eleAppStateDatas.clear();
		}
		StaticDatas.channelStates.clear();
		SysApplication.getInstance().removeActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event opens the exit dialog; repeats while the key is held are
		// consumed without a dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		// Back is always reported as handled, so the activity never finishes on Back by itself;
		// other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Exit confirmation. Confirming logs out, clears the account and client references, the user
	 * id and the user's device list, and stops the search service if the flag says it runs. It
	 * then exits the whole app through SysApplication.
	 */
	private void dialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
		builder.setMessage("确定要退出应用吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				IntefaceManager.sendLogout();
				StaticDatas.client = null;
				StaticDatas.accountData = null;
				StaticDatas.accountClient = null;
				StaticDatas.userId = null;
				StaticDatas.userDevices.clear();
				StaticDatas.isActive = false;
				if (isStopService) {
					// If the running-service check throws, the stop is still attempted; in both
					// cases the flag ends up false.
					try {
						if (Tooles.isServiceRunning(MainActivity.this, "com.rentanex.services.SearchDeviceService")) {
							stopService(new Intent(MainActivity.this,SearchDeviceService.class));
						}
					} catch (Exception e) {
						stopService(new Intent(MainActivity.this,SearchDeviceService.class));
					}
					isStopService = false;
				}
				SysApplication.getInstance().exit();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * type 0 resets the avatar to the default picture and then loads value as an image URL if it
	 * is non-empty; type 1 sets value as the nickname; other types do nothing.
	 */
	public void updateHeader(int type,String value) {
		if (type == 0) {
			userIconView.setImageBitmap(null);
			userIconView.setImageResource(R.drawable.user_icon);
			if (value == null || value.length() == 0) {
				return;
			}
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(value, userIconView);
		}
		else if (type == 1) {
			userNameView.setText(value);
		}
	}
	
	public void selectDeviceAction(View v) {
		MainDevicesView.Builder builder = new MainDevicesView.Builder(MainActivity.this);
		MainDevicesView devicesView = builder.create();
		devicesView.show();
	}
	
	public void menuAction(View v) {
		menuView.toggleMenu();
	}

	public void addAction(View v) {
		startActivity(new Intent(MainActivity.this,ElectricBoxActivity.class));
	}
	
	/**
	 * Toggles edit mode. When selected, the button has a transparent background and a text label;
	 * when unselected, it shows the delete icon with no text. The pager's menu is then redrawn so
	 * it can reflect the mode.
	 */
	public void editAction(View v) {
		editButton.setSelected(!editButton.isSelected());
		if(editButton.isSelected()){
			editButton.setBackgroundColor(Color.TRANSPARENT);
			editButton.setText("完成");
		} else {
			editButton.setBackgroundResource(R.drawable.icon_delete_normal);
			editButton.setText("");
		}
		if (pagerAdapter != null) {
			pagerAdapter.updateMenuAdapter();
		}
	}
	
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int selectedItem) {
			// The edit button is hidden on the first page and shown on every other page.
			if(selectedItem==0)
				editButton.setVisibility(View.GONE);
			else
				editButton.setVisibility(View.VISIBLE);
			currentPage = selectedItem;
			// Highlights the dot whose index equals the selected page and resets the rest; this
			// assumes showPageCount built one dot per page.
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView imageView = (ImageView) group.getChildAt(i);
				if (selectedItem == i) {
					imageView.setBackgroundResource(R.drawable.icon_dot_select);
				} else {
					imageView.setBackgroundResource(R.drawable.icon_dot_normal);
				}
			}
		}
	};
	
	
	/**
	 * Rebuilds the page indicator. With exactly one page the group is left empty, so no dots show.
	 * With count 0 no dots are added and currentPage becomes -1.
	 */
	public void showPageCount(int count) {
		if(group != null) {
			group.removeAllViews();
			if (count==1) {
				return;
			}
			// Clamps the highlighted page when pages were removed: if page 3 was current and count
			// drops to 2, currentPage becomes 1.
			if (currentPage > (count - 1)) {
				currentPage = count - 1;
			}
			for (int i = 0; i < count; i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(8, 0, 0, 0);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Dot size is 15 px at a 720 px reference width, with integer division: a 1080 px
				// wide screen gives 15*1080/720 = 22 px square dots with an 8 px left margin.
				params.height = 15 * dm.widthPixels / 720;
				params.width = 15 * dm.widthPixels / 720;
				ImageView imageView = new ImageView(this);
				if (i == currentPage) {
					imageView.setBackgroundResource(R.drawable.icon_dot_select);
				} else {
					imageView.setBackgroundResource(R.drawable.icon_dot_normal);
				}
				group.addView(imageView, params);
			}
		}
	}
	
	/**
	 * Dispatches tile taps by the view's tag. With no box selected, every tile leads to the
	 * add-box screen instead. Tags 9 to 12 also dismiss the add-control popup before they
	 * navigate, and tags without a case do nothing.
	 */
	public void itemAction(View v) {
		if(StaticDatas.deviceData == null){//如果没有连接电箱
			startActivity(new Intent(MainActivity.this,ElectricBoxActivity.class));
		}
		else {
			// Every tile view must carry an Integer tag; the cast unboxes it, so a missing tag
			// would throw here.
			switch ((Integer)v.getTag()) {
				case 0://开关控制
					startActivity(new Intent(MainActivity.this,SwitchActivity.class));
					break;
				case 1:
					startActivity(new Intent(MainActivity.this,TimerActivity.class));
					break;
				case 2:
					startActivity(new Intent(MainActivity.this,ElectricityActivity.class));
					break;
				case 3://场景模式
					startActivity(new Intent(MainActivity.this,SceneActivity.class));
					break;
				case 4://漏电保护
					startActivity(new Intent(MainActivity.this,LeakActivity.class));
					break;
				case 5:
					startActivity(new Intent(MainActivity.this,InformationActivity.class));
					break;
				case 6://摄像头控制
					// The stored camera type decides what happens. A null or empty type goes
					// straight to the camera picker. Any other type opens a confirm dialog naming
					// that camera, and its "reselect" button opens the picker instead.
					final String type = Tooles.getCameraType(MainActivity.this);
					if (type != null && type.length() > 0) {
						String cameraName = "";
						if (type.equals("2")) {
							cameraName = "360智能摄像机";
						} else if (type.equals("3")) {
							cameraName = "小蚁智能摄像机";
						} else if (type.equals("4")) {
							cameraName = "智能云摄像机";
						} else if (type.equals("5")) {
							cameraName = "大华摄像机";
						}else if (type.equals("6")) {
							cameraName = "Eyizco摄像机";
						} else {
							cameraName = "海康威视摄像机";
						}
						String message = "您确实打开" + cameraName + "？";
						CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
						builder.setTitle("提示");
						builder.setMessage(message);
						builder.setNegativeButton("重选", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								CamerasView.Builder camerasBuilder = new CamerasView.Builder(MainActivity.this);
								CamerasView camerasView = camerasBuilder.create();
								camerasView.show();
							}
						});
						builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								String packageName = "";
								String name = "";
								if(type.equals("1")){
									packageName = "com.videogo";
									name = "海康威视摄像机";
								}else if(type.equals("2")){
									packageName = "com.qihoo.camera";
									name = "360智能摄像机";
								}else if (type.equals("3")) {
									packageName = "com.ants360.yicamera";
									name = "小蚁摄像机";
								}else if (type.equals("4")) {
									packageName = "vstc.eye4zx.client";
									name = "智能云";
								}else if (type.equals("5")) {
									packageName = "com.mm.android.direct.gdmssphoneLite";
									name = "大华摄像机";
								}else if (type.equals("6")) {
									packageName = "com.eyizco.cameraeyizco";
									name = "Eyizco摄像机";
								}
								// A type outside "1" to "6" leaves packageName empty, so
								// confirming does nothing.
								if (packageName.length() > 0) {
									Intent openApp = getPackageManager()
											.getLaunchIntentForPackage(packageName);
									// getLaunchIntentForPackage returns null when that app is not
									// installed, so a toast asks the user to install it instead.
									if (openApp != null) {
										startActivity(openApp);
									} else {
										Toast.makeText(MainActivity.this, "请安装" + name + "客户端！", Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
						CustomDialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}else {
						CamerasView.Builder camerasBuilder = new CamerasView.Builder(MainActivity.this);
						CamerasView camerasView = camerasBuilder.create();
						camerasView.show();
					}
					break;
				case 7://面板控制
					startActivity(new Intent(MainActivity.this,PanelControlActivity.class));
					break;
				case 8://用电安全
					startActivity(new Intent(MainActivity.this,EleAppStateActivity.class));
					break;
				case 9://控制开关
					if (addControlView != null) {
						addControlView.dismiss(2);
					}
					startActivity(new Intent(MainActivity.this,ControlSwitchActivity.class));
					break;
				case 10://智能设备
					if (addControlView != null) {
						addControlView.dismiss(2);
					}
					// Launches another app only if it is installed; otherwise the tap has no
					// visible effect.
					Intent packageIntent = getPackageManager().getLaunchIntentForPackage("com.aliyun.alink");
					if (packageIntent != null) {
						startActivity(packageIntent);
					}
					break;
				case 11:
					if (addControlView != null) {
						addControlView.dismiss(2);
					}
					Intent downIntent = new Intent(MainActivity.this,ControlDeviceActivity.class);
					// Tags 11 and 12 open the same screen and differ only in the type extra: -2
					// here and -3 below.
					downIntent.putExtra("type", -2);
					startActivity(downIntent);
					break;
				case 12:
					if (addControlView != null) {
						addControlView.dismiss(2);
					}
					Intent controlIntent = new Intent(MainActivity.this,ControlDeviceActivity.class);
					controlIntent.putExtra("type", -3);
					startActivity(controlIntent);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Creates a new popup on each tap and keeps only the latest in addControlView, which
	 * itemAction and popupClickAction later dismiss.
	 */
	public void addControlAction(View v) {
		addControlView = new AddControlView(MainActivity.this);
		addControlView.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	public void popupClickAction(View v){
		if(addControlView != null){
			addControlView.dismiss(1);
		}
	}
	
	public void headerAction(View v) {
		startActivity(new Intent(MainActivity.this,PersonalActivity.class));
	}
	
	public void menuClickAction(View v) {
		// Side-menu rows carry Integer tags: 0 closes the menu and 1 to 5 open screens; any other
		// tag does nothing.
		int position = (Integer) v.getTag();
		switch (position) {
		case 0://关闭菜单
			menuView.closeMenu();
			break;
		case 1://使用电箱
			startActivity(new Intent(MainActivity.this,UseElectricBoxActivity.class));
			break;
		case 2:
			startActivity(new Intent(MainActivity.this,HelpActivity.class));
			break;
		case 3://应用密码
			startActivity(new Intent(MainActivity.this,AppPasswordActivity.class));
			break;
		case 4://常见问题
			startActivity(new Intent(MainActivity.this,ProblemsActivity.class));
			break;
		case 5:
			L.i("===========版本更新============");
			startActivity(new Intent(MainActivity.this,AboutActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Handles a tap on a switch tile, whose tag is its ChannelData; the tap is ignored in edit
	 * mode. Info ids "-1", "-2" and "-3" are treated as offline entries and only show a toast.
	 * Otherwise check() must pass before a confirm dialog offers to close the switch (when isOc is
	 * true) or open it.
	 */
	public void controlAction(View v) {
		if (editButton.isSelected()) {
			return;
		}
		ChannelData channel = (ChannelData) v.getTag();
		String msg = null;
		if (channel != null && channel.getInfoId() != null) {
			final String channelId = channel.getInfoId();
			if (channelId.equals("-1") || channelId.equals("-2") || channelId.equals("-3")) {
				Toast.makeText(MainActivity.this, channel.getName()+"不在线！", Toast.LENGTH_SHORT).show();
			}else if (check(channel)) {
				String name = channel.getName();
				msg = "您确定开启" + name + "？";
				if (channel.isOc()) {
					msg = "您确定关断" + name + "？";
				}
				CustomDialog.Builder openCloseBuilder = new CustomDialog.Builder(MainActivity.this);
				openCloseBuilder.setMessage(msg);
				openCloseBuilder.setTitle("提示");
				openCloseBuilder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// isOc is read again when the user confirms, so the command sends the
						// opposite of whatever state the channel holds at that moment.
						IntefaceManager.sendOpenClose(channelId, !channel.isOc(), null);
					}
				});
				openCloseBuilder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				openCloseBuilder.create().show();
			}
		}
	}
	
	/**
	 * Works only in edit mode. After confirmation it removes the control row with the tile's
	 * indexId from ControlSwitchsDB, and the pager reloads only if the delete reports success.
	 */
	public void deleteSwitchAction(View v){
		if (!editButton.isSelected()) {
			return;
		}
		ChannelData channel = (ChannelData) v.getTag();
		String msg = null;
		if (channel != null && channel.getInfoId() != null) {
			final int indexId = channel.getIndexId();
			msg = "您确定删除此控制？";
			CustomDialog.Builder openCloseBuilder = new CustomDialog.Builder(MainActivity.this);
			openCloseBuilder.setMessage(msg);
			openCloseBuilder.setTitle("提示");
			openCloseBuilder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ControlSwitchsDB switchsDB = new ControlSwitchsDB(MainActivity.this);
					switchsDB.open();
					boolean isDeleted = switchsDB.delete(indexId);
					switchsDB.close();
					if (isDeleted && pagerAdapter != null) {
						pagerAdapter.updateData();
					}
				}
			});
			openCloseBuilder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			openCloseBuilder.create().show();
		}
	}
	
	/**
	 * Checks gates in order: any network at all; then a selected box that is online, showing the
	 * box's stored failure message when it has one; then the channel must allow remote control.
	 * Each failed gate shows a toast and returns false.
	 */
	private boolean check(ChannelData channel){
		int netState = Tooles.checkNetState(MainActivity.this);
		if (netState == 0) {
			Toast.makeText(MainActivity.this,"无网络，请先连接网络！",Toast.LENGTH_SHORT).show();
			return false;
		}
		if (StaticDatas.deviceData == null || !StaticDatas.deviceData.isOnline()) {
			String message = "您连接的电箱不在线！";
			if (StaticDatas.deviceData != null) {
				if (StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) {
					message = StaticDatas.deviceData.getFailMessage();
				}
			}
			Toast.makeText(MainActivity.this
					,message, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (channel != null && channel.isEnablectrl()) {
			return true;
		}else {
			String name = channel.getName();
			if (name == null || name.length() == 0) {
				name = "此开关";
			}
			// An empty or null channel name is replaced by a generic label in the message, which
			// tells the user the switch was turned off by hand and must be turned on by hand
			// first.
			String message = name + "已手动关闭，请手动打开再操作！";
			Toast.makeText(MainActivity.this,message,Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	//==== 通信通知接口 ===================================
	public Handler handler = new Handler(){
		// Message codes: 1 weather text, 2 and 4 login failure, 3 login success, 5 electricity
		// data, 6 selected box changed, 7 refresh name and weather, 8 user info, 9 delete a box
		// from the local table, 110 start WiringPostTimer. The Handler is created with the
		// activity on the main thread, so these run on the UI thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Joins temperature and weather type with a full-width comma: "20" and "Sunny"
				// give "20，Sunny". When only one of them is present, that one is used alone.
				WeatherData data = msg.getData().getParcelable("WeatherData");
				String degree = data.getWendu();
				String type = data.getType();
				if (type != null && type.length() > 0) {
					if (degree != null && degree.length() > 0) {
						degree = degree + "，" + type;
					} else {
						degree = type;
					}
				}
				// An empty result leaves the previous weather text in place.
				if(weatherView != null && degree != null && degree.length() > 0){
					weatherView.setText(degree);
				}
				break;
			case 2:
				String login_id = StaticDatas.deviceData.getLoginId();
				String passWord = StaticDatas.deviceData.getPasswork();
				// The first failure over LAN switches the mode to WAN and retries the login once
				// with this handler; a failure over WAN ends the attempt and reports it.
				if (StaticDatas.WanORLan.equals("LAN")) {
					StaticDatas.WanORLan = "WAN";
					IntefaceManager.sendLogin(login_id, passWord, this, false);
				}
				else {
					if (dialog != null) {
						dialog.dismiss();
					}
					String failMessage = null;
					if (StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) {
						failMessage = StaticDatas.deviceData.getFailMessage();
					}
					else {
						failMessage = "连接的设备不在线";
					}
					// A UDP-flagged box is reported as online on the local network, whatever
					// failure text came before. Unless its login id begins with "187", message 110
					// starts the wiring timer; the id must be at least three characters for
					// substring.
					if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
						failMessage = "局域网在线";
						if (!StaticDatas.deviceData.getLoginId().substring(0, 3).equals("187")) {
							handler.sendEmptyMessage(110);
						}
					}else {
						int state = Tooles.checkNetState(MainActivity.this);
						if (state == 0) {
							failMessage = "无网络，请检查网络是否连接！";
						}
					}
					// The stored failure message is what check() later shows when the user taps a
					// switch while the box is offline.
					StaticDatas.deviceData.setFailMessage(failMessage);
					StaticDatas.deviceData.setOnline(false);
					Toast.makeText(MainActivity.this,failMessage,Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				// Success marks the box logged in and online, requests electricity, and over WAN
				// also requests the SSID.
				StaticDatas.deviceData.setLogin(true);
				StaticDatas.deviceData.setOnline(true);
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
					if (!StaticDatas.deviceData.getLoginId().substring(0, 3).equals("187")) {
						handler.sendEmptyMessage(110);
					}
				}
				IntefaceManager.sendElectricity(handler);
				if (StaticDatas.WanORLan != null && StaticDatas.WanORLan.equals("WAN") && StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
					IntefaceManager.sendGetSSID();
				}
				break;
			case 4:
				// Same LAN-to-WAN retry as case 2. On the final failure the text stays "online on
				// LAN" for UDP boxes. For other boxes it becomes a no-network message when
				// offline, or a connection-failed message otherwise.
				String loginId = StaticDatas.deviceData.getLoginId();
				String pw = StaticDatas.deviceData.getPasswork();
				if (StaticDatas.WanORLan.equals("LAN")) {
					StaticDatas.WanORLan = "WAN";
					IntefaceManager.sendLogin(loginId, pw, this, false);
				}
				else {
					if (dialog != null) {
						dialog.dismiss();
					}
					String failMessage = "局域网在线";
					if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
						if (!StaticDatas.deviceData.getLoginId().substring(0, 3).equals("187")) {
							handler.sendEmptyMessage(110);
						}
					}else {
						int state = Tooles.checkNetState(MainActivity.this);
						if (state == 0) {
							failMessage = "无网络，请检查网络是否连接！";
						}else {
							failMessage = "设备连接失败";
						}
					}
					StaticDatas.deviceData.setFailMessage(failMessage);
					StaticDatas.deviceData.setOnline(false);
					Toast.makeText(MainActivity.this,failMessage,Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				ElectricityData elData = (ElectricityData) msg.getData().getSerializable("ElectricityData");
				showTotalChannelElectricity(elData);
				break;
			case 6:
				// The selected box changed: its cache is reloaded, the name and weather are reset
				// and re-requested, the shown electricity drops to 0 until fresh data arrives, and
				// edit mode is left with the button hidden before the pager reloads.
				readCacheDatas();
				if (nameView != null) {
					nameView.setText("");
				}
				if(nameView != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getName() != null && StaticDatas.deviceData.getName().length() > 0){
					String name = StaticDatas.deviceData.getName();
					nameView.setText(name);					
				}
				if (weatherView != null) {
					weatherView.setText("");
				}
				if(StaticDatas.deviceData != null){
					IntefaceManager.sendWeather(StaticDatas.deviceData.getCity(),handler);
				}
				curElectricity = 0;
				if (pagerAdapter!=null&&pagerAdapter.menuAdapter!=null) {
					pagerAdapter.menuAdapter.electricity = curElectricity;
					pagerAdapter.menuAdapter.notifyDataSetChanged();
				}
				if(StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()){
					IntefaceManager.sendElectricity(handler);
				}
				if (StaticDatas.WanORLan != null && StaticDatas.WanORLan.equals("WAN") && StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
					IntefaceManager.sendGetSSID();
				}
				editButton.setVisibility(View.GONE);
				editButton.setSelected(false);
				editButton.setBackgroundResource(R.drawable.icon_delete_normal);
				editButton.setText("");
				if (pagerAdapter != null) {
					pagerAdapter.updateData();
				}
				break;
			case 7:
				if(StaticDatas.deviceData != null) {
					if(nameView != null && StaticDatas.deviceData.getName() != null && StaticDatas.deviceData.getName().length() > 0){
						String name = StaticDatas.deviceData.getName();
						nameView.setText(name);					
					}
					IntefaceManager.sendWeather(StaticDatas.deviceData.getCity(),handler);
				}
				break;
			case 8:
				// Applies the fresh user-info reply. The avatar loads only for a non-empty URL,
				// while the nickname is set even when it is null.
				UserData userData = (UserData) msg.getData().getSerializable("Data");
				if (userData != null) {
					String imageUrl = userData.getIconURL();
					String name = userData.getNickName();
					if(imageUrl != null && imageUrl.length() > 0){
						ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(imageUrl, userIconView);
					}
					userNameView.setText(name);
				}
				break;
			case 9:
				// Removes the box with this mac from the locally stored device list; a null or
				// empty mac is ignored.
				String mac = msg.getData().getString("mac");
				if (mac != null && mac.length() > 0 ) {
					System.out.println("-------设备号："+mac);
					
					DevicesDB devicesDB = new DevicesDB(MainActivity.this);
					devicesDB.open();
					devicesDB.delete(mac);
					devicesDB.close();
				}
				break;
			case 110:
				WiringPostTimer.getInstance(MainActivity.this);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shows the box name, hooks screen on and off, loads the cache, starts the workers and
	 * registers the receiver. On screen off, a saved gesture password locks the app, and an active
	 * session stops its workers with a logout and stops the search service. On screen on, work
	 * restarts only when StaticDatas.isActive is set and accountClient is null.
	 */
	private void initDatas() {
		if(nameView != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getName() != null && StaticDatas.deviceData.getName().length() > 0){
			String name = StaticDatas.deviceData.getName();
			nameView.setText(name);					
		}
		screenListener = new ScreenListener(this);
		screenListener.begin(new ScreenListener.ScreenStateListener() {
			@Override
			public void onUserPresent() {
			}
			
			@Override
			public void onScreenOn() {
				if (StaticDatas.isActive && StaticDatas.accountClient == null) {
					start();
				}
			}
			
			@Override
			public void onScreenOff() {
				SharedPreferences sp = getSharedPreferences("appPassWord",Context.MODE_PRIVATE);
				String appPassword = sp.getString("app_password", "");
				// An empty saved password means the app has no lock, so only the stop logic runs.
				if (appPassword!=null && appPassword.length() > 0) {
					boolean isLocked = SysApplication.getInstance().check();
					// SysApplication.isLock is set before launching so a second screen-off does
					// not stack another lock screen; the result comes back under request code 800.
					if (!isLocked && !SysApplication.isLock) {
						SysApplication.isLock = true;
						Intent intent = new Intent(MainActivity.this,GesturesPasswordActivity.class);
						intent.putExtra("type", 2);
						startActivityForResult(intent, 800);
					}
				}
				if (StaticDatas.isActive) {
					stop(true);
					stopService();
				}
			}
		});
		readCacheDatas();
		start();
		// Listens for real-time and alarm update broadcasts and for system connectivity changes;
		// onDestroy unregisters this receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		filter.addAction("cn.update.alarm");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
	}
	
	/**
	 * Shows the cached user-info file first so the header fills at once, then always requests
	 * fresh info, whose reply is handled as handler case 8. A read failure only prints the stack
	 * trace.
	 */
	private void showUserinfo() {
		String userinfoUrl = StaticDatas.baseSaveUrl+"/Cache/userinfo_" + StaticDatas.userId;
		File file = new File(userinfoUrl);
		if (file.exists()) {
			try {
				String json = Tooles.readCacheFile(userinfoUrl);
				UserData data = AnalyticalTooles.analyticalUserInfo(json);
				if (data != null) {
					String imageUrl = data.getIconURL();
					String name = data.getNickName();
					if(imageUrl != null && imageUrl.length() > 0){
						ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(imageUrl, userIconView);
					}
					userNameView.setText(name);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		IntefaceManager.sendUserInfo(handler);
	}
	
	/**
	 * When there is network and a user id, sends every locally stored device to the account, from
	 * the last row back to the first; an empty table sends nothing.
	 */
	private void synchronousDevices() {
		int netState = Tooles.checkNetState(MainActivity.this);
		DevicesDB devicesDB = new DevicesDB(MainActivity.this);
		devicesDB.open();
		List<DeviceData> datas = devicesDB.getDevices();
		devicesDB.close();
		if (netState != 0 && datas.size() > 0 && StaticDatas.userId != null && StaticDatas.userId.length() > 0) {
			for (int i = datas.size()-1; i > -1; i--) {
				IntefaceManager.sendAddDevice(datas.get(i), handler);
			}
		}
	}
	
	/**
	 * Empties all shared per-box data, then, for a selected box, reloads the real-time, appliance
	 * and alarm JSON from cache files named after its login id, such as baseSaveUrl +
	 * "/Cache/alarm_" + loginId. A missing or empty file leaves that field null.
	 */
	private void readCacheDatas() {
		if (StaticDatas.realTimeData != null) {
			StaticDatas.realTimeData.getDatas().clear();
			StaticDatas.realTimeData.getTotalRoadDatas().clear();
			StaticDatas.realTimeData.getLineDatas().clear();
			StaticDatas.realTimeData = null;
		}
		if (StaticDatas.nodeDatas != null) {
			StaticDatas.nodeDatas.clear();
		}
		if (StaticDatas.channelDatas != null) {
			StaticDatas.channelDatas.clear();
		}
		if (StaticDatas.eleApplData != null) {
			StaticDatas.eleApplData.getDatas().clear();
			StaticDatas.eleApplData = null;
		}
		if (StaticDatas.channelEleAppDatas != null) {
			StaticDatas.channelEleAppDatas.clear();
		}
		if (StaticDatas.alarmData != null) {
			StaticDatas.alarmData.getAlarmDatas().clear();
			StaticDatas.alarmData.getStateDatas().clear();
			StaticDatas.alarmData = null;
		}
		if (StaticDatas.eleAppStateDatas != null) {
			StaticDatas.eleAppStateDatas.clear();
		}
		if (StaticDatas.channelStates != null) {
			StaticDatas.channelStates.clear();
		}
		if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
			File cacheDir = new File(StaticDatas.baseSaveUrl + "/Cache/");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			String realTimePath = StaticDatas.baseSaveUrl + "/Cache/realTime_" + StaticDatas.deviceData.getLoginId();
			if (new File(realTimePath).exists()) {
				try {
					String json = Tooles.readCacheFile(realTimePath);
					if (json != null && json.length() > 0) {
						StaticDatas.realTimeData = AnalyticalTooles.analyticalRealTimeData(json, MainActivity.this);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String electricAppPath = StaticDatas.baseSaveUrl + "/Cache/electricApp_" + StaticDatas.deviceData.getLoginId();
			if (new File(electricAppPath).exists()) {
				try {
					String json = Tooles.readCacheFile(electricAppPath);
					if (json != null && json.length() > 0) {
						StaticDatas.eleApplData = AnalyticalTooles.analyticalEleApplData(json);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String alarmPath = StaticDatas.baseSaveUrl + "/Cache/alarm_" + StaticDatas.deviceData.getLoginId();
			if (new File(alarmPath).exists()) {
				try {
					String json = Tooles.readCacheFile(alarmPath);
					if (json != null && json.length() > 0) {
						StaticDatas.alarmData = AnalyticalTooles.analyticalAlarmData(json);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Electricity is not kept in a field; a parsed cache is posted as message 5, so the
			// total is computed by showTotalChannelElectricity on the handler.
			String electricityPath = StaticDatas.baseSaveUrl + "/Cache/electricity_" + StaticDatas.deviceData.getLoginId();
			if (new File(electricityPath).exists()) {
				try {
					String json = Tooles.readCacheFile(electricityPath);
					if (json != null && json.length() > 0) {
						ElectricityData data = AnalyticalTooles.analyticalElectricityData(json);
						if (data != null) {
							Message message = new Message();
							message.what = 5;
							Bundle bundle = new Bundle();
							bundle.putSerializable("ElectricityData", data);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Safe to call repeatedly. It launches the search service when the flag says it is stopped,
	 * then creates only the workers whose fields are null. Without a selected box only the service
	 * step runs.
	 */
	public void start(){
		try {
			if (!isStopService) {
				startService(new Intent(MainActivity.this,SearchDeviceService.class));
				isStopService = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (StaticDatas.deviceData == null) {
			return;
		}
		if (realTime == null) {
			realTime = new RealTime(MainActivity.this);
			realTime.start();
		}
		if (electricAppliance == null) {
			electricAppliance = new ElectricAppliance(MainActivity.this);
			electricAppliance.start();
		}
		if (alarm == null) {
			alarm = new Alarm(MainActivity.this);
			alarm.start();
		}
		if (checkDeviceState == null) {
			checkDeviceState = new CheckDeviceState(MainActivity.this);
			checkDeviceState.start();
		}
		try {
			if (weather == null) {
				weather = new Weather();
				weather.start();
				// Electricity is requested only when the Weather worker is newly created and the
				// box is online, so repeated start calls do not resend it.
				if(StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()){
					IntefaceManager.sendElectricity(handler);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Kills and nulls every worker so the next start recreates them, stops the UDP manager, and
	 * sends a logout only when isKillUpdate is true; every call in this class passes true.
	 */
	public void stop(boolean isKillUpdate) {
		if(realTime != null){
			realTime.kill();
			realTime = null;
		}
		if (electricAppliance != null) {
			electricAppliance.kill();
			electricAppliance = null;
		}
		if (alarm != null) {
			alarm.kill();
			alarm = null;
		}
		if (checkDeviceState != null) {
			checkDeviceState.kill();
			checkDeviceState = null;
		}
		if(weather != null){
			weather.kill();
			weather = null;
		}
		UDPManager.getInstance().stop();
		if (isKillUpdate) {
			IntefaceManager.sendLogout();
		}
	}
	
	/**
	 * Stops the search service when the flag says it runs and marks it stopped, so the next start
	 * relaunches it. It then drops all LAN search results, clears the box's UDP flag and switches
	 * to WAN so nothing from the old search is reused.
	 */
	public void stopService(){
		if(isStopService){
			try {
				if (Tooles.isServiceRunning(MainActivity.this, "com.rentanex.services.SearchDeviceService")) {
					stopService(new Intent(MainActivity.this,SearchDeviceService.class));
				}
			} catch (Exception e) {
				stopService(new Intent(MainActivity.this,SearchDeviceService.class));
			}
			isStopService = false;
		}
		StaticDatas.deviceDatas.clear();
		if (StaticDatas.deviceData != null) {
			StaticDatas.deviceData.setUDP(false);
			StaticDatas.WanORLan = "WAN";
		}
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.update.realtime")) {
				// Real-time updates redraw the pager menu only when some real-time channel data
				// exists.
				if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
					if (pagerAdapter != null) {
						pagerAdapter.updateMenuAdapter();
					}
				}
			}else if (action.equals("cn.update.alarm")) {
				// Considers only the newest alarm (index 0), and only when it is unread, new-alarm
				// display is enabled and the box is online; each following check can return
				// without showing anything.
				if (StaticDatas.alarmData != null && StaticDatas.deviceData != null && StaticDatas.alarmData.getAlarmDatas() != null
						&& StaticDatas.alarmData.getAlarmDatas().size() > 0 && !StaticDatas.alarmData.getAlarmDatas().get(0).isIsread()
						&& StaticDatas.isShowNewAlarm && StaticDatas.deviceData.isOnline()) {
					AlarmRecData alarmData = StaticDatas.alarmData.getAlarmDatas().get(0);
					String info = alarmData.getInfo();
					if (info != null) {
						// Communication alarms are never shown as a popup.
						if (info.equals("通讯告警") || info.equals("通讯报警")) {
							return;
						}
					}
					String mac = alarmData.getMac();
					if (mac != null && mac.length() > 0) {
						mac = mac.toUpperCase();
					}
					// Alarms whose mac, upper-cased, differs from the upper-cased login id belong
					// to another box and are dropped.
					if (mac != null && StaticDatas.deviceData.getLoginId() != null) {
						if (!mac.equals(StaticDatas.deviceData.getLoginId().toUpperCase())) {
							return;
						}
					}
					// Both dates are cut to yyyy-MM-dd, so an alarm from before today returns; if
					// parsing fails, the alarm goes on to the next check.
					String alarmTime = alarmData.getDatetime();
					if (alarmTime != null && alarmTime.length() > 0) {
						try {
							SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd");
							Date curDate = smf.parse(smf.format(new Date()));
							Date alarmDate = smf.parse(alarmTime);
							if (curDate.compareTo(alarmDate) > 0) {
								return;
							}
						} catch (Exception e) {
						}
					}
					// Deduplicates against the last alarm time kept in preferences. The new time
					// is saved first, then an alarm not strictly later than the previous one
					// returns: the same timestamp twice gives compareTo 0 and is suppressed. A
					// parse failure leaves operation at 1, so the alarm is shown.
					String newAlarmTime = alarmData.getDatetime();
					String latestAlarmTime = Tooles.getNewAlarmTime(context);
					if (newAlarmTime != null && newAlarmTime.length() > 0 && newAlarmTime.contains("-") && newAlarmTime.contains(":")) {
						Tooles.saveNewAlarmTime(newAlarmTime, context);
						if (latestAlarmTime != null && latestAlarmTime.length() > 0 && latestAlarmTime.contains("-") && latestAlarmTime.contains(":")) {
							int operation = 1;
							try {
								SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date newDate = smf.parse(newAlarmTime);
								Date latestDate = smf.parse(latestAlarmTime);
								operation = newDate.compareTo(latestDate);
							} catch (Exception e) {
							}
							if (operation <= 0) {
								return;
							}
						}
					}
					// The user's muted alarm kinds are stored as a comma-separated list; an alarm
					// whose number, taken from its info text, is in that list is not shown.
					String number = Tooles.getAlarmNumber(info);
					String alarmSetting = Tooles.getAlarmSetting(MainActivity.this, null);
					if (number.length() > 0 && alarmSetting != null && alarmSetting.length() > 0) {
						String[] settingArray = alarmSetting.split(",");
						List<String> settingList = Arrays.asList(settingArray);
						if (settingList.contains(number)) {
							return;
						}
					}
					Intent newIntent = new Intent(context, ShowNewInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("AlarmRecData", alarmData);
					newIntent.putExtras(bundle);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(newIntent);
				}
			}else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				// Leaving Wi-Fi drops all LAN search results and UDP state. A LAN session falls back
				// to WAN and re-checks the device.
				int networkType = intent.getIntExtra("networkType", -1);
				// Only a broadcast whose networkType extra equals TYPE_MOBILE acts; a missing
				// extra defaults to -1 and is ignored.
				if (networkType == ConnectivityManager.TYPE_MOBILE) {
					StaticDatas.deviceDatas.clear();
					if (StaticDatas.deviceData != null) {
						StaticDatas.deviceData.setUDP(false);
					}
					if (StaticDatas.WanORLan.equals("LAN")) {
						StaticDatas.WanORLan = "WAN";
						if (checkDeviceState != null) {
							checkDeviceState.checkingDevice();
						}
					}
				}
			}
		}
		
	}

	@Override
	public void getOpenClose(String state) {
		if (state.equals("open")) {
			Tooles.setWindowStatusBarColor(MainActivity.this, R.color.act_main_theme2);
		} else {
			Tooles.setWindowStatusBarColor(MainActivity.this, R.color.act_main_theme1);
		}
	}

	/**
	 * Re-reads the selected box's electricity cache and posts it as message 5, the same way
	 * readCacheDatas does; without a login id or a cache file nothing happens.
	 */
	public void updateTotalChannelElectricity() {
		if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && StaticDatas.deviceData.getLoginId().length() != 0) {
			String resultPath = StaticDatas.baseSaveUrl + "/Cache/electricity_"+StaticDatas.deviceData.getLoginId();
			File file = new File(resultPath);
			if (file.exists()) {
				try {
					String json = Tooles.readCacheFile(resultPath);
					if (json != null && json.length() > 0) {
						ElectricityData data = AnalyticalTooles.analyticalElectricityData(json);
						if (data != null) {
							Message message = new Message();
							message.what = 5;
							Bundle bundle = new Bundle();
							bundle.putSerializable("ElectricityData", data);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Chooses one record from data by key. The key is "0" when real-time data has line data, in
	 * which case the result is later replaced by the wiring sum from setTotalEle. Otherwise it is
	 * the first channel's infoId, or "1" when there is none. A missing record leaves the value
	 * "0".
	 */
	private void showTotalChannelElectricity(ElectricityData data) {
		int total = 0;
		String electric = "0";
		if (data != null && data.getDatas().size() > 0) {
			ChannelData firstChannel = null;
			String key = "1";
			boolean hasLine = false;
			if (StaticDatas.realTimeData != null) {
				if (StaticDatas.realTimeData.getLineDatas().size() > 0) {
					key = "0";
					hasLine = true;
				}
				else if (StaticDatas.realTimeData.getDatas().size() > 0) {
					firstChannel = StaticDatas.realTimeData.getDatas().get(0);
					if (firstChannel.getInfoId() != null && firstChannel.getInfoId().length() > 0) {
						key = firstChannel.getInfoId();
					}
				}
			}
			ElectricityRecData recData = data.getDatas().get(key);
			if (recData != null) {
				electric = "0";
				String electric1 = recData.getCurmonth_electricity();
				if (electric1 == null || electric1.length() == 0) {
					electric1 = "0";
				}
				// The last and current-year values are made positive by Math.abs; a missing or
				// non-numeric current-year value falls back to the first channel's power reading,
				// or to "0".
				String electric2 = recData.getLast_electricity();
				if (electric2 == null || electric2.length() == 0 
						|| !Tooles.isNumber(electric2)) {
					electric2 = "0";
				}else {
					electric2 = "" + Math.abs(Float.parseFloat(electric2));
				}
				String electric3 = recData.getCuryear_electricity();
				if (electric3 == null || electric3.length() == 0 
						|| !Tooles.isNumber(electric3)) {
					electric3 = "0";
					if (firstChannel != null) {
						electric3 = firstChannel.getPower();
					}
				}else {
					electric3 = "" + Math.abs(Float.parseFloat(electric3));
				}
				// The current-month value is used by default. Outside January, a last value above
				// the current-year value switches to the current-year value: month "12.5", last
				// "30" and year "20" in March give 30 > 20, so "20.0" is shown as 20.
				electric = electric1;
				// Time.month is zero-based, so month + 1 == 1 means January in GMT+8.
				Time time = new Time("GMT+8");
				time.setToNow();
				int month = time.month;
				if (month + 1 == 1) {
					electric = electric1;
				}
				else if (electric2 != null && electric2.length() > 0 &&	electric3 != null && electric3.length() > 0) {
					if (Float.parseFloat(electric2) > Float.parseFloat(electric3)) {
						electric = electric3;
					}
				}
			}
			// setTotalEle returns null when channelDatas is empty, which keeps the total at 0.
			if (hasLine) {
				electric = setTotalEle(electric, data);
			}
			if (electric != null && electric.length() > 0 && Tooles.isNumber(electric)) {
				// The total is floored to a whole number. A non-numeric value leaves the tile at
				// 0, while curElectricity keeps its previous value.
				total = (int) Math.floor(Math.abs(Float.parseFloat(electric)));
				curElectricity = total;
			}
		}
		if (pagerAdapter!=null&&pagerAdapter.menuAdapter!=null) {
			pagerAdapter.menuAdapter.electricity = total;
			pagerAdapter.menuAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sums the current-month electricity over the channels listed in WiringDB, looked up in
	 * StaticDatas.channelDatas; each figure is truncated to one decimal. For example, readings
	 * "2.55" and "1.5" become 2.5 and 1.5 and return "4.0".
	 */
	private String setTotalEle(String total,ElectricityData data) {
		if (StaticDatas.channelDatas == null || StaticDatas.channelDatas.size() == 0) {
			return null;
		}
		Time time = new Time("GMT+8");
		time.setToNow();
		int month = time.month;
		WiringDB wiringDB = new WiringDB(MainActivity.this);
		wiringDB.open();
		List<String> datas = wiringDB.getDatas();
		wiringDB.close();
		float power = 0;
		for (String key : datas) {
			ChannelData channel = StaticDatas.channelDatas.get(key);
			if (channel != null) {
				String infoId = channel.getInfoId();
				String power1 = "0";
				String power2 = "0";
				String power3 = "0";
				ElectricityRecData recData = null;
				if (infoId != null && infoId.length() > 0) {
					if (data != null && data.getDatas().size() > 0) {
						recData = data.getDatas().get(infoId);
					}
				}
				String power4 = channel.getPower();
				// channels without a power reading are left out of the total
				if (power4 != null && power4.length() > 0) {
					// Truncates rather than rounds to one decimal: 3.27 gives floor(32.7)/10 =
					// 3.2. A "0.0" result is normalised to "0".
					power4 = "" + ((float)Math.floor(Math.abs(Float.parseFloat(power4)) * 10) / 10);
					if (power4.equals("0.0")) {
						power4 = "0";
					}
					if (recData != null) {
						power1 = recData.getLast_electricity();
						power2 = recData.getCurmonth_electricity();
						power3 = recData.getCuryear_electricity();
						if (power1 == null || power1.length() == 0 || !Tooles.isNumber(power1)) {
							power1 = "0";
						}else {
							float fPower1 = Float.parseFloat(power1);
							if (fPower1 < 0) {
								power1 = "0";
							}else {
								power1 = "" + ((float)Math.floor(Math.abs(fPower1) * 10) / 10);
							}
							if (power1.equals("0.0")) {
								power1 = "0";
							}
						}
						if (power2 == null || power2.length() == 0 || !Tooles.isNumber(power2)) {
							power2 = "0";
						}else {
							float fPower2 = Float.parseFloat(power2);
							if (fPower2 < 0) {
								// A negative current-month reading falls back to the channel's
								// power reading; without a record for the channel, the month value
								// stays "0".
								power2 = power4;
							}else {
								power2 = "" + ((float)Math.floor(Math.abs(fPower2) * 10) / 10);
							}
							if (power2.equals("0.0")) {
								power2 = "0";
							}
						}
						if (power3 == null || power3.length() == 0 || !Tooles.isNumber(power3)) {
							power3 = power4;
						}else {
							float fPower3 = Float.parseFloat(power3);
							if (fPower3 < 0) {
								power3 = power2;
							}else {
								power3 = "" + ((float)Math.floor(Math.abs(fPower3) * 10) / 10);
							}
							if (power3.equals("0.0")) {
								power3 = "0";
							}
						}
					}
					power2 = power2 == null ? "0" : power2;
					if (Tooles.isNumber(power2)) {
						power += Float.parseFloat(power2);
					}
				}
			}
		}
		// The sum is truncated to one decimal again, since float addition can add digits beyond
		// the first.
		power = (float) Math.floor(power * 10) / 10;
		return "" + power;
	}
	
	/**
	 * Prompt offering to open the system notification settings. Its three buttons cancel, store
	 * "false" so the prompt is not offered again, or open the settings; each one dismisses the
	 * dialog.
	 */
	private void notificationSetting() {
		final Dialog notificationDialog = new Dialog(this, R.style.BottomDialog);
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_notification_bar, null);
		
		contentView.findViewById(R.id.tv_quxiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notificationDialog.dismiss();
			}
		});
		contentView.findViewById(R.id.tv_nomore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tooles.saveNotification("false", MainActivity.this);
				notificationDialog.dismiss();
			}
		});
		contentView.findViewById(R.id.tv_gosetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tooles.gotoNotificationSetting(MainActivity.this);
				notificationDialog.dismiss();
			}
		});
		
		notificationDialog.setContentView(contentView);
		// The content view's layout params are read after setContentView has attached it to the
		// dialog.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
		params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		// Width is the screen width minus 16 dp, with an 8 dp bottom margin: at density 3 on a
		// 1080 px screen, the width is 1080 - 48 = 1032 px.
		params.width = getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		contentView.setLayoutParams(params);
		notificationDialog.getWindow().setGravity(Gravity.CENTER);
		notificationDialog.setCanceledOnTouchOutside(true);
		notificationDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		notificationDialog.show();
	}
}

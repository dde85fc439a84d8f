/*
 * Runs the screen shown before any device is in use: it asks for storage permission, hosts a
 * slide-out menu whose items open other screens, and offers login by account or through WeChat or
 * QQ authorization. A third-party login goes from loginAction to umAuthListener, then to
 * infoListener, which sends the profile through IntefaceManager with the handler; the handler's
 * message 1 then runs goHomeView. goHomeView merges cached and stored devices into StaticDatas,
 * picks the current device and opens MainActivity. The isStopService flag is shared by onDestroy,
 * the exit dialog and goHomeView, and decides whether SearchDeviceService is stopped when this
 * screen goes away.
 */
package com.rentanex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.adapter.LeftMenuAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.db.AutoDeviceDB;
import com.rentanex.db.DevicesDB;
import com.rentanex.interfaces.Callback;
import com.rentanex.model.DeviceData;
import com.rentanex.services.SearchDeviceService;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CustomDialog;
import com.rentanex.view.SlideMenu;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The suppression covers the anonymous Handler field at the end of the class, which keeps a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class NoDeviceActivity extends AppCompatActivity  implements Callback {
	
	private Dialog dialog;
	private SlideMenu menuView;
	private ListView listView;
	private TextView userNameView;
	
	private UMShareAPI mShareAPI = null;
	
	/**
	 * While true, onDestroy stops SearchDeviceService; the exit dialog and goHomeView clear it so
	 * the service is not stopped a second time, or is left running for MainActivity.
	 */
	private boolean isStopService = true;
	
	/**
	 * Counts results for request code 1 across callbacks, so that repeated denials can switch from
	 * showing a toast to asking again.
	 */
	private int permissionResultCount=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Tooles.setWindowStatusBarColor(this, R.color.act_nodevice_theme1);
		setContentView(R.layout.nodevice);

		// Runtime permissions exist only from API 23 on. Only write access is checked, but read
		// and write are requested together under code 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int writeStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
						1);
			}
		}
		
		menuView = (SlideMenu) findViewById(R.id.slideMenu);
		menuView.setCallMessage(this);
		
		listView = (ListView) findViewById(R.id.leftmenu_list);
		userNameView = (TextView) findViewById(R.id.user_name);
		userNameView.setText("登录/注册");

		LeftMenuAdapter leftMenuAdapter=new LeftMenuAdapter(NoDeviceActivity.this);
		listView.setAdapter(leftMenuAdapter);
		
		mShareAPI = UMShareAPI.get( this );
		// Adds this screen to the application-wide activity list; onDestroy removes it again.
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:{
				// Incremented once per callback, not once per permission in the result.
				permissionResultCount++;
				// grantResults runs parallel to permissions. The first denial returns, so entries
				// after it are not looked at.
				for (int i = 0; i < permissions.length; i++) {
					// A granted entry resolves baseSaveUrl and creates its Cache folder, which
					// goHomeView reads user device files from; with both permissions granted this
					// runs twice, and mkdirs only runs when the folder is missing.
					if (grantResults[i]!=PackageManager.PERMISSION_DENIED){
						L.i("权限设置成功");
						StaticDatas.baseSaveUrl = Tooles.getBaseSaveUrl(this);
						File cachefile = new File(StaticDatas.baseSaveUrl + "/Cache/");
						if (!cachefile.exists()) {
							cachefile.mkdirs();
						}
					}else {
						L.i("拒绝权限");
						// Example: on the fourth callback, count is 4, so a denial repeats the
						// request if write access is still missing and shows no toast; on the
						// first three callbacks a denial only shows the toast.
						if (permissionResultCount>3){
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								int writeStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
								if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
									requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
											1);
								}
							}
							return;
						}
						Toast.makeText(this, "请打开存储权限", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so a server address set on another screen is replaced when the
		// user comes back here.
		StaticDatas.ServerIP = "app.server.example";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (isStopService) {
			try {
				// If the running check throws, the catch still calls stopService.
				if (Tooles.isServiceRunning(NoDeviceActivity.this, "com.rentanex.services.SearchDeviceService")) {
					stopService(new Intent(NoDeviceActivity.this, SearchDeviceService.class));
				}
			} catch (Exception e) {
				stopService(new Intent(NoDeviceActivity.this, SearchDeviceService.class));
			}
		}
		SysApplication.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so the authorization started in loginAction can deliver
		// its callbacks.
		mShareAPI.onActivityResult( requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed, since true is returned for all of them; Back opens the exit
		// dialog only on its first event, not on auto-repeats.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		return true;
	}

	private void dialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("确定要退出应用吗?");
		builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (isStopService) {
					try {
						if (Tooles.isServiceRunning(NoDeviceActivity.this, "com.rentanex.services.SearchDeviceService")) {
							stopService(new Intent(NoDeviceActivity.this, SearchDeviceService.class));
						}
					} catch (Exception e) {
						stopService(new Intent(NoDeviceActivity.this, SearchDeviceService.class));
					}
					// Cleared after stopping so a later onDestroy does not try to stop the service
					// again.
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
	
	public void menuAction(View view){
		menuView.toggleMenu();
	}
	
	public void loginAction(View view){
		// The tag must be a String. An ending of "3" opens account login, "1" means WeChat and "2"
		// means QQ; for example "login_2" starts QQ authorization, and any other ending does
		// nothing.
		String loginType=(String)view.getTag();
		
		if(loginType.endsWith("3")){
			startActivity(new Intent(this, LoginActivity.class));
		}else{
			SHARE_MEDIA plat=null;
			if (loginType.endsWith("1")) {
				plat=SHARE_MEDIA.WEIXIN;
			}else if (loginType.endsWith("2")) {
				plat=SHARE_MEDIA.QQ;
			}
			if (plat!=null) {
				mShareAPI.doOauthVerify( this, plat, umAuthListener);
			}
		}
	}
	
	public void registAction(View view){
		Intent intent = new Intent(this, VerCodeActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent);
	}
	
	public void headerAction(View view){
		menuView.closeMenu();
	}
	
	public void menuClickAction(View view){
		// The tag must be an Integer from 0 to 5; any other value falls through the switch and
		// does nothing.
		int tag=(Integer)view.getTag();
		switch (tag) {
			case 0:
				menuView.closeMenu();
				break;
			case 1:
				startActivity(new Intent(this, UseElectricBoxActivity.class));
				break;
			case 2:
				startActivity(new Intent(this, HelpActivity.class));
				break;
			case 3:
				startActivity(new Intent(this, AppPasswordActivity.class));
				break;
			case 4:
				startActivity(new Intent(this, ProblemsActivity.class));
				break;
			case 5:
				L.i("===========版本更新============");
				startActivity(new Intent(this, AboutActivity.class));
				break;
		}
	}
	
	/**
	 * First stage of third-party login: a completed authorization with data asks the platform for
	 * the user profile, which arrives in infoListener.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			System.out.println("-------第三方平台授权失败");
		}

		@Override
		public void onComplete( SHARE_MEDIA platform, int action, Map<String, String> data ) {
			System.out.println("-------第三方平台授权信息：" + data);
			if (data!=null) {
				mShareAPI.getPlatformInfo(NoDeviceActivity.this, platform, infoListener);
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			System.out.println("-------第三方平台授权关闭");
		}
	};
	
	private UMAuthListener infoListener = new UMAuthListener() {
		@Override
		public void onError( SHARE_MEDIA platform, int action, Throwable t) {
			L.e("-------获取第三方平台用户信息失败");
		}

		@Override
		public void onComplete( SHARE_MEDIA platform, int action, Map<String, String> data ) {
			System.out.println("-------第三方平台用户信息：" + data);
			if (data!=null) {
				// The platform picks the type code ("2" for WeChat, "3" for QQ) and its own map
				// keys; any other platform leaves uid null, so nothing is sent.
				String type = null,uid = null,userName = null,iconUrl = null;
				
				if (platform==SHARE_MEDIA.WEIXIN) {
					type="2";
					uid=data.get("openid"); 
					userName=data.get("nickname");
					iconUrl=data.get("headimgurl");
				}else if (platform==SHARE_MEDIA.QQ ) {
					type="3";
					uid=data.get("openid"); 
					userName=data.get("screen_name");
					iconUrl=data.get("profile_image_url");
				}
				
				// Login is sent only when uid is non-empty. The loading dialog is shown only while
				// the window has focus, which is why the handler checks dialog for null.
				if (uid!=null && uid.length()>0) {
					if(NoDeviceActivity.this.hasWindowFocus()){
						dialog = Tooles.createLoadingDialog(NoDeviceActivity.this, "登录中...");
						dialog.show();
					}
					// A missing name or icon is sent as an empty string, so the array never holds
					// null for them.
					if (userName==null) {
						userName="";
					}
					if (iconUrl==null) {
						iconUrl="";
					}
					// Array order is type, uid, userName, iconUrl, and the reply comes back
					// through handler.
					IntefaceManager.sendThirdPartyLogin(new String[]{type,uid,userName,iconUrl}, handler, NoDeviceActivity.this);
				}
				L.e("------平台类型platformType="+type);
				L.e("------用户iduid="+uid);
				L.e("------用户昵称userName="+userName);
				L.e("------用户头像iconUrl="+iconUrl);
				L.e("------用户信息user info:"+data.toString());
			}
		}

		@Override
		public void onCancel( SHARE_MEDIA platform, int action) {
			L.e("-------获取第三方平台用户信息关闭");
		}
	};
	
	private void goHomeView(){
		String userId = StaticDatas.userId;
		// userId is expected to be set by the login reply; if it is null or empty, only a failure
		// toast is shown.
		if (userId != null && userId.length() != 0) {
			// Cleared first so a repeated call does not add the same devices twice.
			StaticDatas.userDevices.clear();
			String cacheName = StaticDatas.baseSaveUrl + "/Cache/" + "userdevices_" + userId;
			File cacheFile = new File(cacheName);
			if (cacheFile.exists()) {
				try {
					List<DeviceData> devices = AnalyticalTooles.analyticalUserDevices(Tooles.readCacheFile(cacheName), NoDeviceActivity.this);
					if (devices != null) {
						StaticDatas.userDevices.addAll(devices);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			DevicesDB db = new DevicesDB(NoDeviceActivity.this);
			db.open();
			List<DeviceData> devices = db.getDevices();
			db.close();
			// Locally stored devices go to the front. Example: cache [A, B] and database [C] give
			// [C, A, B], so index 0 prefers a local device.
			StaticDatas.userDevices.addAll(0, devices);

			if (StaticDatas.userDevices.size() > 0) {
				AutoDeviceDB adb_ = new AutoDeviceDB(NoDeviceActivity.this);
				adb_.open();
				DeviceData adb_data = adb_.getData();
				if (adb_data != null) {
					boolean found = false;
					// The remembered auto device is matched by login id, ignoring case ("ab12"
					// matches "AB12"), and on a match it takes the password, name and city from
					// the list entry.
					for (DeviceData ddata : StaticDatas.userDevices) {
						String deviceId = ddata.getLoginId();
						String auto_deviceId = adb_data.getLoginId();
						if (deviceId != null && deviceId.length() > 0 && auto_deviceId != null && deviceId.toUpperCase().equals(auto_deviceId.toUpperCase())) {
							found = true;
							adb_data.setPasswork(ddata.getPasswork());
							adb_data.setName(ddata.getName());
							adb_data.setCity(ddata.getCity());
							break;
						}
					}
					// If there is no match, or no remembered device at all, the first list entry
					// is stored as the auto device and becomes current.
					if (!found) {
						DeviceData data = StaticDatas.userDevices.get(0);
						adb_.insert(data);
						StaticDatas.deviceData = data;
					} else {
						StaticDatas.deviceData = adb_data;
					}
				} else {
					DeviceData data = StaticDatas.userDevices.get(0);
					adb_.insert(data);
					StaticDatas.deviceData = data;
				}
				adb_.close();
				// Reached only when the list is non-empty, so deviceData has just been set by one
				// of the branches above.
				StaticDatas.deviceData.setLogin(true);
			}

			// Cleared before finish() so onDestroy leaves the search service running for
			// MainActivity.
			isStopService=false;
			Intent intent = new Intent(NoDeviceActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(NoDeviceActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void getOpenClose(String text) {
		if(text.equals("open")){
			Tooles.setWindowStatusBarColor(this, R.color.act_nodevice_theme2);
		}else{
			Tooles.setWindowStatusBarColor(this, R.color.act_nodevice_theme1);
		}
	}
	
	/**
	 * Message 1 dismisses the loading dialog and runs goHomeView; 2 requests the user's devices
	 * and passes this handler along for the reply; 3 only dismisses the dialog.
	 */
	private Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (dialog != null) {
						dialog.dismiss();
					}
					goHomeView();
					break;
				case 2:
					IntefaceManager.sendUserDevices(this, NoDeviceActivity.this);
					break;
				case 3:
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};
}

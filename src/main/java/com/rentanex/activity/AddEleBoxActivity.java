/*
 * Collects a device id, password, name and city for an electric box, checks them, and adds the box
 * to the user's devices. The id can be typed, prefilled from launch extras, read from an NFC tag,
 * or returned by the scan, search and city screens, which all share request code 800 and report
 * back through onActivityResult. saveAction picks one of three paths from the cached entry in
 * StaticDatas.deviceDatas: a UDP-found box is added directly, a box with an IP but not UDP gets a
 * local login first, and anything else gets a server login. Replies arrive on handler, where
 * message 3 chains into the add request and 9 or 10 finish through saveDeviceData. A
 * non-cancelable loading dialog covers the exchange and posts a failure after 20 seconds.
 */
package com.rentanex.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.db.AutoDeviceDB;
import com.rentanex.db.DevicesDB;
import com.rentanex.model.DeviceData;
import com.rentanex.toole.L;
import com.rentanex.toole.NfcUtils;
import com.rentanex.toole.Tooles;
import com.rentanex.toole.UDPTooles;
import com.rentanex.zxing.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加电箱
 */
public class AddEleBoxActivity extends AppCompatActivity{

	private TextView cityView;
	private EditText deviceIdInputBox, nameInputBox, passwordInputBox;
	
	private DeviceData data;
	
	/**
	 * Launch mode from the "type" extra: 2 prefills the id from "code", 3 from "mac", and any
	 * other value (default 1) leaves the id box empty.
	 */
	private int type = 1;
	private String code = "";

	private Dialog dialog;
	/**
	 * Set when leaving the screen so the 20-second timeout in createLoadingDialog does not post a
	 * failure to a screen that is gone.
	 */
	private boolean isDestroy = false;
	
	/**
	 * Becomes "LAN" only on the local-login path and "WAN" on the server path; the UDP path keeps
	 * the previous value. saveDeviceData copies it to StaticDatas for the first device.
	 */
	private String WanORLan = "WAN";
	
	private String addmac = "";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Tooles.setWindowStatusBarColor(this, R.color.act_theme1);
		StaticDatas.isAddEleBox = true;
		///////////////////////////////
		Intent it = getIntent();
		type = it.getIntExtra("type", 1);
		if(type == 2){
			code = it.getStringExtra("code");
		}else if(type == 3){
			addmac = it.getStringExtra("mac");
		}

		
		setContentView(R.layout.add_electricbox);
		L.i("=================================================================");
		
		deviceIdInputBox = (EditText)findViewById(R.id.addelebox_deviceId);
		nameInputBox = (EditText)findViewById(R.id.addelebox_name);
		passwordInputBox = (EditText)findViewById(R.id.addelebox_pwd);
		
		cityView = (TextView)findViewById(R.id.city);

		////////////////////////
		if(code != null && code.length() > 0){
			deviceIdInputBox.setText(code);
		}
		
		if(type == 3){
			if(addmac != null && addmac.length() > 0){
				deviceIdInputBox.setText(addmac);
			}
		}
		
		//////////////////////////////////////////////////
		SysApplication.getInstance().addActivity(this);
		
		//已登录且设备支持NFC时，开启NFC功能
		if(StaticDatas.userId != null && StaticDatas.userId.length() > 0 && Tooles.hasNfc(this)){
			L.i("StaticDatas.userId===>" + StaticDatas.userId);
			// Feeds the launch intent through the NFC reader so a tag that started this screen
			// fills the id at once.
			onNewIntent(getIntent());
			new NfcUtils(this);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		StaticDatas.isAddEleBox = false;
		isDestroy = true;
		SysApplication.getInstance().removeActivity(this);
	}
	
	protected void onResume() {
		super.onResume();
		
		//开启NFC前台分发
		try{
			// Foreground dispatch sends tags to onNewIntent while this screen is visible; any
			// exception, including when NFC was never set up in onCreate, is printed and ignored.
			if(StaticDatas.userId != null && StaticDatas.userId.length() > 0){
				NfcUtils.mNfcAdapter.enableForegroundDispatch(this, NfcUtils.mPendingIntent, 
		    			NfcUtils.mIntentFilter, NfcUtils.mTechList);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		//处理该intent
		try{
			if(StaticDatas.userId != null && StaticDatas.userId.length() > 0 && Tooles.hasNfc(this)){
				
				String result = NfcUtils.readNFCFromTag(intent);
				// The first character of the tag text is dropped and the rest must pass
				// Tooles.isMac, e.g. a 13-character result yields a 12-character candidate;
				// results of two characters or fewer are ignored silently.
				if(result.length() > 2){
					String mac = result.substring(1, result.length());
					if(mac != null && Tooles.isMac(mac)){
						deviceIdInputBox.setText(mac);
					}else{
						Toast.makeText(this, "无法识别该NFC码！", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every child screen uses request 800, so the result code tells them apart: 600 carries a
		// scanned "code", 500 carries a selected "city".
		if (requestCode == 800 && resultCode == 600) {
			String code = data.getStringExtra("code");
			
			L.i("Mantunsci_====>" + code.indexOf("Mantunsci_"));
			if(code != null && code.length() > 0){
				// Codes holding the marker substring go on to AddEleBox2Activity, again under
				// request 800; any other code is used as the device id.
				if(code.indexOf("Mantunsci_") != -1){
					Intent it = new Intent();
					it.putExtra("code", code);
					it.setClass(this, AddEleBox2Activity.class);
					startActivityForResult(it, 800);
				}else{
					if(code != null && code.length() > 0){
						deviceIdInputBox.setText(code);
					}
				}
			}
			
		}else if(requestCode == 800 && resultCode == 500){
			String city = data.getStringExtra("city");
			if(city != null && city.length() > 0){
				cityView.setText(city);
			}
		}
	}
	
	public void backAction(View view) {
		isDestroy = true;
		finish();
	}
	
	public void homeAction(View view) {
		isDestroy = true;
		// Result 700 tells the caller the user chose home rather than back.
		setResult(700, new Intent());
		finish();
	}
	
	public void selectCityAction(View view) {
		Intent it = new Intent();
		it.setClass(this, CitySelectActivity.class);
		startActivityForResult(it, 800);
	}
	
	public void scansAction(View view) {
		//扫一扫
		if (Tooles.setCAMERAPermission(this)) {
			Intent it = new Intent();
			it.setClass(this, CaptureActivity.class);
			startActivityForResult(it, 800);
		} else {
			//请求相机权限
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					// Without camera permission this call only asks for it on API 23 and later,
					// with request code 1; the scanner is not opened here.
					requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.CAMERA}, 1);
				}
			}
			
		}
		
	}
	
	public void searchAction(View view) {
		Intent it = new Intent();
		it.setClass(this, SearchActivity.class);
		startActivityForResult(it, 800);
	}
	
	public void saveAction(View view) {
		if(check()){
			String loginId = deviceIdInputBox.getText().toString().trim();
			String pass = passwordInputBox.getText().toString().trim();
			String name = nameInputBox.getText().toString().trim();
			
			String city = cityView.getText().toString();
			
			if(name == null) name = "";
			if(city == null) city = "";
			
			data = new DeviceData();
			data.setLoginId(loginId);
			data.setPasswork(pass);
			data.setName(name);
			data.setCity(city);
			
			dialog = createLoadingDialog("保存中，请稍等...");
			dialog.show();
			
			// The cache is keyed by upper-case id, so an id typed in lower case still finds its
			// entry.
			DeviceData deviceData = StaticDatas.deviceDatas.get(loginId.toUpperCase());
			
			//如果该设备本地已经存在，优先使用本地登录，如果udp广播都没找到，则使用服务器登录。
			if(deviceData != null && deviceData.getIp() != null && deviceData.getIp().length() > 0){
				if(deviceData.isUDP()){
					//广播局域网的设备操作
					if(deviceData.getPasswork() != null && deviceData.getPasswork().length() > 0){
						// An empty cached password skips the check; otherwise the typed password,
						// hashed with UDPTooles.md5, must match the cached value unless that value
						// is the constant on this line.
						if(!deviceData.getPasswork().equals("7A1511BC1AFF6155") && !deviceData.getPasswork().equals(UDPTooles.md5(pass))){
							dialog.dismiss();
							Toast.makeText(this, "密码错误！", Toast.LENGTH_SHORT).show();
							return ;
						}
					}
					
					//直接添加
					IntefaceManager.sendAddDevice(data, handler);
				}else{
					WanORLan = "LAN";
					
					//广播局域网的设备操作
					data.setIp(deviceData.getIp());
					data.setPort(deviceData.getPort());
					
					// true only when the user has no devices yet, so the side menu is loaded for
					// the first device.
					boolean menuFlag = true;
					//如果是第一个设备，需要加载侧滑菜单。
					if(StaticDatas.userDevices.size() == 0){
						menuFlag = true;
					}else{
						menuFlag = false;
					}
					
					//调用本地登录
					IntefaceManager.sendLogin(data, handler, true, menuFlag);
				}
				// Keeps a locally known box off the server-login path below.
				return ;
			}
			
			WanORLan = "WAN";
			//调用外网登录
			//调用服务器登录
			boolean menuFlag = true;
			//如果是第一个设备，需要加载侧滑菜单。
			if(StaticDatas.userDevices.size() == 0){
				menuFlag = true;
			}else{
				menuFlag = false;
			}
			//调用服务器登录
			IntefaceManager.sendServiceLogin(loginId, pass, handler, true, menuFlag);
		}
	}
	
	public Handler handler = new Handler(){
		// Message codes: 2 login failure, 3 login success, 4 save failure or timeout, 9 added
		// without a local record, 10 added and recorded in DevicesDB.
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 2:
					if(dialog != null) dialog.dismiss();
					String text = "连接的电箱不在线或输入有误！";
					// Prefers the failure text stored on the current device over the generic
					// offline message.
					if(StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0){
						text = StaticDatas.deviceData.getFailMessage();
					}
					Toast.makeText(AddEleBoxActivity.this, text, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					//登录成功，发送添加操作。
					IntefaceManager.sendAddDevice(data, handler);
					break;
				case 4:
					if(dialog != null) dialog.dismiss();
					Toast.makeText(AddEleBoxActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
					break;
				case 9:
					if(dialog != null) dialog.dismiss();
					saveDeviceData(1);
					break;
				case 10:
					if(dialog != null) dialog.dismiss();
					
					//保存到本地数据库
					saveDeviceData(2);
					break;
			}
		}
	};
	
	private boolean check(){
		String loginId = deviceIdInputBox.getText().toString().trim();
		String pass = passwordInputBox.getText().toString().trim();
		String name = nameInputBox.getText().toString().trim();
		String city = cityView.getText().toString();
		
		// Network state is read first but checked last, so field errors are shown before the
		// no-network message.
		int netState = Tooles.checkNetState(this);
		if(loginId.length() == 0){
			Toast.makeText(this, "请输入设备号！", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(!checkDeviceId(loginId)){
			Toast.makeText(this, "设备号格式错误！", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Rejects ids already stored in DevicesDB; the database is closed on both branches.
		DevicesDB db = new DevicesDB(this);
		db.open();
		boolean flag = db.checkDeviceId(loginId);
		if(flag){
			Toast.makeText(this, "该电箱已添加过！", Toast.LENGTH_SHORT).show();
			db.close();
			return false;
		}
		db.close();
		
		if(pass.length() == 0){
			Toast.makeText(this,"请输入密码！", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(name.length() == 0){
			Toast.makeText(this,"请给电箱取名！", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(city.length() == 0){
			Toast.makeText(this,"请选择安装城市！", Toast.LENGTH_SHORT).show();
			return false;
		}
		

		//无网络
		if(netState == 0){
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	

	
	private boolean checkDeviceId(String deviceName) {
		// Exactly 12 ASCII letters or digits: "A1B2C3D4E5F6" passes, while 11 characters or a
		// colon-separated MAC fail.
		Pattern p = Pattern.compile("^[A-Za-z0-9]{12}$"); //12位字母或数字的设备号
		Matcher m = p.matcher(deviceName);
		boolean flag = m.matches();
		if(flag){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * type 2 also inserts the box into DevicesDB; any other value skips that step.
	 */
	private void saveDeviceData(int type){
		//保存到本地数据库
		if(type == 2){
			DevicesDB db = new DevicesDB(this);
			db.open();
			db.insert(data);
			db.close();
		}
		
		boolean menuFlag = true;
		//如果是第一个设备，需要加载侧滑菜单。
		if(StaticDatas.userDevices.size() == 0){
			menuFlag = true;
		}else{
			menuFlag = false;
		}
		
		// For the first device only, the new box becomes the current device, is marked logged in
		// and online, is stored in AutoDeviceDB, restarts the main screen and registers push with
		// its id.
		if(menuFlag){
			StaticDatas.WanORLan = WanORLan;
			StaticDatas.deviceData = data;
			StaticDatas.deviceData.setLogin(true);
			StaticDatas.deviceData.setOnline(true);
			
			AutoDeviceDB db = new AutoDeviceDB(this);
			db.open();
			db.insert(StaticDatas.deviceData);
			db.close();
			
			if(StaticDatas.mainActivity != null){
				StaticDatas.mainActivity.handler.sendEmptyMessage(6);
				StaticDatas.mainActivity.start();
			}
			
			if(StaticDatas.deviceData != null){
				Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
			}
		
		}
		Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
		// Result 500 tells the caller a box was added.
		setResult(500, new Intent());
		finish();
	}
	
	
	private Dialog createLoadingDialog(String tit) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				this, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(tit);// 设置加载信息
		
		Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);// 创建自定义样式dialog
		
		// Since back cannot close it, only handler messages or the timeout below dismiss the
		// dialog.
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		
		// 20秒后仍未完成则视为保存失败
		new Handler().postDelayed(new Runnable(){

		@Override
		public void run() {
			// On success the dialog is already dismissed, so this does nothing; if it is still
			// showing after 20 seconds and the screen is alive, message 4 shows the save-failed
			// toast.
			if(loadingDialog != null && loadingDialog.isShowing() && !isDestroy){
				loadingDialog.dismiss();
				handler.sendEmptyMessage(4);
			}
		}
		}, 20 * 1000);
		return loadingDialog;
	}
}

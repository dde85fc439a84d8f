/*
 * Edits or deletes one electric box whose DeviceData arrives as an intent extra, sending each
 * change to the remote interface first and applying it locally only when the reply reaches the
 * handler. Save runs check, then sendModDevice; handler codes 5, 6 or 10 call updateDeviceData,
 * which writes DevicesDB. For the device held in StaticDatas.deviceData it also updates
 * AutoDeviceDB and starts a new login, whose reply ends in saveSuccess. Delete asks for
 * confirmation and calls sendDelDevice; codes 7 or 9 then remove the device's rows from four
 * tables through deleteDeviceData. Both paths share the dialog field and close the screen with
 * result 500.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.rentanex.db.ChannelsDB;
import com.rentanex.db.ControlChannelsDB;
import com.rentanex.db.ControlSwitchsDB;
import com.rentanex.db.DevicesDB;
import com.rentanex.model.DeviceData;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CustomDialog;

public class EditEleBoxActivity extends BaseActivity {
	/*device Id*/
	private TextView deviceIdView;
	/*device name*/
	private EditText nameInputBox;
	/*device password*/
	private EditText passwordInputBox;
	/*city*/
	private TextView cityView;
	
	/**
	 * Device being edited. It supplies the login id for updates and deletes, and updateDeviceData
	 * writes the edited fields into it. It is replaced by a new empty DeviceData when the intent
	 * has no extra, so it is never null after onCreate.
	 */
	private DeviceData data;
	/**
	 * Loading dialog of the request in flight. Handler cases and saveSuccess dismiss it, and each
	 * new save or delete overwrites the reference.
	 */
	private Dialog dialog;
	
	/**
	 * Set before finish() in backAction and homeAction, not only in onDestroy, so the 20 s loading
	 * timeout reports no failure once the user has left.
	 */
	private boolean isDestroy = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		data = (DeviceData) getIntent().getSerializableExtra("DeviceData");
		
		setContentView(R.layout.edit_electricbox);
		
		deviceIdView = (TextView) findViewById(R.id.editelebox_deviceId);
		nameInputBox = (EditText) findViewById(R.id.eleboxedit_name);		
		passwordInputBox = (EditText) findViewById(R.id.editelebox_pwd);
		cityView = (TextView) findViewById(R.id.city);
		
		// Only an existing device fills the form; otherwise the id label and fields keep their
		// layout contents.
		if(data != null){
			String loginId = data.getLoginId();
			String name = data.getName();
			String passwork = data.getPasswork();
			String city = data.getCity();
			deviceIdView.setText(loginId);
			nameInputBox.setText(name);
			passwordInputBox.setText(passwork);
			cityView.setText(city);
		}else{
			data = new DeviceData();
		}
		
		SysApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 800 is the request code sent by selectCityAction and 500 the accepted result; an empty
		// or missing city keeps the one already shown. The Intent parameter shadows the data field
		// here.
		if (requestCode == 800 && resultCode == 500) {
			String city = data.getStringExtra("city");
			if(city != null && city.length()>0){
				cityView.setText(city);
			}
		}
	}

	public void backAction(View view){
		isDestroy = true;
		this.finish();
	}
	
	public void homeAction(View view){
		isDestroy = true;
		// Result 700 lets the caller tell a home request from backAction, which sets no result.
		setResult(700, new Intent());
		this.finish();
	}
	
	public void selectCityAction(View view){
		Intent intent = new Intent();
		intent.setClass(EditEleBoxActivity.this, CitySelectActivity.class);
		startActivityForResult(intent, 800);
	}	
	
	public void deleteAction(View view){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setMessage("您确实删除该电箱吗?")
				.setTitle("提示")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								// data is never null after onCreate, so this check always passes.
								// The loading dialog comes from Tooles, not createLoadingDialog,
								// so this class's 20 s timeout does not cover deletes.
								if(data != null){
									
									EditEleBoxActivity.this.dialog = Tooles.createLoadingDialog(EditEleBoxActivity.this, "请稍等...");
									EditEleBoxActivity.this.dialog.show();
									// The reply comes back on handler as code 7 or 9, which run
									// deleteDeviceData with type 1 or 2.
									IntefaceManager.sendDelDevice(data, handler, EditEleBoxActivity.this);
									
								}
							}
						})

				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
		customBuilder.create().show();

	}
	
	public void saveAction(View view){
		if(check()){
			// Upper-cased because this class looks up and compares device ids in upper case.
			String deviceId = deviceIdView.getText().toString().toUpperCase();
			String editPwd = passwordInputBox.getText().toString();
			String name = nameInputBox.getText().toString();
			String city = cityView.getText().toString();
	
			// A new DeviceData, shadowing the field, carries only the four form values to the
			// server; the field itself changes only after the reply, in updateDeviceData.
			DeviceData data = new DeviceData();
			data.setLoginId(deviceId);
			data.setPasswork(editPwd);
			data.setName(name);
			data.setCity(city);
			
			dialog = createLoadingDialog("保存中，请稍等...");
			dialog.show();
			// The reply comes back on handler as 5, 6 or 10, mapped to updateDeviceData type 1, 2
			// or 3.
			IntefaceManager.sendModDevice(data, handler);	
		}		
	}
	
	/**
	 * Checks run in a fixed order (password, name, city, network) and only the first failure is
	 * toasted. For example, an empty password with no network reports just the password. A network
	 * state of 0 counts as offline.
	 */
	private boolean check(){
		String editPwd = passwordInputBox.getText().toString();
		String name = nameInputBox.getText().toString();
		String city = cityView.getText().toString();
		int net = Tooles.checkNetState(EditEleBoxActivity.this);
		if(editPwd.length() == 0){
			Toast.makeText(EditEleBoxActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(name.length() == 0){
			Toast.makeText(EditEleBoxActivity.this, "请给电箱取名！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(city.length() == 0){
			Toast.makeText(EditEleBoxActivity.this, "请选择安装城市！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(net == 0){
			Toast.makeText(EditEleBoxActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Ends a successful save. Result 500 tells the caller to refresh, and message 7 goes to the
	 * main activity's handler when one is registered.
	 */
	private void saveSuccess(){
		if(dialog != null){
			dialog.dismiss();
		}
		Toast.makeText(EditEleBoxActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
		setResult(500, new Intent());
		finish();
		if(StaticDatas.mainActivity != null){
			 StaticDatas.mainActivity.handler.sendEmptyMessage(7);
		}
	}
	
	/**
	 * Type 1 is applied even when the local DB reports failure, while types 2 and 3 need both
	 * checkDeviceId and updateDevice to return true. A failed type 3 gets its own toast.
	 * updateDevice runs whether or not the id was found.
	 */
	private void updateDeviceData(final int type) {
		final String deviceId = data.getLoginId().toUpperCase();
		String editPwd = passwordInputBox.getText().toString();
		String name = nameInputBox.getText().toString();
		String city = cityView.getText().toString();
		
		if(name == null){
			name = "";
		}
		if(city == null){
			city = "";
		}
		
		data.setPasswork(editPwd);
		data.setName(name);
		data.setCity(city);
		
		DevicesDB devicesDB = new DevicesDB(EditEleBoxActivity.this);
		devicesDB.open();
		boolean checkId = devicesDB.checkDeviceId(deviceId);
		boolean upstatus = devicesDB.updateDevice(data);
		devicesDB.close();
		
		// && binds tighter than ||, so this reads type == 1 || (checkId && upstatus); type 2 with
		// checkId true and upstatus false goes to the failure toast.
		if(type == 1 || checkId && upstatus){
			
			// Both ids are upper-cased, so a stored lower-case login id still matches the current
			// device.
			if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && deviceId.equals(StaticDatas.deviceData.getLoginId().toUpperCase())) {
				AutoDeviceDB autoDB = new AutoDeviceDB(EditEleBoxActivity.this);
				autoDB.open();
				autoDB.updateData(data);
				autoDB.close();
			
				StaticDatas.deviceData.setName(name);
				StaticDatas.deviceData.setCity(city);
				StaticDatas.deviceData.setPasswork(editPwd);
				
				// A device cached in deviceDatas whose IP answers a ping is logged in directly
				// with the new password; otherwise the login goes through the server. Either reply
				// lands in handler codes 2 to 4, which call saveSuccess.
				DeviceData radioData = StaticDatas.deviceDatas.get(deviceId);
				if(radioData != null && radioData.getIp() != null && radioData.getIp().length()>0 && Tooles.pingDeviceIp(radioData.getIp())){
					radioData.setPasswork(editPwd);
					IntefaceManager.sendLogin(radioData, handler,false,true);
				}else{
					IntefaceManager.sendServiceLogin(deviceId, editPwd, handler,false,true);
				}
			}else {
				saveSuccess();
			}
		}else{
			if(dialog != null){
				dialog.dismiss();
			}
			if(type == 3){
				Toast.makeText(EditEleBoxActivity.this, "请在互联网情况下修改！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(EditEleBoxActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Type 1 always deletes locally, while type 2 needs the device row to exist and its delete to
	 * succeed. Channel, control-channel and control-switch rows are removed by device id. If it
	 * was the current device, its AutoDeviceDB row goes too, the main activity is stopped and sent
	 * message 6, StaticDatas.deviceData is cleared and Tooles.registerXGPush is called.
	 */
	private void deleteDeviceData(int type) {
		String deviceId = data.getLoginId().toUpperCase();
		
		DevicesDB devicesDB = new DevicesDB(EditEleBoxActivity.this);
		devicesDB.open();
		boolean checkId = devicesDB.checkDeviceId(deviceId);
		boolean upstatus = devicesDB.delete(deviceId);
		devicesDB.close();
		
		// Same precedence as in updateDeviceData: type != 2 || (checkId && upstatus).
		if(type != 2 || checkId && upstatus){
			ChannelsDB channelsDB = new ChannelsDB(EditEleBoxActivity.this);
			channelsDB.open();
			channelsDB.delete(deviceId);
			channelsDB.close();
			 
			ControlChannelsDB controlChannelsDB = new ControlChannelsDB(EditEleBoxActivity.this);
			controlChannelsDB.open();
			controlChannelsDB.delete(deviceId);
			controlChannelsDB.close();
			 
			ControlSwitchsDB controlSwitchsDB = new ControlSwitchsDB(EditEleBoxActivity.this);
			controlSwitchsDB.open();
			controlSwitchsDB.delete(deviceId);
			controlSwitchsDB.close();
			 
			if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && deviceId.equals(StaticDatas.deviceData.getLoginId().toUpperCase())) {
				AutoDeviceDB autoDB = new AutoDeviceDB(EditEleBoxActivity.this);
				autoDB.open();
				autoDB.delete(deviceId);
				autoDB.close();
			
				if(StaticDatas.mainActivity != null){
					StaticDatas.mainActivity.stop(true);
					StaticDatas.mainActivity.handler.sendEmptyMessage(6);
				}
				StaticDatas.deviceData = null;
				Tooles.registerXGPush("",1);
			}
			
			Toast.makeText(EditEleBoxActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
			setResult(500, new Intent());
			finish();
		}else {
			Toast.makeText(EditEleBoxActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param msg
	 * @return
	 */
	private Dialog createLoadingDialog(String msg) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		//指定时间超时
		Handler handler = new Handler();
		// After 20000 ms (20 s), a dialog still showing is dismissed and the save is reported as
		// failed; the screen stays open so the user can try again.
		handler.postDelayed(new Runnable() {
			public void run() {
				// isShowing skips a dialog already dismissed by a handler reply, so a save
				// answered within 20 s shows no failure.
				if(loadingDialog != null && loadingDialog.isShowing() && !isDestroy){
					loadingDialog.dismiss();
					Toast.makeText(EditEleBoxActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}, 20000);
		return loadingDialog;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 2, 3 and 4 are login replies. 5, 6 and 10 apply the save, 7 and 9
			// apply the delete, and 8 only hides the dialog.
			switch (msg.what) {
			case 2:
				if(dialog != null){
					dialog.dismiss();
				}
				// Cases 2 to 4 dereference StaticDatas.deviceData, which is set whenever
				// updateDeviceData starts a login.
				StaticDatas.deviceData.setOnline(false);
				saveSuccess();
				break;
			case 3:{
				if(dialog != null){
					dialog.dismiss();
				}
				String deviceId = data.getLoginId().toUpperCase();
				DeviceData radioData = StaticDatas.deviceDatas.get(deviceId);
				// Picks the route for the current device. A cached entry with an IP that is not
				// UDP switches to LAN with its address. A UDP entry copies address, port, SsID and
				// VER but stays WAN. With no usable entry the route is WAN.
				if(radioData != null && radioData.getIp() != null && radioData.getIp().length()>0 && !radioData.isUDP()){
					StaticDatas.WanORLan = "LAN";
					StaticDatas.deviceData.setIp(radioData.getIp());
					StaticDatas.deviceData.setPort(radioData.getPort());
				}else{
					if(radioData != null && radioData.getIp() != null && radioData.getIp().length()>0 && radioData.isUDP()){
						StaticDatas.deviceData.setIp(radioData.getIp());
						StaticDatas.deviceData.setPort(radioData.getPort());
						StaticDatas.deviceData.setSsID(radioData.getSsID());
						StaticDatas.deviceData.setVER(radioData.getVER());
						StaticDatas.deviceData.setUDP(true);
					}
					StaticDatas.WanORLan = "WAN";
				}
				StaticDatas.deviceData.setOnline(true);
				saveSuccess();
			}
				break;
			case 4:
				if(dialog != null){
					dialog.dismiss();
				}
				saveSuccess();
				break;
			// The type passed on decides whether local DB failures count: 1 ignores them, while 2
			// and 3 do not.
			case 5:
				updateDeviceData(1);
				break;
			case 6:
				updateDeviceData(2);
				break;
			case 7:
				if(dialog != null){
					dialog.dismiss();
				}
				deleteDeviceData(1);
				break;
			case 8:
				if(dialog != null){
					dialog.dismiss();
				}
				break;
			case 9:
				if(dialog != null){
					dialog.dismiss();
				}
				deleteDeviceData(2);
				break;
			case 10:
				updateDeviceData(3);
				break;
			default:
				break;
			}
		};
	};
}

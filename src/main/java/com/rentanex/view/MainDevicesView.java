/*
 * Shows a dialog listing the user's devices so one can be chosen. Choosing one logs into it, over
 * the server or directly on the local network. When a result arrives on the handler, the device
 * becomes StaticDatas.deviceData, is saved, and the main activity is restarted. The Builder holds
 * all the state. Its constructor registers a receiver that refreshes the list, and only the
 * dismiss listener set in create() unregisters it, so create() must follow. The same handler is
 * passed to every login call and reacts to what codes 2, 3, 4 and 110.
 */
package com.rentanex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.activity.R;
import com.rentanex.adapter.MainDevicesAdapter;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.WiringPostTimer;
import com.rentanex.db.AutoDeviceDB;
import com.rentanex.model.DeviceData;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;

public class MainDevicesView extends Dialog {

	public MainDevicesView(Context context, int theme) {
		super(context, theme);
	}

	public MainDevicesView(Context context) {
		super(context);
	}



	public static class Builder {
		private Context context;
		private String deviceId;
		private String password;
		private DeviceData _deviceData;
		private MainDevicesView dialogView;
		private MainDevicesAdapter adapter;
		private Dialog dialog;
		private MyBroadcastReciver myBroadcastRecive;
		private String WanORLan="WAN";

		/**
		 * Handles the outcome of a login started by the item click. Every branch that ends the
		 * attempt does the same things: it updates StaticDatas, saves the device, restarts the
		 * main activity, broadcasts "cn.update.selectDevice" and dismisses the picker.
		 */
		private Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The device is still adopted as current, marked logged in but offline, even
				// though this path reports failure.
				case 2:
					L.i("22222");
					
					if(dialog!=null){
						dialog.dismiss();
					}
					// The failure text is read from the current deviceData before it is
					// replaced with _deviceData below.
					String mes="连接失败！";
					if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getFailMessage()!=null&&
							StaticDatas.deviceData.getFailMessage().length()>0){
						mes=StaticDatas.deviceData.getFailMessage();
					}
					

					StaticDatas.WanORLan=WanORLan;
					StaticDatas.deviceData=_deviceData;
					StaticDatas.deviceData.setLogin(true);
					StaticDatas.deviceData.setOnline(false);
					
					L.i("getLoginId===>"+_deviceData.getLoginId());
					if(_deviceData!=null&&_deviceData.isUDP()){
						
						// A UDP device is reported as online on the local network. Message 110 is
						// posted unless its login id starts with "187".
						String dev3=_deviceData.getLoginId().substring(0, 3);
						L.i("dev3===>"+dev3);
						L.i("局域网在线==>"+_deviceData.getLoginId());
						mes="局域网在线";
						if(!dev3.equals("187")){
							handler.sendEmptyMessage(110);
						}

					}else{
						// A state of 0 is also what the click handler treats as having no network.
						int currCheckNetState=Tooles.checkNetState(context);
						L.i("currNetworkNetState====>"+currCheckNetState);
						if(currCheckNetState==0){
							mes="无网络，请检查网络是否连接！";
						}
					}
					Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();

					// Saves the newly chosen device so it can be restored later.
					AutoDeviceDB autoDeviceDB;
					autoDeviceDB= new AutoDeviceDB(context);
					autoDeviceDB.open();
					autoDeviceDB.insert(StaticDatas.deviceData);
					autoDeviceDB.close();

					if(StaticDatas.mainActivity!=null){
						// The click handler calls stop(false) on the main activity before logging
						// in, and this restarts it.
						StaticDatas.mainActivity.handler.sendEmptyMessage(6);
						StaticDatas.mainActivity.start();
					}

					if(StaticDatas.deviceData!=null){
						Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
					}
					
					Intent updateFragment = new Intent();
					updateFragment.setAction("cn.update.selectDevice");
					// Other parts of the app listening for this action can refresh for the new
					// device.
					context.sendBroadcast(updateFragment);

					// Dismissing the picker also runs the onDismiss listener, which unregisters
					// the receiver.
					dialogView.dismiss();

					break;

				case 3://连接服务器成功
					L.i("33333");
					
					if(dialog!=null){
						dialog.dismiss();
					}

					mes="连接成功！";	
					
					// Here the device is marked online, and the whole block runs only when a
					// device was chosen.
					if(_deviceData!=null){
						Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
						
						StaticDatas.WanORLan=WanORLan;
						StaticDatas.deviceData=_deviceData;
						StaticDatas.deviceData.setLogin(true);
						StaticDatas.deviceData.setOnline(true);
					
						adapter.notifyDataSetChanged();

						autoDeviceDB= new AutoDeviceDB(context);
						autoDeviceDB.open();
						autoDeviceDB.insert(StaticDatas.deviceData);
						autoDeviceDB.close();

						if(StaticDatas.mainActivity!=null){
							StaticDatas.mainActivity.handler.sendEmptyMessage(6);
							StaticDatas.mainActivity.start();
						}

						if(StaticDatas.deviceData!=null){
							Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
						}
						
						updateFragment = new Intent();
						updateFragment.setAction("cn.update.selectDevice");
						context.sendBroadcast(updateFragment);

						dialogView.dismiss();

						L.i("_deviceData===>"+_deviceData.isUDP());
						if(_deviceData.isUDP()){
							L.i("局域网在线==>"+_deviceData.getLoginId());
							
							String dev3=_deviceData.getLoginId().substring(0, 3);
							L.i("dev3===>"+dev3);
							if(!dev3.equals("187")){
								handler.sendEmptyMessage(110);
							}
						}
					}
					
					break;

				case 4:
					L.i("44444");
					// A failed direct LAN login falls back to a server login through this same
					// handler. WanORLan is reset first, so if the server login also ends in 4 the
					// else branch finishes the attempt. For example, LAN fails and is sent 4 with
					// "LAN", the server login runs, and a second 4 with "WAN" settles the outcome.
					if(WanORLan!=null&&WanORLan.equals("LAN")){
						WanORLan="WAN";
						deviceId= _deviceData.getLoginId();
						password=_deviceData.getPasswork();	
						IntefaceManager.sendServiceLogin(deviceId,password,handler,false,true);
					}else{
						if(dialog!=null){
							dialog.dismiss();
						}

						mes="局域网在线";	


						StaticDatas.WanORLan=WanORLan;
						StaticDatas.deviceData=_deviceData;
						StaticDatas.deviceData.setLogin(true);
						StaticDatas.deviceData.setOnline(false);
						
						adapter.notifyDataSetChanged();

						if(_deviceData!=null&&_deviceData.isUDP()){
							L.i("局域网在线==>"+_deviceData.getLoginId());
							String dev3=_deviceData.getLoginId().substring(0, 3);
							L.i("dev3===>"+dev3);
							if(!dev3.equals("187")){
								handler.sendEmptyMessage(110);
							}
						
						}else{
							int currCheckNetState=Tooles.checkNetState(context);
							L.i("currNetworkNetState====>"+currCheckNetState);
							if(currCheckNetState==0){
								mes="无网络，请检查网络是否连接！";
							}else{
								// The network is up, so the server-side failure text is shown.
								mes="连接失败";	
							}
						}

						Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();

						autoDeviceDB= new AutoDeviceDB(context);
						autoDeviceDB.open();
						autoDeviceDB.insert(StaticDatas.deviceData);
						autoDeviceDB.close();
						
						if(StaticDatas.mainActivity!=null){
							StaticDatas.mainActivity.handler.sendEmptyMessage(6);
							StaticDatas.mainActivity.start();
						}

						if(StaticDatas.deviceData!=null){
							Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
						}
						
						
						updateFragment = new Intent();
						updateFragment.setAction("cn.update.selectDevice");
						context.sendBroadcast(updateFragment);
						
						dialogView.dismiss();
					}
					break;
					
				case 110:
					L.i("======MainDevicesView==========110============================");
					// Only obtains the WiringPostTimer instance for this context.
					WiringPostTimer.getInstance(context);

					break;
				default:
					break;
				}
			};
		};

		private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a position beyond the current device list.
				if(StaticDatas.userDevices!=null&&position<StaticDatas.userDevices.size()){
					DeviceData d=StaticDatas.userDevices.get(position);
					if(d!=null&&d.getLoginId()!=null&&d.getLoginId().length()>0&&StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null){
						// Choosing the device already in use, compared without regard to case,
						// just closes the picker without logging in again.
						if(d.getLoginId().toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase())){
							dialogView.dismiss();
							return;
						}

					}

					if(d!=null){
						_deviceData=d;
						// The upper-cased id is also the key used to look up
						// StaticDatas.deviceDatas below.
						deviceId= d.getLoginId().toUpperCase();
						password=d.getPasswork();	

						int currCheckNetState=Tooles.checkNetState(context);
						
						// With no network, the main activity keeps running and the picker stays
						// open after the toast.
						if(currCheckNetState!=0&&StaticDatas.mainActivity!=null){
							StaticDatas.mainActivity.stop(false);
						}
						
						if(currCheckNetState==0){
							Toast.makeText(context, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
						}else if(currCheckNetState==1){//WAN
							dialog = Tooles.createLoadingDialog(context, "连接中，请稍等...");
							dialog.show();
							
							WanORLan="WAN";
							// State 1 always logs in through the server.
							IntefaceManager.sendServiceLogin(deviceId,password,handler,false,true);
						}else if(currCheckNetState==2){//LAN
							dialog = Tooles.createLoadingDialog(context, "连接中，请稍等...");
							dialog.show();
							
							DeviceData lanDeviceData=StaticDatas.deviceDatas.get(deviceId);
							// A device found on the LAN with an address and not flagged UDP gets a
							// direct login. WanORLan is set to "LAN", so a failure comes back to
							// case 4 and falls back to the server.
							if(lanDeviceData!=null&&lanDeviceData.getIp()!=null&&lanDeviceData.getIp().length()>0&&!lanDeviceData.isUDP()){
								WanORLan="LAN";
								_deviceData.setIp(lanDeviceData.getIp());
								_deviceData.setPort(lanDeviceData.getPort());
								
								IntefaceManager.sendLogin(_deviceData, handler, false,true);
							}else{
								// A UDP device takes its LAN address details but still logs in
								// through the server. Its UDP flag later selects the "online on
								// the local network" branches.
								if(lanDeviceData!=null&&lanDeviceData.getIp()!=null&&lanDeviceData.getIp().length()>0&&lanDeviceData.isUDP()){
									_deviceData.setIp(lanDeviceData.getIp());
									_deviceData.setPort(lanDeviceData.getPort());
									_deviceData.setSsID(lanDeviceData.getSsID());
									_deviceData.setVER(lanDeviceData.getVER());
									_deviceData.setUDP(true);
								}

								WanORLan="WAN";
								IntefaceManager.sendServiceLogin(deviceId,password,handler,false,true);
							}
						}
					}
				}
			}
		};

		public Builder(Context context) {
			this.context = context;
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction("cn.update.devicestate");
			// 广播接收
			myBroadcastRecive=new MyBroadcastReciver();
			// This stays registered until the dialog built by create() is dismissed.
			context.registerReceiver(myBroadcastRecive, intentFilter);
		}



		public MainDevicesView create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE); 
			dialogView = new MainDevicesView(context, R.style.Dialog);
			// Touching outside the dialog cancels it.
			dialogView.setCanceledOnTouchOutside(true);

			// instantiate the customview from XML
			final View layout = inflater.inflate(R.layout.cameras, null);
			dialogView.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView titleView=(TextView)layout.findViewById(R.id.titleView);
			titleView.setText("选择电箱");

			ListView deviceList=(ListView)layout.findViewById(R.id.list);
			deviceList.setOnItemClickListener(itemClickListener);
			adapter=new MainDevicesAdapter(context);
			deviceList.setAdapter(adapter);

			dialogView.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// 注销监听广播
					if(myBroadcastRecive!=null){
						context.unregisterReceiver(myBroadcastRecive);

					}
				}
			});

			// set the dialog's content view with the custom view
			dialogView.setContentView(layout);

			//设置宽高
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The context must be an Activity. A 1080×1920 screen gives a dialog of 900×1152.
			int width=metrics.widthPixels*600/720;
			int height=metrics.heightPixels*3/5;

			WindowManager.LayoutParams p = dialogView.getWindow().getAttributes();  //获取对话框当前的参数值 
			p.width = width;
			p.height =height;
			dialogView.getWindow().setAttributes(p);     //设置生效

			return dialogView;
		}

		// 监听广播
		private class MyBroadcastReciver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Refreshes the device list whenever device state changes are broadcast.
				if(intent.getAction().equals("cn.update.devicestate")){
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}

			}
		}

	
	}

}

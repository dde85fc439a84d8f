/*
 * Lets the user add a new appliance, or edit the one at index selectPosition in the shared
 * StaticDatas.eleApplData, and assign it to a channel picked from a grid. The grid is filled from
 * StaticDatas.realTimeData, either at start or when a "cn.update.realtime" broadcast arrives.
 * Saving and deleting first check the form, the network and whether the box is online. They then
 * send a request through IntefaceManager, passing the handler. Replies arrive as handler messages,
 * and the toast joins the word kept in message with a success or failure suffix.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.adapter.LimitAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;
import com.rentanex.model.EleApplData;
import com.rentanex.model.EleApplRecData;
import com.rentanex.toole.Tooles;

import java.util.List;

public class AddEleApplActivity extends BaseActivity{
	private EleApplData eleApplData;
	private GridView listView;
	private EditText nameView;
	private EditText powerView;
	private EditText sleepPowerView;
	private TextView titleView;
	private RelativeLayout loadingBgView;
	private MyBroadcastReciver myBroadcastRecive;
	private int selectPosition = -1;
	private LimitAdapter adapter;
	private Dialog dialog;
	private String message = "";
	/**
	 * A what of 2 shows the failure toast and keeps the screen open. A what of 1 waits 5000 ms and
	 * then sends itself 3, so the success toast and finish() come five seconds later. A what of 3
	 * shows the success toast and closes at once.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(AddEleApplActivity.this, message + "成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(AddEleApplActivity.this, message + "失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				new Handler().postDelayed(new Runnable() {
					public void run() {
						handler.sendEmptyMessage(3);
					}
				}, 5000);
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The appliance list is read only from this static holder. If it is null, edit mode fills
		// nothing and check() refuses to save.
		if(StaticDatas.eleApplData != null){
			eleApplData = StaticDatas.eleApplData;
		}
		// -1 means create mode; any other value is an index into eleApplData's records.
		selectPosition = getIntent().getIntExtra("selectPosition", -1);
		setContentView(R.layout.add_eleappl);
		loadingBgView = (RelativeLayout) findViewById(R.id.addeleappl_loadingbg);
		listView = (GridView) findViewById(R.id.addeleappl_list);
		titleView = (TextView) findViewById(R.id.addeleappl_title);
		nameView = (EditText) findViewById(R.id.addeleappl_name);
		powerView = (EditText) findViewById(R.id.addeleappl_power);
		sleepPowerView = (EditText) findViewById(R.id.addeleappl_sleeppower);
		
		initDatas();
		// When the grid stops scrolling, focus is cleared from all three input fields.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					nameView.clearFocus();
					powerView.clearFocus();
					sleepPowerView.clearFocus();
					break;
					
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		// Registered here and unregistered in onDestroy. The receiver updates the grid each time
		// fresh real-time data is broadcast.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.realtime");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, intentFilter);
		SysApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myBroadcastRecive != null){
			unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver acts only on this action, and only when the real-time list is
			// non-empty, so get(0) below cannot fail.
			if(intent.getAction().equals("cn.update.realtime") &&
					StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0){
				if(loadingBgView.isShown()){
					loadingBgView.setVisibility(View.GONE);
				}
				// Keeps the current selection across refreshes by finding the fresh ChannelData
				// with the same infoId and swapping it in. If no id matches, or either id is null,
				// the old object stays selected. With no selection yet, the first channel is
				// taken.
				if(channelData != null){
					for(ChannelData data : StaticDatas.realTimeData.getDatas()){
						String id1 = data.getInfoId();
						String id2 = channelData.getInfoId();
						if(id1 != null && id2 != null){
							if(id1.equals(id2)){
								channelData = data;
								break;
							}
						}
					}
				}else{
					channelData = StaticDatas.realTimeData.getDatas().get(0);
				}
				// The adapter is created the first time data arrives if initDatas() found none;
				// later broadcasts only redraw it.
				if(adapter == null){
					adapter = new LimitAdapter(AddEleApplActivity.this);
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	private void initDatas(){
		// Create mode pre-fills 100 and 0 as the power defaults and preselects the first real-time
		// channel when one exists.
		if(selectPosition == -1){
			titleView.setText("添加电器");
			powerView.setText("100");
			sleepPowerView.setText("0");
			if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0){
				channelData = StaticDatas.realTimeData.getDatas().get(0);
			}
		}else{
			titleView.setText("修改电器");
			// Edit mode loads the record only if the index is within the list. Otherwise the
			// fields stay empty and channelData is left unset.
			if(eleApplData != null && selectPosition < eleApplData.getDatas().size()){
				EleApplRecData recData = eleApplData.getDatas().get(selectPosition);
				String nameStr = recData.getName();
				String powerStr = recData.getPower();
				String sleepPowerStr = recData.getSleeppower();
				String channelId = recData.getChannel();
				// The channel name is looked up from its id; an unknown id gives an empty name
				// rather than null.
				String channelName = StaticDatas.nodeDatas.get(channelId);
				if(channelName == null){
					channelName = "";
				}
				// Missing powers fall back to the same 100 and 0 used in create mode.
				if(powerStr == null){
					powerStr = "100";
				}
				if(sleepPowerStr == null){
					sleepPowerStr = "0";
				}
				// A placeholder ChannelData carrying only id and name. The first real-time
				// broadcast replaces it with the live entry that has the same infoId.
				channelData = new ChannelData();
				channelData.setInfoId(channelId);
				channelData.setName(channelName);
				nameView.setText(nameStr);
				powerView.setText(powerStr);
				sleepPowerView.setText(sleepPowerStr);
				Editable editable = nameView.getText();//获取EditText的文字
				// Puts the cursor after the loaded name so typing appends to it.
				nameView.setSelection(editable.length());
			}
		}
		// If real-time data is already cached, the loading cover is hidden and the grid is shown
		// now. Otherwise both wait for the first broadcast.
		if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0){
			loadingBgView.setVisibility(View.GONE);
			adapter = new LimitAdapter(AddEleApplActivity.this);
			listView.setAdapter(adapter);
		}
	}
	public void backAction(View view){
		finish();
	}
	public void saveAction(View view){
		if(check()){
			// check() has already ensured channelData is non-null and all three fields are
			// non-empty.
			String channelId = channelData.getInfoId();
			String nameStr = nameView.getText().toString();
			String powerStr = powerView.getText().toString();
			String sleepPowerStr = sleepPowerView.getText().toString();
			// The character 瓦 is stripped from both power texts, so only the number goes to the
			// server.
			powerStr = powerStr.replace("瓦", "");
			sleepPowerStr = sleepPowerStr.replace("瓦", "");
			EleApplRecData recData = null;
			if(selectPosition == -1){
				//添加电器应用
				recData = new EleApplRecData();
				//添加时字段autoid,type,status置为空
				recData.setAutoid("");
				recData.setType("");
				recData.setStatus("");
				recData.setChannel(channelId);
				recData.setName(nameStr);
				recData.setPower(powerStr);
				recData.setSleeppower(sleepPowerStr);
			}else{
				// In edit mode the record in the shared list is changed in place before the
				// request is sent. If the index is out of range, recData stays null and nothing is
				// sent.
				if(selectPosition < eleApplData.getDatas().size()){
					//修改电器应用
					recData = eleApplData.getDatas().get(selectPosition);
					recData.setChannel(channelId);
					recData.setName(nameStr);
					recData.setPower(powerStr);
					recData.setSleeppower(sleepPowerStr);
				}
			}
			if(recData != null){
				// Sets the word the handler puts in front of its success or failure toast.
				message = "保存";
				dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
				dialog.show();
				IntefaceManager.sendUpdateDevice(recData,handler);
			}
		}
	}
	public void deleteAction(View view){
		int netState = Tooles.checkNetState(this);
		// A netState of 0 means no network. Any other value goes on to the box-online check.
		if(netState != 0){
			if (StaticDatas.deviceData == null || (StaticDatas.deviceData != null && !StaticDatas.deviceData.isOnline())) {
				if(StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0){
					Toast.makeText(this, StaticDatas.deviceData.getFailMessage(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "您连接的电箱不在线！", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			// In create mode selectPosition is -1, so the range check stops the delete. Only an
			// existing record's autoid is sent.
			if(eleApplData != null && selectPosition >= 0 && selectPosition < eleApplData.getDatas().size()){
				message = "删除";
				dialog = Tooles.createLoadingDialog(this, "删除中，请稍等...");
				dialog.show();
				IntefaceManager.sendDeleteDevice(eleApplData.getDatas().get(selectPosition).getAutoid(),handler);
			}
		}else{
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
		}
	}
	public void itemClickAction(View view){
		// Each grid cell carries its ChannelData as its view tag. A tapped cell becomes the
		// selected channel and the grid is redrawn.
		ChannelData channelData2 = (ChannelData) view.getTag();
		if(channelData2 != null){
			channelData = channelData2;
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Checks run in this order, and each failure shows one toast and returns false: channel
	 * chosen, then name, power and sleep power non-empty, then network, then box online. After
	 * that, eleApplData must be loaded, and when creating, the chosen channel must have no
	 * appliance yet. For example, creating on a channel whose channelEleAppDatas list holds one
	 * record is refused, while editing on that channel is allowed.
	 */
	private boolean check(){
		String nameStr = nameView.getText().toString();
		String powerStr = powerView.getText().toString();
		String sleepPowerStr = sleepPowerView.getText().toString();
		if(channelData == null){
			Toast.makeText(AddEleApplActivity.this, "请选择线路！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(nameStr.length() == 0){
			Toast.makeText(AddEleApplActivity.this, "请输入名称！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(powerStr.length() == 0){
			Toast.makeText(AddEleApplActivity.this, "请输入工作功率！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(sleepPowerStr.length() == 0){
			Toast.makeText(AddEleApplActivity.this, "请输入待机功率！", Toast.LENGTH_SHORT).show();
			return false;
		}
		int netState = Tooles.checkNetState(this);
		if(netState != 0){
			if (StaticDatas.deviceData != null && (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline())){
				if(eleApplData == null){
					Toast.makeText(AddEleApplActivity.this, "保存失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					return false;
				}else{
					if(StaticDatas.channelEleAppDatas != null && channelData != null && channelData.getInfoId() != null && selectPosition == -1){
						List<EleApplRecData> list = StaticDatas.channelEleAppDatas.get(channelData.getInfoId());
						if(list != null && list.size() > 0){
							Toast.makeText(AddEleApplActivity.this, "建议一条线路最多只设置1个电器！", Toast.LENGTH_SHORT).show();
							return false;
						}
					}
				}
			}else{
				// The box is offline or unknown: the server's fail message is shown when there is
				// one, otherwise a generic offline notice.
				if(StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0){
					Toast.makeText(this, StaticDatas.deviceData.getFailMessage(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "您连接的电箱不在线！", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}else{
			Toast.makeText(AddEleApplActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	private TextWatcher textWatcher1 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private TextWatcher textWatcher2 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}

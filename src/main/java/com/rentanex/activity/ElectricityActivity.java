/*
 * Shows a channel electricity screen: it loads cached yearly electricity data for the logged-in
 * device, turns the real-time channel list into an ordered list grouped by wiring parent, and
 * shows a total as a row of digit images. Broadcasts on three actions drive the refreshes, and
 * each refresh runs setWiring and then updates the adapter and tip text. Wiring changes follow one
 * chain: channelSettingAction stores the channel, showSelectTotalChannel offers possible parents,
 * showtotalChannelDialog confirms and sends the choice, and the handler closes the loading dialog.
 * Most input comes from StaticDatas statics and WiringDB, and the activity keeps its own state in
 * channelDatas, lineDatas and channelData.
 */
package com.rentanex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.R;
import com.rentanex.adapter.ElectricityAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.Power;
import com.rentanex.common.StaticDatas;
import com.rentanex.db.WiringDB;
import com.rentanex.model.ChannelData;
import com.rentanex.model.ElectricityData;
import com.rentanex.model.ElectricityRecData;
import com.rentanex.model.SerializableList;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CustomDialog;
import com.rentanex.view.DevicesView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ElectricityActivity extends BaseActivity{

	private ListView listView;
	private Dialog alertDialog;
	
	private LinearLayout eleView;
	private RelativeLayout topView,loadingBgView;
	private ElectricityAdapter adapter;
	/**
	 * Display rows in list order, rebuilt in place by setWiring with clear and addAll, so this
	 * list object is never replaced. Its first entry decides the tip text.
	 */
	public List<ChannelData> channelDatas = new ArrayList<ChannelData>();
	
	/**
	 * Yearly electricity data, from the cache file in initDatas or from an electricity broadcast.
	 * While it is null the list is not created on start and realtime broadcasts only clear the
	 * screen.
	 */
	public ElectricityData electricityData;
	/**
	 * Channel whose parent is being edited. channelSettingAction sets it, and both dialog methods
	 * read it, so it must be set before they run.
	 */
	private ChannelData channelData;
	/**
	 * Candidate parents shown in the choice dialog, in the same order as its names. The extra last
	 * name has no entry here, so any choice index equal to this list's size means a direct
	 * incoming line.
	 */
	private List<ChannelData> lineDatas = new ArrayList<ChannelData>();
	
	private TextView tipView;
	/**
	 * Started at the end of onCreate and killed in onDestroy.
	 */
	private Power power;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setWiring and the check below because that check needs electricityData
		// already loaded from the cache.
		initDatas();
		setContentView(R.layout.electricityview);

		loadingBgView = (RelativeLayout)findViewById(R.id.electricity_loadingbg);
		topView = (RelativeLayout)findViewById(R.id.electricity_top);
		tipView = (TextView)findViewById(R.id.electricity_tip);
		eleView = (LinearLayout)findViewById(R.id.electricity_ele);
		listView = (ListView)findViewById(R.id.electricity_list);
		setWiring();
		// The list and adapter are created here only when both data sets exist. Otherwise the
		// loading background stays visible until updateView creates the adapter.
		if(StaticDatas.realTimeData != null && electricityData != null){
			loadingBgView.setVisibility(View.GONE);
			adapter = new ElectricityAdapter(this);
			listView.setAdapter(adapter);
		}
		IntentFilter filter = new IntentFilter();  
	    //为意图对象添加一个动作   
	    filter.addAction("cn.update.realtime");  
	    filter.addAction("cn.update.electricity");  
	    filter.addAction("cn.update.selectDevice");  
	    //新建广播接收器   
	    myBroadcastRecive = new MyBroadcastReciver();  
	    //注册广播   
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
	    	// On API 33 and above, RECEIVER_NOT_EXPORTED stops other apps from delivering these
	    	// actions to this receiver.
	    	registerReceiver(myBroadcastRecive, filter, Context.RECEIVER_NOT_EXPORTED);
	    }else{
	    	registerReceiver(myBroadcastRecive, filter);
	    }
	    power = new Power(this);
	    power.start();
	    
	    // Same tip rule as updateView: the made-up total row (id "0") shows only its name, and any
	    // other first row gets its name plus a suffix.
	    if(StaticDatas.realTimeData != null && channelDatas.size()>0){
        	ChannelData channelData = channelDatas.get(0);
        	String channel = channelData.getInfoId();
        	if(channel != null && channel.equals("0")){
        		tipView.setText(channelData.getName());
        	}else{
        		tipView.setText(channelData.getName()+"本年度数");
        	}
        }
	    // On large screens the top panel gets the screen width less 60 pixels, the same margin
	    // onWindowFocusChanged uses.
	    if(isTablet()){//平板，设置顶部宽度
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			width = width - 40 - 20;
			ViewGroup.LayoutParams params = topView.getLayoutParams();
			params.width = width;
			topView.setLayoutParams(params);
		}
	    SysApplication.getInstance().addActivity(this);  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering and killing the Power worker here ends both callbacks before the lists are
		// emptied.
		if(myBroadcastRecive != null)
			unregisterReceiver(myBroadcastRecive);
		
		if(power != null)
			power.kill();

		channelDatas.clear();
		lineDatas.clear();
		SysApplication.getInstance().removeActivity(this);  
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Sizes the digit strip from the top panel. When the panel has not been measured (0 by 0),
		// it is sized from the screen: a 1080-pixel-wide screen gives width 1020 and height 510.
		int height = topView.getHeight();
		int width = topView.getWidth();
		if(height == 0 && width == 0){
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			width = dm.widthPixels;//得到宽度
			width = width - 40 - 20;
			height = width / 2;
			ViewGroup.LayoutParams params = topView.getLayoutParams();
			params.width = width;
			params.height = height;
			topView.setLayoutParams(params);
		}
		// After the swap, height is the shorter side even when the panel is taller than it is
		// wide.
		if(height > width){
			int v = width;
			width = height;
			height = v;
		}
		ViewGroup.LayoutParams params = tipView.getLayoutParams();
		// Tip takes half the short side less 2, so with height 510 it gets 253.
		params.height = (height / 2) - 2;
		tipView.setLayoutParams(params);
		
		params = eleView.getLayoutParams();
		// Strip width is two thirds of the long side plus 20 and its height is a third of the
		// short side: with width 1020 this is 700 by 170.
		params.width = (width * 2 / 3) + 20;
		params.height = height/3;
		eleView.setLayoutParams(params);
		int w = 0;
		for(int i=0;i<eleView.getChildCount();i++){
			View view = eleView.getChildAt(i);
			params = eleView.getLayoutParams();
			ViewGroup.LayoutParams imageParams = view.getLayoutParams();
			// Each digit gets an eighth of the strip width, 700 / 8 = 87, and a height in the
			// ratio 138:82, which is 87 * 138 / 82 = 146 with integer division.
			imageParams.width = params.width / 8;
			imageParams.height = (imageParams.width * 138) / 82;
			view.setLayoutParams(imageParams);
			w += imageParams.width;
		}
		// Shrinks the strip to the sum of its children, so eight digits of 87 give 696. With no
		// children the width is left as set above.
		if(w > 0){
			params.width = w;
			eleView.setLayoutParams(params);
		}
	}
	
	private boolean isTablet(){
		// True for the large and xlarge screen size buckets.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	private void initDatas(){
		// Needs a device with a login id, because the cache file name ends with that id. If there
		// is no id, no file or a read error, electricityData keeps its current value.
		if(StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null){
			String fileName = StaticDatas.baseSaveUrl+"/Cache/electricity_"+StaticDatas.deviceData.getLoginId();
			File file = new File(fileName);
			if(file.exists()){
				try {
					String cacheString = Tooles.readCacheFile(fileName);
					if(cacheString != null && cacheString.length()>0){//有数据，显示到页面上
						ElectricityData electricityData = AnalyticalTooles.analyticalElectricityData(cacheString);
						// A parsed result with no entries is ignored, so an empty cache never
						// replaces data already held.
						if(electricityData != null && electricityData.getDatas().size()>0)
							this.electricityData = electricityData;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Always shows exactly eight characters. The strip is emptied first so each call replaces the
	 * previous number.
	 */
	private void setNumber(String number){
		eleView.removeAllViews();
		// Short values are padded on the left: "" becomes "0.0" then "000000.0", "5" becomes "5.0"
		// then "000005.0", and "12.5" becomes "000012.5". A two-character value with no dot such
		// as "12" gets no decimal part and becomes "00000012".
		if(number.length() < 8){//不足8位，补0
			if(number.length() == 0){
				number = "0.0";
			}else if(number.length() == 1){
				number += ".0";
			}
			int l = 8 - number.length();
			for(int i=0;i<l;i++){
				number = "0" + number;
			}
		}
		if(number.length() > 8){//多于8位，取后8位
			// Keeps the last eight characters, so "123456.789" becomes "3456.789".
			number = number.substring(number.length()-8, number.length());
		}
		for(int i=0;i<number.length();i++){
			String numStr = String.valueOf(number.charAt(i));
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(getNumberIcon(numStr));
			eleView.addView(imageView);
			// Uses the strip's current width, which onWindowFocusChanged may have shrunk to the
			// sum of the old children, so the digit size can differ from the first layout.
			ViewGroup.LayoutParams params = eleView.getLayoutParams();
			ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
			imageParams.width = params.width / 8;
			imageParams.height = (imageParams.width * 138) / 82;
			imageView.setLayoutParams(imageParams);
		}
	}
	
	private int getNumberIcon(String number){
		// Matches on the last character: a dot and 0 to 8 get their own image, and any other
		// character gets the ele_9 image.
		if(number.endsWith(".")){
			return R.drawable.ele_number;
		}else if(number.endsWith("0")){
			return R.drawable.ele_0;
		}else if(number.endsWith("1")){
			return R.drawable.ele_1;
		}else if(number.endsWith("2")){
			return R.drawable.ele_2;
		}else if(number.endsWith("3")){
			return R.drawable.ele_3;
		}else if(number.endsWith("4")){
			return R.drawable.ele_4;
		}else if(number.endsWith("5")){
			return R.drawable.ele_5;
		}else if(number.endsWith("6")){
			return R.drawable.ele_6;
		}else if(number.endsWith("7")){
			return R.drawable.ele_7;
		}else if(number.endsWith("8")){
			return R.drawable.ele_8;
		}else{
			return R.drawable.ele_9;
		}
	}

	public void backAction(View view){
		finish();
	}
	
	public void chartAction(View view){
		// Sends the current rows, wrapped in SerializableList, and the yearly data to the chart
		// screen.
		Intent intent = new Intent(this,EleChartActivity.class);
		Bundle bundle = new Bundle();
		SerializableList s_list=new SerializableList();
		s_list.setDatas(channelDatas);
		bundle.putSerializable("Datas", s_list);
		bundle.putSerializable("Electricity", electricityData);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	public void selectDeviceAction(View view){
		ImageView imageIcon = (ImageView)findViewById(R.id.selecticon);
		DevicesView devicesView = new DevicesView(this, view,imageIcon);
		devicesView.show();
	}
	
	/**
	 * 点击事件
	 * @param view
	 */
	public void itemClickAction(View view){
		// Row views carry their ChannelData as the main tag and their row index under
		// tag_position. A view without a ChannelData tag does nothing.
		ChannelData data = (ChannelData)view.getTag();
		if(data != null && data.getInfoId() != null){
			String channel = data.getInfoId();
			int position = (Integer)view.getTag(R.id.tag_position);
			// Only the made-up total row from setWiring is both at index 0 and has id "0", so only
			// that row opens as a total.
			boolean isTotal = (position == 0 && (channel != null && channel.equals("0")));
			Intent intent = new Intent(ElectricityActivity.this, PowerChartActivity.class);
			intent.putExtra("channel", channel);
			intent.putExtra("name", data.getName());
			intent.putExtra("isTotal", isTotal);
			startActivity(intent);
		}
	}
	
	/**
	 * 回路设置
	 * @param view
	 */
	public void channelSettingAction(View view){
		final ChannelData data = (ChannelData)view.getTag();
		// Channels with an empty id are ignored. The checks run in order: network first (state 0
		// shows the no-network toast), then whether the device is online.
		if(data != null && data.getInfoId() != null && data.getInfoId().length() != 0){
			int nettype = Tooles.checkNetState(this);
			if(nettype == 0){
				Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			}else{
				if(StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()){
					String channel = data.getInfoId();
					boolean isTotal = (channel != null && channel.equals("0"));
					// The total row (id "0") cannot be given a parent, so clicks on it are
					// silently dropped.
					if(!isTotal){//不是总回路
						channelData = data;
						showSelectTotalChannel();
					}
				}else{
					String message = "您连接的电箱不在线！";
					// A non-empty fail message from the device takes the place of the default
					// offline text.
					if(StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0){
						message = StaticDatas.deviceData.getFailMessage();
					}
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * 显示所属分回路或总回路
	 */
	private void showSelectTotalChannel(){
		// Reads the stored parent of channelData first, so the dialog can preselect it.
		String infoId = channelData.getInfoId();
		WiringDB db = new WiringDB(this);
		db.open();
		String totalChannelId = db.getTotalChannelId(infoId);
		db.close();
		int index = -1;
		List<String> chanelNames = new ArrayList<String>();
		lineDatas.clear();
		if(StaticDatas.realTimeData != null){
			int idx = 0;
			for(ChannelData data : StaticDatas.realTimeData.getLineDatas()){
				String channelName = data.getName();
				String channelId = data.getInfoId();
				// A channel cannot be its own parent, so it is left out. lineDatas and the names
				// grow together, which keeps dialog index i pointing at lineDatas entry i.
				if(channelId != null && !channelId.equals(infoId)){//筛选不是自身的回路
					if(channelName == null)
						channelName = "";
					chanelNames.add(channelName);
					lineDatas.add(data);
					// index counts only the listed channels, so it matches the dialog position
					// even after the skipped self entry.
					if(totalChannelId != null && totalChannelId.length() >0 && channelId!=null&&channelId.equals(totalChannelId)){//已经被选中
						index = idx;
					}
					idx++;
				}
			}
		}
		// The extra last entry means a direct incoming line, stored as parent "-1".
		chanelNames.add("进线直连");//添加进线直连
		String[] chanelNameStrings = chanelNames.toArray(new String[chanelNames.size()]);
		int selectPosition = index;
		// A stored "-1" preselects the last entry. With no stored parent, or one not among the
		// lines, selectPosition stays -1 and nothing is checked.
		if(totalChannelId != null && totalChannelId.length() > 0 && totalChannelId.equals("-1")){
			selectPosition = chanelNameStrings.length -1;
		}
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);  
	    alert.setTitle("请选择它要接入的线路？");  
	    //-1表示不选择任何  
	    alert.setSingleChoiceItems(chanelNameStrings, selectPosition , new DialogInterface.OnClickListener() {  
	        public void onClick(DialogInterface dialog, int choice) {  
	    		showtotalChannelDialog(choice);
	    		dialog.dismiss();
	        }});  
	    AlertDialog alertDialog = alert.create();  
	     //显示对话框  
	    alertDialog.show();
	}
	/**
	 * 回路连接确认对话框
	 * @param position 选择的回路
	 */
	private void showtotalChannelDialog(final int position){
		String OK = "确定";
		String CANCEL= "取消";
		String title = "提示";
		String channelName = channelData.getName();
		String message = "您是否确定"+channelName+"是进线直连？";
		// An index inside lineDatas names that line. The last entry, at lineDatas.size(), keeps
		// the direct-line message.
		if(lineDatas != null && position < lineDatas.size()){
			String wiringName = lineDatas.get(position).getName();
			message = "您是否确定"+channelName+"接入"+wiringName+"？";
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(OK,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface	dialog, int which) {
						dialog.dismiss();
						String channel = channelData.getInfoId();
						// "-1" is sent when the last dialog entry was chosen. Otherwise it is the
						// chosen line's id.
						String totalChannel = "-1";
						if(lineDatas != null && position < lineDatas.size()){
							totalChannel = lineDatas.get(position).getInfoId();
						}
						if(channel != null && totalChannel != null){
							// The field keeps this loading dialog so the handler can close it on
							// result code 4 or 5.
							alertDialog = Tooles.createLoadingDialog(ElectricityActivity.this, "保存中，请稍等...");
							alertDialog.show();
							IntefaceManager.sendWiring(channel, totalChannel, handler);
						}
					}
				}
		);
		builder.setNegativeButton(CANCEL,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface	dialog, int which) {
						dialog.dismiss();
					}
				}
		);
		builder.create().show();
	}
	
	/**
	 * Rebuilds the rows, creates the adapter on first data (hiding the loading background) or
	 * refreshes it, then updates the tip. With no rows the digits and tip are cleared.
	 */
	private void updateView(){
		//更新接线关系
		setWiring();
		if(adapter == null){
			loadingBgView.setVisibility(View.GONE);
			adapter = new ElectricityAdapter(this);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
        if(channelDatas.size()>0){//更新总电量
        	ChannelData channelData = channelDatas.get(0);
        	String channel = channelData.getInfoId();
        	if(channel != null && channel.equals("0")){
        		tipView.setText(channelData.getName());
        	}else{
        		tipView.setText(channelData.getName()+"本年度数");
        	}
        } else {
        	//清空页面显示
        	try {
				eleView.removeAllViews();
			    tipView.setText("");
        	} catch (Exception e) {
				e.printStackTrace();
			}
			L.i("channelDatas.size()===>" + channelDatas.size());
		}
	}
	
	private void setWiring(){
		channelDatas.clear();
		if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size()>0){
			List<ChannelData> tempChannelDatas = new ArrayList<ChannelData>();
			HashMap<String, List<ChannelData>> hashMap = new HashMap<String, List<ChannelData>>();
			// The total row (id "0", power "0") is added only when incoming lines exist, and it
			// always comes first.
			if(StaticDatas.realTimeData.getLineDatas().size()>0){//有进线回路，添加总回路
				ChannelData channelData = new ChannelData();
				channelData.setInfoId("0");
				channelData.setName("总电量");
				channelData.setWiringType(3);
				channelData.setPower("0");
				tempChannelDatas.add(channelData);
			}
			WiringDB db = new WiringDB(this);
			db.open();
			for(ChannelData data : StaticDatas.realTimeData.getDatas()){
				// Wiring type 3 is the default. It changes to 1 or 2 only when checkTotalChannel
				// passes for the group key.
				data.setWiringType(3);
				String channelId = data.getInfoId();
				L.i("channelId===>"+channelId);
				String totalChannelId = db.getTotalChannelId(channelId);
				L.i("totalChannelId===>"+totalChannelId);
				if(totalChannelId != null && totalChannelId.length() > 0){
					String channel = totalChannelId;
					// A direct incoming line is grouped under its own id, and any other channel
					// under its parent's id.
					if(totalChannelId.equals("-1")){//进线直连
						channel = channelId;
					}
					if(db.checkTotalChannel(channel)){
						if(totalChannelId.equals("-1")){
							data.setWiringType(1);
						}else{
							data.setWiringType(2);
						}
						//判断父回路是否存在
						if(!totalChannelId.equals("-1") && StaticDatas.channelDatas != null && StaticDatas.channelDatas.size()>0){
							// When StaticDatas.channelDatas is non-empty and lacks the parent, the
							// child is typed 1, like a direct line.
							if(!StaticDatas.channelDatas.containsKey(totalChannelId)){//不存在，作为进线回路
								data.setWiringType(1);
							}
						}
					}
					// The group is created even if this channel ends up elsewhere. Empty groups
					// add nothing when the groups are flattened.
					List<ChannelData> tem = hashMap.get(channel);
					if(tem == null){
						tem = new ArrayList<ChannelData>();
						hashMap.put(channel, tem);
					}
					//添加到集合中
					if(channelId != null && channelId.equals(channel)){
						tem.add(0, data);
					}else{
						//查找上一级总回路
						String totalId = db.getTotalChannelId(totalChannelId);
						L.i("parentId===>"+totalId);
						if(totalId != null && totalId.length()>0){//进线直连或总回路
							try {
								if(totalId.equals("-1")){//上一级为进线直连
									tem.add(data);
								}else{
									// Deeper chains are grouped under what getParentChannelId
									// returns. An empty or "-1" result sends the channel to the
									// top-level list.
									String c_id = getParentChannelId(db, totalId, new HashSet<String>());
									if(c_id != null && c_id.length() > 0 && (!c_id.equals("-1"))){
										List<ChannelData> t = hashMap.get(c_id);
										if(t == null){
											t = new ArrayList<ChannelData>();
											hashMap.put(c_id, t);
										}
										t.add(data);
									}else{
										tempChannelDatas.add(data);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{//没有上一级
							tempChannelDatas.add(data);
						}
					}
					
				}else{//没有上级回路，作为进线回路
					tempChannelDatas.add(data);
				}
			}
			db.close();
			// The top-level list (total row and ungrouped channels) always comes before every
			// group.
			channelDatas.addAll(tempChannelDatas);
			Set<String> keys = hashMap.keySet();
			List<String> groupKeys = new ArrayList<String>(keys);
			// Numeric keys sort by value, so "2" comes before "10". Every other comparison returns
			// 1, including equal or non-numeric keys.
			Collections.sort(groupKeys, new Comparator<Object>() {
				@Override
				public int compare(Object lhs, Object rhs) {
					String key1 = (String)lhs;
					String key2 = (String)rhs;
					if(key1 != null && key2 != null && Tooles.isNumber(key1) && Tooles.isNumber(key2)){
						if(Integer.parseInt(key1) < Integer.parseInt(key2)){
							return -1;
						}
					}
					return 1;
				}
			}
			);
			for(String info_id : groupKeys){
				List<ChannelData> tem = hashMap.get(info_id);
				channelDatas.addAll(tem);
			}
			tempChannelDatas.clear();
			hashMap.clear();
		}
	}
	
	/**
	 * 递归查找父级回路
	 * @param db
	 * @param channelId
	 * @param seen the channels this search has climbed from
	 * @return
	 */
	private String getParentChannelId(WiringDB db,String channelId,Set<String> seen){
		// Climbs two levels per call: it reads the parent and, when that is a real channel,
		// replaces it with the grandparent. Example with 9→7→5→-1: call("9") reaches 5 and
		// recurses, and call("5") finds -1 and returns "5", so the result is "5". With 7→5→-1,
		// call("7") lands on -1 at once and returns "7". A null or empty lookup is returned
		// unchanged.
		seen.add(channelId);
		String parentChannelId = db.getTotalChannelId(channelId);
		if(parentChannelId != null && parentChannelId.length()>0 && (!parentChannelId.equals("-1"))){
			parentChannelId = db.getTotalChannelId(parentChannelId);
		}
		// Two levels up being a channel already climbed from means the channels point at each
		// other in a loop. Returning here stops the recursion from cycling.
		if(parentChannelId != null && parentChannelId.length() > 0 && seen.contains(parentChannelId)){//父子回路相等，返回当前
			return parentChannelId;
		}
		if(parentChannelId != null && parentChannelId.length() > 0 && (!parentChannelId.equals("-1"))){
			parentChannelId = getParentChannelId(db, parentChannelId, seen);
		}
		if(parentChannelId != null && parentChannelId.length() > 0 && (parentChannelId.equals("-1"))){//父回路是-1（进线回路），返回当前channelId
			return channelId;
		}
		return parentChannelId;
	}
	
	/**
	 * 更新本年度电量
	 */
	private void updateElectricity(){
		if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0 &&
				StaticDatas.realTimeData.getLineDatas().size() > 0){//有回路，有进线回路
			if(electricityData != null && electricityData.getDatas().size() > 0){
				HashMap<String, ChannelData> datas = new HashMap<String, ChannelData>();//回路集合
				HashMap<String, String> childrenParent = new HashMap<String, String>();//上下级关系
				HashMap<String, String> mothElectricitys = new HashMap<String, String>();//各总回路下月度总电量 key-总回路id value-月度总电量
				HashMap<String, String> lastElectricitys = new HashMap<String, String>();//各总回路下年内总电量 key-总回路id value-年内总电量
				HashMap<String, String> yearElectricitys = new HashMap<String, String>();//各总回路下年总电量 key-总回路id value-年总电量
				HashMap<String, String> powers = new HashMap<String, String>();//各回路功率 key-总回路id value-功率总和
				WiringDB db = new WiringDB(this);
				db.open();
				for(ChannelData data : StaticDatas.realTimeData.getDatas()){
					String channelId = data.getInfoId();
					String power = data.getPower();
					if(channelId != null && channelId.length() > 0){
						String chId = "";
						chId = db.getTotalChannelId(channelId);
						String parentId = "";
						if(chId != null && chId.length() > 0 && (!chId.equals("-1")) && (!channelId.equals(chId))){
							parentId = chId;
							parentId = getParentChannelId(db,parentId,new HashSet<String>());
							//父级回路不为空，且父级和子级回路不相等，取最内层的父级
							if(parentId != null && parentId.length() > 0 && (!channelId.equals(parentId))){
								if(electricityData.getDatas().containsKey(channelId)){
									ElectricityRecData erd = electricityData.getDatas().get(channelId);
									String last_electricity = erd.getLast_electricity();
									String curmonth_electricity = erd.getCurmonth_electricity();
									String curyear_electricity = erd.getCuryear_electricity();
									if(curmonth_electricity != null && curmonth_electricity.length()>0 && Tooles.isNumber(curmonth_electricity)){
										String moth = mothElectricitys.get(parentId);
										if(moth != null){//已有月度电量，累加
											moth = "" + (Float.parseFloat(moth)+Float.parseFloat(curmonth_electricity));
											mothElectricitys.put(parentId, moth);
										}else{//没有月度电量，添加
											mothElectricitys.put(parentId, curmonth_electricity);
										}
									}
									if(last_electricity != null && last_electricity.length() > 0 && Tooles.isNumber(last_electricity)){
										String last = lastElectricitys.get(parentId);
										if(last != null){//已有年内总电量，累加
											last = "" + (Float.parseFloat(last)+Float.parseFloat(last_electricity));
											lastElectricitys.put(parentId, last);
										}else{//没有年内总电量，添加
											lastElectricitys.put(parentId, last_electricity);
										}
									}
									if(curyear_electricity != null && curyear_electricity.length() > 0 && Tooles.isNumber(curyear_electricity)){
										String year = yearElectricitys.get(parentId);
										if(year != null){
											year = "" + (Float.parseFloat(year) + Float.parseFloat(curyear_electricity));
											yearElectricitys.put(parentId, year);
										}else{
											yearElectricitys.put(parentId, curyear_electricity);
										}
									}
								}
								if(power != null && power.length() > 0 && Tooles.isNumber(power)){//累加功率
									String pow = powers.get(parentId);
									if(pow != null){
										pow = "" + (Float.parseFloat(pow)+Float.parseFloat(power));
										powers.put(parentId, pow);
									}else{
										powers.put(parentId, power);
									}
								}
								childrenParent.put(channelId, parentId);//添加父子关系
							}
						}
						datas.put(channelId, data);
					}
				}
				db.close();
				
				for(ChannelData data : StaticDatas.realTimeData.getDatas()){
					String channelId = data.getInfoId();
					String power = data.getPower();
					String parentChannelId = "";
					if(channelId != null && channelId.length() > 0 && childrenParent.containsKey(channelId) && electricityData.getDatas().containsKey(channelId)){
						parentChannelId = childrenParent.get(channelId);//父级回路
						if(parentChannelId != null && parentChannelId.length() > 0 && datas.containsKey(parentChannelId) && mothElectricitys.containsKey(parentChannelId) && lastElectricitys.containsKey(parentChannelId)
								&& yearElectricitys.containsKey(parentChannelId) && powers.containsKey(parentChannelId)){//有父子关系
							String curmonth_electricity = mothElectricitys.get(parentChannelId);//父级回路月度总电量
							String last_electricity = lastElectricitys.get(parentChannelId);//父级回路年内总电量
							String curyear_electricity = yearElectricitys.get(parentChannelId);//父级回路年总电量
							String power_sum = powers.get(parentChannelId);//父级总功率
							ChannelData channel_data = datas.get(parentChannelId);//父级回路
							String parent_channelId = channel_data.getInfoId();//父级回路id
							String parent_power = channel_data.getPower();//父级功率
							String parent_mothElc = "";//父级月度电量
							String parent_yearElc = "";//父级本年度电量
							String parent_lastElc = "";//父级年度电量
							if(electricityData.getDatas().containsKey(parent_channelId)){//包含父级回路的电量信息
								//取子级回路电量
								String lastElc = "";//子级年内总电量
								String mothElc = "";//子级月度电量
								String yearElc = "";//子级本年度电量
								ElectricityRecData erd = electricityData.getDatas().get(channelId);
								lastElc = erd.getLast_electricity();
								mothElc = erd.getCurmonth_electricity();
								yearElc = erd.getCuryear_electricity();
								//取父级回路电量
								ElectricityRecData p_erd = electricityData.getDatas().get(parent_channelId);
								parent_lastElc = p_erd.getLast_electricity();
								parent_mothElc = p_erd.getCurmonth_electricity();
								parent_yearElc = p_erd.getCuryear_electricity();
								if(mothElc!=null&&mothElc.length()>0&&Tooles.isNumber(mothElc)&&parent_mothElc!= null&&parent_mothElc.length()>0&&Tooles.isNumber(parent_mothElc)
										&&curmonth_electricity!=null&&curmonth_electricity.length()>0&&Tooles.isNumber(curmonth_electricity)&&Float.parseFloat(curmonth_electricity)>0){//算子级月度电量
									float parent_moth = Float.parseFloat(mothElc) / Float.parseFloat(curmonth_electricity);
									parent_mothElc = ""+(Float.parseFloat(parent_mothElc) * parent_moth);
									erd.setCurmonth_electricity(parent_mothElc);
								}
								if(lastElc != null && lastElc.length()>0 && Tooles.isNumber(lastElc)&&parent_lastElc!=null&&parent_lastElc.length()>0&&Tooles.isNumber(parent_lastElc)
										&&last_electricity!=null&&last_electricity.length()>0&&Tooles.isNumber(last_electricity)&&Float.parseFloat(last_electricity)>0){//算子级年内电量
									float parent_last = Float.parseFloat(lastElc) / Float.parseFloat(last_electricity);
									parent_lastElc = ""+(Float.parseFloat(parent_lastElc) * parent_last);
									erd.setLast_electricity(parent_lastElc);
								}
								if(yearElc != null && yearElc.length()>0&&Tooles.isNumber(yearElc)&&parent_yearElc!=null&&parent_yearElc.length()>0&&Tooles.isNumber(parent_yearElc)
										&&curyear_electricity!=null&&curyear_electricity.length()>0&&Tooles.isNumber(curyear_electricity)&&Float.parseFloat(curyear_electricity)>0){//算子级本年度电量
									float parent_year = Float.parseFloat(yearElc) / Float.parseFloat(curyear_electricity);
									parent_yearElc = ""+(Float.parseFloat(parent_yearElc) * parent_year);
									erd.setCuryear_electricity(parent_yearElc);
								}
							}
							if(power != null && power.length() > 0&&Tooles.isNumber(power)&&parent_power!= null&&parent_power.length()>0&&Tooles.isNumber(parent_power)&&power_sum!=null&&power_sum.length()>0&&
									Tooles.isNumber(power_sum)&&Float.parseFloat(power_sum)>0){//计算功率
								float p = Float.parseFloat(power) / Float.parseFloat(power_sum);
								String p_power = ""+(p * Float.parseFloat(parent_power));
								data.setPower(p_power);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Created on the thread that builds the activity. Code 1 carries the digits to show under
	 * "number", and codes 4 and 5 report the wiring save started in showtotalChannelDialog.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				String number = msg.getData().getString("number"); 
				setNumber(number);
				break;
			case 4://保存成功
				if(alertDialog != null){
					alertDialog.dismiss();
				}
				Toast.makeText(ElectricityActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				break;
			case 5://保存失败
				if(alertDialog != null){
					alertDialog.dismiss();
				}
				Toast.makeText(ElectricityActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private MyBroadcastReciver myBroadcastRecive;  
    /**
     * Handles the three actions registered in onCreate, each keyed by its action string.
     */
    private class MyBroadcastReciver extends BroadcastReceiver{  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if (action.equals("cn.update.realtime")) {
            	// Rows are rebuilt only when both real-time and yearly data exist. Otherwise the
            	// digits and tip are cleared and the list is left as it is.
            	if(StaticDatas.realTimeData != null && electricityData != null){
            		updateView();
            	}else{
            		L.i("--------realtime-------------null");
            		//清空页面显示
                	try {
        				eleView.removeAllViews();
        			    tipView.setText("");
                	} catch (Exception e) {
        				e.printStackTrace();
        			}
            	}
            } else if(action.equals("cn.update.electricity")){
            	// New yearly data is taken only while the device is online. The screen is not
            	// redrawn here, so it changes on the next realtime broadcast.
            	if(StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()){
            		electricityData = (ElectricityData)intent.getSerializableExtra("ElectricityData");
            	}
            } else if(action.equals("cn.update.selectDevice")){
            	// Drops the old device's data before initDatas, so a missing cache for the new
            	// login leaves it null instead of showing the previous device.
            	electricityData = null;
            	initDatas();
            	if(StaticDatas.realTimeData != null){
            		updateView();
            	}else{
            		L.i("-----------selectDevice----------null");
            		//清空页面显示
                	try {
        				eleView.removeAllViews();
        			    tipView.setText("");
                	} catch (Exception e) {
        				e.printStackTrace();
        			}
            	}
            	// Returns the list to the top after a device switch, on both branches.
            	listView.smoothScrollToPosition(0);
            }
        }  
    }  
}

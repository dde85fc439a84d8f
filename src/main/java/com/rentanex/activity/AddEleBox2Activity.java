/*
 * Shows the devices of the user named by a scanned code, lets the user pick some of them and adds
 * them all in one request. onCreate strips a fixed prefix from the "code" extra to get the user
 * id. getDatas() then asks IntefaceManager to fill oldDataList, and handler message 1 shows it.
 * Searching copies matches from oldDataList into searchDataList and points deviceDataList at
 * whichever list is shown. Row taps and the select-all button set each DeviceData's choose flag
 * and keep chooseDataList in step. saveAction sends the chosen login ids with the user id, and
 * handler message 3 sets StaticDatas.isAddBox and closes.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.adapter.AddEleBox2Adapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.DeviceData;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过二维码之后 添加多个电箱
 * 需要通过扫描得到的uid来进行批量添加设备
 */
public class AddEleBox2Activity extends BaseActivity {
	private EditText edSearch;
	private ListView eleboxList;
	/**
	 * The list the screen currently shows: oldDataList normally, searchDataList while a search is
	 * active.
	 */
	public List<DeviceData> deviceDataList = new ArrayList<DeviceData>();
	public List<DeviceData> chooseDataList = new ArrayList<DeviceData>();
	private List<DeviceData> oldDataList = new ArrayList<DeviceData>(); //全部数据
	private AddEleBox2Adapter addEleBox2Adapter = null;
	private ElectricBoxActivity activity;
	/**
	 * When true, the next chooseAction selects every shown device; when false, it clears the
	 * selection.
	 */
	private boolean isSelectedAll = true;
	private RelativeLayout loadingbg;
	private String code = "";
	private TextView tvChoose;
	private boolean isSearch = false;
	private String fromMacs = "";
	private String fromUid = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		code = getIntent().getStringExtra("code");
		setContentView(R.layout.add_electricbox2);
		initview();
		initdata();
		SysApplication.getInstance().addActivity(this);
	}
	
	private void initview(){
		loadingbg = (RelativeLayout) findViewById(R.id.loadingbg);
		tvChoose = (TextView) findViewById(R.id.tv_choose);
		eleboxList = (ListView) findViewById(R.id.elebox_list);
		eleboxList.setOnItemClickListener(itemClickListener);
		edSearch = (EditText) findViewById(R.id.ed_search);
		edSearch.addTextChangedListener(tw);
	}
	
	
	private void initdata(){
		getDatas();
	}

	private void getDatas() {
		// The fixed prefix is removed from the scanned code, and the rest is taken as the user id
		// for both the lookup and the later save.
		fromUid = code.replace("Mantunsci_", "");
		L.i("userId====>"+fromUid);
		IntefaceManager.sendQrCodeUserDevices(fromUid,oldDataList,handler);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		SysApplication.getInstance().removeActivity(this);
	}
	
	/**
	 * 1: the device lookup finished and oldDataList is shown if non-empty. 2: only the loading
	 * cover is hidden. 3: the save succeeded, StaticDatas.isAddBox is set and the screen closes.
	 * 4: only the progress dialog is dismissed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case 3:
				if(dialog != null){
					dialog.dismiss();
				}
				Toast.makeText(AddEleBox2Activity.this, "添加成功!", Toast.LENGTH_SHORT).show();
				StaticDatas.isAddBox = true;
				finish();
				break;
			case 2:
				loadingbg.setVisibility(View.GONE);
				break;
			case 1:
				try {
					if(oldDataList != null && oldDataList.size()>0){
						// deviceDataList becomes the same list object as oldDataList, not a copy.
						deviceDataList = oldDataList;
					}
					if (deviceDataList != null && deviceDataList.size() > 0) {
						addEleBox2Adapter = new AddEleBox2Adapter(AddEleBox2Activity.this);
						eleboxList.setAdapter(addEleBox2Adapter);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				loadingbg.setVisibility(View.GONE);
				break;
			}
		};
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			updateCheckBoxStatus(view, position);
		}
	};
	
	private TextWatcher tw = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			L.i("afterTextChanged====>"+s);
			// A non-empty query filters the list. An empty one points deviceDataList back at
			// oldDataList and redraws.
			if(s.length() > 0){
				isSearch = true;
				initSearch(s.toString());
			}else{
				isSearch = false;
				deviceDataList.clear();
				deviceDataList = oldDataList;
				if(addEleBox2Adapter != null){
					addEleBox2Adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	/**
	 * Rebuilds chooseDataList from the visible list only, so while searching only matching devices
	 * are chosen; devices chosen before and now hidden are unmarked.
	 */
	public void chooseAction(View view){
		for(DeviceData deviceData : chooseDataList){
			deviceData.setChoose(false);
		}
		chooseDataList.clear();
		// Labels swap between 全不选 and 全选, so the button always shows the action its next press
		// will take.
		if(isSelectedAll){
			isSelectedAll = false;
			for(int i=0;i<deviceDataList.size();i++){
				DeviceData deviceData = deviceDataList.get(i);
				deviceData.setChoose(true);
				deviceDataList.set(i, deviceData);
			}
			chooseDataList.addAll(deviceDataList);
			tvChoose.setText("全不选");
		}else{
			isSelectedAll = true;
			for(int i=0;i<deviceDataList.size();i++){
				DeviceData deviceData = deviceDataList.get(i);
				deviceData.setChoose(false);
				deviceDataList.set(i, deviceData);
			}
			chooseDataList.clear();
			tvChoose.setText("全选");
		}
		if(addEleBox2Adapter != null){
			addEleBox2Adapter.notifyDataSetChanged();
		}
	}
	
	public void saveAction(View view) {
		fromMacs = "";
		if(chooseDataList.size() == 0){
			Toast.makeText(this, "您还没有选中任何数据！", Toast.LENGTH_SHORT).show();
			return;
		}
		L.i("数据同步中");
		// Login ids are joined with a trailing comma each; choosing ids "a" and "b" gives fromMacs
		// "a,b,".
		for(int i=0;i<chooseDataList.size();i++){
			fromMacs += chooseDataList.get(i).getLoginId()+",";
			L.i("getLoginId===>"+chooseDataList.get(i).getLoginId());
		}
		L.i("fromUid===>"+fromUid);
		L.i("fromMacs==>"+fromMacs);
		dialog = Tooles.createLoadingDialog(this, "正在同步设备，请稍等...");
		dialog.show();
		IntefaceManager.sendSaveDeviceShare(fromUid,fromMacs,handler,AddEleBox2Activity.this);
	}
	
	/**
	 * 改变checkbox的状态，既check状态，把当前选中的项添加到list集合中
	 *
	 * @param view item的view
	 * @param position 当前选中的项
	 */
	private void updateCheckBoxStatus(View view, int position) {
		// The tapped row's ViewHolder checkbox is toggled, and its new state is copied to the
		// ListView's checked state and to the device's choose flag.
		AddEleBox2Adapter.ViewHolder holder = (AddEleBox2Adapter.ViewHolder) view.getTag();
		holder.checkView.toggle();
		eleboxList.setItemChecked(position, holder.checkView.isChecked());
		L.i("isChecked===>"+holder.checkView.isChecked());
		if(holder.checkView.isChecked() == true){
			// position indexes deviceDataList, so during a search it refers to the filtered row,
			// and that device is what gets added to or removed from chooseDataList.
			DeviceData deviceData = deviceDataList.get(position);
			deviceData.setChoose(true);
			deviceDataList.set(position, deviceData);
			chooseDataList.add(deviceDataList.get(position));
		}else{
			DeviceData deviceData = deviceDataList.get(position);
			deviceData.setChoose(false);
			deviceDataList.set(position, deviceData);
			chooseDataList.remove(deviceDataList.get(position));
		}
		addEleBox2Adapter.notifyDataSetChanged();
	}
	
	public void backAction(View view){
		isDestroy = true;
		finish();
	}
	
	public void homeAction(View view){
		isDestroy = true;
		Intent intent = new Intent();
		// Result code 700 tells the caller the user asked to go home.
		setResult(700, intent);
		finish();
	}
	public void selectCityAction(View view){
		Intent intent = new Intent();
		intent.setClass(this, CitySelectActivity.class);
		startActivityForResult(intent, 800);
	}
	
	/**
	 * A case-insensitive substring match on login id or name. For example, "ab" matches a device
	 * named "LAB-1". Matches keep their order from oldDataList.
	 */
	private void initSearch(String search){
		searchDataList.clear();
		try {
			if (oldDataList != null && oldDataList.size() > 0) {
				for (int i = 0; i < oldDataList.size(); i++) {
					DeviceData deviceData = oldDataList.get(i);
					String loginId = deviceData.getLoginId();
					String name = deviceData.getName();
					if (loginId.toLowerCase().indexOf(search.toLowerCase()) != -1
							|| name.toLowerCase().indexOf(search.toLowerCase()) != -1
							) {
						searchDataList.add(oldDataList.get(i));
					}
				}
				deviceDataList = searchDataList;
				addEleBox2Adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private List<DeviceData> searchDataList = new ArrayList<DeviceData>();
	private Dialog dialog;
	private boolean isDestroy = false;
}

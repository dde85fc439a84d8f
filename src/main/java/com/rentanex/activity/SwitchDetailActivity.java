/*
 * Shows the live readings of one switch channel: its name with an on/off suffix, a timestamp and a
 * grouped list of measurements. The first snapshot comes from the launching intent's "Time" and
 * "Data" extras. Later snapshots arrive as "cn.update.channeldetail" broadcasts, and both paths go
 * through showData, which formats the values and hands a map of groups to the list adapter. The
 * receiver is registered in onCreate and unregistered in onDestroy, and the activity joins and
 * leaves the application's activity list at the same points.
 */
package com.rentanex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentanex.R;
import com.rentanex.adapter.SwitchDetailAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.model.ChannelData;

import java.util.ArrayList;
import java.util.HashMap;

public class SwitchDetailActivity extends BaseActivity {
	/**
	 * Kept so that onDestroy unregisters the same receiver instance that onCreate registered.
	 */
	private MyBroadcastReciver myBroadcastRecive;
	private TextView nameView, timeView;
	private ListView listView;
	/**
	 * Created on the first successful showData and reused afterwards, so later updates swap its
	 * data instead of rebuilding the list.
	 */
	private SwitchDetailAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_detail);
		nameView = (TextView) this.findViewById(R.id.name);
		timeView = (TextView) this.findViewById(R.id.time);
		listView = (ListView) this.findViewById(R.id.list);
		Intent i=getIntent();
		String time=i.getStringExtra("Time");
		ChannelData data=(ChannelData) i.getSerializableExtra("Data");
		// Renders before the receiver is registered, so the intent's snapshot is shown first; a
		// null Data extra leaves the views empty until a broadcast arrives.
		showData(data,time);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.channeldetail");
		myBroadcastRecive = new MyBroadcastReciver();
		this.registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null) {
			this.unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v) {
		finish();
	}

	/**
	 * Formats one ChannelData snapshot and pushes it to the list, and does nothing for null data.
	 * Any exception, such as a NumberFormatException from a non-numeric reading, is caught and
	 * printed. In that case the name and time are already set, but the list keeps the previous
	 * snapshot.
	 */
	private void showData(ChannelData data,String time) {
		if(data!=null){
			try {
				String type=data.getType();
				String deviceName=data.getName();
				boolean oc=data.isOc();
				String stateText = oc?"（已通）":"（已断）";
				nameView.setText(deviceName+stateText);
				timeView.setText(time);
				// whole-number values are shown without decimals; power factors as percent capped at 100
				String aLd = data.getA_ld();
				if (aLd != null && aLd.length() > 0) {
					// The cast truncates toward zero, so "220.7" becomes "220". Null or empty
					// strings pass through unchanged.
					aLd = ((int) Float.parseFloat(aLd)) + "";
				}
				String aT = data.getA_t();
				if (aT != null && aT.length() > 0) {
					aT = ((int) Float.parseFloat(aT)) + "";
				}
				// Current readings are not converted and keep whatever decimals the data carries.
				String aA = data.getA_a();
				String aV = data.getA_v();
				if (aV != null && aV.length() > 0) {
					aV = ((int) Float.parseFloat(aV)) + "";
				}
				String aW = data.getA_p();
				if (aW != null && aW.length() > 0) {
					aW = ((int) Float.parseFloat(aW)) + "";
				}
				String aPF = data.getA_cosinp();
				if (aPF != null && aPF.length() > 0) {
					// Example: "0.956" gives f = 95.6, which rounds to one decimal and shows as
					// "95.6". "1.2" gives 120, which is capped to 100, and the string "100.0"
					// loses its ".0" to become "100".
					float f = Float.parseFloat(aPF) * 100;
					aPF = (Math.round((f > 100 ? 100 : f) * 10) / 10f + "").replace(".0", "");
				}
				
				String aT_2 = data.getaT();
				if (aT_2 != null && aT_2.length() > 0) {
					aT_2 = ((int) Float.parseFloat(aT_2)) + "";
				}
				String aA_2 = data.getaA();
				String aV_2 = data.getaV();
				if (aV_2 != null && aV_2.length() > 0) {
					aV_2 = ((int) Float.parseFloat(aV_2)) + "";
				}
				String aW_2 = data.getaW();
				if (aW_2 != null && aW_2.length() > 0) {
					aW_2 = ((int) Float.parseFloat(aW_2)) + "";
				}
				String aPF_2 = data.getaPF();
				if (aPF_2 != null && aPF_2.length() > 0) {
					float f = Float.parseFloat(aPF_2) * 100;
					aPF_2 = (Math.round((f > 100 ? 100 : f) * 10) / 10f + "").replace(".0", "");
				}
				
				
				String aT_3 = data.getbT();
				if (aT_3 != null && aT_3.length() > 0) {
					aT_3 = ((int) Float.parseFloat(aT_3)) + "";
				}
				String aA_3 = data.getbA();
				String aV_3 = data.getbV();
				if (aV_3 != null && aV_3.length() > 0) {
					aV_3 = ((int) Float.parseFloat(aV_3)) + "";
				}
				String aW_3 = data.getbW();
				if (aW_3 != null && aW_3.length() > 0) {
					aW_3 = ((int) Float.parseFloat(aW_3)) + "";
				}
				String aPF_3 = data.getbPF();
				if (aPF_3 != null && aPF_3.length() > 0) {
					float f = Float.parseFloat(aPF_3) * 100;
					aPF_3 = (Math.round((f > 100 ? 100 : f) * 10) / 10f + "").replace(".0", "");
				}
				
				
				String aT_4 = data.getcT();
				if (aT_4 != null && aT_4.length() > 0) {
					aT_4 = ((int) Float.parseFloat(aT_4)) + "";
				}
				String aA_4 = data.getcA();
				String aV_4 = data.getcV();
				if (aV_4 != null && aV_4.length() > 0) {
					aV_4 = ((int) Float.parseFloat(aV_4)) + "";
				}
				String aW_4 = data.getcW();
				if (aW_4 != null && aW_4.length() > 0) {
					aW_4 = ((int) Float.parseFloat(aW_4)) + "";
				}
				String aPF_4 = data.getcPF();
				if (aPF_4 != null && aPF_4.length() > 0) {
					float f = Float.parseFloat(aPF_4) * 100;
					aPF_4 = (Math.round((f > 100 ? 100 : f) * 10) / 10f + "").replace(".0", "");
				}
				
				// The neutral group has only temperature and current, and its temperature is
				// truncated like the others.
				String aT_5 = data.getnT();
				if (aT_5 != null && aT_5.length() > 0) {
					aT_5 = ((int) Float.parseFloat(aT_5)) + "";
				}
				String aA_5 = data.getnA();

				// Maps a group title to its rows; each row is {label, value, unit}, and a null
				// value is stored as it is.
				HashMap m = new HashMap<>();

				// Types "380" and "180" get the line group plus A, B, C and neutral groups. Every
				// other type, including null, gets only the line group.
				if (type!=null&&(type.equals("380")||type.equals("180"))) {
					String linexAxis[] = {"漏电流", "温度", "电流", "电压","功率","功率因数"};
					String linexdatas[] = { aLd, aT, aA, aV,aW,aPF };
					String lineunits[] = { " 毫安", " 摄氏度", " 安", " 伏", " 瓦", " %" };
					ArrayList<String[]> line=new ArrayList<String[]>(); 
					// the last entry (power factor) is not listed
					for(int i=0;i<linexAxis.length-1;i++){
						String[] obj=new String[3];
						obj[0]=linexAxis[i];
						obj[1]=linexdatas[i];
						obj[2]=lineunits[i];
						line.add(obj);
					}
					m.put("线路数据",line);
					
					String aAxis[] = {"温度", "电流", "电压", "功率","功率因数"};
					String adatas[]= {aT_2, aA_2, aV_2, aW_2,aPF_2};
					String aunits[] = { " 摄氏度", " 安", " 伏", " 瓦",  " %" };
					ArrayList<String[]> aphase=new ArrayList<String[]>(); 
					// Stopping at length-1 drops power factor, so each phase shows four rows:
					// temperature, current, voltage and power.
					for(int i=0;i<aAxis.length-1;i++){
						String[] obj=new String[3];
						obj[0]=aAxis[i];
						obj[1]=adatas[i];
						obj[2]=aunits[i];
						aphase.add(obj);
					}
					m.put("A相数据",aphase);
					
					String bdatas[] = {aT_3, aA_3, aV_3, aW_3,aPF_3 };
					ArrayList<String[]> bphase=new ArrayList<String[]>(); 
					for(int i=0;i<aAxis.length-1;i++){
						String[] obj=new String[3];
						obj[0]=aAxis[i];
						obj[1]=bdatas[i];
						obj[2]=aunits[i];
						bphase.add(obj);
					}
					m.put("B相数据",bphase);
					
					String cdatas[] = {aT_4, aA_4, aV_4, aW_4,aPF_4 };
					ArrayList<String[]> cphase=new ArrayList<String[]>(); 
					for(int i=0;i<aAxis.length-1;i++){
						String[] obj=new String[3];
						obj[0]=aAxis[i];
						obj[1]=cdatas[i];
						obj[2]=aunits[i];
						cphase.add(obj);
					}
					m.put("C相数据",cphase);
					
					String ndatas[] = {aT_5, aA_5};
					ArrayList<String[]> nphase=new ArrayList<String[]>(); 
					// The neutral rows borrow the first two phase labels and units (temperature,
					// current), so ndatas must stay in that order.
					for(int i=0;i<ndatas.length;i++){
						String[] obj=new String[3];
						obj[0]=aAxis[i];
						obj[1]=ndatas[i];
						obj[2]=aunits[i];
						nphase.add(obj);
					}
					m.put("零线数据",nphase);
				} else {
					String axis[] = {"漏电流", "温度", "电流", "电压","功率","功率因数" };
					String[] linedatas = { aLd, aT, aA, aV,aW,aPF };
					String units[] = { " 毫安", " 摄氏度", " 安", " 伏", " 瓦",  " %" };
					ArrayList<String[]> line=new ArrayList<String[]>(); 
					// As in the three-phase branch, the last entry is skipped, which leaves five
					// line rows.
					for(int i=0;i<axis.length-1;i++){
						String[] obj=new String[3];
						obj[0]=axis[i];
						obj[1]=linedatas[i];
						obj[2]=units[i];
						line.add(obj);
					}
					m.put("线路数据",line);
				}
				// datas is replaced whole on each call, so groups that the new type lacks
				// disappear after the refresh.
				if (adapter == null) {
					adapter = new SwitchDetailAdapter(this);
					adapter.datas = m;
					listView.setAdapter(adapter);
				} else {
					adapter.datas = m;
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Registered without a handler, so onReceive runs on the main thread and can touch views
	 * directly. It re-renders with the broadcast's own Time and Data extras.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			try {
				if (mAction.equals("cn.update.channeldetail")) {
					String time=intent.getStringExtra("Time");
					ChannelData data=(ChannelData) intent.getSerializableExtra("Data");
					showData(data,time);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

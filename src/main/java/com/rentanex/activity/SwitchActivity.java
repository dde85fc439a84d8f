/*
 * Shows the circuits of the selected device as a grid and lets the user switch the chosen one on
 * or off. Readings come from the shared StaticDatas.realTimeData; every "cn.update.realtime"
 * broadcast rebuilds the visible list, re-selects the same circuit by infoId and redraws it
 * through showChannelData. A switch command goes through check, then a confirmation dialog, then
 * either UDPManager or IntefaceManager. The field channelData holds the current selection, which
 * the click handlers, updateView and the receiver all read and replace.
 */
package com.rentanex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.R;
import com.rentanex.adapter.SwitchAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.db.WiringDB;
import com.rentanex.model.ChannelData;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CustomDialog;
import com.rentanex.view.DevicesView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Screen with a grid of circuits and a detail panel for the selected one. The panel is refreshed
 * from shared real-time data when broadcasts arrive.
 */
public class SwitchActivity extends BaseActivity {
	private GridView listView;
	private RelativeLayout loadingBgView;
	private View lineView;
	private TextView nameView;
	private LinearLayout bottomView;
	/**
	 * Holds only the circuits whose visibility is 1. getVisibilityDatas clears and refills this
	 * same list object instead of replacing it.
	 */
	public List<ChannelData> datas;

	private TextView aldView;
	private TextView apView;
	private TextView atView;
	private TextView aaView;
	private TextView avView;

	private MyBroadcastReciver myBroadcastRecive;
	private SwitchAdapter adapter;
	private Button switchButton;
	private TextView tvSwitch;

	/**
	 * Set back to true whenever the handler receives any message.
	 */
	private boolean isUpdate=true;
	/**
	 * Set by switchAction before the dialog opens, so the failure toast names the circuit of the
	 * last confirmation that was started.
	 */
	private String failedMessage;
	/**
	 * Passed only to IntefaceManager.sendOpenClose. A message with what == 2 shows failedMessage;
	 * the UDP path passes null, so it never reaches this handler.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			isUpdate=true;
			if(msg.what==2){
				Toast.makeText(SwitchActivity.this, failedMessage, Toast.LENGTH_SHORT).show();
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchview);
			loadingBgView=(RelativeLayout)findViewById(R.id.switchview_loadingbg);
			listView=(GridView)findViewById(R.id.switchview_list);
			bottomView=(LinearLayout)findViewById(R.id.switchview_bottom);
			nameView=(TextView)findViewById(R.id.realtime_name);

			lineView=findViewById(R.id.line);

			aldView=(TextView)findViewById(R.id.realtime_ald);
			apView=(TextView)findViewById(R.id.realtime_ap);
			atView=(TextView)findViewById(R.id.realtime_at);
			aaView=(TextView)findViewById(R.id.realtime_aa);
			avView=(TextView)findViewById(R.id.realtime_av);

			switchButton=(Button)findViewById(R.id.switch_button);
			tvSwitch = (TextView) findViewById(R.id.tv_switch);
		// When no real-time data exists yet, the loading background stays visible and no adapter
		// is set; the first realtime broadcast then does both in updateView.
		try{
			if(StaticDatas.realTimeData!=null)
			{
				getVisibilityDatas();
				if(datas.size()>0)
				{
					channelData=datas.get(0);
					showChannelData();
				}
				loadingBgView.setVisibility(View.GONE);
				adapter=new SwitchAdapter(SwitchActivity.this);
				listView.setAdapter(adapter);
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	
		// The receiver registered here is unregistered in onDestroy. Both actions end in
		// updateView.
		IntentFilter filter=new IntentFilter();
		filter.addAction("cn.update.realtime");
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive=new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
		
		// Paired with removeActivity in onDestroy.
		SysApplication.getInstance().addActivity(this);
	}
	protected void onDestroy() {
		super.onDestroy();
		if(myBroadcastRecive!=null)
			unregisterReceiver(myBroadcastRecive);
		SysApplication.getInstance().removeActivity(this);
	}
	/***************************************************************
	 * 显示回路数据
	 ***************************************************************/
	private void showChannelData(){
		if(channelData==null) return;
		boolean isOn=channelData.isOc();
		String type=channelData.getType();
		// For type codes "120" and "180" the toggle button is hidden and only the alarm status
		// text is shown.
		if(type!=null&&(type.equals("120")||type.equals("180"))){
			switchButton.setVisibility(View.GONE);
			tvSwitch.setVisibility(View.VISIBLE);
		}else{
			switchButton.setVisibility(View.VISIBLE);
			tvSwitch.setVisibility(View.GONE);
		}
		// An alarm state of 1 shows the alarm label, 2 the pre-alarm label, and any other value
		// shows the normal label with its own color and background.
		int alarm=Tooles.getAlarmState(channelData.getAlarm());
		if(alarm == 1){
			tvSwitch.setText("报警");
			tvSwitch.setTextColor(getResources().getColor(R.color.switch_alarm));
			tvSwitch.setBackgroundResource(R.drawable.switch_circular1);
		}else if(alarm == 2){
			tvSwitch.setText("预警");
			tvSwitch.setTextColor(getResources().getColor(R.color.switch_pre_alarm));
			tvSwitch.setBackgroundResource(R.drawable.switch_circular2);
		}else{
			tvSwitch.setText("正常");
			tvSwitch.setTextColor(getResources().getColor(R.color.switch_normal));
			tvSwitch.setBackgroundResource(R.drawable.switch_circular0);
		}
		String state;
		// When the circuit is on, the button shows the off image, because pressing it requests the
		// opposite state. The bar and line colors also differ by state.
		if(isOn){
			bottomView.setBackgroundColor(0xFFF77C55);
			lineView.setBackgroundColor(0xFFFBBDA9);

			switchButton.setBackgroundResource(R.drawable.switch_but_off);
			state=" · 已通";
		}else{
			bottomView.setBackgroundColor(0xFF7AC058);
			lineView.setBackgroundColor(0xFFBCE0AB);

			switchButton.setBackgroundResource(R.drawable.switch_but_on);
			state=" · 已断";
		}
		String name=channelData.getName();
		// With an empty or null name, the name view keeps whatever text it showed before.
		if(name!=null&&name.length()>0){
			nameView.setText(name+state);
		}
		
		String a_ld=channelData.getA_ld();
		int ld=0;
		// Readings arrive as strings and are cut to whole numbers, so "12.7" shows as 12. A
		// non-numeric string makes Float.parseFloat throw NumberFormatException out of this
		// method.
		if(a_ld!=null&&a_ld.length()>0){
			ld=(int)Float.parseFloat(a_ld);
		}

		String a_p=channelData.getA_p();
		int p=0;
		if(a_p!=null&&a_p.length()>0){
			p=(int)Float.parseFloat(a_p);
		}
		String a_t=channelData.getA_t();
		int t=0;
		if(a_t!=null&&a_t.length()>0){
			t=(int)Float.parseFloat(a_t);
		}
		String a_a=channelData.getA_a();
		float a=0;
		if(a_a!=null&&a_a.length()>0){
			a=Float.parseFloat(a_a);
		}
		String a_v=channelData.getA_v();
		int v=0;
		if(a_v!=null&&a_v.length()>0){
			v=(int)Float.parseFloat(a_v);
		}

		aldView.setText(ld+"");
		apView.setText(p+"");
		atView.setText(t+"");
		// Current is shown exactly as received, keeping its decimals, unlike the other readings.
		aaView.setText(a_a);
		avView.setText(v+"");
	}
	public void backAction(View view){
		finish();
	}
	/***************************************************************
	 * 选择设备
	 ***************************************************************/
	public void selectDeviceAction(View view){
		ImageView selecticon=(ImageView)findViewById(R.id.selecticon);
		DevicesView dv=new DevicesView(this,view,selecticon);
		dv.show();
	}
	/***************************************************************
	 * 限流保护
	 ***************************************************************/
	public void limitAction(View view){
		startActivity(new Intent(this,LimitActivity.class));
	}
    /***************************************************************
     * 回路选中
     ***************************************************************/
	public void itemClickAction(View view){
		// Each grid cell carries its ChannelData as the view tag. A cell without a tag leaves the
		// selection unchanged.
		channelData=(ChannelData)view.getTag();
		if(channelData!=null)
		{
			showChannelData();
			adapter.notifyDataSetChanged();
		}
	}
	/***************************************************************
	 * 开关操作
	 ***************************************************************/
	public void switchAction(View view){
		// check shows its own toast when it rejects the command.
		if(!check(channelData)) return;
		// Copies the current selection so that the dialog acts on the circuit chosen now, even if
		// the selection changes before the user confirms.
		final ChannelData data=channelData;
		String name=data.getName();
		String info="您确定开启"+name+"？";
		failedMessage=name+"开启失败！";

		if(data.isOc())
		{
			info="您确定关断"+name+"？";
			failedMessage=name+"关断失败！";
		}

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(info);
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// UDP is used only when the device reports UDP mode and has a non-empty IP. The
				// requested state is the inverse of the current one, so an on circuit is sent
				// false.
				if(StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length()>0){
					UDPManager.getInstance().sendOpenClose(data.getInfoId(), !data.isOc(),null);
				}else{
					IntefaceManager.sendOpenClose(data.getInfoId(), !data.isOc(), handler);
				}
			}
		});
		builder.create().show();
	}
	/***************************************************************
	 * 回路详情
	 ***************************************************************/
	public void detailClickAction(View view){
		// The detail screen gets the record time of the current data and the selected circuit as a
		// serialized extra.
		if(StaticDatas.realTimeData==null||channelData==null) return;
		String recordTime=StaticDatas.realTimeData.getDateTime();
		Intent intent = new Intent(this,SwitchDetailActivity.class);
		intent.putExtra("Time", recordTime);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Data", channelData);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Checks run in a fixed order, and the first failure shows a toast and returns false: network,
	 * device online or in UDP mode, a selected circuit, remote control still enabled, then control
	 * not set to 0.
	 */
	private boolean check(ChannelData data)
	{
		if(Tooles.checkNetState(this)==0)
		{
			Toast.makeText(this,"无网络，请先连接网络！",Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(StaticDatas.deviceData==null||(!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP()))
		{
			// Uses the device's own failure message when it is non-empty, otherwise the generic
			// offline text.
			Toast.makeText(this,(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getFailMessage()!=null&&StaticDatas.deviceData.getFailMessage().length()>0)?StaticDatas.deviceData.getFailMessage():"您连接的电箱不在线！",Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(data==null){
			Toast.makeText(this,"请选择线路！",Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(data!=null&&!data.isEnablectrl()){
			String name=data.getName();
			if(name==null||name.length()==0) 
				name="此开关";
			Toast.makeText(this, name+"已因用电报警断电或现场关断，遥控功能关闭。请现场手动送电后恢复遥控功能！",Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(data!=null&&data.getControl()==0){
			String name=data.getName();
			if(name==null||name.length()==0) 
				name="此开关";
			Toast.makeText(this, name+"已设置为不能遥控，请设置为能遥控再操作！",Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
	
	private void getVisibilityDatas(){
		if(datas==null)
			datas=new ArrayList<ChannelData>();
		else
			datas.clear();
		if(StaticDatas.realTimeData!=null)
		{
			for(ChannelData data:StaticDatas.realTimeData.getDatas()){
				if(data.getVisibility()==1)
					datas.add(data);
			}
		}	
	}

	/**
	 * Refreshes the selection and views from the newest shared data, then forwards the selection
	 * to any detail screen.
	 */
	private void updateView()
	{
		if(loadingBgView.getVisibility()==View.VISIBLE){
			loadingBgView.setVisibility(View.GONE);
		}
		if(StaticDatas.realTimeData!=null && StaticDatas.realTimeData.getDatas().size()>0 && StaticDatas.deviceData!=null)
		{
			getVisibilityDatas();
			// If nothing is selected, the first visible circuit is picked. Otherwise the selection
			// is swapped for the fresh object with the same infoId; with no match, the old object
			// stays selected.
			if(channelData==null && datas.size()>0)
			{
				channelData=datas.get(0);
			}
			else{
				for(ChannelData data:datas){
					String id1=data.getInfoId();
					String id2=channelData.getInfoId();
					if(id1!=null&&id2!=null&&id1.equals(id2))
					{
						channelData=data;
						break;
					}
				}
			}
			showChannelData();
			// The adapter is created here when onCreate found no data.
			if(adapter==null){
				adapter=new SwitchAdapter(SwitchActivity.this);
				listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			String recordTime=StaticDatas.realTimeData.getDateTime();
			// The "cn.update.channeldetail" broadcast carries the record time and the selected
			// circuit, which may be null when no circuit is visible.
			Intent intent = new Intent();
			intent.setAction("cn.update.channeldetail");
			intent.putExtra("Time", recordTime);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Data",channelData);
			intent.putExtras(bundle);
			sendBroadcast(intent);
		}
	}
	/***************************************************************
	 * 按子回路功率占比分摊上级回路功率
	 ***************************************************************/
	private void updatePower(){
		// Also needs at least one line record before it does any work.
		if(StaticDatas.realTimeData ==null || StaticDatas.realTimeData .getDatas().size()<=0 || StaticDatas.realTimeData.getLineDatas().size()<=0) return;
		
		HashMap<String,ChannelData> dataMap=new HashMap<String,ChannelData>();
		HashMap<String,String> map=new HashMap<String,String>();
		HashMap<String,String> powerMap=new HashMap<String,String>();
		
		WiringDB db=new WiringDB(this);
		db.open();
		// First pass: for each circuit that has a parent which is neither "-1" nor itself, climb
		// to the top circuit. It sums the numeric a_p values of all such children per top id in
		// powerMap and records child to top in map.
		for(ChannelData data:StaticDatas.realTimeData.getDatas()){
			String infoId=data.getInfoId();
			String dp=data.getA_p();
			if(infoId!=null&&infoId.length()>0){
				// The database lookup returns a circuit's direct parent id, with "-1" meaning it
				// has none.
				String rid=db.getTotalChannelId(infoId);
				if(rid!=null&&rid.length()>0&&!rid.equals("-1")&&!infoId.equals(rid)){
					String tid=getParentChannelId(db,rid,new HashSet<String>());
					if(tid!=null&&tid.length()>0&&!infoId.equals(tid)){
						if(dp!=null&&dp.length()>0&&Tooles.isNumber(dp)){
							if(powerMap.containsKey(tid)){
								String p=powerMap.get(tid);
								float pPower=Float.parseFloat(p)+Float.parseFloat(dp);
								powerMap.put(tid, pPower+"");
							}else{
								powerMap.put(tid, dp);
							}
						}
						map.put(infoId, tid);
					}
				}
				dataMap.put(infoId, data);
			}
		}
		db.close();

		// Second pass: each child gets a share of 99% of its top circuit's power in proportion to
		// its own power. Example: children 30 and 70 under a top of 200 give 30/100*198 = 59.4 and
		// 70/100*198 = 138.6.
		for(ChannelData data:StaticDatas.realTimeData.getDatas()){
			String infoId=data.getInfoId();
			String myPower=data.getA_p();
			String pid="";
			if(infoId!=null&&infoId.length()>0&&map.containsKey(infoId)){
				pid=map.get(infoId);
				if(pid!=null&&pid.length()>0&&dataMap.containsKey(pid)&&powerMap.containsKey(pid)){
					
					String pPpwer=powerMap.get(pid);
					String pMyPower=dataMap.get(pid).getA_p();
					
					if(myPower!=null&&myPower.length()>0&&Tooles.isNumber(myPower)&&pMyPower!=null&&pMyPower.length()>0&&Tooles.isNumber(pMyPower)&&pPpwer!=null&&pPpwer.length()>0&&Tooles.isNumber(pPpwer)){
						// A summed child power of zero or less leaves the child's value unchanged
						// and avoids dividing by zero.
						if(Float.parseFloat(pPpwer)>0)
						{
							float tmpSm=Float.parseFloat(myPower)/Float.parseFloat(pPpwer)*(Float.parseFloat(pMyPower)*0.99f);
							String sm=tmpSm+"";
							// Keeps only the part before the decimal point, so 59.4 is stored as
							// "59".
							if(sm.contains("."))
								sm=sm.split("\\.")[0];
							data.setA_p(sm);
						}
					}
				}
			}
		}
	}
	/**
	 * Follows parent ids upward until the lookup returns "-1", then returns the last id before it.
	 * For A→B→C→"-1" the result is C. A null or empty lookup is returned as is. Lines wired in a
	 * loop have no top: the climb stops at the first id it has already climbed from (seen).
	 */
	private String getParentChannelId(WiringDB db,String cid,Set<String> seen){
		seen.add(cid);
		String pid=db.getTotalChannelId(cid);
		if(pid!=null&&pid.length()>0&&!pid.equals("-1")&&!seen.contains(pid))
			pid=getParentChannelId(db,pid,seen);
	
		// Only the frame whose lookup returned "-1" turns its own cid into the answer. Frames
		// above it pass that id up unchanged, because their pid is already the result of the
		// recursive call.
		if(pid!=null&&pid.length()>0&&pid.equals("-1"))
			return cid;
		else
			return pid;
	}
	/**
	 * Runs on the main thread. Both the realtime and the device-change actions end in updateView.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			
			if(action.equals("cn.update.realtime"))
			{
				updateView();
			}
			else if(action.equals("cn.update.selectDevice"))
			{
				// Changing the device drops the selection and blanks every reading. updateView can
				// then pick the first visible circuit of the new data instead of searching for the
				// old infoId.
				channelData=null;

				nameView.setText("");

				aldView.setText("");
				apView.setText("");
				atView.setText("");
				aaView.setText("");
				avView.setText("");

				// The list is emptied before the adapter is notified, so the grid does not keep
				// the previous device's circuits while waiting for data.
				if(datas!=null){
					datas.clear();
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}

				updateView();
				// Returns the grid to the top, since the new device's list starts from its first
				// circuit.
				listView.smoothScrollToPosition(0);
			}

		}
	}
}

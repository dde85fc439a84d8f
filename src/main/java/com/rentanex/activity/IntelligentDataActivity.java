/*
 * Shows the detail of one linkage scene: its conditions, its actions, its active time range and
 * its weekdays. On create it reads the "update" extra and the gateway login id, then requests the
 * scene detail through IntefaceManager unless update is "-1". The reply reaches the shared
 * handler: message 1 carries the detail, which fills the lists and labels; message 2 shows a
 * network failure toast. Pull-to-refresh and returning from the edit screen both send the same
 * request again.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.adapter.IntelligentData1Adapter;
import com.rentanex.adapter.IntelligentData2Adapter;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ActionData;
import com.rentanex.model.CombineScenData;
import com.rentanex.model.CombineScenDetailData;
import com.rentanex.model.ConditionData;
import com.rentanex.toole.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个Activity 用于智能联动数据详细
 *
 */
public class IntelligentDataActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

	private IntelligentData1Adapter adapter1;
	private IntelligentData2Adapter adapter2;
	private ListView lvCondition, lvTask;
	private TextView tvTime, tvDay, tvLogicType,tvName;
	private CombineScenDetailData csdd = new CombineScenDetailData();
	private CombineScenData csd = new CombineScenData();
	public List<ConditionData> cDataList = new ArrayList<ConditionData>();
	public List<ActionData> aDataList = new ArrayList<ActionData>();
	/**
	 * "-1" means no scene to load, so initdata sends no request and the handler leaves the labels
	 * unset.
	 */
	private String update = "-1";
	private String id="";
	/**
	 * Set by editAction so that the next onResume reloads the detail once, after the edit screen
	 * closes.
	 */
	private boolean isResume=false;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayout loadingbg;
	private String mac="";
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligentdata);
		try {
			update = getIntent().getStringExtra("update");
		} catch (Exception e) {
			e.printStackTrace();
			// If reading the intent throws, the screen falls back to the no-scene state.
			update = "-1";
		}
		//获取网关mac.
		if (StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null) {
			// The gateway id goes with every detail request and stays empty when no device data is
			// held.
			mac=StaticDatas.deviceData.getLoginId();
		}
		L.i("update===>"+update);
		initview();
		initdata();
	}
	
	/**
	 * 初始化控件
	 */
	private void initview() {
		loadingbg = (LinearLayout) findViewById(R.id.loadingbg);
		swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(this);
		tvName = (TextView) findViewById(R.id.tv_name);
		lvCondition = (ListView) findViewById(R.id.lv_condition);
		lvTask = (ListView) findViewById(R.id.lv_task);
		adapter1 = new IntelligentData1Adapter(this);
		adapter2 = new IntelligentData2Adapter(this);
		
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvDay = (TextView) findViewById(R.id.tv_day);
		tvLogicType=(TextView) findViewById(R.id.tv_logicType);
		lvCondition.setAdapter(adapter1);
		lvTask.setAdapter(adapter2);
		if(adapter1 != null){
			adapter1.notifyDataSetChanged();
		}
		if(adapter2 != null){
			adapter2.notifyDataSetChanged();
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		IntefaceManager.sendCombineSceneDetail(mac, update, handler);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(isResume){
			getData();
			// Clearing the flag keeps later resumes, such as returning from the background, from
			// reloading again.
			isResume=false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载数据
	 * 
	 * @return void
	 */
	private void initdata() {
		//如果进来是修改数据的
		if (!update.equals("-1")) {
			getData();
		}
	}

	/**
	 * 刷新页面的消息监听
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					// The detail arrives as a Serializable under "Data". A null payload leaves the
					// previous lists and scene data in place.
					csdd = (CombineScenDetailData) msg.getData().getSerializable("Data");
					if (csdd != null) {
						cDataList = csdd.getConditions();
						aDataList = csdd.getActions();
						csd = csdd.getScenData();
					} 
					try {
						// Labels are only filled when the screen was opened for an existing scene.
						if(!update.equals("-1")){
							// The all/any label comes from the first condition only; an empty
							// condition list leaves it blank.
							if (cDataList.size() == 0) {
								tvLogicType.setText("");
							} else if (cDataList.get(0).getLogicType().equals("1")) {
								tvLogicType.setText("如果满足全部条件");
							} else {
								tvLogicType.setText("如果满足任意条件");
							}
							tvName.setText(csd.getName());
							
							// Three fixed ranges map to named periods, and any other range only
							// has its separator replaced, for example "08:30~17:00" becomes "08:30
							// 至 17:00".
							String time = csd.getTimeRanges();
							if(time.equals("00:00~23:59")){
								time= "全天";
							}else if(time.equals("06:00~18:00")){
								time = "白天(06:00 至 18:00)";
							}else if(time.equals("18:00~06:00")){
								time = "夜间(18:00 至 06:00)";
							}else{
								time = time.replace("~", " 至 ");
							}
							tvTime.setText(time);

							String wday = "";
							String rule = csd.getWeekday();

							if (rule != null) {
								// Digits are joined after the commas are removed, for example
								// "1,3,5" becomes "135" (length 3) and is shown as "周1,周3,周5".
								// Seven or more digits show "每天", and a null rule leaves the label
								// blank.
								rule = rule.replace(",", "");
								if (rule.length() < 7) { //if rule.length()==7: all day

									wday = "";
									for (int i = 0; i < rule.length(); i++) {
										char c = rule.charAt(i);
										if (wday.length() == 0) {
											wday = "周" + c;
										} else {
											wday = wday + ",周" + c;
										}
									}
								}else{
									wday = "每天";
								}
							}
							tvDay.setText(wday);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if(adapter1 != null){
						adapter1.notifyDataSetChanged();
					}
					if(adapter2 != null){
						adapter2.notifyDataSetChanged();
					}
					// The loading overlay and the swipe spinner are cleared on both success and
					// failure, so a refresh never stays spinning.
					loadingbg.setVisibility(View.GONE);
					swipeRefreshLayout.setRefreshing(false);
					break;
				case 2:
					loadingbg.setVisibility(View.GONE);
					swipeRefreshLayout.setRefreshing(false);
					Toast.makeText(IntelligentDataActivity.this,"数据获取失败,请检查网络!",Toast.LENGTH_SHORT).show();
					break;
			}

		}

	};

	/**
	 * 点击进入编辑界面
	 * 
	 * @param v
	 * @return void
	 */
	public void editAction(View v) {
		// The editor opens only after a detail whose scene has an id has loaded, and it receives
		// the whole detail object with the "update" mode.
		if(csdd != null && csd != null&&csd.getId() !=null){
			Intent intent = new Intent(IntelligentDataActivity.this, IntelligentAddActivity.class);

			intent.putExtra("AddUpdate", "update");
			intent.putExtra("CombineScenDetailData", csdd);

			startActivity(intent);

			isResume=true;
		}

	}
	
	/**
	 * 控制
	 * @param v
	 * @return void
	 */
	public void controlAction(View v) {


	}

	/**
	 * 点击返回
	 * 
	 * @param v
	 * @return void
	 */
	public void backAction(View v) {
		finish();
	}

	@Override
	public void onRefresh() {
		// Reloads with the current update value, even when it is "-1".
		getData();
	}


}

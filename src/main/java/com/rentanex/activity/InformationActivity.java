/*
 * Shows alarm records from StaticDatas.alarmData as a list grouped by day, newest day first, and
 * lets the user delete one record or a selected set. updateAlarmDatas flattens the records into
 * datas, writing one header followed by that day's records, and the InformationAdapter built on
 * this activity displays them. curSelectDatas holds the records ticked in edit mode. A delete
 * first passes checks on the selection, the network and the device, then shows a loading dialog
 * and hands the ids and the handler to IntefaceManager.sendDeleteAlarms. Broadcasts rebuild the
 * list when the alarm data or the selected device changes.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentanex.adapter.InformationAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.AlarmHeaderData;
import com.rentanex.model.AlarmRecData;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CustomDialog;
import com.rentanex.view.DevicesView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 报警详情
 * 
 */
public class InformationActivity extends BaseActivity {
	/**
	 * Mixed AlarmHeaderData and AlarmRecData items in display order. It is cleared and refilled in
	 * place, never replaced.
	 */
	public List<Object> datas = new ArrayList<Object>();
	/**
	 * Keyed by autoid, so selecting a record twice keeps one entry. Its size is the count shown on
	 * the delete button.
	 */
	public HashMap<String, AlarmRecData> curSelectDatas = new HashMap<String, AlarmRecData>();
	public Button editButton;
	public InformationAdapter adapter;

	private RelativeLayout loadingBgView;
	private ListView listView;
	private LinearLayout bottomView;
	private Button deleteButton;
	private Button selectButton;
	private MyBroadcastReciver myBroadcastRecive;
	private Dialog dialog;

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity.
	 * Message 1 waits 5 seconds and then posts 3, message 2 reports failure, and message 3 clears
	 * the selection, closes the loading dialog and refreshes the adapter.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The loading dialog stays up through this delay, and success is reported only
				// when message 3 arrives.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						handler.sendEmptyMessage(3);
					}
				}, 5000);
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(InformationActivity.this, "删除失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (curSelectDatas != null && StaticDatas.alarmData != null) {
					curSelectDatas.clear();
					deleteButton.setText("删除(0)");
					selectButton.setText("全选");
					selectButton.setSelected(false);
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(InformationActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		editButton = (Button) findViewById(R.id.edit_button);
		loadingBgView = (RelativeLayout) findViewById(R.id.loadingbg);
		listView = (ListView) findViewById(R.id.info_list);
		bottomView = (LinearLayout) findViewById(R.id.bottom);
		deleteButton = (Button) findViewById(R.id.button_delete);
		selectButton = (Button) findViewById(R.id.button_select);
		deleteButton.setText("删除(0)");
		selectButton.setText("全选");
		// With no alarm data yet, the loading view stays and no adapter is set; the
		// "cn.update.alarm" broadcast creates the adapter later.
		if (StaticDatas.alarmData != null) {
			updateAlarmDatas();
			loadingBgView.setVisibility(View.GONE);
			adapter = new InformationAdapter(InformationActivity.this);
			listView.setAdapter(adapter);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.alarm");
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		// Registered here and unregistered in onDestroy, so updates reach the screen for its whole
		// lifetime, even while it is in the background.
		registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		curSelectDatas.clear();
		datas.clear();
		SysApplication.getInstance().removeActivity(this);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void backAction(View v) {
		finish();
	}

	/**
	 *设置
	 * 
	 * @param v
	 */
	public void settingAction(View v) {
		startActivity(new Intent(InformationActivity.this,
				AlarmSettingActivity.class));
	}

	/**
	 *选择设备
	 * 
	 * @param v
	 */
	public void selectDeviceAction(View v) {
		ImageView imageView = (ImageView) findViewById(R.id.selecticon);
		DevicesView dialog = new DevicesView(this, v, imageView);
		dialog.show();
	}

	/**
	 *编辑
	 * 
	 * @param v
	 */
	public void editAction(View v) {
		// Toggles edit mode. Leaving it discards the whole selection and resets the counter and
		// the select-all button.
		editButton.setSelected(!editButton.isSelected());
		if (editButton.isSelected()) {
			editButton.setBackgroundColor(Color.TRANSPARENT);
			editButton.setText("取消");
			bottomView.setVisibility(View.VISIBLE);
		} else {
			editButton.setBackgroundResource(R.drawable.icon_delete_normal);
			editButton.setText("");
			curSelectDatas.clear();
			deleteButton.setText("删除(0)");
			selectButton.setText("全选");
			selectButton.setSelected(false);
			bottomView.setVisibility(View.GONE);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 全选
	 * 
	 * @param v
	 */
	public void selectAction(View v) {
		if (StaticDatas.alarmData == null) {
			return;
		}
		// The selection is rebuilt from scratch. Turning select-all on adds every record in
		// alarmData, including records with no datetime that have no row in datas; turning it off
		// leaves the selection empty.
		curSelectDatas.clear();
		selectButton.setSelected(!selectButton.isSelected());
		if (selectButton.isSelected()) {
			selectButton.setText("全不选");
			List<AlarmRecData> listDatas = StaticDatas.alarmData.getAlarmDatas();
			for (AlarmRecData alarmRecData : listDatas) {
				curSelectDatas.put(alarmRecData.getAutoid(), alarmRecData);
			}
		} else {
			selectButton.setText("全选");
		}
		deleteButton.setText("删除(" + curSelectDatas.size() + ")");
		adapter.notifyDataSetChanged();
	}

	/**
	 * 删除所有
	 * 
	 * @param v
	 */
	public void deleteAllAction(View v) {
		// check(true) refuses an empty selection before any dialog is shown.
		if (check(true)) {

			CustomDialog.Builder builder = new CustomDialog.Builder(
					InformationActivity.this);
			builder.setMessage("您确定删除所选择的信息？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Passing null tells deleteInfo to delete the whole selection.
							deleteInfo(null);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			CustomDialog createDialog = builder.create();
			createDialog.show();
		}

	}

	/**
	 * 删除
	 * 
	 * @param v
	 */
	public void deleteAction(View v) {
		// 删除按钮
		final AlarmRecData data = (AlarmRecData) v.getTag();
		// The clicked view carries its record as its tag; without one nothing happens.
		if (data != null) {

			CustomDialog.Builder builder = new CustomDialog.Builder(
					InformationActivity.this);
			builder.setMessage("您确定删除此信息？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							deleteInfo(data);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			CustomDialog createDialog = builder.create();
			createDialog.show();
		}
	}

	/**
	 * 点击选择
	 * 
	 * @param v
	 */
	public void itemClickAction(View v) {
		final AlarmRecData data = (AlarmRecData) v.getTag();
		// Clicks change the selection only in edit mode, and a second click on the same record
		// removes it.
		if (editButton.isSelected() && data != null && data.getAutoid() != null) {
			AlarmRecData temp = curSelectDatas.get(data.getAutoid());
			if (temp == null) {
				curSelectDatas.put(data.getAutoid(), data);
			} else {
				curSelectDatas.remove(data.getAutoid());
			}
			deleteButton.setText("删除(" + curSelectDatas.size() + ")");
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除报警信息
	 * 
	 */
	private void deleteInfo(AlarmRecData deleteData) {
		// A null argument deletes every selected id. The ids are sorted as strings, so "10" comes
		// before "9". The selection itself is cleared only when message 3 arrives.
		if (deleteData == null) {
			Set<String> keys = curSelectDatas.keySet();
			List<String> idLists = new ArrayList<String>(keys);
			Collections.sort(idLists);
			dialog = Tooles.createLoadingDialog(InformationActivity.this,
					"删除中，请稍等...");
			dialog.show();
			L.i("keys===>" + idLists);
			IntefaceManager.sendDeleteAlarms(idLists, handler);
		} else {
			// Single deletes run the checks here, with isSelect false so that an empty selection
			// does not block them. Records without an autoid are skipped without a message.
			if (check(false) && deleteData.getAutoid() != null) {
				List<String> idLists = new ArrayList<String>();
				idLists.add(deleteData.getAutoid());
				dialog = Tooles.createLoadingDialog(InformationActivity.this,
						"删除中，请稍等...");
				dialog.show();
				L.i("keys===>" + idLists);
				IntefaceManager.sendDeleteAlarms(idLists, handler);
			}
		}
	}

	/**
	 * 操作前的检查
	 * 
	 * @param isSelect
	 */
	private boolean check(boolean isSelect) {
		// The checks run in order: selection (only when isSelect is true), then network, then
		// whether the device is online. The first failure shows a toast and returns false.
		if (isSelect && curSelectDatas.size() == 0) {
			Toast.makeText(InformationActivity.this, "请选择要删除的信息！",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// A state of 0 from Tooles.checkNetState is treated as no network.
		if (Tooles.checkNetState(InformationActivity.this) == 0) {

			Toast.makeText(InformationActivity.this, "无网络，请先连接网络！",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
			return true;
		} else {
			String tips = "您连接的电箱不在线！";
			if (StaticDatas.deviceData == null) {
				tips = "您连接的电箱不在线！";
			} else {
				// The device's own fail message is used when it is non-empty; otherwise the
				// default text is shown.
				tips = StaticDatas.deviceData.getFailMessage() != null
						&& StaticDatas.deviceData.getFailMessage().length() > 0 ? StaticDatas.deviceData
						.getFailMessage() : tips;
			}
			Toast.makeText(InformationActivity.this, tips, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	}

	/**
	 * 更新
	 */
	private void updateAlarmDatas() {
		// The list is always cleared first, so with alarmData null it ends up empty.
		datas.clear();
		if (StaticDatas.alarmData != null) {
			HashMap<String, List<AlarmRecData>> map = new HashMap<String, List<AlarmRecData>>();
			List<AlarmRecData> listDatas = StaticDatas.alarmData.getAlarmDatas();
			for (AlarmRecData alarmRecData : listDatas) {
				String time = alarmRecData.getDatetime();
				// Records with a null or empty datetime are left out of the list.
				if (time != null && time.length() > 0) {
					// The key is the text before the first space, so a "yyyy-MM-dd HH:mm:ss" value
					// is grouped under its "yyyy-MM-dd" day. A value without a space is used
					// whole.
					String[] timeS = time.split(" ");
					if (timeS.length > 0 && timeS[0] != null) {
						time = timeS[0];
					}
					List<AlarmRecData> list2 = map.get(time);
					if (list2 == null) {
						list2 = new ArrayList<AlarmRecData>();
						map.put(time, list2);
					}
					list2.add(alarmRecData);
				}
			}
			if (map.size() > 0) {
				Set<String> keys = map.keySet();
				List<String> listKeys = new ArrayList<String>(keys);
				if (listKeys.size() > 1) {
					// Sorts the day keys newest first by parsing them as yyyy-MM-dd. A key that
					// fails to parse compares equal to every other key, so its date does not set
					// its position.
					Collections.sort(listKeys, new Comparator<Object>() {
						@Override
						public int compare(Object o1, Object o2) {
							try {
								String key1 = (String) o1;
								String key2 = (String) o2;
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy-MM-dd");
								Date date1 = format.parse(key1);
								Date date2 = format.parse(key2);
								return date2.compareTo(date1);
							} catch (Exception e) {

							}
							return 0;
						}
					});
				}
				// Each day adds one header with its formatted date and record count, then its
				// records in alarmData order. A day with three records gives a header with count
				// "3" and then three rows.
				for (String key : listKeys) {
					List<AlarmRecData> list2 = map.get(key);
					String times = getTime(key);
					AlarmHeaderData headerData = new AlarmHeaderData();
					headerData.setDate(times);
					headerData.setCount("" + list2.size());
					datas.add(headerData);
					datas.addAll(list2);
				}
			}
		}
	}

	/**
	 * 将 yyyy-MM-dd 转为 "yyyy年MM月dd日 星期X"，解析失败时返回原值
	 */
	private String getTime(String value) {
		// Null or empty input returns an empty string. If parsing fails, the input comes back
		// unchanged, because times is set before the parse.
		String times = "";
		if (value != null && value.length() != 0) {
			times = value;
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date = format.parse(value);

				times = new SimpleDateFormat("yyyy年MM月dd日").format(date);
				times += " " + getWeek(date);
			} catch (Exception e) {

			}
		}
		return times;
	}

	/**
	 * 返回日期对应的星期，如 "星期一"
	 */
	private String getWeek(Date date) {
		String week = "星期";
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar numbers the days from Sunday as 1 to Saturday as 7.
			if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
				week = week + "日";
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == 2) {
				week = week + "一";
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == 3) {
				week = week + "二";
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == 4) {
				week = week + "三";
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == 5) {
				week = week + "四";
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == 6) {
				week = week + "五";
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
				week = week + "六";
			}
		} catch (Exception e) {

		}
		return week;
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("cn.update.alarm")) {
				if (StaticDatas.alarmData != null) {
					updateAlarmDatas();
					// The first alarm update after an empty start hides the loading view and
					// creates the adapter; later updates only refresh it.
					if (adapter == null) {
						loadingBgView.setVisibility(View.GONE);
						adapter = new InformationAdapter(InformationActivity.this);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (action.equals("cn.update.selectDevice")) {
				// A device change drops any selection made in edit mode, because the shown records
				// are rebuilt.
				if (editButton.isSelected()) {
					curSelectDatas.clear();
					deleteButton.setText("删除(0)");
					selectButton.setText("全选");
					selectButton.setSelected(false);
				}
				updateAlarmDatas();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					// Scrolls back to the top so that the newest day is in view.
					listView.smoothScrollToPosition(0);
				}
			}

		}

	}

}

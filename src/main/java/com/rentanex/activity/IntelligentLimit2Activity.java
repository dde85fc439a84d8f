/*
 * Lets the user create or edit one ActionData entry in the shared StaticDatas.actionData list by
 * choosing terminals from a grid, an action label and an alarm flag. onCreate reads an optional
 * "update" index; for an edit it parses that entry's action type into the label and checkbox and
 * turns its comma-separated addresses into the preselected set. It also collects the addresses of
 * every other entry into channelList, so itemClickAction and saveAction can refuse terminals
 * already in use. The selection lives in curSelectDatas and, as a sorted list, under the "线路" key
 * of datas, which saveAction reads. The grid adapter is created once real-time data exists, either
 * in onCreate or when the "cn.update.realtime" broadcast arrives.
 */
package com.rentanex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.adapter.IntelligentLimit2Adapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ActionData;
import com.rentanex.model.ChannelData;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: IntelligentLimit2Activity
 * @Description: 智能终端设置
 */

public class IntelligentLimit2Activity extends BaseActivity {
    private IntelligentLimit2Adapter adapter;
    private GridView listView;
    /**
     * Holds, under the "线路" key, the list of selected ChannelData; itemClickAction rebuilds it and
     * saveAction reads it.
     */
    public HashMap<String, Object> datas = new HashMap<String, Object>();
    /**
     * Selected terminals keyed by infoId, so clicking the same terminal twice cannot add it twice.
     */
    public HashMap<String, ChannelData> curSelectDatas = new HashMap<String, ChannelData>();
    private TextView tvAction;
    private CheckBox cbAlarmAlert;
    /**
     * Addresses already used by the other entries; a terminal whose id is in here cannot be
     * selected or saved.
     */
    private List<String> channelList = new ArrayList<String>();
    private List<String> channelRepeat = new ArrayList<String>();
    private MyBroadcastReciver myBroadcastRecive;
    private ActionData ad = new ActionData();
    private String strChannelRepeat = "";
    private String strChannel = "";
    private String message = "";
    private RelativeLayout loadingBgView;
    /**
     * Index into StaticDatas.actionData of the entry being edited; -1 means a new entry is being
     * added.
     */
    private int update = -1;
    private String status = "合闸";
    private boolean isAlarm = true;
    private Dialog dialog;
    private String mac = "";
    /**
     * Message 1 schedules message 3 after five seconds, and 9 sends 3 at once; 3 closes the
     * dialog, shows a success toast and finishes; 2 and 10 close the dialog and show a failure
     * toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handler.sendEmptyMessageDelayed(3, 5 * 1000);
                    break;
                case 2:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(IntelligentLimit2Activity.this, message + "失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(IntelligentLimit2Activity.this, message + "成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 9:
                    handler.sendEmptyMessage(3);
                    break;
                case 10:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(IntelligentLimit2Activity.this, message + "失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the list is empty or the index lookup throws, update falls back to -1, so the screen
        // opens in add mode instead of crashing.
        update = getIntent().getIntExtra("update", -1);
        if (update > -1) {// 修改
            try {
                if (StaticDatas.actionData != null && StaticDatas.actionData.size() > 0) {
                    ad = StaticDatas.actionData.get(update);
                } else {
                    update = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                update = -1;
            }
        }
        setContentView(R.layout.intelligentlimit2view);
        if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            mac = StaticDatas.deviceData.getLoginId();
        }
        loadingBgView = (RelativeLayout) findViewById(R.id.addtimer_loadingbg);
        listView = (GridView) findViewById(R.id.add_list);
        tvAction = (TextView) findViewById(R.id.tv_action);
        cbAlarmAlert = (CheckBox) findViewById(R.id.cb_alarm_alert);
        if (update > -1) {// 修改
            String actionTypeStr = ad.getActionType();
            String channelsStr = ad.getAddrs();
            if (ad != null) {
                // A type longer than two characters is read as "action,alarm", e.g. "1,3" gives
                // "分闸" with the alarm on. Single codes follow the mapping in saveAction, where "3"
                // alone means alarm with no action.
                if (actionTypeStr.length() > 2) {
                    String actionType[] = actionTypeStr.split(",");
                    String aType = actionType[0];
                    String alarmType = actionType[1];
                    if (aType.equals("1")) {
                        status = "分闸";
                    } else if (aType.equals("2")) {
                        status = "合闸";
                    } else {
                        status = "无动作";
                    }
                    isAlarm = false;
                    if (alarmType.equals("3")) {
                        isAlarm = true;
                    }
                } else {
                    if (actionTypeStr.equals("1")) {// 分闸
                        status = "分闸";
                        isAlarm = false;
                    } else if (actionTypeStr.equals("2")) {// 合闸
                        status = "合闸";
                        isAlarm = false;
                    } else if (actionTypeStr.equals("3")) {// 报警
                        status = "无动作";
                        isAlarm = true;
                    } else {
                        status = "无动作";
                        isAlarm = false;
                    }
                }
            } else {
                status = "无动作";
                isAlarm = false;
            }
            L.i("str===>" + channelsStr);
            // For example "5,7" yields ids 5 and 7; each name is looked up in
            // StaticDatas.nodeDatas, and an empty name is used when none is found.
            String[] str = channelsStr.split(",");
            if (channelsStr.contains(",")) {
                str = channelsStr.split(",");
            }
            List<ChannelData> list = new ArrayList<ChannelData>();
            for (int i = 0; i < str.length; i++) {
                String s = str[i];
                if (s != null && s.length() > 0) {
                    String name = StaticDatas.nodeDatas.get(s);
                    if (name == null) {
                        name = "";
                    }
                    ChannelData cd = new ChannelData();
                    cd.setInfoId(s);
                    cd.setName(name);
                    list.add(cd);
                    // The edited entry's own ids are preselected here; they pass the duplicate
                    // checks because the loop below leaves this entry out of channelList.
                    curSelectDatas.put(cd.getInfoId(), cd);
                }
            }
            datas.put("线路", list);
            cbAlarmAlert.setChecked(isAlarm);
            tvAction.setText(status);
        } else {// 添加
            tvAction.setText("合闸");
            cbAlarmAlert.setChecked(true);
        }
        // Without real-time data the loading view stays visible and the adapter is created later
        // by the broadcast receiver.
        if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
            loadingBgView.setVisibility(View.GONE);
            adapter = new IntelligentLimit2Adapter(IntelligentLimit2Activity.this);
            listView.setAdapter(adapter);
        }
        if (StaticDatas.actionData != null && StaticDatas.actionData.size() > 0) {
            for (int i = 0; i < StaticDatas.actionData.size(); i++) {
                // Skips the entry being edited so that its own addresses do not count as already
                // used.
                if (update > -1 && update == i) {// 修改
                    L.i("");
                } else {
                    ActionData ad = StaticDatas.actionData.get(i);
                    // Every address string gets a trailing comma, so the pieces join into one
                    // list, e.g. "1,2," plus "3," gives "1,2,3,".
                    strChannel += ad.getAddrs() + ",";
                }
            }
            if (strChannel.length() > 0) {
                channelList = Tooles.StringReplace1(strChannel);// 已设置线路
            }
            L.i("strChannel====>" + strChannel);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.update.realtime");
        myBroadcastRecive = new MyBroadcastReciver();
        // Registered here and unregistered in onDestroy.
        registerReceiver(myBroadcastRecive, filter);
        SysApplication.getInstance().addActivity(this);
    }

    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The first broadcast that finds real-time data hides the loading view and creates the
            // adapter; later ones only refresh it.
            if (action.equals("cn.update.realtime")) {
                if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
                    if (loadingBgView.isShown()) {
                        loadingBgView.setVisibility(View.GONE);
                    }
                    if (adapter == null) {
                        adapter = new IntelligentLimit2Adapter(IntelligentLimit2Activity.this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // channelList and channelRepeat are set to null after clearing, which is why the other
        // methods check them for null.
        datas.clear();
        curSelectDatas.clear();
        if (myBroadcastRecive != null) {
            unregisterReceiver(myBroadcastRecive);
        }
        if (channelList != null) {
            channelList.clear();
            channelList = null;
        }
        if (channelRepeat != null) {
            channelRepeat.clear();
            channelRepeat = null;
        }
        SysApplication.getInstance().removeActivity(this);
    }

    /**
     * @Description：返回
     */
    public void backAction(View v) {
        finish();
    }

    /**
     * @Description：选择智能终端
     */
    public void itemClickAction(View v) {
        // The clicked view carries its ChannelData as its tag; a selected view is deselected, and
        // an unselected one is added only if its id is not in channelList.
        ChannelData cd = (ChannelData) v.getTag();
        if (cd != null) {
            if (v.isSelected()) {// 如果选中，点击之后就消失
                curSelectDatas.remove(cd.getInfoId());
            } else {// 如果没选中，点击之后就新加一个
                String channelId = cd.getInfoId();
                if (channelList != null && channelList.size() > 0) {
                    for (int i = 0; i < channelList.size(); i++) {
                        if (channelId.equals(channelList.get(i))) {
                            Toast.makeText(IntelligentLimit2Activity.this, "该智能终端已设置过执行动作，请选择其他智能终端！",
                                    Toast.LENGTH_SHORT).show();
                            // Returns before the map is touched, so the rejected terminal stays
                            // unselected.
                            return;
                        }
                        L.i("channelRepeat===>" + channelRepeat);
                    }
                }
                curSelectDatas.put(cd.getInfoId(), cd);
            }
            // The list is rebuilt from keys in string order, so "10" comes before "9".
            List<ChannelData> list = new ArrayList<ChannelData>();
            List<String> keys = new ArrayList<String>(curSelectDatas.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                list.add(curSelectDatas.get(key));
            }
            datas.put("线路", list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @Description：选择执行动作
     */
    public void statusSelectAction(View v) {
        // The current label picks the preselected row; the indexes follow the order of the array
        // below, and an unknown label keeps row 0.
        status = tvAction.getText().toString();
        int selectItem = 0;
        if (status != null && status.equals("分闸")) {
            selectItem = 1;
        } else if (status != null && status.equals("合闸")) {
            selectItem = 0;
        } else if (status != null && status.equals("无动作")) {
            selectItem = 2;
        }
        final String[] array = new String[]{"合闸", "分闸", "无动作",};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择执行动作");
        builder.setSingleChoiceItems(array, selectItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the label changes here; the action code is worked out from that label when
                // saving.
                String val = array[which];
                tvAction.setText(val);
                dialog.dismiss();
            }
        });
        Dialog alert = builder.create();
        alert.show();
    }

    /**
     * @Description：报警选择
     */
    public void alarmAction(View v) {
        // The click flips the checkbox; saveAction reads its state.
        if (cbAlarmAlert.isChecked()) {
            cbAlarmAlert.setChecked(false);
        } else {
            cbAlarmAlert.setChecked(true);
        }
    }

    /**
     * @Description：保存
     */
    public void saveAction(View v) {
        // Checks the selection against channelList, joins the ids with commas and writes the
        // entry. Any clash stops the save and keeps the screen open.
        List<ChannelData> channelDatas = (List<ChannelData>) datas.get("线路");
        if (channelRepeat != null) {
            // Cleared on each save so names from an earlier failed attempt are not shown again.
            channelRepeat.clear();
        }
        strChannelRepeat = "";
        String channels = "";
        String channelsName = "";
        if (channelDatas != null && channelDatas.size() > 0) {
            for (ChannelData cd : channelDatas) {
                String infoId = cd.getInfoId();
                String name = cd.getName();
                if (channelList != null && channelList.size() > 0) {
                    for (int i = 0; i < channelList.size(); i++) {
                        if (infoId.equals(channelList.get(i))) {
                            channelRepeat.add(name);
                        }
                        L.i("channelRepeat===>" + channelRepeat);
                    }
                }
                // Empty ids and the literal "null" are left out of the joined address string.
                if (infoId != null && infoId.length() > 0 && !infoId.equals("null")) {
                    if (channels.length() == 0) {
                        channels += infoId;
                        channelsName += name;
                    } else {
                        channels += "," + infoId;
                        channelsName += "," + name;
                    }
                }
            }
            if (channelRepeat != null && channelRepeat.size() > 0) {
                L.i("channelRepeat===>" + channelRepeat);
                // Joins the clashing names with "、", e.g. ["A","B"] becomes "A、B".
                for (int i = 0; i < channelRepeat.size(); i++) {
                    if (i == channelRepeat.size() - 1) {
                        strChannelRepeat += channelRepeat.get(i);
                    } else {
                        strChannelRepeat += channelRepeat.get(i) + "、";
                    }
                }
                Toast.makeText(IntelligentLimit2Activity.this, strChannelRepeat + ",线路重复，请重新选择！", Toast.LENGTH_SHORT)
                        .show();
            } else {
                String aType = "0";
                // Codes follow the mapping below; a "3" appended for the alarm makes the pair form
                // that onCreate parses, e.g. "分闸" with the alarm on becomes "1,3", and "无动作" with
                // the alarm off becomes "0".
                if (tvAction.getText().toString().equals("合闸")) {// 0－无动作
                    // 1－分闸
                    // 2－合闸
                    // 3-报警
                    aType = "2";
                } else if (tvAction.getText().toString().equals("分闸")) {
                    aType = "1";
                } else {
                    aType = "0";
                }
                if (cbAlarmAlert.isChecked()) {
                    aType += ",3";
                }
                L.i("aType====>" + aType);
                // An edit changes the existing object and puts it back at the same index; an add
                // appends a new entry to the end of the list.
                if (update > -1) {// 更新
                    ActionData ad = StaticDatas.actionData.get(update);
                    ad.setActionType(aType);
                    ad.setAddrs(channels);
                    ad.setMac(mac);
                    L.i("Limit====修改======");
                    L.i("222getChannels=====>" + ad.getAddrs());
                    L.i("222getChannelsName=>" + ad.getActionType());
                    StaticDatas.actionData.set(update, ad);
                } else {
                    ActionData ad = new ActionData();
                    ad.setActionType(aType);
                    ad.setAddrs(channels);
                    ad.setMac(mac);
                    StaticDatas.actionData.add(ad);
                }
                // The activity closes right after writing, with no message.
                finish();
            }
        } else {
            // Reached when nothing is selected; the screen stays open.
            Toast.makeText(IntelligentLimit2Activity.this, "请选择智能终端!", Toast.LENGTH_SHORT).show();
        }
        L.i("channels===>" + channels);
        L.i("channelsName===>" + channelsName);
    }
}

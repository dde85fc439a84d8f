/*
 * Edits one threshold condition in the shared StaticDatas.conditionData list: a measured quantity
 * (power, current, leakage current or temperature), a comparison (greater, equal or less), a
 * value, and a set of selected channels. onCreate reads an optional "update" index. When it points
 * at an existing condition, that condition's fields prefill the labels, the value and the
 * selection; otherwise a new condition is built. Selection lives in curSelectDatas and the "线路"
 * entry of datas, and itemClickAction rebuilds both. The bottom dialog from dialog1 rewrites the
 * type and comparison labels, and saveAction maps those label texts back to codes, writes or
 * appends the condition, then finishes. The grid adapter is created once realtime data exists,
 * either in onCreate or on the first "cn.update.realtime" broadcast.
 */
package com.rentanex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.adapter.IntelligentLimit1Adapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;
import com.rentanex.model.ConditionData;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Screen for one limit condition. The displayed label texts are the only record of the chosen type
 * and comparison, so every label string set here must match a case in saveAction.
 */
@SuppressWarnings("unchecked")
public class IntelligentLimit1Activity extends BaseActivity {

    private GridView listView;
    private IntelligentLimit1Adapter adapter;
    private RelativeLayout loadingBgView;
    /**
     * Holds the selected channels as a List<ChannelData> under "线路", and the channel address lists
     * of the other conditions under their elecType code ("1" to "4"). The casts on read are
     * unchecked.
     */
    private HashMap<String, Object> datas = new HashMap<>();
    /**
     * Selected channels keyed by infoId, so selecting the same id twice keeps one entry.
     */
    public HashMap<String, ChannelData> curSelectDatas = new HashMap<>();

    private TextView tvType, tvState, tvUnit;
    private EditText etValue;

    private List<String> channelList = new ArrayList<>();
    private String strChannel = "";

    private MyBroadcastReciver myBroadcastRecive;

    private Dialog dialog;
    private ConditionData conData = new ConditionData();
    private String message = "";
    /**
     * Index into StaticDatas.conditionData of the condition being edited; -1 means a new condition
     * will be appended on save.
     */
    private int update = -1;
    /**
     * Device login id written into the saved condition; stays "" when no device data is loaded.
     */
    private String mac = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An index that does not exist, or an empty or missing list, drops back to -1. An
        // out-of-range get throws and is caught below, so the screen then behaves as "add new".
        update = getIntent().getIntExtra("update", -1);
        if (update > -1) {
            try {
                if (StaticDatas.conditionData != null && StaticDatas.conditionData.size()>0)
                    conData = StaticDatas.conditionData.get(update);
                else
                    update = -1;
            }catch (Exception e){
                e.printStackTrace();
                update = -1;
            }
        }
        setContentView(R.layout.intelligentlimit1view);
        if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null)
            mac = StaticDatas.deviceData.getLoginId();
        loadingBgView = findViewById(R.id.addtimer_loadingbg);
        listView = findViewById(R.id.add_list);
        tvType = findViewById(R.id.tv_type);
        tvState = findViewById(R.id.tv_state);
        etValue = findViewById(R.id.et_value);
        tvUnit = findViewById(R.id.tv_unit);
        if (update > -1) {
            // Rebuilds the selection from the stored comma-separated addresses. For example,
            // "3,,5" gives the ids 3 and 5, because empty pieces are skipped. Names come from
            // StaticDatas.nodeDatas, or "" if an id is unknown.
            String str = conData.getAddrs();
            String[] arr;
            L.i("str===>" + str);
            arr = str.split(",");
            if (str.contains(","))
                arr = str.split(",");
            List<ChannelData> list = new ArrayList<>();
            for (int i = 0; i < arr.length; i++) {
                String item = arr[i];
                if (item != null && item.length() > 0){
                    String name = StaticDatas.nodeDatas.get(item);
                    if (name == null)
                        name = "";
                    ChannelData addInfo = new ChannelData();
                    addInfo.setInfoId(item);
                    addInfo.setName(name);
                    list.add(addInfo);
                    curSelectDatas.put(addInfo.getInfoId(), addInfo);
                }
            }
            datas.put("线路", list);
            // Turns the stored type code into the label and unit; any code other than "2", "3" or
            // "4" shows as power/W. tvState briefly gets the type text, then the comparison switch
            // below overwrites it.
            switch (conData.getElecType()) {
                case "2":
                    tvType.setText("电流");
                    tvState.setText("电流");
                    tvUnit.setText("A");
                    break;
                case "3":
                    tvType.setText("漏电流");
                    tvState.setText("漏电流");
                    tvUnit.setText("mA");
                    break;
                case "4":
                    tvType.setText("温度");
                    tvState.setText("温度");
                    tvUnit.setText("℃");
                    break;
                default:
                    tvType.setText("功率");
                    tvState.setText("功率");
                    tvUnit.setText("W");
                    break;
            }
            // "1" shows greater than, "2" less than, and anything else equal. Saving equal writes
            // "3", so a stored "3" round-trips unchanged.
            switch (conData.getCompType()){
                case "2":
                    tvState.setText("小于");
                    break;
                case "1":
                    tvState.setText("大于");
                    break;
                default:
                    tvState.setText("等于");
                    break;
            }
            etValue.setText(conData.getCompValue());
        }
        // If realtime data already exists, the loading overlay is hidden and the adapter is
        // created now; otherwise the broadcast receiver does this later.
        if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
            loadingBgView.setVisibility(View.GONE);
            adapter = new IntelligentLimit1Adapter(IntelligentLimit1Activity.this);
            listView.setAdapter(adapter);
        }
        // Collects the addresses used by every other condition (the edited index is skipped) and
        // stores them per type. strChannel accumulates across iterations. With condition 0 (type
        // "1", "a,b") and condition 1 (type "2", "c"), the "1" key is built from "a,b," and the
        // "2" key from "a,b,c,".
        if (StaticDatas.conditionData!=null && StaticDatas.conditionData.size()>0) {
            for (int i = 0; i < StaticDatas.conditionData.size(); i++) {
                if (update > -1 && update == i){
                    L.i("");
                }else {
                    ConditionData cData = StaticDatas.conditionData.get(i);
                    String channelStr = cData.getAddrs();
                    strChannel += channelStr + ",";
                    // An empty address string leaves strChannel as "," (length 1), so nothing is
                    // stored for that condition.
                    if (strChannel.length() > 1) {
                        channelList = Tooles.StringReplace1(strChannel);
                        datas.put(cData.getElecType(), channelList);
                        L.i("getType====>" + cData.getElecType());
                    }
                }
            }
        }
        // Registered here and unregistered in onDestroy, so the receiver lives only as long as
        // this screen.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.update.realtime");
        myBroadcastRecive = new MyBroadcastReciver();
        this.registerReceiver(myBroadcastRecive, intentFilter);
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the selection maps and unregisters the receiver that onCreate registered, then
        // removes the screen from the application's activity list.
        datas.clear();
        curSelectDatas.clear();
        if (myBroadcastRecive != null)
            unregisterReceiver(myBroadcastRecive);
        SysApplication.getInstance().removeActivity(this);
    }

    public void backAction(View view) {
        finish();
    }

    /**
     * Called with the tapped grid cell, whose tag carries its ChannelData. A cell already shown as
     * selected is removed; otherwise it is added. The "线路" list is then rebuilt in string order of
     * infoId, so "10" comes before "9", and the grid is refreshed.
     */
    public void itemClickAction(View view) {
        ChannelData data = (ChannelData) view.getTag();
        List<ChannelData> listData = (List<ChannelData>) datas.get(tvType.getText().toString());
        if (data != null) {
            if (view.isSelected())
                curSelectDatas.remove(data.getInfoId());
            else
                curSelectDatas.put(data.getInfoId(), data);
            List<ChannelData> dataList = new ArrayList<>();
            Set<String> keySet = curSelectDatas.keySet();
            List<String> keyList = new ArrayList<>(keySet);
            Collections.sort(keyList);
            for (String key : keyList) {
                dataList.add(curSelectDatas.get(key));
            }
            datas.put("线路", dataList);
            adapter.notifyDataSetChanged();
        }
    }

    public void typeSelectAction(View view) {
        dialog1(1);
    }

    public void stateSelectAction(View view) {
        dialog1(2);
    }

    /**
     * Turns the label texts back into codes: power 1, current 2, leakage 3, temperature 4; greater
     * 1, less 2, equal 3. A label outside these cases leaves its code as "".
     */
    public void saveAction(View view) {
        String strValue = etValue.getText().toString();
        String elecType = "", compType = "", addrs = "";
        switch (tvType.getText().toString()) {
            case "功率":
                elecType = "1";
                break;
            case "电流":
                elecType = "2";
                break;
            case "漏电流":
                elecType = "3";
                break;
            case "温度":
                elecType = "4";
                break;
        }
        switch (tvState.getText().toString()) {
            case "小于":
                compType = "2";
                break;
            case "大于":
                compType = "1";
                break;
            case "等于":
                compType = "3";
                break;
        }
        // An empty value stops the save with a prompt that names the current type.
        if (strValue != null && strValue.length() < 1) {
            Toast.makeText(IntelligentLimit1Activity.this, "请输入" + tvType.getText().toString() + "值", Toast.LENGTH_SHORT).show();
            return;
        }
        // Joins the selected ids with commas, skipping empty ids and the literal "null". For
        // example, ids "3", "" and "5" give "3,5". The save goes ahead whenever at least one
        // channel is selected, even if every id is skipped and addrs stays "".
        List<ChannelData> listData = (List<ChannelData>) datas.get("线路");
        if (listData != null && listData.size() > 0) {
            String names = "";
            for (ChannelData data : listData) {
                String addr = data.getInfoId();
                String name = data.getName();
                if (addr != null && addr.length() > 0 && !addr.equals("null")) {
                    if (addrs.length() == 0) {
                        addrs = addr;
                        names = name;
                    } else {
                        addrs += "," + addr;
                        names += "," + name;
                    }
                }
            }
            // Editing changes the existing object in place and keeps its logicType. A new
            // condition always gets logicType "AND" and is appended to the end of the list.
            if (update > -1) {
                ConditionData cData = StaticDatas.conditionData.get(update);
                cData.setElecType(elecType);
                cData.setCompType(compType);
                cData.setMac(mac);
                cData.setAddrs(addrs);
                cData.setCompValue(etValue.getText().toString());
                L.i("Limit====修改======");
                StaticDatas.conditionData.set(update, cData);
            } else {
                ConditionData cData = new ConditionData();
                cData.setLogicType("AND");
                cData.setElecType(elecType);
                cData.setCompType(compType);
                cData.setMac(mac);
                cData.setAddrs(addrs);
                cData.setCompValue(etValue.getText().toString());
                StaticDatas.conditionData.add(cData);
                L.i("Limit====添加======");
            }
            finish();
        } else {
            // Reached when nothing is selected; prompts the user to choose a smart terminal.
            Toast.makeText(IntelligentLimit1Activity.this, "请选择智能终端!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a bottom sheet whose four choices mean the type when code is 1 and the comparison
     * when code is 2. For the comparison, choice 3 and its divider are hidden, so its click does
     * nothing in that mode. The order is greater, equal, less.
     */
    private void dialog1(final int code) {
        dialog = new Dialog(this, R.style.BottomDialog);
        final View contentView = LayoutInflater.from(IntelligentLimit1Activity.this).inflate(R.layout.custom_dialog1, null);
        TextView tvSelect = contentView.findViewById(R.id.tv_select),
                tvChoice1 = contentView.findViewById(R.id.tv_choice1),
                tvChoice2 = contentView.findViewById(R.id.tv_choice2),
                tvChoice3 = contentView.findViewById(R.id.tv_choice3),
                tvChoice4 = contentView.findViewById(R.id.tv_choice4);
        View line4 = contentView.findViewById(R.id.line4);
        // In type mode each choice also sets the unit and the input hint, so the unit always
        // follows the chosen type.
        if (code == 1) {
            tvSelect.setText("请选择类型");
            tvChoice1.setText("功率");
            tvChoice2.setText("电流");
            tvChoice3.setText("漏电流");
            tvChoice4.setText("温度");
            tvChoice3.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);
        } else {
            tvSelect.setText("请选择状态");
            tvChoice1.setText("大于");
            tvChoice2.setText("等于");
            tvChoice4.setText("小于");
            tvChoice3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.tv_choice1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (code) {
                    case 1:
                        tvType.setText("功率");
                        tvUnit.setText("W");
                        etValue.setHint("请输入功率");
                        break;
                    case 2:
                        tvState.setText("大于");
                        break;
                }
                dialog.dismiss();
            }
        });

        contentView.findViewById(R.id.tv_choice2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (code) {
                    case 1:
                        tvType.setText("电流");
                        tvUnit.setText("A");
                        etValue.setHint("请输入电流");
                        break;
                    case 2:
                        tvState.setText("等于");
                        break;
                }
                dialog.dismiss();
            }
        });

        contentView.findViewById(R.id.tv_choice3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (code) {
                    case 1:
                        tvType.setText("漏电流");
                        tvUnit.setText("mA");
                        etValue.setHint("请输入漏电流");
                        break;
                    case 2:
                        break;
                }
                dialog.dismiss();
            }
        });

        contentView.findViewById(R.id.tv_choice4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (code) {
                    case 1:
                        tvType.setText("温度");
                        tvUnit.setText("℃");
                        etValue.setHint("请输入温度");
                        break;
                    case 2:
                        tvState.setText("小于");
                        break;
                }
                dialog.dismiss();
            }
        });

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        // The params are read after setContentView, which attaches the view. Width is the screen
        // width minus 16dp; on a 1080px screen at density 3 that is 1080 − 48 = 1032px, with a
        // 24px bottom margin.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    /**
     * Reacts only to "cn.update.realtime". Once realtime data is non-empty it hides the overlay,
     * creates the adapter on the first call and refreshes it on later calls.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.update.realtime")) {
                if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
                    if (loadingBgView.isShown())
                        loadingBgView.setVisibility(View.GONE);
                    if (adapter == null) {
                        adapter = new IntelligentLimit1Adapter(IntelligentLimit1Activity.this);
                        listView.setAdapter(adapter);
                    } else
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Message codes: 1 posts 3 after 5000 ms; 9 posts 3 at once; 3 dismisses any dialog, shows
     * message plus "成功" (success) and finishes. Codes 2 and 10 dismiss the dialog and show message
     * plus "失败" (failure) without finishing.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handler.sendEmptyMessageDelayed(3, 5000);
                    break;
                case 2://操作失败
                    if (dialog != null)
                        dialog.dismiss();
                    Toast.makeText(IntelligentLimit1Activity.this, message + "失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3://操作成功
                    if (dialog != null)
                        dialog.dismiss();
                    Toast.makeText(IntelligentLimit1Activity.this, message + "成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 9:
                    handler.sendEmptyMessage(3);
                    break;
                case 10:
                    if (dialog != null)
                        dialog.dismiss();
                    Toast.makeText(IntelligentLimit1Activity.this, message + "失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}

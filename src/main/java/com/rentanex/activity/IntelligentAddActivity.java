/*
 * Builds the screen that creates or edits one combined scene, made of a name, a list of
 * conditions, a list of tasks, an all/any logic type, a time range and repeat days. The condition
 * and task lists live in the shared StaticDatas fields. The two list adapters draw them, and the
 * delete callbacks and the item screens change them. Those lists are refreshed whenever the screen
 * resumes and are cleared when it is destroyed. Time and repeat values come back from
 * IntelligentTimeActivity under request code 600. Saving checks the inputs, stamps each entry with
 * the device mac, serialises the lists with Gson and sends them through IntefaceManager, whose
 * replies arrive on the handler.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentanex.adapter.IntelligentAdd1Adapter;
import com.rentanex.adapter.IntelligentAdd2Adapter;
import com.rentanex.adapter.OnDeleteListener;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ActionData;
import com.rentanex.model.CombineScenData;
import com.rentanex.model.CombineScenDetailData;
import com.rentanex.model.ConditionData;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能编排-添加
 */

public class IntelligentAddActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    private TextView tvCondition,tvTime,tvDay,addTitle;
    private ListView lvCondition, lvTask;
    /**
     * Holds the loading dialog during a save and also the bottom choice dialog, so the handler
     * dismisses whichever dialog was created last.
     */
    private Dialog dialog;
    private List<String> deleteList = new ArrayList<>();
    private IntelligentAdd1Adapter add1Adapter;
    private IntelligentAdd2Adapter add2Adapter;
    private EditText edName;
    /**
     * Scene id is empty when creating; in update mode it is taken from the scene data. isLogicType
     * "1" means all conditions must hold and "2" means any one may hold.
     */
    private String id = "", isLogicType = "1";
    private CombineScenDetailData csdd = new CombineScenDetailData();
    private CombineScenData csd = new CombineScenData();
    /**
     * repeat holds display text such as "每天" or "周1,周3"; time holds the raw range such as
     * "00:00~23:59"; timeName is the label shown for it; mac is the device login id stamped onto
     * every entry on save.
     */
    private String repeat = "", time = "", timeName = "", isAddUpdate = "", mac = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Receives the save replies, because this handler is what saveAction passes to
     * sendCombineSave.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Message 1 is the only case that shows the success toast and closes the screen;
                // cases 2 to 4 only dismiss the loading dialog and leave the page open for another
                // try.
                case 1: {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(IntelligentAddActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();//结束本页面
                }
                break;
                case 2:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case 3:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case 4:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intelligentadd);
        // The caller must pass "AddUpdate"; the string "update" selects edit mode and any other
        // value selects create mode.
        isAddUpdate = getIntent().getStringExtra("AddUpdate");
        if (isAddUpdate.equals("update")){
            csdd = (CombineScenDetailData) getIntent().getSerializableExtra("CombineScenDetailData");
        }
        // The mac stays empty when no device is logged in, and that empty value is then sent on
        // save.
        if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            mac = StaticDatas.deviceData.getLoginId();
        }
        initview();
    }

    private void initview(){
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        edName = (EditText) findViewById(R.id.ed_name);
        addTitle = (TextView) findViewById(R.id.add_title);

        lvCondition = (ListView) findViewById(R.id.lv_condition);
        lvTask = (ListView) findViewById(R.id.lv_task);

        add1Adapter = new IntelligentAdd1Adapter(this);
        lvCondition.setAdapter(add1Adapter);
        lvCondition.setOnItemClickListener(onItemClick1);
        add2Adapter = new IntelligentAdd2Adapter(this);
        lvTask.setAdapter(add2Adapter);
        lvTask.setOnItemClickListener(onItemClick2);

        tvCondition = (TextView) findViewById(R.id.tv_condition);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvDay = (TextView) findViewById(R.id.tv_day);

        // Edit mode points the shared StaticDatas lists at the scene's own lists, so later
        // deletions and saves act on them directly.
        if (isAddUpdate.equals("update")){
            addTitle.setText("编辑");
            StaticDatas.conditionData = csdd.getConditions();
            StaticDatas.actionData = csdd.getActions();
            csd = csdd.getScenData();

            id = csd.getId();
            // The logic type is read from the first condition only, so edit mode expects the scene
            // to have at least one condition.
            isLogicType = StaticDatas.conditionData.get(0).getLogicType();
            if (isLogicType.equals("1")) {
                tvCondition.setText("如果满足全部条件");
            } else {
                tvCondition.setText("如果满足任意条件");
            }
            edName.setText(csd.getName());
            // The three preset ranges get friendly labels; any other range such as "08:00~09:30"
            // is shown as "08:00 至 09:30".
            if (csd.getTimeRanges().equals("00:00~23:59")){
                timeName = "全天";
            }else if (csd.getTimeRanges().equals("06:00~18:00")){
                timeName = "白天(06:00 至 18:00)";
            }else if (csd.getTimeRanges().equals("18:00~06:00")){
                timeName = "夜间(18:00 至 06:00)";
            }else {
                timeName = csd.getTimeRanges().replace("~", " 至 ");
            }
            time = csd.getTimeRanges();
            tvTime.setText(timeName);
            // The comma-separated weekday is flattened into one character per day. For example
            // "1,3,5" becomes "135", its length 3 is under 7, and the loop builds "周1,周3,周5".
            // Seven or more characters are shown as every day.
            String weekday = csd.getWeekday().replace(",","");
            if (weekday != null) {
                if (weekday.length() < 7) {
                    for (int i = 0; i < weekday.length(); i++) {
                        char lc = weekday.charAt(i);
                        if (repeat.length() == 0) {
                            repeat = "周" + lc;
                        } else {
                            repeat = repeat + ",周" + lc;
                        }
                    }
                } else {
                    repeat = "每天";
                }
            }
            tvDay.setText(repeat);
            if (add1Adapter != null){
                add1Adapter.notifyDataSetChanged();
            }
            if (add2Adapter != null){
                add2Adapter.notifyDataSetChanged();
            }
        }else {
            // Create mode defaults to every day and the whole day, so a new scene can be saved
            // without opening the time screen.
            addTitle.setText("创建");
            repeat = "每天";
            time = "00:00~23:59";
            timeName = "全天";
        }
        // Deleting removes the item from the shared list by its position and then redraws the
        // list. A failed remove, such as a stale position, is caught and shown as a delete-failed
        // toast.
        add1Adapter.setOnDeleteClick(new OnDeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                L.i("position====>"+position);
                try {
                    StaticDatas.conditionData.remove(position);
                    if(add1Adapter!=null){
                        add1Adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(IntelligentAddActivity.this,"删除失败!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        add2Adapter.setOnDeleteClick(new OnDeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                L.i("position====>"+position);
                try {
                    StaticDatas.actionData.remove(position);
                    if(add2Adapter!=null){
                        add2Adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(IntelligentAddActivity.this,"删除失败!",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Redraws both lists on return from the condition or task screens, because those screens are
     * opened with plain startActivity and return no result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (add1Adapter != null){
            add1Adapter.notifyDataSetChanged();
        }
        if (add2Adapter != null){
            add2Adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clearing the shared lists keeps this scene's entries out of the next screen that uses
     * StaticDatas. In edit mode this also empties the lists it took from the scene data.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        StaticDatas.conditionData.clear();
        StaticDatas.actionData.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,final Intent data) {
        // Only the time screen is started for a result, and it must reply with code 600 as well;
        // this replaces all three time values at once.
        if (requestCode == 600 && resultCode == 600){
            repeat = data.getStringExtra("repeat");
            timeName = data.getStringExtra("timeName");
            time = data.getStringExtra("time");
            tvTime.setText(timeName);
            tvDay.setText(repeat);
        }
    }

    /**
     * 设置监听
     */
    AdapterView.OnItemClickListener onItemClick1 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            L.i("position===>"+position);
            try {
                Intent intent = new Intent(IntelligentAddActivity.this, IntelligentLimit1Activity.class);
                intent.putExtra("update", position);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    AdapterView.OnItemClickListener onItemClick2 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            L.i("position===>"+position);
            try {
                Intent intent = new Intent(IntelligentAddActivity.this, IntelligentLimit2Activity.class);
                intent.putExtra("update", position);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //添加条件
    public void addConditionAction(View view){
        startActivity(new Intent(IntelligentAddActivity.this, IntelligentLimit1Activity.class));
    }
    //切换条件
    public void selectionConditionAction(View view){
        dialog();
    }
    //设置时间
    public void timeAction(View view){
        // Passes the current values so the time screen can start from them; the reply is handled
        // in onActivityResult.
        Intent intent =new Intent(IntelligentAddActivity.this, IntelligentTimeActivity.class);
        intent.putExtra("repeat", repeat);
        intent.putExtra("timeName", timeName);
        intent.putExtra("time", time);
        startActivityForResult(intent, 600);
    }
    //添加任务
    public void addTaskAction(View view){
        startActivity(new Intent(IntelligentAddActivity.this, IntelligentLimit2Activity.class));
    }
    //保存当前
    public void saveAction(View view){
        String name = edName.getText().toString();
        Gson gson = new Gson();
        if (name != null && name.length() > 0) {
            if (StaticDatas.conditionData == null || StaticDatas.conditionData.size() <= 0) {
                Toast.makeText(IntelligentAddActivity.this, "请设置需要满足的条件!", Toast.LENGTH_SHORT).show();
            } else {
                // Every condition gets the same logic type, calc type "1" and the mac. The two
                // branches differ only in the logic type value written.
                if (isLogicType.equals("1")) {
                    for (int i = 0; i < StaticDatas.conditionData.size(); i++) {
                        ConditionData cd = StaticDatas.conditionData.get(i);
                        cd.setLogicType("1");
                        cd.setCalcType("1");
                        cd.setMac(mac);
                        StaticDatas.conditionData.set(i, cd);
                    }
                } else {
                    for (int i = 0; i < StaticDatas.conditionData.size(); i++) {
                        ConditionData cd = StaticDatas.conditionData.get(i);
                        cd.setLogicType("2");
                        cd.setCalcType("1");
                        cd.setMac(mac);
                        StaticDatas.conditionData.set(i, cd);
                    }
                }
                // The conditions are serialised only after stamping, so the JSON carries the
                // updated fields.
                String conditionDatas = gson.toJson(StaticDatas.conditionData);
                if (StaticDatas.actionData != null && StaticDatas.actionData.size() > 0) {
                    for (int i = 0; i < StaticDatas.actionData.size(); i++) {
                        ActionData ad = StaticDatas.actionData.get(i);
                        ad.setMac(mac);
                        StaticDatas.actionData.set(i, ad);
                    }
                    String actionDatas = gson.toJson(StaticDatas.actionData);
                    if (repeat.length() > 0) {
                        String day = "";
                        if (repeat.equals("每天")) {
                            // Every day is sent as the seven day names with "周" removed, giving
                            // "日,一,二,三,四,五,六". A custom choice such as "周1,周3" is sent as "1,3".
                            day = "周日,周一,周二,周三,周四,周五,周六".replace("周","");
                        } else {
                            L.i("repeat==>"+repeat);
                            day = repeat.replace("周","");
                        }
                        L.i("time===>"+time);
                        // A full range like "00:00~23:59" has 11 characters, so anything shorter
                        // than 10 counts as no time chosen.
                        if (time.length() >= 10) {
                            L.i("weekday22==>"+day);
                            RequestParams params = new RequestParams();
                            params.put("id", id);
                            params.put("name", name);
                            params.put("staffId", StaticDatas.userId);
                            params.put("weekday",day);
                            params.put("timeRanges", time);
                            params.put("actions", actionDatas);
                            params.put("extValue", mac);
                            params.put("mac", mac);
                            params.put("conditions", conditionDatas);
                            params.put("Content-Type", "application/json");
                            L.i("添加场景智能编排----params===>"+params);
                            // The request goes out before the loading dialog is created. The
                            // handler's dismiss therefore relies on the dialog field being
                            // assigned by the time a reply is handled.
                            IntefaceManager.sendCombineSave(IntelligentAddActivity.this, params, handler);
                            dialog = Tooles.createLoadingDialog(IntelligentAddActivity.this, "保存数据中...");
                            dialog.show();
                        } else {
                            Toast.makeText(IntelligentAddActivity.this, "请选择时间!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(IntelligentAddActivity.this, "请选择重复日期!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(IntelligentAddActivity.this, "请设置需要执行的任务!", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(IntelligentAddActivity.this, "请输入名称!", Toast.LENGTH_SHORT).show();
        }
    }
    //返回
    public void backAction(View view){
        finish();
    }

    /**
     * 条件切换
     */
    private void dialog() {
        dialog = new Dialog(IntelligentAddActivity.this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(IntelligentAddActivity.this).inflate(R.layout.custom_dialog2, null);
        contentView.findViewById(R.id.tv_choice1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvCondition.setText("如果满足全部条件");
                isLogicType = "1";
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.tv_choice2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvCondition.setText("如果满足任意条件");
                isLogicType = "2";
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        // The layout params are read after setContentView, because the view inflated with a null
        // parent has none until the dialog attaches it.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // The sheet spans the screen width minus 16dp and sits 8dp above the bottom. For example,
        // at density 3 on a 1080px-wide screen it is 1080 − 48 = 1032px wide with a 24px margin.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    @Override
    public void onRefresh() {
        if (add1Adapter != null){
            add1Adapter.notifyDataSetChanged();
        }
        if (add2Adapter != null){
            add2Adapter.notifyDataSetChanged();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }
}

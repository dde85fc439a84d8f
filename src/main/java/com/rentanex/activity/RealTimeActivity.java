/*
 * Shows live readings for one selected channel, taken from the shared StaticDatas caches, along
 * with its first attached appliance and a grid of channels driven by LimitAdapter. onCreate fills
 * the screen at once if realTimeData, eleApplData and alarmData are all ready. Otherwise the
 * loading background stays until a "cn.update.realtime" broadcast arrives. Each refresh or grid
 * tap sets channelData, then showChannelData writes the readings and calls initElectricity, which
 * asks getState whether the appliance is on, off or in standby. getState writes stateMessage and
 * initElectricity reads it right after, so that order must hold.
 */
package com.rentanex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentanex.adapter.LimitAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;
import com.rentanex.model.EleApplRecData;

import java.util.List;

public class RealTimeActivity extends BaseActivity {

    private GridView listView;
    private LimitAdapter adapter;

    private TextView nameView;
    private TextView aldView;
    private TextView apView;
    private TextView atView;
    private TextView avView;
    private TextView aaView;

    private ImageView treeImageView;
    private LinearLayout treeItemView1;

    private TextView item1TextView;
    private TextView item1StateView;
    private TextView item1PowerView;

    private RelativeLayout loadingBgView;
    private LinearLayout contextBgView;

    private RelativeLayout contentView;

    /**
     * Registered in onCreate for the whole lifetime of the activity and unregistered in onDestroy.
     */
    private MyBroadcastReciver myBroadcastRecive;

    /**
     * Set by getState on each call: empty, or the standby text ("in standby") when the reading
     * sits nearer a sleep power. initElectricity reads it to choose the state label and which
     * power figure to show.
     */
    private String stateMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realtimeview);

        loadingBgView = (RelativeLayout) findViewById(R.id.realtime_loadingbg);
        listView = (GridView) findViewById(R.id.realtime_list);
        contentView = (RelativeLayout) findViewById(R.id.realtime_content_bg);

        nameView = (TextView) findViewById(R.id.realtime_name);
        aldView = (TextView) findViewById(R.id.realtime_ald);
        apView = (TextView) findViewById(R.id.realtime_ap);
        atView = (TextView) findViewById(R.id.realtime_at);
        aaView = (TextView) findViewById(R.id.realtime_aa);
        avView = (TextView) findViewById(R.id.realtime_av);

        treeImageView = (ImageView) findViewById(R.id.realtime_tree);
        treeItemView1 = (LinearLayout) findViewById(R.id.realtime_tree_item1);
        item1TextView = (TextView) findViewById(R.id.realtime_tree_text1);
        item1StateView = (TextView) findViewById(R.id.realtime_tree_state1);
        item1PowerView = (TextView) findViewById(R.id.realtime_tree_power1);

        // All three caches must exist and realTimeData must be non-empty before anything is drawn;
        // otherwise the loading view stays and the receiver fills the screen later. The first
        // channel is the default selection.
        if(StaticDatas.realTimeData != null&&StaticDatas.realTimeData.getDatas().size()>0&&StaticDatas.eleApplData!=null&&StaticDatas.alarmData!=null){
            loadingBgView.setVisibility(View.GONE);

            channelData = StaticDatas.realTimeData.getDatas().get(0);
            showChannelData();
            adapter = new LimitAdapter(this);
            listView.setAdapter(adapter);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.update.realtime");
        myBroadcastRecive = new MyBroadcastReciver();
        registerReceiver(myBroadcastRecive, filter);
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(myBroadcastRecive!=null)
            unregisterReceiver(myBroadcastRecive);
        SysApplication.getInstance().removeActivity(this);
    }

    public void backAction(View view){
        finish();
    }

    /**
     * Opens VoltageChartActivity for the selected channel, passing its info id and name. Does
     * nothing until a channel with a non-null id is selected.
     */
    public void chartAction(View view){
        if(channelData!=null&&channelData.getInfoId()!=null){
            String id = channelData.getInfoId();
            Intent intent = new Intent(RealTimeActivity.this,VoltageChartActivity.class);
            intent.putExtra("channel",id);
            intent.putExtra("name",channelData.getName());
            startActivity(intent);
        }
    }

    /**
     * Each grid cell carries its ChannelData as the view tag. A tapped cell becomes the selection,
     * its readings are redrawn and the adapter is notified so the grid redraws too.
     */
    public void itemClickAction(View view){
        ChannelData data = (ChannelData)view.getTag();
        if(data!=null){
            channelData = data;
            showChannelData();
            adapter.notifyDataSetChanged();
        }
    }

    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.update.realtime")) {
                if (StaticDatas.realTimeData != null) {
                    if(StaticDatas.realTimeData.getDatas().size()>0&&StaticDatas.eleApplData!=null&&StaticDatas.alarmData!=null){
                        // Only the first successful update finds the loading view shown, so it is
                        // hidden once.
                        if(loadingBgView.isShown()){
                            loadingBgView.setVisibility(View.GONE);
                            if(contextBgView!=null){
                                contextBgView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Keeps the user's selection across refreshes by matching info ids in the
                        // new list. If no id matches, channelData keeps the previous object.
                        if(channelData!=null){
                            for(ChannelData data:StaticDatas.realTimeData.getDatas()){
                                String id1 = data.getInfoId();
                                String id2 = channelData.getInfoId();
                                if(id1!=null&&id2!=null&&id1.equals(id2)){
                                    channelData = data;
                                    break;
                                }
                            }
                        }
                        else{
                            channelData = StaticDatas.realTimeData.getDatas().get(0);
                        }
                        showChannelData();
                        // The adapter is created here when the data was not ready during onCreate;
                        // later updates only notify it.
                        if(adapter ==null){
                            adapter = new LimitAdapter(RealTimeActivity.this);
                            listView.setAdapter(adapter);
                        }
                        else{
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the selected channel's readings to the text views. Each numeric string is parsed as a
     * float and truncated to int, so "230.7" shows as 230, while null or empty shows 0. Must run
     * after channelData is set, because every getter is called on it.
     */
    private void showChannelData(){
        String name = channelData.getName();
        String tNameString = nameView.getText().toString();
        // The name is set only when it differs from the text already shown.
        if(tNameString==null||name==null||!tNameString.equals(name)){
            nameView.setText(name);
        }

        int a_ld = 0;
        String a_ldS = channelData.getA_ld();
        if(a_ldS!=null&&a_ldS.length()>0){
            a_ld = (int) Float.parseFloat(a_ldS);
        }
        int a_p = 0;
        String a_pS = channelData.getA_p();
        if(a_pS!=null&&a_pS.length()>0){
            a_p = (int) Float.parseFloat(a_pS);
        }
        int a_t = 0;
        String a_tS = channelData.getA_t();
        if(a_tS!=null&&a_tS.length()>0){
            a_t = (int) Float.parseFloat(a_tS);
        }
        // a_a is parsed but the result is discarded, so it is shown exactly as received, but a
        // non-numeric value still throws NumberFormatException here.
        String a_aS = channelData.getA_a();
        if(a_aS!=null&&a_aS.length()>0){
            Float.parseFloat(a_aS);
        }
        int a_v = 0;
        String a_vS = channelData.getA_v();
        if(a_vS!=null&&a_vS.length()>0){
            a_v = (int) Float.parseFloat(a_vS);
        }
        aldView.setText(a_ld+"");
        apView.setText(a_p+"");
        atView.setText(a_t+"");
        aaView.setText(a_aS);
        avView.setText(a_v+"");
        initElectricity();
    }

    /**
     * Switches the name and content backgrounds on the channel's isOc flag, then fills the single
     * appliance row from channelEleAppDatas for this channel's id. count is capped at 1, so only
     * the first appliance is shown, but getState is still given the full list size.
     */
    private void initElectricity(){
        boolean isOn = channelData.isOc();
        if(isOn){
            nameView.setBackgroundResource(R.drawable.realtime_icon_on1);
            contentView.setBackgroundResource(R.drawable.realtime_icon_on2);
        }
        else{
            nameView.setBackgroundResource(R.drawable.realtime_icon1);
            contentView.setBackgroundResource(R.drawable.realtime_icon2);
        }
        boolean hasData = false;
        boolean isShowChenkSelect = false;
        int count = 0;
        String text1 = "";
        String text2 = "";
        String text3 = "0瓦";
        if(StaticDatas.eleApplData!=null&&StaticDatas.channelEleAppDatas!=null&&StaticDatas.alarmData!=null){
            String id = channelData.getInfoId();
            List<EleApplRecData> datas = StaticDatas.channelEleAppDatas.get(id);
            if(datas!=null&&datas.size()>0){
                hasData = true;
                if (datas.size() > 1) {
                    count = 1;
                } else {
                    count = datas.size();
                }
                treeItemView1.setVisibility(View.VISIBLE);
                boolean state = true;

                for(int i=0;i<count;i++) {
                    EleApplRecData recData = datas.get(i);
                    state = getState(i,datas.size(),state);
                    text1 = recData.getName();
                    // A non-empty stateMessage means standby: show that text and the sleep power.
                    // With no stateMessage, show "turned on" and the rated power.
                    if(stateMessage!=null&&stateMessage.length()>0){
                        text2 = stateMessage;
                    }
                    else{
                        text2 = "已开启";
                    }
                    if(stateMessage!=null&&stateMessage.length()>0){
                        text3 = recData.getSleeppower();
                    }
                    else{
                        text3 = recData.getPower();
                    }
                    // Falls back to the rated power when the chosen figure is null, empty or "0",
                    // e.g. a missing sleep power.
                    if(text3==null||text3.length()==0||text3.equals("0")){
                        text3 = recData.getPower();
                    }

                    // A channel that is off, or an appliance that getState reports as off, forces
                    // the "turned off" label and a power of 0.
                    if(!isOn||!state){
                        text2 = "已关闭";
                    }
                    if(!isOn||!state){
                        text3 = "0";
                    }
                    // Appends the watt unit, so "0" becomes "0瓦"; a null power leaves the field
                    // blank.
                    text3 = text3==null ? "" : text3+"瓦";

                    item1TextView.setText(text1);
                    item1StateView.setText(text2);
                    item1PowerView.setText(text3);

                    if(isOn&&state){
                        isShowChenkSelect = true;
                    }
                    else{
                        isShowChenkSelect = false;
                    }
                }
            }
            else{
                // Without appliances the row is hidden but keeps its space, and the tree icon is
                // disabled below.
                treeItemView1.setVisibility(View.INVISIBLE);
            }
            // The icon is selected only when the shown row is on, and enabled whenever the channel
            // has appliances.
            treeImageView.setSelected(isShowChenkSelect);
            treeImageView.setEnabled(hasData);
        }
    }

    /**
     * Decides whether appliance channel_id on the selected channel is running by comparing the
     * channel's A_p string with that appliance's getPower and getSleeppower values. count is the
     * appliance count and picks the one-appliance or two-appliance rules. The state argument is
     * not read.
     */
    private boolean getState(int channel_id,int count,boolean state){
        stateMessage = "";
        boolean result_state = true;
        String A_p = channelData.getA_p();
        if(A_p!=null&&A_p.length()>0){
            // A reading of exactly 0 means off for every appliance.
            if(Float.valueOf(A_p)==0){
                return false;
            }
        }
        float diff_p = 0,diff_sleep = 0;
        float p = 0;
        String id = channelData.getInfoId();
        List<EleApplRecData> datas = StaticDatas.channelEleAppDatas.get(id);
        EleApplRecData recData = datas.get(channel_id);
        // With one appliance, a reading at or above rated power means on. Below it, with a
        // positive sleep power and reading, the appliance is on but marked standby if the reading
        // is nearer the sleep power: A_p 3, power 60, sleep 2 gives differences 57 and 1, so
        // standby. Without a sleep power, it is off when the reading is under 5 or more than 20
        // below rated: 30 against 60 is off.
        if(count==1){

            String power = recData.getPower();
            String sleep_power = recData.getSleeppower();
            if(A_p==null||power==null||A_p.length()==0||power.length()==0){
                return true;
            }
            p =Float.valueOf(A_p);
            float power_f = Float.valueOf(power);
            if(p<power_f) {
                float sleep_f = 0;
                if(sleep_power!=null&&sleep_power.length()>0&&Float.valueOf(sleep_power)>0){
                    sleep_f = Float.valueOf(sleep_power);
                }
                if(sleep_f>0&&p>0){
                    diff_p = Math.abs(p-power_f);
                    diff_sleep = Math.abs(p-sleep_f);
                    if(diff_p>diff_sleep){
                        stateMessage = "待机中";
                    }
                }
                else{
                    if (p < 5 || Math.abs(power_f - p) > 20) {
                        return false;
                    }
                }
            }
            return true;
        }
        else{
            String power0 = datas.get(0).getPower();
            String power1 = datas.get(1).getPower();
            String sleep0 = datas.get(0).getSleeppower();
            String sleep1 = datas.get(1).getSleeppower();

            float value1 = 0;
            if(A_p!=null&&A_p.length()>0){
                value1 = Float.valueOf(A_p);
            }
            float value2 = 0;
            if(power0!=null&&power0.length()>0){
                value2 = Float.valueOf(power0);
            }
            float value3 = 0;
            if(power1!=null&&power1.length()>0){
                value3 = Float.valueOf(power1);
            }
            float value4 = 0;
            if(sleep0!=null&&sleep0.length()>0){
                value4 = Float.valueOf(sleep0);
            }
            float value5 = 0;
            if(sleep1!=null&&sleep1.length()>0){
                value5 = Float.valueOf(sleep1);
            }
            // Adds a slack of 5 unless the reading equals one rating exactly. For example, with a
            // reading of 60 and ratings of 60 and 100, the slack is 0 and 60 < 160, so the
            // breakdown below runs. When the reading reaches the sum, both are on.
            float diff = 5;
            if(value1==value2||value1==value3){
                diff = 0;
            }
            // 通道功率低于两台电器额定功率之和时，判断本电器是否待机或关闭
            boolean result = value1+diff<value2+value3;
            if(result){
                float v_12_diff = Math.abs(value1-value2);
                float v_13_diff = Math.abs(value1-value3);
                // With at least one sleep power, the cases are tried in order and only the first
                // match applies.
                if(value4>0||value5>0){
                    float v_diff_def_0 = Math.abs(value1-value4);
                    float v_diff_def_1 = Math.abs(value1-value5);
                    // Both sleep powers are positive, the reading is at least their sum, and it is
                    // nearer each sleep power than each rating: either appliance is in standby.
                    if(value4>0&&value5>0&&value1>=value4+value5&&v_12_diff>v_diff_def_0&&v_13_diff>v_diff_def_1){
                        stateMessage = "待机中";
                    }
                    else if(value5>0&&value1>=value2+value5&&Math.abs(value3-v_12_diff)>Math.abs(value5-v_12_diff)){
                        if(channel_id==1){
                            stateMessage = "待机中";
                        }
                    }
                    else if(value4>0&&value1>=value3+value4&&Math.abs(value2-v_13_diff)>Math.abs(value4-v_13_diff)){
                        if(channel_id==0){
                            stateMessage = "待机中";
                        }
                    }
                    else if(channel_id==0){
                        boolean isSam45To2 = false;
                        if(value4>0){
                            isSam45To2 = v_diff_def_0<v_12_diff&&v_diff_def_0<v_13_diff&&(v_diff_def_0<v_diff_def_1||v_diff_def_0==v_diff_def_1);
                        }
                        if(isSam45To2){
                            stateMessage = "待机中";
                        }
                        else if(v_12_diff>v_13_diff||v_12_diff>v_diff_def_1){
                            result_state = false;
                        }
                    }
                    else{
                        boolean isSam45To3 = false;
                        if(value5>0){
                            isSam45To3 = v_diff_def_1<v_12_diff&&v_diff_def_1<v_13_diff&&v_diff_def_1<v_diff_def_0;
                        }
                        if(isSam45To3){
                            stateMessage = "待机中";
                        }
                        else if(v_13_diff>v_12_diff||v_13_diff==v_12_diff||v_13_diff>v_diff_def_0){
                            result_state = false;
                        }
                    }
                }
                else{
                    if(value1<5){
                        result_state = false;
                    }
                    else if(channel_id==0 ? v_12_diff>v_13_diff : (v_12_diff<v_13_diff||v_12_diff==v_13_diff)){
                        result_state = false;
                    }
                }
            }

            return result_state;
        }
    }
}

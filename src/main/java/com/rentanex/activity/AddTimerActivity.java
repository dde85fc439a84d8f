/*
 * Edits one timer record in a form and sends it to a device, either creating a new record or
 * changing an existing one. onCreate fills the shared datas map from the launching intent. The
 * selection handlers, the dialogs and the result from CycleActivity then update that map.
 * saveAction reads it and sends it through IntefaceManager when the device is online, or over UDP
 * when it is only reachable on the local network. Replies come back as Message codes to one
 * Handler, which closes the loading dialog and finishes the activity on success.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.adapter.AddTimerAdapter;
import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.JudgeDate;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.common.WheelMain;
import com.rentanex.model.ChannelData;
import com.rentanex.model.TimerData;
import com.rentanex.model.TimerRecData;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Form screen for one timer. The GridView adapter is created only once StaticDatas.realTimeData
 * has entries, either in onCreate or later in the broadcast receiver.
 */
public class AddTimerActivity extends BaseActivity {
    private RelativeLayout loadingBgView;
    private RelativeLayout contextBgView;
    private GridView listView;
    private TextView titleView;
    private RelativeLayout repeatItemView;
    private TextView typeView;
    private TextView timeView,repeatView,statusView;

    private MyBroadcastReciver myBroadcastRecive;
    private AddTimerAdapter adapter;

    private Dialog dialog;
    /**
     * Index into timerData.getDatas() of the record being edited. -1 means a new timer, and
     * saveAction and deleteAction branch on that value.
     */
    private int selectPosition = -1;

    /**
     * Form state shared by every handler, keyed by the Chinese labels 类型 (type), 时间 (time), 状态
     * (status), 重复 (repeat) and 线路 (a List of ChannelData). check() counts the entries to decide
     * whether 重复 must be present.
     */
    public HashMap<String,Object> datas = new HashMap<String,Object>();
    /**
     * Selected channels keyed by infoId. itemClickAction rebuilds the 线路 list from this map each
     * time a channel is toggled.
     */
    public HashMap<String,ChannelData> curSelectDatas = new HashMap<String,ChannelData>();

    /**
     * Verb prefixed to the result toasts: 保存 for save or 删除 for delete. The Handler appends 成功 or
     * 失败 to it.
     */
    private String message = "";

    private TimerData timerData;

    /**
     * Weekday weights summed into the UDP REPT field. Sunday is 1 and Monday to Saturday are 2 to
     * 64, so each day owns one bit and every day together gives 127.
     */
    private int day7 = 1;
    private int day1 = 2;
    private int day2 = 4;
    private int day3 = 8;
    private int day4 = 16;
    private int day5 = 32;
    private int day6 = 64;

    /**
     * Set only on the UDP save path. Message 9 stops it once a reply arrives.
     */
    private UDPManager udpManager;

    /**
     * Records which channel produced the last reply, http (message 1) or udp (message 9). It is
     * written but not read anywhere in this class.
     */
    private String timerADD = "";
    /**
     * Reads selectPosition and TimerData from the intent, then prefills datas and the labels. It
     * also registers the realtime receiver, which onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives -1, so the screen opens in create mode.
        selectPosition = intent.getIntExtra("selectPosition",-1);
        timerData = (TimerData)intent.getSerializableExtra("TimerData");
        setContentView(R.layout.add_timer);
        loadingBgView = (RelativeLayout)findViewById(R.id.addtimer_loadingbg);
        contextBgView = (RelativeLayout)findViewById(R.id.addtimer_contextbg);
        listView = (GridView)findViewById(R.id.addtimer_list);
        titleView = (TextView)findViewById(R.id.addtimer_title);
        repeatItemView = (RelativeLayout)findViewById(R.id.timer_repeat_item);
        typeView = (TextView)findViewById(R.id.timer_type);
        timeView = (TextView)findViewById(R.id.timer_time);
        repeatView = (TextView)findViewById(R.id.timer_repeat);
        statusView = (TextView)findViewById(R.id.timer_status);
        // Create mode starts as a single timer set to the current minute and switched on. The
        // repeat row stays hidden because a single timer has no weekdays.
        if(selectPosition == -1){//新添
            titleView.setText("新添定时");
            repeatItemView.setVisibility(View.GONE);
            //默认单次、当前时间、开
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The single-timer time keeps its date part. For example, 2 PM gives text like
            // 2024-05-01 14:00, matching the pattern that timeSelectAction checks against later.
            Date date = new Date();
            String timeString = timeFormat.format(date);
            datas.put("类型", "单次定时");
            datas.put("时间", timeString);
            datas.put("状态", "开");

            typeView.setText("单次定时");
            timeView.setText(timeString);
            statusView.setText("开");
        }else{//修改
            titleView.setText("修改定时");
            L.i("修改---------");

            // Edit mode needs a valid index. If timerData is null or the index is out of range,
            // the form keeps its empty labels.
            if(timerData != null && selectPosition < timerData.getDatas().size()){
                TimerRecData item = timerData.getDatas().get(selectPosition);
                String type = "单次定时";
                String weekdays = item.getWeekday();
                // An empty, -1 or 单次 weekday value marks a single timer. Anything else is treated
                // as cyclic.
                if(weekdays == null || weekdays.length() == 0 || weekdays.equals("-1") || weekdays.equals("单次")){
                    repeatItemView.setVisibility(View.GONE);
                }else{
                    type = "循环定时";
                    repeatItemView.setVisibility(View.VISIBLE);
                    String days = "";
                    // Each character of a weekday string shorter than 7 becomes one day label. For
                    // example, 一三 becomes 周一,周三. Seven or more characters collapse to 每天, and
                    // saveAction turns that back into 日一二三四五六.
                    if(weekdays.length() < 7){
                        for(int i=0; i<weekdays.length(); i++){
                            String d = weekdays.charAt(i)+"";
                            if(days.length() == 0){
                                days = "周"+d;
                            }else{
                                days += ",周"+d;
                            }
                        }
                    }else{
                        days = "每天";
                    }
                    String repeat = days;
                    datas.put("重复", repeat);
                    repeatView.setText(repeat);
                }
                String infoIds = item.getChannel();
                if(infoIds == null) infoIds = "";
                // Channel ids are split on | unless the string contains a comma. In that case
                // commas win, so 3,5 gives [3, 5].
                String[] infoIdsArray = infoIds.split("\\|");
                if(infoIds.contains(",")){
                    infoIdsArray = infoIds.split(",");
                }
                String channelNames = "";
                List<ChannelData> channels = new ArrayList<ChannelData>();
                for (int i = 0; i < infoIdsArray.length; i++) {
                    String infoId = infoIdsArray[i];
                    if(infoId != null && infoId.length() > 0){
                        // A name is looked up in StaticDatas.nodeDatas. An unknown id still
                        // becomes a selected ChannelData with an empty name, and the id is kept
                        // even though no name is shown.
                        String channelName = StaticDatas.nodeDatas.get(infoId);
                        if(channelName == null){
                            channelName = "";
                        }
                        ChannelData data = new ChannelData();
                        data.setInfoId(infoId);
                        data.setName(channelName);
                        channels.add(data);
                        curSelectDatas.put(data.getInfoId(), data);
                        if(channelName.length() > 0){
                            if(channelNames.length() == 0){
                                channelNames = channelName;
                            }else{
                                channelNames += ","+channelName;
                            }
                        }
                    }
                }
                // Example: 08:30:00 becomes 08:30. Text with any other number of colon parts is
                // left as it is.
                String time = item.getTime();
                if(time != null && time.length() > 0){//格式化时间 HH:mm:ss->HH:mm
                    String[] times = time.split(":");
                    if(times.length == 3){
                        time = times[0]+":"+times[1];
                    }
                }
                // Maps the stored true/false to the 开/关 labels that statusSelectAction and
                // saveAction expect. Any other value is shown unchanged.
                String status = item.getStatus();
                if(status.equals("true")){
                    status = "开";
                }else if(status.equals("false")){
                    status = "关";
                }

                datas.put("线路", channels);
                datas.put("类型", type);
                datas.put("时间", time);
                datas.put("状态", status);

                typeView.setText(type);
                timeView.setText(time);
                statusView.setText(status);
            }
        }

        // If realtime data is not loaded yet, the loading view stays up until the
        // cn.update.realtime broadcast arrives.
        if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0){
            loadingBgView.setVisibility(View.GONE);
            contextBgView.setVisibility(View.VISIBLE);
            adapter = new AddTimerAdapter(this);
            listView.setAdapter(adapter);
        }

        // The receiver registered here must be unregistered in onDestroy, or it would leak with
        // the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.update.realtime");
        myBroadcastRecive = new MyBroadcastReciver();
        registerReceiver(myBroadcastRecive, filter);
        SysApplication.getInstance().addActivity(this);
    }

    /**
     * Clears the form maps, unregisters the receiver and removes the activity from the
     * SysApplication list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        datas.clear();
        curSelectDatas.clear();
        if(myBroadcastRecive != null){
            unregisterReceiver(myBroadcastRecive);
        }
        SysApplication.getInstance().removeActivity(this);
    }

    public void backAction(View view){
        finish();
    }

    /**
     * Click handler for a channel cell. The tag carries the ChannelData, and the view's selected
     * state decides whether the tap removes or adds it.
     */
    public void itemClickAction(View view){
        ChannelData data = (ChannelData)view.getTag();
        if(data != null){
            // A view that is already selected is removed, so a repeated tap toggles the channel
            // off.
            if(view.isSelected()){
                curSelectDatas.remove(data.getInfoId());
            }else{
                curSelectDatas.put(data.getInfoId(), data);
            }
            List<ChannelData> channels = new ArrayList<ChannelData>();
            Set<String> infoIdSet = curSelectDatas.keySet();
            // The ids are sorted as strings before the list is rebuilt, so 10 comes before 2. That
            // keeps the 线路 order stable no matter what order the taps came in.
            List<String> tmpIdSet = new ArrayList<String>(infoIdSet);
            Collections.sort(tmpIdSet);
            for (String infoId : tmpIdSet) {
                channels.add(curSelectDatas.get(infoId));
            }
            datas.put("线路", channels);
            // The adapter is assumed to exist here, since the grid and its cells only show after
            // the adapter was created.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a two-choice dialog for single or cyclic, with the current type checked. Changing the
     * type also resets the time and the repeat value.
     */
    public void typeSelectAction(View view){
        String channelType = (String)datas.get("类型");
        int checkItem = 0;
        if(channelType != null && channelType.equals("循环定时")){
            checkItem = 1;
        }
        final String[] array = new String[]{"单次定时","循环定时"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择类型");
        builder.setSingleChoiceItems(array, checkItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String type = array[item];
                datas.put("类型", type);
                typeView.setText(type);
                // Switching to single gives a full date-time and drops 重复. With 重复 gone, datas is
                // back to four keys and check() stops asking for a cycle.
                if(item == 0){
                    repeatItemView.setVisibility(View.GONE);
                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date = new Date();
                    String timeString = timeFormat.format(date);
                    datas.put("时间", timeString);
                    timeView.setText(timeString);
                    datas.remove("重复");
                }else{
                    repeatItemView.setVisibility(View.VISIBLE);
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    Date date = new Date();
                    String timeString = timeFormat.format(date);
                    datas.put("时间", timeString);
                    timeView.setText(timeString);
                    datas.put("重复", "每天");
                    repeatView.setText("每天");
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the wheel picker. The pattern is HH:mm for cyclic timers and yyyy-MM-dd HH:mm
     * otherwise, so the stored text must match the current type.
     */
    public void timeSelectAction(View view){
        String channelType = (String)datas.get("类型");
        String timeString = (String)datas.get("时间");
        SimpleDateFormat format = null;
        String pattern = "HH:mm";
        boolean hasDate = false;
        Calendar now = Calendar.getInstance();
        if(channelType != null && channelType.equals("循环定时")){//循环定时
            hasDate = false;
            format = new SimpleDateFormat(pattern);
        }else{
            hasDate = true;
            pattern = "yyyy-MM-dd HH:mm";
            format = new SimpleDateFormat(pattern);
        }
        // If the stored time does not match the pattern, for example after a type change left the
        // wrong format, no picker is shown.
        if(JudgeDate.isDate(timeString,pattern)){
            try {
                Date nowTime = format.parse(timeString);
                now.setTime(nowTime);
                LayoutInflater inflater = LayoutInflater.from(this);
                final View textEntryView = inflater.inflate(R.layout.timepicker, null);
                // hasDate tells WheelMain whether to show the date wheels. It is false for cyclic
                // timers.
                final WheelMain wheelMain = new WheelMain(textEntryView,hasDate);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                wheelMain.screenheight = dm.heightPixels;

                // Calendar.MONTH is zero-based, so May is passed as 4. The picker is seeded from
                // the parsed text, not from the clock.
                wheelMain.initDateTimePicker(
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH) ,
                        now.get(Calendar.DATE),
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE));

                new AlertDialog.Builder(this).setTitle("选择时间").setView(textEntryView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // The picker's text is stored as it is and later parsed by Tooles
                                // in saveAction.
                                String time = wheelMain.getTime();
                                datas.put("时间", time);
                                timeView.setText(time);
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                            }
                        }).show();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens CycleActivity with request code 800 and the current repeat text. onActivityResult
     * tells the two possible replies apart by result code.
     */
    public void repeatSelectAction(View view){
        String cycle = (String)datas.get("重复");
        Intent intent = new Intent(AddTimerActivity.this,CycleActivity.class);
        intent.putExtra("cycles", cycle);
        startActivityForResult(intent, 800);
    }

    /**
     * Single-choice dialog for 开 or 关, checked from the current value. It defaults to 开 when no
     * value is set.
     */
    public void statusSelectAction(View view){
        final String[] array = new String[]{"开","关"};
        String status = (String)datas.get("状态");
        int checkItem = 0;
        if(status != null && status.equals("关")){
            checkItem = 1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择状态");
        builder.setSingleChoiceItems(array, checkItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String status = array[item];
                datas.put("状态", status);
                statusView.setText(status);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Validates with check(), then saves through the remote interface when the device is online,
     * or otherwise builds a UDP timing command. Either path shows a loading dialog that the
     * Handler closes.
     */
    public void saveAction(View view){//保存
        System.out.println("=========================saveAction=======================");
        if(check()){
            // Remote branch: the record is sent as text fields, and the Handler receives message 1
            // or 2.
            if(StaticDatas.deviceData.isOnline()){//远程
                String timeStamp = (String)datas.get("时间");
                String status = (String)datas.get("状态");

                String cycle = (String)datas.get("重复");
                L.i("----cycle====>" + cycle);

                // Turns day labels back into the stored character form. For example, 周一,周三 becomes
                // 一三, and 每天 becomes all seven characters starting with 日. A single timer stores
                // an empty string.
                if(cycle != null){
                    cycle = cycle.replace("周","");
                    cycle = cycle.replace(",","");
                    if(cycle.equals("每天")){
                        cycle = "日一二三四五六";
                    }
                }else{
                    cycle = "";
                }

                // check() already made sure this list is not null or empty. Ids that are blank or
                // the literal text null are skipped when the list is joined with commas.
                List<ChannelData> channelList = (List<ChannelData>)datas.get("线路");
                String channels = "";
                for (ChannelData channelData : channelList) {
                    String infoId = channelData.getInfoId();
                    if(infoId != null && infoId.length() > 0 && !infoId.equals("null")){
                        if(channels.length() == 0){
                            channels = infoId;
                        }else{
                            channels += ","+infoId;
                        }
                    }
                }

                if(status.equals("开")){
                    status = "true";
                }else if(status.equals("关")){
                    status = "false";
                }

                // Editing changes the TimerRecData object inside timerData's list directly, so the
                // list shows the new values even before the server answers.
                TimerRecData timerRecData = null;
                if(selectPosition == -1){//新添
                    timerRecData = new TimerRecData();
                    timerRecData.setAutoid("");
                    timerRecData.setTime(timeStamp);
                    timerRecData.setStatus(status);
                    timerRecData.setWeekday(cycle);
                    timerRecData.setChannel(channels);
                }else{//修改
                    if(selectPosition < timerData.getDatas().size()){
                        timerRecData = timerData.getDatas().get(selectPosition);
                        timerRecData.setTime(timeStamp);
                        timerRecData.setStatus(status);
                        timerRecData.setWeekday(cycle);
                        timerRecData.setChannel(channels);
                    }
                }
                if(timerRecData != null){
                    message = "保存";
                    dialog = Tooles.createLoadingDialog(AddTimerActivity.this, "保存中，请稍等...");
                    dialog.show();
                    // The result comes back on the handler: 1 means saved (success is shown 5
                    // seconds later) and 2 means failed.
                    IntefaceManager.sendUpdateTimer(timerRecData,handler);
                }
            }else{//局域网
                if(StaticDatas.deviceData != null){
                    if(StaticDatas.deviceData.isUDP()){
                        if(StaticDatas.deviceData.getIp().length() > 0){
                            String timeStamp = (String)datas.get("时间");
                            String status = (String)datas.get("状态");

                            String weeks = (String)datas.get("重复");
                            // CID identifies the timer slot on the device. When editing, it is the
                            // record's autoid, which must be decimal integer text for
                            // Integer.valueOf.
                            int cid = 0;
                            if(selectPosition != -1){
                                String autoid = timerData.getDatas().get(selectPosition).getAutoid();
                                cid = Integer.valueOf(autoid);
                                L.i("-----autoid====>" + autoid+"-----CID=====>" + cid);
                            }else{
                                // A new timer takes its CID from Tooles.setChooseCid over every
                                // existing autoid. With no timers, it is 0.
                                if(timerData.getDatas().size() > 0){
                                    List<Integer> cidList = new ArrayList<Integer>();
                                    for (int i = 0; i < timerData.getDatas().size(); i++) {
                                        int autoid = Integer.valueOf(timerData.getDatas().get(i).getAutoid());
                                        cidList.add(autoid);
                                        L.i("---autoid=========>"+autoid);
                                    }
                                    cid = Tooles.setChooseCid(cidList);
                                    L.i("---autoidlist----->"+cidList +"-------CID===>"+cid);
                                }else{
                                    cid = 0;
                                }
                                // A negative CID means no free slot. A toast reports the limit and
                                // nothing is sent.
                                if(cid<0){
                                	Toast.makeText(AddTimerActivity.this, "定时控制数量达到上限！", Toast.LENGTH_SHORT).show();
                                	return;
                                }
                            }
                            int REPT = 0;

                            L.i("----cycle====>" + weeks);
                            L.i("----time====>" + timeStamp);

                            // Builds the REPT bitmask from the repeat labels. For example, 周一,周三
                            // gives 2+8 = 10, and 每天 gives 127. A null or empty repeat leaves 0,
                            // which makes this a single timer.
                            if(weeks != null){
                                if(weeks.equals("每天")){
                                    REPT = day7+day1+day2+day3+day4+day5+day6;
                                }else{
                                    if(weeks.length() > 0){
                                        // Labels that match no weekday add nothing, and each
                                        // listed day adds its weight once per occurrence.
                                        String[] weekList = weeks.split(",");
                                        for (int i = 0; i < weekList.length; i++) {
                                            if("周一".equals(weekList[i]))
                                                REPT = REPT + day1;
                                            if("周二".equals(weekList[i]))
                                                REPT = REPT +day2;
                                            if("周三".equals(weekList[i]))
                                                REPT = REPT + day3;
                                            if("周四".equals(weekList[i]))
                                                REPT = REPT + day4;
                                            if("周五".equals(weekList[i]))
                                                REPT = REPT + day5;
                                            if("周六".equals(weekList[i]))
                                                REPT = REPT +day6;
                                            if("周日".equals(weekList[i]))
                                                REPT = REPT + day7;
                                        }
                                    }
                                }
                            }

                            List<ChannelData> channelList = (List<ChannelData>)datas.get("线路");
                            String channels = "";
                            // Len stays 1 if no id passes the filter. Otherwise it is the size of
                            // the whole list, including entries the filter skipped.
                            int Len = 1;
                            for (ChannelData channelData : channelList) {
                                String infoId = channelData.getInfoId();
                                if(infoId != null && infoId.length() > 0 && !infoId.equals("null")){
                                    L.i("线路个数===>"+channelList.size());
                                    L.i("channels===>"+channels);
                                    Len = channelList.size();
                                    if(channels.length() == 0){
                                        channels = infoId;
                                    }else{
                                        channels += ","+infoId;
                                    }
                                }
                            }
                            // REPT > 0 is what decides cyclic versus single here, not the 类型
                            // value.
                            long TIME = 0L;
                            if(REPT > 0){//循环定时
                                if(timeStamp != null){
                                    L.i("----time=====>"+timeStamp+"----REPT====>" + REPT);
                                    // A cyclic timer (REPT > 0) parses its HH:mm text with
                                    // getTodayTimeStamp, and a single timer uses getTimeStamp. Either
                                    // result is divided by 1000 before sending, and TIME and
                                    // EXCTIME carry the same value.
                                    TIME = Long.valueOf(Tooles.getTodayTimeStamp(timeStamp))/1000;
                                    L.i("TIME===>"+TIME);
                                }
                            }else{
                                if(timeStamp != null){
                                    L.i("----time=====>"+timeStamp);
                                    TIME = Long.valueOf(Tooles.getTimeStamp(timeStamp))/1000;
                                    L.i("TIME===>"+TIME);
                                }
                            }
                            // The command code follows status: 162 for 关 and 161 for anything
                            // else, including 开.
                            int CMD = 161;
                            if(!status.equals("开") && status.equals("关")){
                                CMD = 162;
                            }else{
                                CMD = 161;
                            }
                            
                          //构造参数Map
                      		Map<String,String> maps = new HashMap<String, String>();
                      		// Command fields handed to UDPManager.sendTiming. VAL is always 1, and
                      		// NNO carries the comma-joined channel ids.
                      		maps.put("CID", cid+"");
                      		maps.put("VAL", 1+"");
                      		maps.put("Len", Len+"");
                      		maps.put("REPT", REPT+"");
                      		maps.put("TIME", TIME+"");
                      		maps.put("EXCTIME", TIME+"");
                      		maps.put("CMD", CMD+"");
                      		maps.put("NNO", channels);

                      		message = "保存";
                            dialog = Tooles.createLoadingDialog(AddTimerActivity.this, "保存中，请稍等...");
                            dialog.show();
                      		// The UDP reply arrives as message 9 with the reply bytes, and the
                      		// timeout arrives as message 10.
                      		udpManager = UDPManager.getInstance();
                      		udpManager.sendTiming(maps, handler);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes the edited record through the remote interface only. Without a network, or with the
     * device offline, it shows a toast and sends nothing.
     */
    public void deleteAction(View view){//删除
        int netState = Tooles.checkNetState(this);
        if(netState != 0){// 网络可用
            if(StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()){//远程
                // Create mode (-1) or an out-of-range index sends nothing.
                if(selectPosition > -1 && selectPosition < timerData.getDatas().size()){
                    message = "删除";
                    dialog = Tooles.createLoadingDialog(AddTimerActivity.this, "删除中，请稍等...");
                    dialog.show();
                    IntefaceManager.sendDeleteTimer(timerData.getDatas().get(selectPosition).getAutoid(), handler);
                }
            }else{//不在线
                // A non-empty fail message from the device is shown. Otherwise the default offline
                // text is used.
                String info = StaticDatas.deviceData != null ? StaticDatas.deviceData.getFailMessage() : null;
                if(info != null && info.length() > 0){
                    info = StaticDatas.deviceData.getFailMessage();
                }else{
                    info = "您连接的电箱不在线！";
                }
                Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
            }
        }else{//无网络
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles replies from CycleActivity (request 800). Result 500 returns the checked channel
     * list, and 600 returns the repeat text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 800 && resultCode == 500){
            //线路列表
            @SuppressWarnings("unchecked")
            List<ChannelData> list = (List<ChannelData>)data.getSerializableExtra("checkDatas");
            // The returned list replaces 线路, but curSelectDatas is not changed here.
            datas.put("线路", list);
            String channelNames = "";
            for (ChannelData channel : list) {
                String name = channel.getName();
                if(name != null && name.length() > 0){
                    if(channelNames.length() == 0){
                        channelNames = name;
                    }else{
                        channelNames += ","+name;
                    }
                }
            }
        }else if(requestCode == 800 && resultCode == 600){
            //重复
            String cycle = data.getStringExtra("cycles");
            // The repeat text comes back in the same comma-joined 周 format that saveAction parses.
            datas.put("重复", cycle);
            repeatView.setText(cycle);
        }
    }

    /**
     * Validates in order: channels, time, status, cycle, then network and device state. It stops
     * at the first failure with a toast, and true means saveAction may send.
     */
    private boolean check(){
        List<ChannelData> channelList = (List<ChannelData>)datas.get("线路");
        String timeStamp = (String)datas.get("时间");
        String status = (String)datas.get("状态");
        // A new timer has no 线路 key until a channel is tapped or returned, so it fails here first.
        if(channelList == null || channelList.size() == 0){
            Toast.makeText(this, "请选择线路！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(timeStamp == null || timeStamp.length() == 0){
            Toast.makeText(this, "请选择时间！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(status == null || status.length() == 0){
            Toast.makeText(this, "请选择状态！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only five keys are used, so a size above 4 means 重复 is present. A null or empty value
        // there still fails.
        if(datas.size() > 4){
            String cycle = (String)datas.get("重复");
            if(cycle == null || cycle.length() == 0){
                Toast.makeText(this, "请选择周期！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // A net state of 0 means no network. Any other value goes on to the device checks.
        int netState = Tooles.checkNetState(this);
        if(netState == 0){// 无网络
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }else{
            String info = "您连接的电箱不在线！";
            L.i("isOnline===>" + (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()));
            // When the remote device is offline, the check passes only if its fail message is
            // exactly "局域网在线".
            if(StaticDatas.deviceData == null || !StaticDatas.deviceData.isOnline()){//远程不在线
                if(StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0){
                    info = StaticDatas.deviceData.getFailMessage();
                }
                if(!info.equals("局域网在线")){
                    Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
               // Both save paths read timerData, so a missing list stops the save here.
               if(timerData == null){
                   info = "保存失败，请稍后再试！";
                   Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
                   return false;
               }
        }
        return true;
    }

    /**
     * Receives results from the remote calls and the UDP manager on the main thread. The codes are
     * 1 remote accepted, 2 failure, 3 final success, 9 UDP reply and 10 timeout.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1://保存定时回调
                    timerADD = "http";
                    // Success is reported 5 seconds later through message 3, and the loading
                    // dialog stays up until then.
                    handler.sendEmptyMessageDelayed(3, 5000);
                    break;
                case 2://保存失败
                    if(dialog != null)dialog.dismiss();
                    Toast.makeText(AddTimerActivity.this, message+"失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3://保存成功或者UDP发定时条件满足
                    if(dialog != null)dialog.dismiss();
                    Toast.makeText(AddTimerActivity.this, message+"成功", Toast.LENGTH_SHORT).show();
                    // Sets the shared refresh flag before finishing.
                    StaticDatas.isRef = true;
                    finish();
                    break;
                // UDP reply: the manager is stopped first so it does not fire message 10 after
                // this reply is handled.
                case 9://UDP局域网返回数据
                    timerADD = "udp";
                    if(udpManager != null)udpManager.stop();
                    Bundle bundle = msg.getData();
                    byte[] reply = bundle.getByteArray("datas");
                    // The reply must be at least 20 bytes long. Byte 3, read unsigned, must be 0
                    // for success, which then goes through message 3.
                    if(reply != null && reply.length > 19){
                        int state = reply[3];
                        if((state & 0xff) == 0){
                            handler.sendEmptyMessage(3);
                        }else{
                            if(dialog != null)dialog.dismiss();
                            L.i("保存失败");
                            Toast.makeText(AddTimerActivity.this, message+"失败", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        if(dialog != null)dialog.dismiss();
                        L.i("保存失败");
                        Toast.makeText(AddTimerActivity.this, message+"失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Timeout reports failure but keeps the activity open so the user can retry.
                case 10://超时
                    if(dialog != null)dialog.dismiss();
                	Toast.makeText(AddTimerActivity.this, message+"失败", Toast.LENGTH_SHORT).show();
                	break;
                default:
                    break;
            }
        };
    };

    /**
     * Reacts to cn.update.realtime. The first broadcast with data hides the loading view and
     * creates the adapter, and later ones only refresh it.
     */
    private class MyBroadcastReciver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("cn.update.realtime")){
                if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0){
                    if(loadingBgView.isShown()){
                        loadingBgView.setVisibility(View.GONE);
                        contextBgView.setVisibility(View.VISIBLE);
                    }
                    // If onCreate already built the adapter, it is only notified, so the grid
                    // keeps its adapter instance.
                    if(adapter == null){
                        adapter = new AddTimerAdapter(AddTimerActivity.this);
                        listView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}

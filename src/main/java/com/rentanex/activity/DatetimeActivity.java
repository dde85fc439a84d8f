/*
 * Shows and edits a device's clock, timezone and communication protocol. onCreate loads a timezone
 * table from an XML resource into datas, fills the views from the shared StaticDatas.realTimeData,
 * and registers a receiver so that each "cn.update.realtime" broadcast repaints them through
 * updateDatas. A timezone picked in TimezoneActivity, a time picked on a wheel dialog or a
 * protocol picked from a list each open a loading dialog and send a request through
 * IntefaceManager or UDPManager, passing handler. The replies come back as messages whose what
 * code picks a toast, and check() gates the timezone and time sends on network and device state.
 */
package com.rentanex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.common.WheelMain;
import com.rentanex.model.TimezoneData;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;

import org.xmlpull.v1.XmlPullParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DatetimeActivity extends BaseActivity {

    /**
     * A loading overlay that is hidden as soon as real-time data is available, either in onCreate
     * or on the first broadcast.
     */
    private RelativeLayout loadingBgView;
    private TextView timezoneDescView, timezoneNameView, protocolView, timeView;
    private RelativeLayout rlProtocol;
    /**
     * Holds the timezone that is sent with both timezone and time requests, so a time change
     * carries the last known timezone; it is set from datas, from the TimezoneActivity result, or
     * created empty.
     */
    private TimezoneData timezoneData;
    /**
     * Timezones keyed by id, filled by getDatas and read by updateDatas.
     */
    private HashMap<String, TimezoneData> datas = new HashMap<>();
    /**
     * Holds the one loading dialog; handler dismisses it before acting on any message.
     */
    private Dialog _dialog;
    private MyBroadcastReciver myBroadcastRecive;
    /**
     * The protocol choice as "1", "2" or "3" (list index plus one), written in
     * protocolSelectAction and read by message 3.
     */
    private String type = "";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Codes 1 and 2 report a save result, 3 starts a protocol change, and 9 and 10 report a
        // set result.
        public void handleMessage(Message msg) {
            if (_dialog != null)
                _dialog.dismiss();

            switch (msg.what) {
                case 1:// 保存成功
                    Toast.makeText(DatetimeActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(DatetimeActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    _dialog = Tooles.createLoadingDialog(DatetimeActivity.this, "请稍等...");
                    _dialog.show();
                    // UDP devices receive the protocol as a byte; other devices go through the
                    // HTTP interface with the string. For example, type "2" sends byte 2.
                    if (StaticDatas.deviceData.isUDP()) {
                        UDPManager udpManager = UDPManager.getInstance();
                        if (type.equals("1")) {
                            udpManager.getProtocol((byte) 1, handler);
                        } else {
                            if (type.equals("2")) {
                                udpManager.getProtocol((byte) 2, handler);
                            } else {
                                // Any type other than "1" or "2", including the empty initial
                                // value, sends 3.
                                udpManager.getProtocol((byte) 3, handler);
                            }
                        }
                    } else {
                        IntefaceManager.sendpostctrl(type, handler);
                    }

                    break;
                case 9: // 设置成功
                    if (_dialog != null)
                        _dialog.dismiss();

                    Toast.makeText(DatetimeActivity.this, "设置成功,请手动重启设备！", Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    if (_dialog != null)
                        _dialog.dismiss();

                    Toast.makeText(DatetimeActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datetime);
        loadingBgView = (RelativeLayout) findViewById(R.id.loadingbg);
        timezoneDescView = (TextView) findViewById(R.id.timezone_desc);
        timezoneNameView = (TextView) findViewById(R.id.timezone_name);
        rlProtocol = (RelativeLayout) findViewById(R.id.rl_protocol);
        timeView = (TextView) findViewById(R.id.time);
        protocolView = (TextView) findViewById(R.id.protocol);

        // Must run before updateDatas, which looks up the timezone name in datas.
        getDatas();

        // 刷新
        if (StaticDatas.realTimeData != null) {
            loadingBgView.setVisibility(View.GONE);
            updateDatas();
        }

        try {
            if (StaticDatas.deviceData != null) {
                // If deviceData is null, or the device is neither UDP nor online, the protocol row
                // keeps its layout default.
                if (StaticDatas.deviceData.isUDP() || StaticDatas.deviceData.isOnline()) {
                    String loginId = StaticDatas.deviceData.getLoginId();
                    String headMac = loginId.substring(0, 3);
                    L.i("headMac========>" + headMac);
                    // The row is shown only when the login id starts with "187".
                    if (headMac.equals("187")) {
                        rlProtocol.setVisibility(View.VISIBLE);
                    } else {
                        rlProtocol.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {
            // A null login id or one shorter than three characters throws here, and the row is
            // hidden.
            rlProtocol.setVisibility(View.GONE);
            e.printStackTrace();
        }


        // 数据刷新广播
        IntentFilter intentFilter = new IntentFilter();
        // This action must match the one tested in MyBroadcastReciver.onReceive.
        intentFilter.addAction("cn.update.realtime");

        myBroadcastRecive = new MyBroadcastReciver();
        registerReceiver(myBroadcastRecive, intentFilter);

        // Paired with removeActivity in onDestroy.
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        if (myBroadcastRecive != null)
            unregisterReceiver(myBroadcastRecive);

        datas.clear();

        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 800 is the request code used by timezoneSelectAction, and 500 is the result code
        // required from TimezoneActivity.
        if (requestCode == 800 && resultCode == 500) {
            if (this.check()) {
                timezoneData = (TimezoneData) data.getSerializableExtra("timezone");

                _dialog = Tooles.createLoadingDialog(DatetimeActivity.this, "请稍等...");
                _dialog.show();

                IntefaceManager.sendTimezone(timezoneData, handler);
            }
        }
    }

    /**
     * Walks the XML events and reads each timezone start tag's first four attributes by position
     * as id, name, offset and description, so attribute order in the resource matters. Entries
     * with no id are skipped, and a duplicate id replaces the earlier entry. A parse error is
     * logged and leaves datas with whatever was read before it.
     */
    private void getDatas() {
        try {
            datas.clear();

            TimezoneData d = null;

            XmlResourceParser xmlpull = getResources().getXml(R.xml.timezones);

            while (xmlpull.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xmlpull.getEventType() == XmlPullParser.START_TAG) {
                    String tag = xmlpull.getName();

                    if (tag.equals("timezone")) {
                        String id = xmlpull.getAttributeValue(0);
                        String name = xmlpull.getAttributeValue(1);
                        String offset = xmlpull.getAttributeValue(2);
                        String desc = xmlpull.getAttributeValue(3);

                        if (id != null && id.length() > 0) {
                            d = new TimezoneData();
                            d.setTimezone_Id(id);
                            d.setTimezone_Name(name);
                            d.setTimezone_Offset(offset);
                            d.setTimezone_Description(desc);

                            datas.put(id, d);
                        }
                    }
                }

                // Advances one event; the loop ends at END_DOCUMENT.
                xmlpull.next();
            }
            xmlpull.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 返回按钮点击事件
    public void backAction(View view) {
        finish();
    }

    // 选择时区
    public void timezoneSelectAction(View view) {
        Intent intent = new Intent(DatetimeActivity.this, TimezoneActivity.class);
        intent.setClass(this, TimezoneActivity.class);
        // The request code 800 is matched in onActivityResult.
        startActivityForResult(intent, 800);
    }

    @SuppressLint("InflateParams")
    public void timeSelectAction(View view) {
        // A one-element array lets the anonymous listener below store into it.
        final String[] chosenTime = new String[1];
        chosenTime[0] = "";

        String timeValue = timeView.getText().toString();
        // Matches the text that updateDatas puts in timeView once the seconds are cut off; an
        // empty field falls back to the current time.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (timeValue.length() == 0) {
            timeValue = ft.format(new Date());
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        final WheelMain wheelMain = new WheelMain(timepickerview, true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen height is set before initDateTimePicker is called.
        wheelMain.screenheight = dm.heightPixels;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(ft.parse(timeValue));
            wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE));
        } catch (Exception e) {
            // If the text does not parse, the wheel is left without this initial value.
            e.printStackTrace();
        }

        new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked when the user confirms; if the check fails, the dialog closes
                        // and nothing is sent.
                        if (DatetimeActivity.this.check()) {

                            chosenTime[0] = wheelMain.getTime();

                            if (timezoneData == null) {
                                timezoneData = new TimezoneData();
                            }

                            // When timezoneData came from datas, this writes the time onto that
                            // shared map entry.
                            timezoneData.setDateTime(chosenTime[0]);

                            _dialog = Tooles.createLoadingDialog(DatetimeActivity.this, "请稍等...");
                            _dialog.show();

                            IntefaceManager.sendTimezone(timezoneData, handler);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }


    /**
     * Finds the current protocol with the same rules as updateDatas: "1" is UDP, "2" is HTTP, any
     * other non-empty value is MQTT, and an empty value falls back to the device's UDP flag. Any
     * exception, such as null data, falls back to HTTP.
     */
    public void protocolSelectAction(View view) {
        String protocol = "";
        // 协议
        try {
            String serverProtocol = StaticDatas.realTimeData.getServerProtocol();
            if (serverProtocol != null && serverProtocol.length() > 0) {
                if (!serverProtocol.equals("1")) {
                    if (serverProtocol.equals("2")) {
                        protocol = "HTTP协议";
                    } else {
                        protocol = "MQTT协议";
                    }
                } else {
                    protocol = "UDP协议";
                }
            } else {
                boolean udp = StaticDatas.deviceData.isUDP();
                if (!udp) {
                    protocol = "HTTP协议";
                } else {
                    protocol = "UDP协议";
                }
            }
        } catch (Exception e) {
            protocol = "HTTP协议";
            e.printStackTrace();
        }


        // Turns the label into the preselected index, in the order of array below; the default is
        // 2.
        int selected = 2;
        if (protocol.equals("UDP协议")) {
            selected = 0;
        } else if (protocol.equals("HTTP协议")) {
            selected = 1;
        } else if (protocol.equals("MQTT协议")) {
            selected = 2;
        }
        final String[] array = {"UDP协议", "HTTP协议", "MQTT协议"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择协议");
        builder.setSingleChoiceItems(array, selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String s = array[which];
                    // For example, picking HTTP at index 1 sets type to "2", which message 3 then
                    // sends.
                    type = (which + 1) + "";
                    protocolView.setText(s);
                    // The send runs in handleMessage code 3, which opens the loading dialog; the
                    // label changes before any reply comes back.
                    handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns false with a toast when there is no network (state 0) or when the device is missing
     * or offline, and prefers the device's fail message when it is non-empty.
     */
    private boolean check() {
        int netState = Tooles.checkNetState(this);

        if (netState == 0) {
            Toast.makeText(DatetimeActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
            return true;
        } else {
            String m = "您连接的电箱不在线！";
            if (StaticDatas.deviceData != null
                    && StaticDatas.deviceData.getFailMessage() != null
                    && StaticDatas.deviceData.getFailMessage().length() > 0)
                m = StaticDatas.deviceData.getFailMessage();

            Toast.makeText(DatetimeActivity.this, m, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Repaints time, protocol and timezone from StaticDatas.realTimeData, which the caller must
     * ensure is non-null.
     */
    private void updateDatas() {
        if (loadingBgView.isShown())
            loadingBgView.setVisibility(View.GONE);

        // 时间
        String dateTime = StaticDatas.realTimeData.getDateTime();
        if (dateTime != null && dateTime.length() > 0) {
            String[] arr = dateTime.split(":");
            // Cuts off the seconds: "08:15:30" splits into three parts and becomes "08:15". Text
            // with any other number of parts is shown unchanged.
            if (arr.length == 3) {
                dateTime = arr[0] + ":" + arr[1];
            }

            timeView.setText(dateTime);
        }

        // 获取协议
        try {
            String serverProtocol = StaticDatas.realTimeData.getServerProtocol();
            if (serverProtocol != null && serverProtocol.length() > 0) {
                if (serverProtocol.equals("1")) {
                    protocolView.setText("UDP协议");
                } else {
                    if (serverProtocol.equals("2")) {
                        protocolView.setText("HTTP协议");
                    } else {
                        protocolView.setText("MQTT协议");
                    }
                }
            } else {
                // If deviceData is null this throws, the exception is caught, and the label keeps
                // its old text.
                if (StaticDatas.deviceData.isUDP()) {
                    protocolView.setText("UDP协议");
                } else {
                    protocolView.setText("HTTP协议");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 时区
        String timezoneId = StaticDatas.realTimeData.getTimezoneId();
        if (timezoneId != null && timezoneId.length() > 0) {
            try {
                // URL-decodes the id, for example "%2F" to "/", before looking it up in datas.
                timezoneId = URLDecoder.decode(timezoneId, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // An id not in datas leaves the views and timezoneData unchanged.
        if (timezoneId != null && timezoneId.length() > 0 && datas.get(timezoneId) != null) {
            TimezoneData t = datas.get(timezoneId);

            String timezoneName = t.getTimezone_Name();
            String timezoneDescription = t.getTimezone_Description();

            // Keeps a reference to the map entry itself, not a copy of it.
            timezoneData = t;

            // 显示
            timezoneNameView.setText(timezoneName);
            timezoneDescView.setText(timezoneDescription);
        }
    }

    /**
     * Refreshes the views on each real-time broadcast, but only once realTimeData is non-null.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.update.realtime")) {
                if (StaticDatas.realTimeData != null)
                    updateDatas();
            }
        }
    }
}

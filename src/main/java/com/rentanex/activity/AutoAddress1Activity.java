/*
 * First step of an automatic address setup for the device in StaticDatas.deviceData. Next runs
 * check, shows a loading dialog and sends the "on" command: over UDPManager with value 1 when the
 * device is UDP with a known IP, otherwise through IntefaceManager with "true". The handler
 * answers, opening AutoAddress2Activity on success. A second action, refresh, is offered only for
 * devices whose login id starts with "187" and shares the handler with Next; the code field tells
 * the two kinds of reply apart. A broadcast receiver updates the refresh label whenever
 * "cn.update.selectDevice" arrives.
 */
package com.rentanex.activity;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.rentanex.view.CustomDialog;
import com.rentanex.view.DevicesView;

public class AutoAddress1Activity extends BaseActivity {
    private Dialog _dialog;
    private MyBroadcastReciver myBroadcastRecive;
    private TextView tvRefresh;
    private ImageView iconView;
    /**
     * Set to 1 only by the UDP refresh path and reset to 0 once a refresh reply has been shown;
     * while it is 1, replies 9 and 10 are read as refresh results, not as Next results.
     */
    private int code = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is dismissed on any reply, including refresh replies for which
            // none was shown.
            if (_dialog != null) {
                _dialog.dismiss();
            }
            switch (msg.what) {
                // What 1 and what 9 with code 0 mean the "on" command succeeded, so the second
                // step opens; 2 and 10 with code 0 show a plain failure toast.
                case 1:
                    Intent intent = new Intent(AutoAddress1Activity.this,
                            AutoAddress2Activity.class);
                    startActivity(intent);
                    break;
                case 2:
                    Toast.makeText(AutoAddress1Activity.this, "失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 6:
                    code = 0;
                    Toast.makeText(AutoAddress1Activity.this, "刷新失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 9:
                    if (code != 0) {
                        code = 0;
                        Toast.makeText(AutoAddress1Activity.this, "刷新成功", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        intent = new Intent(AutoAddress1Activity.this,
                                AutoAddress2Activity.class);
                        startActivity(intent);
                    }
                    break;
                // What 5 and 6 always report refresh success and failure, whatever code holds, and
                // reset it.
                case 5:
                    code = 0;
                    Toast.makeText(AutoAddress1Activity.this, "刷新成功", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 10:
                    if (code != 0) {
                        code = 0;
                        Toast.makeText(AutoAddress1Activity.this, "刷新失败", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(AutoAddress1Activity.this, "失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autoaddress1);
        iconView = (ImageView) findViewById(R.id.icon);
        tvRefresh = (TextView) findViewById(R.id.tv_refresh);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
        // The icon is half the screen wide and keeps a 400:721 width to height ratio. Example: a
        // 1080 px wide screen gives width 540 and height 721 * 540 / 400 = 973 after integer
        // division.
        iconParams.width = dm.widthPixels / 2;
        iconParams.height = 721 * (iconParams.width) / 400;
        iconView.setLayoutParams(iconParams);
        // The refresh label is decided only for a UDP or online device; otherwise its visibility
        // is left as the layout sets it.
        if (StaticDatas.deviceData != null && (StaticDatas.deviceData.isUDP() || StaticDatas.deviceData.isOnline())) {
            String mac = StaticDatas.deviceData.getLoginId();
            String headMac = mac.substring(0, 3);
            L.i("mac===>" + mac + "-----headMac===>" + headMac);
            if (headMac.equals("187")) {
                tvRefresh.setVisibility(View.VISIBLE);
            } else {
                tvRefresh.setVisibility(View.GONE);
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.update.selectDevice");
        myBroadcastRecive = new MyBroadcastReciver();
        // Registered here and unregistered in onDestroy, so it only updates the label while this
        // screen exists.
        registerReceiver(myBroadcastRecive, filter);
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myBroadcastRecive != null) {
            unregisterReceiver(myBroadcastRecive);
        }
        SysApplication.getInstance().removeActivity(this);
    }

    public void backAction(View v) {
        this.finish();
    }

    public void selectDeviceAction(View view) {
        ImageView iconView = (ImageView) this.findViewById(R.id.selecticon);
        // DevicesView is given the tapped view and the selection icon; any change of device is
        // picked up through the broadcast registered in onCreate.
        DevicesView devicesView = new DevicesView(this, view, iconView);
        devicesView.show();
    }

    public void nextAction(View view) {
        if (check()) {
            _dialog = Tooles.createLoadingDialog(this, "请稍等...");
            _dialog.show();
            // UDP is used only when the device is UDP and has a non-empty IP; any other device
            // that passed check goes through IntefaceManager.
            if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
                UDPManager manager = UDPManager.getInstance();
                manager.sendAutoAddress(1, handler);
            } else {
                IntefaceManager.sendAutoAddress("true", handler);
            }
        }

    }

    /**
     * 刷新开关操作
     */
    public void refreshAction(View view) {

        try {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("您确定要执行刷新开关操作？");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // On confirm, a UDP device is refreshed through UDPManager with code set to 1 first; a
            // non-UDP device is refreshed only when online, otherwise a toast says it is offline.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (StaticDatas.deviceData.isUDP()) {
                        code = 1;
                        UDPManager udpManager = UDPManager.getInstance();
                        udpManager.sendAutoRefresh(handler);
                    } else {
                        if (StaticDatas.deviceData.isOnline()) {
                            IntefaceManager.sendSWITCH_SCAN(handler);
                        } else {
                            Toast.makeText(AutoAddress1Activity.this, "刷新失败，该设备不在线！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false at the first failing rule, each with a toast: no network, then no device or a
     * device neither online nor UDP, then a non-UDP device used while not on the LAN.
     */
    private boolean check() {
        boolean result = true;
        int currNetworkNetState = Tooles.checkNetState(this);
        if (currNetworkNetState == 0) {
            result = false;
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
        } else {
            if (StaticDatas.deviceData == null || (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP())) {
                String message = "您连接的电箱不在线！";
                // The device's own failure message replaces the default offline text when it is
                // non-empty.
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null
                        && StaticDatas.deviceData.getFailMessage().length() > 0) {
                    message = StaticDatas.deviceData.getFailMessage();
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                result = false;
            } else {
                // StaticDatas.WanORLan must equal "LAN" unless the device is reached over UDP.
                if (!StaticDatas.WanORLan.equals("LAN") && !StaticDatas.deviceData.isUDP()) {
                    Toast.makeText(this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
                    result = false;
                }
            }

        }
        return result;
    }

    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike onCreate, this also hides the refresh label when no device is selected or the
            // device is unreachable.
            if (intent.getAction().equals("cn.update.selectDevice")) {
                if (StaticDatas.deviceData != null && (StaticDatas.deviceData.isUDP() || StaticDatas.deviceData.isOnline())) {
                    String mac = StaticDatas.deviceData.getLoginId();
                    String headMac = mac.substring(0, 3);
                    if (headMac.equals("187")) {
                        tvRefresh.setVisibility(View.VISIBLE);
                    } else {
                        tvRefresh.setVisibility(View.GONE);
                    }
                } else {
                    tvRefresh.setVisibility(View.GONE);
                }
            }
        }

    }

}

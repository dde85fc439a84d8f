/*
 * Second step of the automatic address setup, sending the "off" command to the current device.
 * Next runs the same checks as the first step, then sends value 0 over UDPManager or "false"
 * through IntefaceManager, choosing between them by the same UDP and IP rule. A success reply
 * opens SwitchSettingActivity with CLEAR_TOP. Back sends the same command with no handler and
 * closes at once.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.toole.Tooles;

public class AutoAddress2Activity extends BaseActivity {
    private Dialog _dialog;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The loading dialog from nextAction is dismissed before any reply is handled.
            if (_dialog != null)
                _dialog.dismiss();
            switch (msg.what) {
                // What 1 and 9 both count as success; 2 and 10 both show a failure toast.
                case 1:
                    Intent intent = new Intent(AutoAddress2Activity.this,
                            SwitchSettingActivity.class);
                    // CLEAR_TOP finishes any screens above an existing SwitchSettingActivity in
                    // the task, such as both setup steps, when it is brought back.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case 2:
                    Toast.makeText(AutoAddress2Activity.this, "失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 9:
                    intent = new Intent(AutoAddress2Activity.this,
                            SwitchSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case 10:
                    Toast.makeText(AutoAddress2Activity.this, "失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autoaddress2);
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }

    public void backAction(View v) {
        // Leaving this step still turns the mode off; with a null handler no reply is shown, and
        // the screen finishes without waiting.
        if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
            UDPManager manager = UDPManager.getInstance();
            manager.sendAutoAddress(0, null);
        } else {
            IntefaceManager.sendAutoAddress("false", null);
        }

        this.finish();
    }

    public void nextAction(View v) {
        if (check()) {
            _dialog = Tooles.createLoadingDialog(this, "请稍等...");
            _dialog.show();
            if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
                UDPManager manager = UDPManager.getInstance();
                manager.sendAutoAddress(0, handler);
            } else {
                IntefaceManager.sendAutoAddress("false", handler);
            }

        }
    }

    /**
     * Same rules as in the first step: network, then a device that is online or UDP, then LAN
     * unless UDP; the first failure shows a toast and returns false.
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
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null
                        && StaticDatas.deviceData.getFailMessage().length() > 0) {
                    message = StaticDatas.deviceData.getFailMessage();
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                result = false;
            } else {
                if (!StaticDatas.WanORLan.equals("LAN") && !StaticDatas.deviceData.isUDP()) {
                    Toast.makeText(this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
                    result = false;
                }
            }

        }
        return result;
    }
}

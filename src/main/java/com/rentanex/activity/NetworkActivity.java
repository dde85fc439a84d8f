/*
 * Form that changes the electric box's Wi-Fi settings from an old SSID and password to a new SSID
 * and password. onCreate fills in the old SSID from StaticDatas.deviceData and suggests the
 * phone's current Wi-Fi as the new SSID. saveAction runs check, packs the four fields into a map
 * and sends it with UDPManager when the device is in UDP mode with an IP, or with IntefaceManager
 * otherwise. Both senders report to the handler, whose success codes set StaticDatas.WanORLan to
 * "WAN" and return to ElectricBoxActivity.
 */
package com.rentanex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.common.UDPManager;
import com.rentanex.toole.Tooles;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件名：   NetworkActivity
 * 功能描述：设置电箱wifi名称和密码
 */
public class NetworkActivity extends BaseActivity {

    private EditText oldSSIDInputBox;


    private EditText passwordInputBox;

    private EditText newSSIDInputBox;


    private EditText newPasswordInputBox;

    private Dialog dialog;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Codes 1/2 and 9/10 are success/failure pairs. 9 also clears the device's UDP flag,
            // so later saves in this session take the IntefaceManager path in saveAction.
            switch (msg.what) {
                case 1:// 设置WAN口成功
                    StaticDatas.WanORLan = "WAN";
                    Toast.makeText(NetworkActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(NetworkActivity.this, ElectricBoxActivity.class);
                    // CLEAR_TOP brings back an ElectricBoxActivity already in the task and closes
                    // the activities above it, this one included.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case 2:// 设置WAN口失败
                    Toast.makeText(NetworkActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case 9: // 改变UDP
                    StaticDatas.WanORLan = "WAN";
                    StaticDatas.deviceData.setUDP(false);
                    Toast.makeText(NetworkActivity.this, "保存成功", Toast.LENGTH_SHORT).show();

                    Intent in = new Intent(NetworkActivity.this, ElectricBoxActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    break;

                case 10:// 设置UDP失败
                    Toast.makeText(NetworkActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };

    /**
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.networkview);
        oldSSIDInputBox = (EditText) findViewById(R.id.network_oldssid);
        passwordInputBox = (EditText) findViewById(R.id.network_pwd);

        newSSIDInputBox = (EditText) findViewById(R.id.network_newssid);
        newPasswordInputBox = (EditText) findViewById(R.id.network_newpwd);

        if (StaticDatas.deviceData != null) {
            oldSSIDInputBox.setText(StaticDatas.deviceData.getSsID());
        }

        /**
         * 新的SSID默认显示手机当前连接的wifi名称，若是电箱自身的wifi则清空
         */
        String wifiName = Tooles.getWifiName(this);
        if (wifiName != null && wifiName.length() > 0) {
            newSSIDInputBox.setText(wifiName);

            // The match with the device's loginId is exact and case-sensitive.
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null
                    && StaticDatas.deviceData.getLoginId().equals(wifiName)) {
                newSSIDInputBox.setText("");
            }
        }
        // Focus goes to the old password when the old SSID is already known, otherwise to the old
        // SSID field.
        if (oldSSIDInputBox.getText().toString().length() > 0) {
            passwordInputBox.setFocusable(true);
            passwordInputBox.setFocusableInTouchMode(true);
            passwordInputBox.requestFocus();
        } else {
            oldSSIDInputBox.setFocusable(true);
            oldSSIDInputBox.setFocusableInTouchMode(true);
            oldSSIDInputBox.requestFocus();
        }

        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(NetworkActivity.this);
    }

    public void backAction(View v) {
        finish();
    }

    /**
     * 密码输入框右侧小眼睛点击事件
     *
     * @param v
     */
    public void passwordAction(View v) {
        String tag = (String) v.getTag();
        // Toggles the eye's selected state. Selected shows the password as plain text, unselected
        // masks it. Tag "1" targets the old password box and any other tag the new one.
        v.setSelected((!v.isSelected()));
        if (v.isSelected()) {
            if (tag.equals("1")) {
                passwordInputBox.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                newPasswordInputBox.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        } else {
            if (tag.equals("1")) {
                passwordInputBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                newPasswordInputBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }

    }

    /**
     * 点击保存，将输入框的信息构造成HashMap，UDP模式下通过UDP发送配网请求，否则通过网络接口发送
     */

    public void saveAction(View v) {
        if (check()) {
            String oldSsid = oldSSIDInputBox.getText().toString();
            String oldPassword = passwordInputBox.getText().toString();

            String newSsid = newSSIDInputBox.getText().toString();
            String newPassword = newPasswordInputBox.getText().toString();

            if (oldSsid == null) {
                oldSsid = "";
            }
            if (oldPassword == null) {
                oldPassword = "";
            }

            if (newPassword == null) {
                newPassword = "";
            }
            // Keys oldssid, oldpwd, ssid and pwd are what both senders receive; the old password
            // may be "" because check does not require it.
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("oldssid", oldSsid);
            map.put("oldpwd", oldPassword);
            map.put("ssid", newSsid);
            map.put("pwd", newPassword);

            dialog = Tooles.createLoadingDialog(NetworkActivity.this, "保存中，请稍等...");
            dialog.show();
            // UDP is used only when the flag is set and the IP is non-empty; a UDP device with IP
            // "" goes through IntefaceManager instead.
            if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {

                UDPManager.getInstance().sendNetWork(map, handler);
            } else {
                IntefaceManager.sendNetWork(map, handler, NetworkActivity.this);
            }
        }
    }

    /**
     * udp模式，校验Wifi名称，支持字母、数字和常见标点
     **/
    private boolean checkWifiName(String s) {
        // Accepts 1 to 19 characters from ASCII letters, digits and the listed punctuation.
        // "Home-5G" passes, while "My Home" (space), any Chinese text or a 20-character name
        // fails.
        String regular = "^[A-Za-z0-9!@#$%^&*()\\-_+\\-,.=/]{1,19}$";
        Pattern regex = Pattern.compile(regular);
        Matcher m = regex.matcher(s);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /**
     * 检查各个输入框的输入内容
     * 检查设备是否是连接成功的
     *
     * @return
     */
    private boolean check() {
        String oldSsid = oldSSIDInputBox.getText().toString();
        String oldPassword = passwordInputBox.getText().toString();
        String newSsid = newSSIDInputBox.getText().toString();
        String newPassword = newPasswordInputBox.getText().toString();
        // The new SSID is always required; the character rule is applied only when the device is
        // in UDP mode.
        if (newSsid.length() == 0) {
            Toast.makeText(this, "请输入新SSID！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
                if (!checkWifiName(newSsid)) {
                    Toast.makeText(this, "SSID最多支持19个英文字符，不支持中文，支持字符包含0~9，a~z，A~Z,!@#$%^&*()_+-,.=！", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        // Only the new password is required; empty old SSID and old password pass.
        if (newPassword.length() == 0) {
            Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT).show();
            return false;
        }

        int netState = Tooles.checkNetState(NetworkActivity.this);
        if (netState == 0) {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The device must exist and be online, unless it is in UDP mode, which skips the online
        // requirement. The toast prefers the device's own non-empty fail message over the generic
        // offline text.
        if (StaticDatas.deviceData == null || (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP())) {
            Toast.makeText(this, StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0 ? StaticDatas.deviceData.getFailMessage() : "您连接的电箱不在线！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}

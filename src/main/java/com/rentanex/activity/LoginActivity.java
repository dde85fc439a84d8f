/*
 * Signs the user in either with phone and password or with WEIXIN or QQ authorization through
 * UMShareAPI, then prepares device state and opens MainActivity. Both paths end in an
 * IntefaceManager login call that reports to the shared handler. Message 2 there asks for the
 * user's device list, and message 1 closes the loading dialog and runs goHomeView. goHomeView
 * merges the database and cached devices into StaticDatas.userDevices, chooses
 * StaticDatas.deviceData with help from AutoDeviceDB, and leaves for MainActivity. The third-party
 * path is a chain: doOauthVerify, then umAuthListener, then getPlatformInfo, then infoListener,
 * then sendThirdPartyLogin.
 */
package com.rentanex.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rentanex.application.SysApplication;
import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.db.AutoDeviceDB;
import com.rentanex.db.DevicesDB;
import com.rentanex.model.DeviceData;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 文件名：   LoginActivity
 * 功能描述：用户注册和登录界面
 */
public class LoginActivity extends AppCompatActivity {

    private EditText phoneInputBoxView;
    private EditText passwordInputBox;

    /**
     * Created by loginAction or infoListener when a request starts and dismissed by handler
     * messages 1 and 3, so it may be null when no request has been made.
     */
    private Dialog dialog;

    private UMShareAPI mShareAPI = null; //友盟，分享与登录的关键类

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tooles.setWindowStatusBarColor(this, R.color.act_login);
        setContentView(R.layout.userlogin);
        // Runtime permissions only exist from API 23 (M). Only the write permission is checked,
        // but read and write are requested together under request code 1, the same request
        // loginAction repeats when storage access is refused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        phoneInputBoxView = (EditText) findViewById(R.id.userlogin_ph);
        passwordInputBox = (EditText) findViewById(R.id.userlogin_pwd);

        mShareAPI = UMShareAPI.get(this);//初始化友盟

        // Registers with the application's activity list; onDestroy removes it again, so the two
        // calls must stay paired.
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(LoginActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI so the authorization started by doOauthVerify can
        // finish and reach umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    public void backAction(View v) {
        finish();
    }

    /**
     * 忘记密码
     *
     * @param v
     */
    public void forgetAction(View v) {
        Intent i = new Intent(this, VerCodeActivity.class);
        i.putExtra("type", 2);
        startActivity(i);
    }

    /**
     * 判断手机号和密码输入是否正确
     *
     * @return
     */
    private boolean check() {
        String phoneNumber = phoneInputBoxView.getText().toString();
        String password = passwordInputBox.getText().toString();
        // Read before validation but only used last. The first failing check shows its toast and
        // stops, so empty phone, then empty password, then no network (state 0) is the order the
        // user sees.
        int netState = Tooles.checkNetState(this);
        if (phoneNumber.length() == 0) {
            Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (password.length() == 0) {
            Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (netState == 0) {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * @param v
     */
    public void loginAction(View v) {
        // The button's String tag selects the login kind by its last character: "3" is phone and
        // password, "1" is WEIXIN, "2" is QQ, and any other ending does nothing.
        String tag = (String) v.getTag();
        // When Tooles.setPermission reports false, no login is attempted; the user gets a toast
        // and the storage permission request is repeated.
        Boolean per = Tooles.setPermission(LoginActivity.this);
        if (per) {
            if (tag.endsWith("3")) {
                if (check()) {
                    dialog = Tooles.createLoadingDialog(LoginActivity.this, "登录中...");
                    dialog.show();
                    // Fixed order expected by sendUserLogin: index 0 is the phone number, index 1
                    // the password.
                    String[] userData = new String[2];
                    userData[0] = phoneInputBoxView.getText().toString();
                    userData[1] = passwordInputBox.getText().toString();
                    IntefaceManager.sendUserLogin(userData, handler, this);
                }
            } else {
                SHARE_MEDIA medias = null;
                if (tag.endsWith("1")) {
                    medias = SHARE_MEDIA.WEIXIN;
                } else if (tag.endsWith("2")) {
                    medias = SHARE_MEDIA.QQ;
                }
                if (medias != null) {
                    mShareAPI.doOauthVerify(this, medias, umAuthListener);
                }
            }
        } else {
            Toast.makeText(this, "请打开存储权限", Toast.LENGTH_SHORT).show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        }
    }

    /**
     * 网络请求成功后加载主页面之前的准备
     */
    private void goHomeView() {
        // A null or empty StaticDatas.userId means the login gave no usable user, so the user
        // stays on this screen with a failure toast.
        if (StaticDatas.userId == null || StaticDatas.userId.length() == 0) {
            Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Cleared first so that a second successful login does not append the same devices again.
        StaticDatas.userDevices.clear();
        // The cache file is per user; for userId "42" the path is baseSaveUrl +
        // "/Cache/userdevices_42".
        String filePath = StaticDatas.baseSaveUrl + "/Cache/userdevices_" + StaticDatas.userId;
        //有缓存记录，就读取缓存记录
        File xiaoyuCacheFile = new File(filePath);
        if (xiaoyuCacheFile.exists()) {
            try {
                String fileResult = Tooles.readCacheFile(filePath);
                List<DeviceData> list = AnalyticalTooles.analyticalUserDevices(fileResult, this);
                if (list != null) {
                    StaticDatas.userDevices.addAll(list);
                }
            } catch (IOException e) {
                // A failed read only loses the cached devices; the database devices below are
                // still loaded.
                e.printStackTrace();
            }
        }
        // 检查数据库记录，加到列表里面
        DevicesDB db = new DevicesDB(this);
        db.open();
        List<DeviceData> list = db.getDevices();
        db.close();
        // Database devices go in at index 0, ahead of the cached ones. For database [A] and cache
        // [B, C] the list becomes [A, B, C], so A is the fallback default chosen below.
        StaticDatas.userDevices.addAll(0, list);
        if (StaticDatas.userDevices.size() > 0) {//有移动插座
            boolean found = false;
            // AutoDeviceDB keeps one remembered device. If a listed device has the same loginId,
            // ignoring case, the remembered one takes its password, name and city and becomes
            // current. List entries with a null or empty loginId are skipped.
            AutoDeviceDB auto = new AutoDeviceDB(this);
            auto.open();
            DeviceData addData = auto.getData();
            if (addData != null) {
                for (int i = 0; i < StaticDatas.userDevices.size(); i++) {
                    DeviceData data = StaticDatas.userDevices.get(i);
                    String loginID = data.getLoginId();
                    String loginID2 = addData.getLoginId();
                    if (loginID != null && loginID.length() > 0 && loginID2 != null) {
                        String devT = loginID.toUpperCase();
                        String devT2 = loginID2.toUpperCase();
                        if (!devT.equals(devT2)) continue;
                        found = true;
                        addData.setPasswork(data.getPasswork());
                        addData.setName(data.getName());
                        addData.setCity(data.getCity());
                        break;
                    }
                }
                // No match: the first device in the merged list is stored as the remembered device
                // and becomes current.
                if (!found) {
                    DeviceData data0 = StaticDatas.userDevices.get(0);
                    auto.insert(data0);
                    StaticDatas.deviceData = data0;
                } else {
                    StaticDatas.deviceData = addData;
                }
            } else {
                DeviceData data0 = StaticDatas.userDevices.get(0);
                auto.insert(data0);
                StaticDatas.deviceData = data0;
            }
            auto.close();
            // Whichever device was chosen is marked as logged in before MainActivity starts.
            StaticDatas.deviceData.setLogin(true);
        } else {//没有插座，不用记录，不连接，只需注册到信鸽
            // With no devices, nothing is stored or selected and MainActivity still opens.
            Tooles.registerXGPush("", 1);
        }
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // Finished so that going back from MainActivity does not return to the login form.
        finish();
    }

    //处理登录及移动插座列表请求的结果
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 1 is the end of a successful login and 3 a stop that only closes the dialog. 2 sends
            // the device-list request with this same handler, so that request's reply also arrives
            // here.
            switch (msg.what) {
                case 1://关闭加载的等待
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    goHomeView();
                    break;
                case 2: // 查询移动插座列表
                    IntefaceManager.sendUserDevices(this, LoginActivity.this);
                    break;
                case 3://关闭加载的等待
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }

        ;
    };

    /**
     * 友盟的回调监听类
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            System.out.println("-------第三方平台授权信息：" + (data != null ? data.keySet() : null));
            // Only an authorization that delivers data goes on to fetch the user's profile; errors
            // and cancels are only printed, because no dialog has been shown at that stage.
            if (data != null) {
                mShareAPI.getPlatformInfo(LoginActivity.this, platform, infoListener);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            System.out.println("-------第三方平台授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            System.out.println("-------第三方平台授权关闭");
        }
    };
    /**
     * 友盟的回调监听类
     */
    private UMAuthListener infoListener = new com.umeng.socialize.UMAuthListener() {

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            System.out.println("-------第三方平台用户信息：" + (data != null ? data.keySet() : null));

            if (data != null) {
                String platformType = null;
                String iconUrl = null;
                String userId = null;
                String userName = null;
                // Each platform uses its own keys for the same fields. platformType is "2" for
                // WEIXIN and "3" for QQ; any other platform leaves userId null, so no login
                // request is sent.
                if (platform == SHARE_MEDIA.WEIXIN) {
                    userId = data.get("openid");
                    userName = data.get("nickname");
                    iconUrl = data.get("headimgurl");
                    platformType = "2";
                } else if (platform == SHARE_MEDIA.QQ) {
                    userId = data.get("openid");
                    userName = data.get("screen_name");
                    iconUrl = data.get("profile_image_url");
                    platformType = "3";
                }
                if (userId != null && userId.length() > 0) {
                    // The loading dialog is only shown while this window has focus; the request
                    // below is sent either way.
                    if (hasWindowFocus()) {
                        dialog = Tooles.createLoadingDialog(LoginActivity.this, "登录中...");
                        dialog.show();
                    }
                    // Missing name or icon become "", so loginData never holds null for those
                    // fields; a QQ profile without profile_image_url sends "" as its icon.
                    if (userName == null) {
                        userName = "";
                    }
                    if (iconUrl == null) {
                        iconUrl = "";
                    }
                    // Order expected by sendThirdPartyLogin: platform type, platform user id,
                    // nickname, avatar URL.
                    String[] loginData = new String[4];
                    loginData[0] = platformType;
                    loginData[1] = userId;
                    loginData[2] = userName;
                    loginData[3] = iconUrl;
                    IntefaceManager.sendThirdPartyLogin(loginData, handler, LoginActivity.this);
                }
                L.e("------平台类型platformType=" + platformType);
                L.e("------用户iduid=" + userId);
                L.e("------用户昵称userName=" + userName);
                L.e("------用户头像iconUrl=" + iconUrl);
                L.e("------用户信息user info:" + data.keySet());
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            System.out.println("-------获取第三方平台用户信息失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            System.out.println("-------获取第三方平台用户信息关闭");
        }
    };
}

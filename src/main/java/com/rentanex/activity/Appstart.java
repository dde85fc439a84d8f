/*
 * Splash screen that prepares shared app state, starts SearchDeviceService and routes the user on
 * from a saved login. With no login id it opens NoDeviceActivity after one second. With one, it
 * may first run the gesture password screen, then either requests the user's devices or, offline,
 * goes straight to removeLoadingBgView. That method rebuilds StaticDatas.userDevices from the
 * device database and a cached file, picks the current device through AutoDeviceDB and opens
 * MainActivity. The isStopService flag decides in onDestroy whether the service is stopped: each
 * hand-off to a next screen clears it, so the service is stopped only when this screen ends
 * another way.
 */
package com.rentanex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.rentanex.common.IntefaceManager;
import com.rentanex.common.StaticDatas;
import com.rentanex.db.AutoDeviceDB;
import com.rentanex.db.DevicesDB;
import com.rentanex.model.DeviceData;
import com.rentanex.services.SearchDeviceService;
import com.rentanex.toole.AnalyticalTooles;
import com.rentanex.toole.L;
import com.rentanex.toole.Tooles;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Appstart extends Activity {
    private boolean isStopService = true;
    private ProgressBar progressBar;
    private int currNetworkNetState;
    /**
     * Receives replies from IntefaceManager.sendUserDevices, which is given this handler in
     * loadingBGView.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what == 1 is acted on; any other message is ignored, as is a reply that
                // arrives after the user left this screen.
                case 1:
                    if (!isFinishing()) {
                        removeLoadingBgView();
                    }
                    break;
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i("Appstart---onCreate");
        setContentView(R.layout.appstart);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Marks the app as active before any other screen exists; BaseActivity keeps this flag up
        // to date afterwards.
        StaticDatas.isActive = true;
        StaticDatas.baseSaveUrl = Tooles.getBaseSaveUrl(this);
        // The Cache folder under baseSaveUrl is where removeLoadingBgView looks for the
        // userdevices_<userId> file, so it is created here if absent.
        File cacheDir = new File(StaticDatas.baseSaveUrl + "/Cache/");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // Opened and closed with nothing in between, so whatever DevicesDB does on open runs once
        // at startup, before removeLoadingBgView reads from it.
        DevicesDB electricBoxDB = new DevicesDB(Appstart.this);
        electricBoxDB.open();
        electricBoxDB.close();
        StaticDatas.ServerIP = "app.server.example";
        Intent intent = new Intent(Appstart.this,
                SearchDeviceService.class);
        // Started on every launch; onDestroy stops it again unless a hand-off cleared
        // isStopService first.
        startService(intent);

        StaticDatas.userId = Tooles.readLoginData(this);
        // A non-empty stored user id counts as a saved login; null or "" takes the
        // NoDeviceActivity path below.
        if (StaticDatas.userId != null && StaticDatas.userId.length() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "appPassWord", Context.MODE_PRIVATE);
            String appPassword = sharedPreferences.getString("app_password", "");
            // A non-empty stored app password sends the user through the gesture screen with type
            // 1 first; its answer comes back to onActivityResult under request code 800.
            if (appPassword != null && appPassword.length() > 0) {
                Intent gestureIntent = new Intent(Appstart.this, GesturesPasswordActivity.class);
                gestureIntent.putExtra("type", 1);
                startActivityForResult(gestureIntent, 800);
            } else {
                // With no app password the device loading simply starts after a 2000 ms splash
                // delay.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        loadingBGView();
                    }
                }, 2000);
            }
        } else {
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(Appstart.this, NoDeviceActivity.class);
                    startActivity(intent);
                    // Cleared before finish so onDestroy leaves SearchDeviceService running for
                    // the next screen.
                    isStopService = false;
                    finish();
                }
            }, 1000);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Still true when the screen ends without a hand-off, for example a back press or gesture
        // result state 2, so the service is stopped then.
        if (isStopService) {
            try {
                boolean isStartService = Tooles.isServiceRunning(this, "com.rentanex.services.SearchDeviceService");
                if (isStartService) {
                    Intent intent = new Intent(Appstart.this,
                            SearchDeviceService.class);
                    stopService(intent);
                }
            } catch (Exception e) {
                Intent intent = new Intent(Appstart.this,
                        SearchDeviceService.class);
                stopService(intent);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result of 500 for request 800 is handled; any other result code leaves this
        // screen open with nothing scheduled.
        if (requestCode == 800 && resultCode == 500) {
            // A missing "state" extra defaults to 1, so it is treated the same as a passed check.
            int opt = data.getIntExtra("state", 1);
            if (opt == 1) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        loadingBGView();
                    }
                }, 1000);
            } else if (opt == 2) {
                finish();
            } else {
                isStopService = false;
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press drops the pending splash delay and finishes. Returning true for back
        // keeps repeated back from default handling; other keys, such as volume, keep theirs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handler.removeCallbacksAndMessages(null);
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void loadingBGView() {
        // A state of 0 means no network, so the server request is skipped and the cached and local
        // data are used at once.
        currNetworkNetState = Tooles.checkNetState(this);
        if (currNetworkNetState == 0) {
            removeLoadingBgView();
        } else {
            IntefaceManager.sendUserDevices(handler, Appstart.this);
        }
    }

    private void removeLoadingBgView() {
        // The shared list is cleared first, so a repeat call never adds the same devices twice.
        StaticDatas.userDevices.clear();
        String cacheUrl = StaticDatas.baseSaveUrl + "/Cache/userdevices_" + StaticDatas.userId;
        File file = new File(cacheUrl);
        if (file.exists()) {
            try {
                // A read or parse failure is only logged; the method still goes on with the
                // database devices alone.
                String result = Tooles.readCacheFile(cacheUrl);
                List<DeviceData> devices = AnalyticalTooles.analyticalUserDevices(result, Appstart.this);
                if (devices != null) {
                    StaticDatas.userDevices.addAll(devices);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        DevicesDB devicesDB = new DevicesDB(Appstart.this);
        devicesDB.open();
        List<DeviceData> devices = devicesDB.getDevices();
        devicesDB.close();
        // Database devices are put in front of the cached ones, so index 0 is a local device
        // whenever the database holds any.
        StaticDatas.userDevices.addAll(0, devices);
        // With an empty list no current device is chosen, StaticDatas.deviceData keeps its earlier
        // value, and MainActivity is opened anyway.
        if (StaticDatas.userDevices.size() > 0) {
            AutoDeviceDB autoDeviceDB = new AutoDeviceDB(Appstart.this);
            autoDeviceDB.open();
            DeviceData auto = autoDeviceDB.getData();
            if (auto != null) {
                boolean hasAuto = false;
                // Looks for the stored automatic device in the list by login id, ignoring case and
                // skipping entries with an empty id. Example: stored "ab12" matches a list entry
                // "AB12", and that entry's password, name and city are copied onto the stored
                // record, which then becomes current.
                for (DeviceData data : StaticDatas.userDevices) {
                    String loginId = data.getLoginId();
                    String autoLoginId = auto.getLoginId();
                    if (loginId != null && loginId.length() > 0) {
                        if (autoLoginId != null && loginId.toUpperCase().equals(autoLoginId.toUpperCase())) {
                            hasAuto = true;
                            auto.setPasswork(data.getPasswork());
                            auto.setName(data.getName());
                            auto.setCity(data.getCity());
                            break;
                        }
                    }

                }
                if (hasAuto) {
                    StaticDatas.deviceData = auto;
                } else {
                    // With no match, the first list entry becomes the current device and is also
                    // written to AutoDeviceDB for next time.
                    auto = StaticDatas.userDevices.get(0);
                    autoDeviceDB.insert(auto);
                    StaticDatas.deviceData = auto;
                }
            } else {
                auto = StaticDatas.userDevices.get(0);
                autoDeviceDB.insert(auto);
                StaticDatas.deviceData = auto;
            }
            autoDeviceDB.close();
            // Runs only when a current device was chosen above, marking it as logged in before
            // MainActivity starts.
            StaticDatas.deviceData.setLogin(true);
        }
        Intent intent = new Intent(Appstart.this, MainActivity.class);
        startActivity(intent);
        isStopService = false;
        finish();
    }
}

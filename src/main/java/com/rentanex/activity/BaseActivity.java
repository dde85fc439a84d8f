/*
 * Base screen for the app's activities, handling NFC tag reading and foreground tracking. For a
 * logged-in user with NFC hardware, a tag read in the launch intent or a later intent yields an id
 * that opens AddEleBoxActivity, and foreground dispatch is switched on in onResume and off in
 * onPause. onStop checks whether the app has left the foreground and, if so, stops the main
 * activity's work; onResume starts it again when the screen comes back. Each instance keeps its
 * own isActive flag and copies it into StaticDatas.isActive in both callbacks.
 */
package com.rentanex.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.rentanex.common.StaticDatas;
import com.rentanex.model.ChannelData;
import com.rentanex.toole.L;
import com.rentanex.toole.NfcUtils;
import com.rentanex.toole.Tooles;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    public ChannelData channelData;
    /**
     * Per-screen flag; false only after this screen was stopped while the app was in the
     * background.
     */
    private boolean isActive = true;
    /**
     * Holds the id taken from the last NFC tag read by this screen.
     */
    public String mac = "";
    private NfcUtils nfcUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tooles.setWindowStatusBarColor(this, R.color.act_theme1);
        if (StaticDatas.userId != null && StaticDatas.userId.length() > 0) {
            L.i("StaticDatas.userId===>" + StaticDatas.userId);
            L.i("StaticDatas.isAddEleBox===>" + StaticDatas.isAddEleBox);
            // The launch intent is passed to onNewIntent, so a tag that started this screen is
            // handled the same as one read later.
            if (Tooles.hasNfc(this)) {
                Intent intent = getIntent();
                onNewIntent(intent);
                //支持NFC
                if (nfcUtils == null) {
                    nfcUtils = new NfcUtils(this);
                }
            }
        } else {
            try {
                // With no logged-in user, foreground NFC dispatch is turned off; any exception
                // from this is only logged.
                NfcUtils.mNfcAdapter.disableForegroundDispatch(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //当前页面接收的NFC标签通知
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Tags are acted on only once StaticDatas.mainActivity is set and the device has NFC.
            if (StaticDatas.mainActivity != null && Tooles.hasNfc(this)) {
                String strmac = NfcUtils.readNFCFromTag(intent);
                L.i("strmac===>" + strmac);
                // Only text longer than 10 characters is used, and its first character is dropped;
                // a 12-character text gives an 11-character id.
                if (strmac.length() > 10) {
                    mac = strmac.substring(1, strmac.length());
                    L.i("mac===>" + mac);
                    if (mac != null && mac.length() > 0) {
                        // While StaticDatas.isAddEleBox is set, a tag read is ignored rather than
                        // opening another AddEleBoxActivity.
                        if (!StaticDatas.isAddEleBox) {
                            Intent nearBoxIntent = new Intent(BaseActivity.this, AddEleBoxActivity.class);
                            nearBoxIntent.putExtra("mac", mac);
                            nearBoxIntent.putExtra("type", 3);
                            startActivity(nearBoxIntent);
                        }

                    } else {
                        Toast.makeText(BaseActivity.this, "无法识别该NFC码！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (Tooles.hasNfc(this)) {
                // Dispatch is turned off on every pause and turned back on in onResume, so only
                // the resumed screen gets tag intents.
                NfcUtils.mNfcAdapter.disableForegroundDispatch(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The app process is checked after the stop; only when it is no longer in the foreground
        // is the main activity's work stopped.
        if (!isAppOnForeground()) {
            isActive = false;
            if (StaticDatas.mainActivity != null) {
                StaticDatas.mainActivity.stop(true);
                StaticDatas.mainActivity.stopService();
            }
        }
        StaticDatas.isActive = isActive;


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isActive) {
            isActive = true;
            // On return from the background the main activity is restarted only while
            // StaticDatas.accountClient is null.
            if (StaticDatas.mainActivity != null && StaticDatas.accountClient == null) {
                StaticDatas.mainActivity.start();
            }
        }

        try {
            if (StaticDatas.userId != null && StaticDatas.userId.length() > 0) {
                // Re-enabled only for a logged-in user; an exception here is only logged.
                NfcUtils.mNfcAdapter.enableForegroundDispatch(this, NfcUtils.mPendingIntent, NfcUtils.mIntentFilter, NfcUtils.mTechList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StaticDatas.isActive = isActive;

    }

    /**
     * 程序是否在前台运行
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void setMac(String mac) {

    }
}

package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UMeng social SDK's entry point (WeChat/QQ sign-in service, not served). It signs
 * in nobody by itself: a request waits until the activity hands a result to onActivityResult, whose
 * extras (e.g. openid, nickname) are passed to the waiting listener; RESULT_OK completes, anything
 * else cancels. getPlatformInfo answers with the data of the last completed sign-in.
 */
public class UMShareAPI {
    private static final int ACTION_AUTH = 0;
    private static final int ACTION_INFO = 2;
    private static UMShareAPI instance;

    private SHARE_MEDIA platform;
    private UMAuthListener listener;
    private Map<String, String> userData;

    /**
     * The context is not used, and every caller shares one instance.
     */
    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        this.platform = platform;
        this.listener = listener;
        // A new request drops the last sign-in's data until its own result arrives.
        userData = null;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (userData != null && platform == this.platform) {
            listener.onComplete(platform, ACTION_INFO, userData);
        } else {
            listener.onError(platform, ACTION_INFO, new IllegalStateException("not signed in"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMAuthListener l = listener;
        if (l == null) {
            return;
        }
        // The listener is cleared first, so each request is answered once and a later result finds
        // no listener.
        listener = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            l.onCancel(platform, ACTION_AUTH);
            return;
        }
        Bundle extras = data.getExtras();
        Map<String, String> map = new HashMap<String, String>();
        for (String key : extras.keySet()) {
            map.put(key, String.valueOf(extras.get(key)));
        }
        userData = map;
        l.onComplete(platform, ACTION_AUTH, map);
    }
}

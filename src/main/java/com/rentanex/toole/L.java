/*
 * Writes info and error lines to the Android log under one fixed tag.
 */
package com.rentanex.toole;

import android.util.Log;

public class L {
    private static final String TAG = "rentanex";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

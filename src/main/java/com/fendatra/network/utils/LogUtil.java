/*
 * Sends error messages to the Android log under one shared tag.
 */
package com.fendatra.network.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "EasySocket";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

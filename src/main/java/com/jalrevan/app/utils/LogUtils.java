/*
 * Writes debug messages to Logcat under one tag; a null message logs as "null".
 */
package com.jalrevan.app.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

    private static final String TAG = "jalrevan";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}

/*
 * Writes debug log lines under one fixed tag, and only while the public isDebug flag is true.
 */
package com.cyvivia.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

    private static final String TAG = "CDI";

    // 发布时改为false
    public static boolean isDebug = true;

    public static void d(String msg) {
        if (isDebug) {
            // String.valueOf logs a null message as the text "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }
}

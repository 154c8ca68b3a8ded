/*
 * Writes debug, error and info lines under one fixed tag; String.valueOf prints null as "null",
 * and d accepts any object.
 */
package com.braberen.health.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class MyLog {
    private static final String TAG = "health";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}

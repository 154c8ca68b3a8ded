/*
 * Shows short messages through Android toasts using the application context. showShortToast and
 * showToastWithDuration pass to skipToast and put nothing on screen. The system variants create a
 * new toast on each call. showSingleToast reuses one shared toast instance and changes its text
 * each time.
 */
package com.braberen.health.utils;

import android.widget.Toast;

import com.braberen.health.BaseApplication;

public class ToastUtil {
    private static Toast toast;

    public static void showShortToast(String msg) {
        skipToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(String msg, int duration) {
        skipToast(msg, duration);
    }

    public static void showSystemToast(String text) {
        makeSystemToast(text, Toast.LENGTH_SHORT);
    }

    public static void showSystemToastWithDuration(String text, int duration) {
        makeSystemToast(text, duration);
    }

    private static void makeSystemToast(String text, int duration) {

        Toast.makeText(BaseApplication.application, text, duration).show();
    }

    public static void showSingleToast(String text) {

        // Created on first use and kept for the rest of the process.
        if (toast == null) {
            toast = Toast.makeText(BaseApplication.application, "", Toast.LENGTH_SHORT);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    // 不显示任何提示
    private static void skipToast(String text, int duration) {
    }

}

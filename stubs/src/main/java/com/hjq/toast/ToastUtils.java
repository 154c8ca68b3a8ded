/*
 * Stand-in for ToastUtils (com.hjq.toast), which no registry serves: init(Application) and
 * show(CharSequence), a real Toast shown on the main thread from any thread; a new text replaces
 * the one still showing.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static Application application;
    private static Handler mainHandler;
    private static Toast current;

    public static void init(Application app) {
        application = app;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /** Throws IllegalStateException before init(Application). */
    public static void show(final CharSequence text) {
        if (application == null) {
            throw new IllegalStateException("ToastUtils.init(Application) has not been called");
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(text);
                }
            });
        }
    }

    private static void showNow(CharSequence text) {
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(application, text, text != null && text.length() > 20
                ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        current.show();
    }
}

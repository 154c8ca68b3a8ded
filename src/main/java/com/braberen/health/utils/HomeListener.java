/*
 * Reports Home, Home long-press and recent-apps presses to a KeyFun callback by listening for the
 * close-system-dialogs broadcast and matching its reason extra. startWatch registers the receiver
 * on the application context and stopWatch unregisters it, so the two calls must be paired. The
 * callback can be set or replaced at any time, because it is read again on each broadcast.
 */
package com.braberen.health.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home 键和最近任务键：系统关闭对话框的广播带着按下的键（reason）。
 */
public class HomeListener {
    private static final String REASON = "reason";
    private static final String REASON_HOME = "homekey";
    private static final String REASON_LONG_PRESS = "assist";
    private static final String REASON_RECENT_APPS = "recentapps";

    public interface KeyFun {
        void onHomePressed();

        void onHomeLongPressed();

        void onRecentAppsPressed();
    }

    private final Context context;
    private KeyFun keyFun;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(REASON);
            // Broadcasts without a reason, or arriving before setKeyFun, are dropped; any other
            // reason matches none of the branches below and is ignored.
            if (keyFun == null || reason == null) {
                return;
            }
            if (REASON_HOME.equals(reason)) {
                keyFun.onHomePressed();
            } else if (REASON_LONG_PRESS.equals(reason)) {
                keyFun.onHomeLongPressed();
            } else if (REASON_RECENT_APPS.equals(reason)) {
                keyFun.onRecentAppsPressed();
            }
        }
    };

    public HomeListener(Context context) {
        // Keeps the application context so the registration holds no activity.
        this.context = context.getApplicationContext();
    }

    public void setKeyFun(KeyFun keyFun) {
        this.keyFun = keyFun;
    }

    public void startWatch() {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Unregistering without a prior startWatch, or twice, throws IllegalArgumentException.
     */
    public void stopWatch() {
        context.unregisterReceiver(receiver);
    }
}

/*
 * Stand-in for the UMeng statistics SDK's MobclickAgent (com.umeng.analytics), a statistics
 * service this machine lacks: the served SDK (com.umeng.sdk:analytics with com.umeng.sdk:common)
 * cannot run on the JVM, its classes fail bytecode verification. Page and event counts are only
 * logged; there is no server to send them to.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    /**
     * Empty here; the real SDK sets how long a pause keeps the session alive.
     */
    public static void setSessionContinueMillis(long millis) {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onKillProcess(Context context) {
        Log.d(TAG, "onKillProcess");
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "onEvent " + eventId + " " + map);
    }
}

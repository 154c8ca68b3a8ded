/*
 * Small static helpers: Logcat output under one tag, an appending log file in the app's cache,
 * exception logging with optional crash reporting, an activity-liveness check and an integer test.
 * writeLog depends on BaseApplication.application being set and on getDiskCacheDir to find its
 * folder.
 */
package com.braberen.health.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.braberen.health.BaseApplication;

/**
 * 日志、异常上报和几个小工具
 */
public class MyUtils {
    private static final String TAG = "MyUtils";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logStep(int step) {
        Log.d(TAG, "step " + step);
    }

    public static void printLog(String msg) {
        Log.i(TAG, msg);
    }

    /** Appends the line to log.txt in the app's cache folder "log". */
    public static void writeLog(String msg) {
        Log.i(TAG, msg);
        // Before the application object is set, the line reaches Logcat only.
        if (BaseApplication.application == null) {
            return;
        }
        File dir = new File(getDiskCacheDir(BaseApplication.application, "log"));
        // mkdirs returns false when the folder already exists, so its result is not checked; a
        // real failure shows up as an IOException from the writer.
        dir.mkdirs();
        // A new formatter each call, since SimpleDateFormat is not thread-safe.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // Append mode plus try-with-resources: each call adds one closed line, time then message.
        try (FileWriter writer = new FileWriter(new File(dir, "log.txt"), true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "writeLog", e);
        }
    }

    /**
     * Same output as logException, which also takes any Throwable.
     */
    public static void printException(Exception e, String msg) {
        Log.e(TAG, msg, e);
    }

    public static void logException(Throwable e, String msg) {
        Log.e(TAG, msg, e);
    }

    /** Logs the exception and reports it to Bugly. */
    public static void reportException(Exception e, String msg) {
        Log.e(TAG, msg, e);
        // Sends a handled exception to Bugly without ending the app.
        CrashReport.postCatchedException(e);
    }

    public static boolean isActivityAlive(Activity activity) {
        return ActivityUtils.isActivityAlive(activity);
    }

    /** An integer, optionally negative. */
    public static boolean isNumeric(String str) {
        // Accepts "-12" and "007"; rejects "", "+5", "1.5" and null. Length is unchecked, so
        // digits too many for int or long still pass.
        return str != null && str.matches("-?[0-9]+");
    }

    /** The folder uniqueName in the external cache when storage is mounted, else in the internal cache. */
    public static String getDiskCacheDir(Context context, String uniqueName) {
        return StorageUtils.getCacheDirectory(context).getPath() + File.separator + uniqueName;
    }
}

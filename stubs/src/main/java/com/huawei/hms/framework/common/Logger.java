/*
 * Stand-in for the HMS framework Logger (com.huawei.hms.framework.common), which no registry
 * serves: the calls MyReceiver makes, written to android.util.Log.
 */
package com.huawei.hms.framework.common;

import android.util.Log;

public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

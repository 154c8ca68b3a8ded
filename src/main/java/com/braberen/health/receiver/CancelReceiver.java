/*
 * Logs the text carried in the cancelNotifyKey extra, but only for broadcasts whose action is
 * exactly ACTION; any other action is ignored.
 */
package com.braberen.health.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braberen.health.utils.MyLog;

public class CancelReceiver extends BroadcastReceiver {

    public static final String ACTION ="com.braberen.health.receiver.CancelReceiver";
    public static final String cancelNotifyKey ="cancelNotify";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!ACTION.equals(action)){
            //不是目标频道的广播，就不处理
            return;
        }
        // getStringExtra gives null when the extra is absent, so the log line then reads "null".
        String text = intent.getStringExtra(cancelNotifyKey);
        MyLog.d("result ==> "+text);
    }
}

/*
 * On a notification-click broadcast, sets the static WebActivity.isPushShare flag and opens
 * WebActivity, passing on the broadcast's noticeId and url extras.
 */
package com.braberen.health.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braberen.health.ui.WebActivity;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WebActivity.isPushShare = true;
        Intent web = new Intent(context, WebActivity.class);
        web.putExtra("noticeId", intent.getStringExtra("noticeId"));
        web.putExtra("url", intent.getStringExtra("url"));
        // Required because a receiver's Context is not an Activity, and Android rejects
        // startActivity from such a context without NEW_TASK.
        web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(web);
    }
}

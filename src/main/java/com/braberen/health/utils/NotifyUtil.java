/*
 * Posts one local notification built from a title, text and optional NotifyData, and sends taps on
 * it as a broadcast to NotificationClickReceiver. showNotification takes its id from getNotifyId,
 * which cycles through three fixed ids using the static currentIndex. So at most three of these
 * notifications show at once, and a fourth replaces the oldest. The same id is the PendingIntent
 * request code, which keeps the tap extras of each slot separate.
 */
package com.braberen.health.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.braberen.health.BaseApplication;
import com.braberen.health.R;
import com.braberen.health.pojo.NotifyData;
import com.braberen.health.receiver.NotificationClickReceiver;

public class NotifyUtil {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void showNotification(String title, String content, NotifyData notifyData) {
        int notifyId = getNotifyId();
        Context context = BaseApplication.application;
        String channelId = null;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 适配Android8.0的通知方案
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is fixed, so every call registers the same channel, and the builder
            // below posts the notification to it.
            channelId = "1";
            NotificationChannel channel = new NotificationChannel(channelId, "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        // 创建通知构造器
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.umeng_push_notification_default_small_icon)  // 通知小图标
                .setContentTitle(!TextUtils.isEmpty(title) ? title : "")
                .setContentText(!TextUtils.isEmpty(content) ? content : "")
                .setAutoCancel(true);
        // 设置大图标
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.umeng_push_notification_default_large_icon));
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);
        builder.setOngoing(false);
        builder.setDefaults(Notification.DEFAULT_ALL);
        // Priority applies only below Android 8.0; from 8.0 the channel's importance decides
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        Intent broadcastIntent = new Intent(context, NotificationClickReceiver.class);
        if (notifyData != null) {
            broadcastIntent.putExtra("noticeId", notifyData.getNoticeId());
            broadcastIntent.putExtra("url", notifyData.getUrl());
        }
        broadcastIntent.putExtra("title", title);
        // With FLAG_UPDATE_CURRENT and request code notifyId, reusing a slot replaces the extras
        // of its earlier PendingIntent instead of making a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        if (notificationManager != null) {
            notificationManager.notify(notifyId, notification);
        }
    }

    private static int currentIndex = 0;

    /**
     * Example: three calls return 502, 503 and 504. On the fourth call currentIndex is 3, which is
     * not below the length 3, so it resets to 0 and 502 comes back.
     */
    private static int getNotifyId() {
        int[] ids = {502, 503, 504};
        int notifyId;
        if (ids.length > currentIndex) {
            notifyId = ids[currentIndex];
            currentIndex++;
        } else {
            currentIndex = 0;
            notifyId = ids[currentIndex];
            currentIndex++;
        }
        return notifyId;
    }
}

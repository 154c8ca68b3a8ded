/*
 * Handles taps on Umeng push notifications. Both the launch-app and custom-action cases build an
 * Intent carrying the message's noticeId and url extras and pass it to NotificationClickReceiver.
 */
package com.braberen.health.utils;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.braberen.health.receiver.NotificationClickReceiver;

/**
 * 友盟通知点击：带着消息的 url 和 noticeId 交给 NotificationClickReceiver 打开 WebActivity。
 */
public class CustomNotificationHandler extends UmengNotificationClickHandler {

    @Override
    public void launchApp(Context context, UMessage msg) {
        openWebActivity(context, msg);
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        openWebActivity(context, msg);
    }

    /**
     * The Intent is never broadcast; the receiver's onReceive is called directly on this thread
     * with the given context.
     */
    private void openWebActivity(Context context, UMessage msg) {
        Intent click = new Intent();
        // Without extras the Intent goes out empty, so the receiver reads null for both keys.
        if (msg.extra != null) {
            click.putExtra("noticeId", msg.extra.get("noticeId"));
            click.putExtra("url", msg.extra.get("url"));
        }
        new NotificationClickReceiver().onReceive(context, click);
    }
}

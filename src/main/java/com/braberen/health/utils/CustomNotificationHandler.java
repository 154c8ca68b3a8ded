package com.braberen.health.utils;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.braberen.health.ui.WebActivity;

/**
 * 友盟通知点击：带着消息的 url 和 noticeId 打开 WebActivity（与 NotificationClickReceiver 相同）。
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

    private void openWebActivity(Context context, UMessage msg) {
        WebActivity.isPushShare = true;
        Intent web = new Intent(context, WebActivity.class);
        if (msg.extra != null) {
            web.putExtra("noticeId", msg.extra.get("noticeId"));
            web.putExtra("url", msg.extra.get("url"));
        }
        web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(web);
    }
}

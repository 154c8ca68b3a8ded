/*
 * Handles JPush broadcasts by logging the extras, re-reading the registration ID and re-binding
 * the saved user to it. When the extra JSON is present, it shows a local notification unless that
 * message's noticeId counts as a duplicate in PushMsgDao. Any exception along this path is logged
 * and reported, not rethrown. bindUser is static and reads the shared registrationId, so it can
 * run outside a broadcast; while no ID is known it initializes JPush instead of binding.
 */
package com.braberen.health.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.huawei.hms.framework.common.Logger;
import com.braberen.health.BaseApplication;
import com.braberen.health.db.PushMsgDao;
import com.braberen.health.pojo.NotifyData;
import com.braberen.health.pojo.PushMsg;
import com.braberen.health.utils.MyLog;
import com.braberen.health.utils.MyUtils;
import com.braberen.health.utils.NotifyUtil;
import com.braberen.health.utils.SPUtils;
import com.braberen.health.utils.TextUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Log tag used by bundleToText's logging.
	 */
	private static final String TAG = "JIGUANG-Example";
	/**
	 * Shared by onReceive and the static bindUser. It stays null until the first broadcast sets
	 * it, and until then bindUser takes its initJPush branch.
	 */
	private static volatile String registrationId;

	@RequiresApi(api = Build.VERSION_CODES.O)
    @Override
	public void onReceive(final Context context, Intent intent) {
        try {
            // If the intent has no extras this is null, so the next line throws
            // NullPointerException, which the catch below reports.
            Bundle bundle = intent.getExtras();
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            // getInt gives 0 when the notification ID key is absent.
            int notificationID = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String file = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            String extra_title = bundle.getString(JPushInterface.EXTRA_TITLE);
            String extra_message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extra_extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            MyLog.d("极光推送 title："+title);
            MyLog.d("极光推送 content："+content);
            MyLog.d("极光推送 notificationId："+notificationID);
            MyLog.d("极光推送 file："+file);
            MyLog.d("极光推送 extra_title："+extra_title);
            MyLog.d("极光推送 extra_message："+extra_message);
            MyLog.d("极光推送 extra_extra："+extra_extra);

            // Re-read on every broadcast so that the bindUser call below always sees the current
            // ID.
            registrationId = JPushInterface.getRegistrationID(context);
            MyLog.d("极光推送注册成功 registrationID："+ registrationId);
            // SPUtils returns "" when no userId has been saved, and that empty value is passed to
            // bindUser as is.
            bindUser(SPUtils.getString(context.getApplicationContext(),"userId",""));

            // Only messages with non-empty extra JSON produce a notification. Extra text that is
            // not valid JSON makes the constructor throw JSONException, which the catch below
            // handles.
            if (!TextUtils.isEmpty(extra_extra)) {
                JSONObject extraJson = new JSONObject(extra_extra);
                // optString returns an empty string rather than null when a key is missing, so
                // noticeId and navUrl are never null.
                String noticeId = extraJson.optString("noticeId");
                String navUrl = extraJson.optString("url");
                MyLog.d("极光推送 noticeId："+noticeId);
                // Deduplication is keyed on noticeId alone, so a repeat delivery with the same
                // noticeId shows no second notification.
                if (!PushMsgDao.getInstance(context).isDuplicate(new PushMsg().setDuplicateRemovalID(noticeId))){
                    NotifyUtil.showNotification(extra_title, extra_message, new NotifyData(navUrl, noticeId));
                }
            }
        } catch (Exception e){
            // The failure is reported through MyUtils and the broadcast then ends quietly.
            e.printStackTrace();
            MyLog.e("极光推送报错");
            MyUtils.reportException(e,"极光推送");
        }

	}

    /**
     * Channel code "3" is sent with the JPush ID, and a blank ID routes to initJPush instead of
     * binding.
     */
    public static void bindUser(String userId){
        if (TextUtil.isBlank(registrationId)){
            BaseApplication.initJPush();
        } else {
            BaseApplication.bindUserPush(userId, "3", registrationId);
        }

    }

	// 打印所有的 intent extra 数据
	private static String bundleToText(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
					Logger.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> json_it = json.keys();

					while (json_it.hasNext()) {
						String json_key = json_it.next();
                        sb.append("\nkey:" + key + ", value: [" +
								json_key + " - " + json.optString(json_key) + "]");
					}
				} catch (JSONException e) {
					Logger.e(TAG, "Get message extra JSON error!");
				}

			} else {
                // Every other key goes through the untyped bundle.get, so its value is printed
                // through string conversion.
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
			}
		}
		return sb.toString();
	}

}

/*
 * Sets up Umeng push. init installs the click and message handlers, and register obtains the
 * device token. bindUser links a user id to that token through BaseApplication.bindUserPush. The
 * token and a pending user id are static fields shared with a background thread. When bindUser
 * runs before a token is known, it waits, records the user and reruns init and register, so that
 * the registration callback can do the bind. unBind turns push off and records success in a flag.
 */
package com.braberen.health.utils;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.braberen.health.BaseApplication;
import com.braberen.health.db.PushMsgDao;
import com.braberen.health.pojo.NotifyData;
import com.braberen.health.pojo.PushMsg;

/**
 * <pre>
 *     desc   : 友盟推送
 * </pre>
 */
public class UMengPushManager {
    public static final String TAG = "友盟：";
    /**
     * Set from the registration callback. It is volatile because the thread started by bindUser
     * reads it.
     */
    public volatile static String deviceToken;
    /**
     * Holds the user waiting for a token; register's success callback binds this user once a token
     * arrives.
     */
    private volatile static String pendingUserId;
    /**
     * Counts waiting rounds across all bindUser calls. Nothing in this class resets it, so after
     * 10 rounds bindUser binds at once even with a blank token.
     */
    private static int retryCount = 0;
    private static boolean pushDisabled = false;

    public static void init(Context applicationContext) {

        Log.d(TAG, "友盟推送初始化");
        PushAgent mPushAgent = PushAgent.getInstance(applicationContext);
        mPushAgent.setNotificationClickHandler(new CustomNotificationHandler());

        mPushAgent.setDisplayNotificationNumber(3);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                // Logging only. If the extra map is missing, the exception is ignored so the
                // default notification is still built.
                try {
                    MyLog.d(" \n接收到友盟通知-getNotification-url->" + uMessage.extra.get("url"));
                    MyLog.d(" \n接收到友盟通知-getNotification-noticeId->" + uMessage.extra.get("noticeId"));
                    MyLog.d(" \n接收到友盟通知-getNotification-title->" + uMessage.title);
                    MyLog.d(" \n接收到友盟通知-getNotification-text->" +uMessage.text);
                } catch (Exception e) {
                }
                return super.getNotification(context, uMessage);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                try {
                    MyLog.d(" \n接收到友盟通知-dealWithNotificationMessage-url->" + msg.extra.get("url"));
                    MyLog.d(" \n接收到友盟通知-dealWithNotificationMessage-noticeId->" + msg.extra.get("noticeId"));
                    MyLog.d(" \n接收到友盟通知-dealWithNotificationMessage-title->" + msg.title);
                    MyLog.d(" \n接收到友盟通知-dealWithNotificationMessage-text->" + msg.text);
                } catch (Exception e) {
                }
                try {
                    PushMsgDao pushMsgDao = PushMsgDao.getInstance(context);
                    // From Android 8 (API 26) on, the app builds the notification itself through
                    // NotifyUtil; older versions use the library's default handling.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (msg.extra != null) {
                            // Only messages the duplicate check reports as new are shown, and the
                            // check is keyed on the noticeId extra.
                            if (!pushMsgDao
                                    .isDuplicate(new PushMsg().setDuplicateRemovalID(msg.extra.get("noticeId")))) {
                                String url = msg.extra.get("url");
                                String noticeId = msg.extra.get("noticeId");
                                String title = msg.title;
                                String text = msg.text;

                                NotifyUtil.showNotification(title, text, new NotifyData(url, noticeId));
                            }
                        } else {
                            // Without extras the notification carries no click data.
                            NotifyUtil.showNotification(msg.title, msg.text, null);
                        }

                    } else {
                        super.dealWithNotificationMessage(context, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.e("友盟推送报错");
                    MyUtils.reportException(e, "友盟推送");
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
    }


    public static void register(Context applicationContext) {
        Log.d(TAG, "友盟推送 register");
        PushAgent mPushAgent = PushAgent.getInstance(applicationContext);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {

                //注册成功会返回device token
                Log.i(TAG, "友盟推送注册成功：deviceToken：--> " + deviceToken);
                UMengPushManager.deviceToken = deviceToken;
                // Binding happens here only when bindUser queued a user while no token was known.
                if (!TextUtil.isBlank(pendingUserId)) {
                    BaseApplication.bindUserPush(pendingUserId, "1", deviceToken);

                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e(TAG, "友盟推送注册失败：--> code:" + s + ", desc:" + s1);
            }
        });
    }

    public static void bindUser(String userId) {

        Log.d(TAG, "绑定用户-bindUser->" + userId);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each started thread checks once. Without a token it sleeps 30 seconds and
                // restarts init and register instead of binding. The bind is then left to
                // register's success callback.
                if (TextUtil.isBlank(deviceToken) && retryCount < 10) {

                    try {
                        Thread.sleep(30 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    retryCount++;
                    pendingUserId = userId;
                    init(BaseApplication.application);
                    register(BaseApplication.application);

                } else {
                    // Binds right away when a token exists. After 10 waiting rounds it also binds
                    // here, and the token may still be blank.
                    BaseApplication.bindUserPush(userId, "1", deviceToken);
                }
            }
        }).start();
    }

    public static void unBind() {

        PushAgent mPushAgent = PushAgent.getInstance(BaseApplication.application);

        // pushDisabled is set only when disabling succeeds; a failure leaves it unchanged.
        mPushAgent.disable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                pushDisabled = true;
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

    }

    private static void enablePush() {
        PushAgent mPushAgent = PushAgent.getInstance(BaseApplication.application);
        mPushAgent.enable(new IUmengCallback() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

    }
}

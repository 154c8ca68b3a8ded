/*
 * Receives Xiaomi push callbacks. Pass-through messages are logged and, unless PushMsgDao reports
 * their noticeId as a duplicate, shown as a local notification with the message's title, content
 * and url. Command results cache the latest registration ID, alias, topic and accept-time window
 * in fields. A successful registration also binds the saved user through the static bindUser and
 * then calls setAlias. regId is static so bindUser can read it without an instance, and while it
 * is blank bindUser re-initializes Xiaomi push instead of binding.
 */
package com.braberen.health.receiver;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.braberen.health.BaseApplication;
import com.braberen.health.db.PushMsgDao;
import com.braberen.health.pojo.NotifyData;
import com.braberen.health.pojo.PushMsg;
import com.braberen.health.utils.MyLog;
import com.braberen.health.utils.MyUtils;
import com.braberen.health.utils.NotifyUtil;
import com.braberen.health.utils.SPUtils;
import com.braberen.health.utils.TextUtil;

import java.util.List;
import java.util.Map;

/**
 * 小米推送消息接收器
 */
public class XiaoMiMessageReceiver extends PushMessageReceiver {

    private long lastHandledId = -1;

    /**
     * alias, topic and userAccount are written both by incoming messages and by command results,
     * so each holds whatever the last callback wrote.
     */
    private String alias;

    private String topic;

    private String userAccount;

    /**
     * Start and end of the accept-time window, taken from the first two arguments of a successful
     * set-accept-time command.
     */
    private String acceptTimeStart;

    private String acceptTimeEnd;

    /**
     * Set only by successful register results; read by the static bindUser.
     */
    private static volatile String regId;

    /**
     * Content of the most recent pass-through message, which is also used as the notification
     * body.
     */
    private String mMessage;

    private String pushTitle;

    private String pushDescription;

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        try {
            mMessage = miPushMessage.getContent();
            // Missing keys give null noticeId and navUrl. If the message has no extra map at all,
            // map.get throws, and the catch below reports it.
            Map<String, String> map = miPushMessage.getExtra();
            String noticeId = map.get("noticeId");
            String navUrl = map.get("url");
            String title = miPushMessage.getTitle();
            MyLog.d("小米 noticeId："+map.get("noticeId"));

            MyLog.d("小米透传消息内容 mMessage："+mMessage);
            MyLog.d("小米透传消息内容 getAlias："+miPushMessage.getAlias());
            MyLog.d("小米透传消息内容 getCategory："+miPushMessage.getCategory());
            MyLog.d("小米透传消息内容 getDescription："+miPushMessage.getDescription());
            MyLog.d("小米透传消息内容 getMessageId："+miPushMessage.getMessageId());
            MyLog.d("小米透传消息内容 getTitle："+title);
            MyLog.d("小米透传消息内容 getMessageType："+miPushMessage.getMessageType());
            MyLog.d("小米透传消息内容 getNotifyType："+miPushMessage.getNotifyType());
            MyLog.d("小米透传消息内容 getExtra："+miPushMessage.getExtra().toString());
            MyLog.d("小米透传消息"+miPushMessage.toString());

            // A notification is shown only when this noticeId has not been seen before, so
            // duplicate deliveries stay silent.
            if (!PushMsgDao.getInstance(context).isDuplicate(new PushMsg().setDuplicateRemovalID(noticeId))){
                NotifyUtil.showNotification(title, mMessage, new NotifyData(navUrl, noticeId));
            }
        } catch (Exception e){
            // Unlike the JPush receiver, no stack trace is printed here; the exception is only
            // logged and reported.
            MyLog.e("小米推送报错");
            MyUtils.reportException(e,"小米推送");
        }
        // This runs even when the try block failed. Only the first non-empty of topic, alias and
        // user account is stored, so a message carrying both a topic and an alias updates only
        // topic.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            topic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            alias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            userAccount = miPushMessage.getUserAccount();
        }
    }


    /**
     * Left empty, so the arrival of a notification-type message triggers nothing in this class.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {


    }


    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Guards against a null or short argument list; for example, a single argument gives
        // cmdArg2 as null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // In every branch a failed command leaves the cached fields unchanged.
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
                regId = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
            if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
                alias = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
            if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
                alias = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
            if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
                topic = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
            if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
                topic = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
            if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
                acceptTimeStart = cmdArg1;
                acceptTimeEnd = cmdArg2;
            }
        }

    }


    /**
     * Unlike onCommandResult, a successful registration here also binds the user and sets an
     * alias.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        //commandArguments 需要注意可能为空的情况
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
                MyLog.d("小米推送注册成功 mRegId："+ cmdArg1);
                // regId must be set before bindUser runs so that it takes the binding branch; a
                // blank cmdArg1 would send it back to initXiaoMiPush.
                regId = cmdArg1;
                bindUser(SPUtils.getString(context.getApplicationContext(),"userId",""));
                MiPushClient.setAlias(BaseApplication.application, "",null);
            }
        }
    }


    /**
     * A blank regId makes this call initXiaoMiPush instead of binding; "2" is the channel code sent
     * with the XiaoMi ID.
     */
    public static void bindUser(String userId){
        if (TextUtil.isBlank(regId)){
            BaseApplication.initXiaoMiPush();
        } else {
            // userId is passed as read from SPUtils and may be an empty string.
            BaseApplication.bindUserPush(userId, "2", regId);
        }
    }
}

/*
 * Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api), a push service that no registry
 * serves: a plain stand-in for a service this machine lacks. The extra keys a JPush broadcast carries
 * ("cn.jpush.android." + the name after EXTRA_). There is no JPush server here, so nothing registers
 * by itself and the registration ID is "" until whoever plays the service (a test or a run) calls
 * registered(context, id): as the SDK does with the id its server gave, the stand-in keeps it for
 * getRegistrationID and announces it in the REGISTRATION broadcast to the app.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    /** Starts the SDK; with no JPush server here nothing registers. */
    public static void init(Context context) {
    }

    private static volatile String registrationId = "";

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    /** The service side: its server gave this id, which the SDK keeps and broadcasts to the app. */
    public static void registered(Context context, String id) {
        registrationId = id;
        context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).addCategory(context.getPackageName())
                .setPackage(context.getPackageName()).putExtra(EXTRA_REGISTRATION_ID, id));
    }
}

/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), a push service that no registry serves:
 * a plain stand-in for a service this machine lacks. There is no Xiaomi push server here, so commands
 * reach nobody and no result comes back; the command names are the ones a MiPushCommandMessage
 * carries (see PushMessageReceiver for delivering one).
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    /** Registers with the Xiaomi push server; there is none here, so no register result comes back. */
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void setAlias(Context context, String alias, String category) {
        // No server: nothing to send to.
    }
}

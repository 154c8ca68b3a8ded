/*
 * Stand-in for the UMeng push SDK's PushAgent (com.umeng.message), a push service this machine
 * lacks: the served SDK (com.umeng.sdk:push) cannot run on the JVM (its classes fail bytecode
 * verification and it loads Android-only native libraries). There is no push server here, so
 * nothing registers by itself: register() keeps the callback, and whoever plays the service (a
 * test or a run) answers through getRegisterCallback() and delivers messages through
 * getMessageHandler() and taps through getNotificationClickHandler(), as the service would.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
    private IUmengRegisterCallback registerCallback;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    /** How many notifications the service keeps shown; the stand-in shows none itself. */
    public void setDisplayNotificationNumber(int number) {
    }

    public void register(IUmengRegisterCallback callback) {
        registerCallback = callback;
    }

    public IUmengRegisterCallback getRegisterCallback() {
        return registerCallback;
    }

    /** Counts an app start for the push statistics; there is no server to send it to. */
    public void onAppStart() {
    }

    /** Turning push off or on is local here and always succeeds. */
    public void disable(IUmengCallback callback) {
        callback.onSuccess();
    }

    public void enable(IUmengCallback callback) {
        callback.onSuccess();
    }
}

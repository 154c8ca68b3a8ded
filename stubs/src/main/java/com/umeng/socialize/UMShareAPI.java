/*
 * Stand-in for the UMeng share SDK (com.umeng.socialize), a share/sign-in service that no registry
 * serves: a plain stand-in for a service this machine lacks. No WeChat, QQ or Sina client is
 * installed here, so a sign-in reports onStart and then onError with the not-installed message
 * ("错误码：2008 ..."), on the main thread. A test may pretend a client is installed with
 * setClientForTest(profile): shares then report onResult and sign-ins onComplete with that profile,
 * or, after setCancelForTest(true), onCancel, as when the user backs out of the client.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    static final String NOT_INSTALLED = "错误码：2008 没有安装应用";

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static volatile Map<String, String> clientProfile;
    static volatile boolean cancelled;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Test hook: a non-null profile makes every client count as installed; null (default) as missing. */
    public static void setClientForTest(Map<String, String> profile) {
        clientProfile = profile;
    }

    /** Test hook: with a client installed, the user backs out of it (shares and sign-ins report onCancel). */
    public static void setCancelForTest(boolean cancel) {
        cancelled = cancel;
    }

    static Map<String, String> clientProfile() {
        return clientProfile;
    }

    static void onMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Map<String, String> profile = clientProfile;
        final boolean cancel = cancelled;
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (profile != null && cancel) {
                    listener.onCancel(platform, 0);
                } else if (profile != null) {
                    listener.onComplete(platform, 0, new HashMap<String, String>(profile));
                } else {
                    listener.onError(platform, 0, new Throwable(NOT_INSTALLED));
                }
            }
        });
    }

    /**
     * Empty here; the real SDK passes the client app's result on to the pending listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}

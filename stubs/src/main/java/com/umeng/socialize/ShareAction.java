/*
 * Stand-in for the UMeng share SDK (com.umeng.socialize), a share/sign-in service that no registry
 * serves: a plain stand-in for a service this machine lacks. open() shows a small dialog listing the
 * display list's platforms; a pick goes to the ShareBoardlistener if one is set, else shares to that
 * platform. share() reports onStart and then, as no client app is installed here, onError with the
 * not-installed message, on the main thread (see UMShareAPI.setClientForTest for the other outcomes).
 * What is shared is logged (tag "ShareAction").
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private UMWeb media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms == null ? new SHARE_MEDIA[0] : platforms.clone();
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        if (listener == null) {
            return;
        }
        final boolean installed = UMShareAPI.clientProfile() != null;
        final boolean cancelled = UMShareAPI.cancelled;
        Log.i("ShareAction", "share to " + target + ": " + media);
        UMShareAPI.onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                if (installed && cancelled) {
                    listener.onCancel(target);
                } else if (installed) {
                    listener.onResult(target);
                } else {
                    listener.onError(target, new Throwable(UMShareAPI.NOT_INSTALLED));
                }
            }
        });
    }

    /**
     * Only the config's title is used here; the real share board also applies the config's other
     * display settings.
     */
    public void open(ShareBoardConfig config) {
        final SHARE_MEDIA[] platforms = displayList;
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = showWord(platforms[i]);
        }
        String title = config == null ? null : config.getTitleText();
        new AlertDialog.Builder(activity)
                .setTitle(title == null ? "分享到" : title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SHARE_MEDIA picked = platforms[which];
                        if (boardListener != null) {
                            boardListener.onclick(new SnsPlatform(showWord(picked), picked), picked);
                        } else {
                            setPlatform(picked).share();
                        }
                    }
                })
                .show();
    }

    private static String showWord(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "朋友圈";
            case SINA:
                return "新浪微博";
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            default:
                return platform.name();
        }
    }
}

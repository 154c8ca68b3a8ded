/*
 * Shares a web page through the share board, after checking that the link is an http URL.
 * shareWebPage builds the page item, and showShareBoard opens a board with four platforms. Picking
 * one starts a second ShareAction aimed at that platform, and its CustomShareListener turns start,
 * result, error and cancel events into system toasts.
 */
package com.braberen.health.utils;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * 分享的管理类
 */
public class ShareManager {
    /**
     * A new listener is made for each share, and it holds no state.
     */
    private static class CustomShareListener implements UMShareListener {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            ToastUtil.showSystemToast("分享中，请稍后...");
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The platforms listed here get no success toast; every other platform does.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                ToastUtil.showSystemToast("分享成功！");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                // Stays empty when no Throwable is given. Otherwise the toast appends the second
                // token of its message, as split by TextUtil.getSecondToken.
                String errorTilte = "";
                if (t != null) {
                    Log.e("throw", "throw:" + t.getMessage());
                    errorTilte = TextUtil.getSecondToken(t.getMessage());
                }
                // Any exception from showing the toast is caught and dropped, so an error report
                // never throws out of the callback.
                try {
                    ToastUtil.showSystemToast("分享失败！" + errorTilte);
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Unlike result and error, cancel shows its toast for every platform.
            ToastUtil.showSystemToast("分享取消！");
        }
    }

    // 申请权限的请求码
    private final static int PERMISSION_REQUEST_CODE = 1;

    // 所需的全部权限
    private static String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * 分享网页
     *
     * @param title       分享标题
     * @param describe    分享描述
     * @param thumbUrl    分享缩略图地址
     * @param linkUrl     分享target地址
     * @param mainActivity mainActivity
     */
    public static void shareWebPage(String title, String describe, String thumbUrl, String linkUrl, Activity mainActivity) {
        // A rejected link shows a toast and returns before any share item or board is created.
        if (!TextUtil.isHttpUrl(linkUrl)) {
            ToastUtil.showSystemToast("分享的目标网址格式有误！");
            return;
        }
        final UMWeb web = new UMWeb(linkUrl);
        //标题
        web.setTitle(title);
        //描述
        web.setDescription(describe);
        //缩略图
        web.setThumb(new UMImage(mainActivity, thumbUrl));
        //分享
        showShareBoard(web, mainActivity);
    }


    /**
     * 设置分享面板中的内容
     *
     * @param shareMedia   内容
     * @param mainActivity 发起分享的activity
     */
    private static void showShareBoard(final UMWeb shareMedia, final Activity mainActivity) {
        // This action only shows the board and has no media attached; sharing happens in its click
        // callback.
        final ShareAction shareAction = new ShareAction(mainActivity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA, SHARE_MEDIA.QQ);
        shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // Builds a fresh action on each click, with the same page item and the chosen
                // platform.
                new ShareAction(mainActivity).withMedia(shareMedia)
                        .setPlatform(share_media)
                        .setCallback(new CustomShareListener())
                        .share();
            }
        });
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleText("请选择分享平台");
        // Board items are drawn without a background shape.
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        shareAction.open(config);
    }
}

/*
 * Keeps the current scan's state in static fields shared by all callers: the escaped code, the
 * scanned URL and a back URL. handleScanCode stores the code and posts message 32 to the caller's
 * handler. uploadScanCode sends the stored qrcodeUrl, with the user's id and account, to the scan
 * record endpoint.
 */
package com.braberen.health.utils;

import android.os.Handler;
import android.os.Message;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.braberen.health.BaseApplication;
import com.braberen.health.Constant;

import okhttp3.Call;
import okhttp3.Response;

public class ScanManager {
    public static String getScanCode() {
        return scanCode;
    }

    public static void setScanCode(String scanCode) {
        ScanManager.scanCode = scanCode;
    }

    public static String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public static void setQrcodeUrl(String qrcodeUrl) {
        ScanManager.qrcodeUrl = qrcodeUrl;
    }

    private static String scanCode;

    private static String qrcodeUrl;

    /** Page to come back to after a scan the page started, sent on as backUrl. */
    private static String backUrl = "";

    private static final String NAME = "扫码";

    public static String getBackUrl() {
        return backUrl;
    }

    public static void setBackUrl(String backUrl) {
        ScanManager.backUrl = backUrl;
    }

    /** The extra parameters a scanned partner URL is opened with: the back URL when one is set. */
    public static String getScanParams() {
        // Example: backUrl "x" gives "&backUrl=x"; the value is appended as stored, without
        // encoding.
        return TextUtil.isBlank(backUrl) ? "" : "&backUrl=" + backUrl;
    }

    /** Ends a scan: forgets its code and back URL; the scanned URL stays for appToOutside. */
    public static void reset() {
        scanCode = null;
        backUrl = "";
    }

    public static void sendScanMessage(Handler mHandler) {
        Message qrcodeMessage = mHandler.obtainMessage();
        // Receivers must match on what == 32 to pick up the scan.
        qrcodeMessage.what = 32;
        mHandler.sendMessage(qrcodeMessage);
    }

    public static void handleScanCode(Handler mHandler, String content) {
        // Only slashes are escaped: "a/b/c" is stored as "a%2Fb%2Fc". A null content throws here,
        // before anything is stored.
        content = content.replace("/", "%2F");
        setScanCode(content);
        sendScanMessage(mHandler);
    }

    /**
     * 上传扫码的结果
     */
    public static void uploadScanCode() {
        // Empty when the home page has no cookiesLoginAccount cookie.
        String userAccount = SPUtils.getCookieValue("cookiesLoginAccount", Constant.HOME_PAGE_URL);
        // userId comes back decrypted from SPUtils, or empty if absent. qrcodeUrl is sent as last
        // set and may be null.
        OkGo.post(Constant.SAVE_SCAN_RECORD_URL).cacheMode(CacheMode.NO_CACHE)
                .params("userId", SPUtils.getString(BaseApplication.application, "userId", ""))
                .params("userAccount", userAccount)
                .params("provinceName", "")
                .params("cityName", "")
                .params("osType", 2)
                .params("qrcodeUrl", qrcodeUrl)
                .params("appId", "appId123456789")
                .params("appCode", "yctApp")
                .execute(new StringCallback() {
                    // Both callbacks are empty, so the outcome of the upload, success or failure,
                    // is dropped.
                    @Override
                    public void onSuccess(String response, Call call, Response response1) {
                        // 上传结果不做处理
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                    }
                });
    }

}

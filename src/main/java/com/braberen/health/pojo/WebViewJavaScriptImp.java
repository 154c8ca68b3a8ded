/*
 * Acts as the object that H5 page scripts call into, implementing WebViewJavaScript. Methods that
 * change the screen mostly post a Message with a numeric what code to the Handler given at
 * construction, so the owning activity does the work on its own thread; @JavascriptInterface
 * methods are called on a WebView background thread, not the UI thread. Payment methods check
 * their arguments, record the return page with WebNativeConstant.setPayCallBackUrl, start a
 * payment SDK and report outcomes back as handler messages. Other methods read or write shared
 * static state in MapManager, SPUtils, WebNativeConstant and DownloadService, or set fields on the
 * hosting WebActivity. A few instance fields keep a value from one script call so a later call or
 * the activity can read it.
 */
package com.braberen.health.pojo;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import anet.channel.util.StringUtils;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXPayInsurance;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;
import com.braberen.health.AdvancedWebView;
import com.braberen.health.BaseApplication;
import com.braberen.health.pay.AliPay;
import com.braberen.health.pay.PayUtil;
import com.braberen.health.pay.WXPay;
import com.braberen.health.receiver.MyReceiver;
import com.braberen.health.ui.NewsListActivity;
import com.braberen.health.ui.WebActivity;
import com.braberen.health.utils.DeviceUtil;
import com.braberen.health.utils.DownloadService;
import com.braberen.health.utils.MapManager;
import com.braberen.health.utils.MyLog;
import com.braberen.health.utils.MyUtils;
import com.braberen.health.utils.PayUtilExtra;
import com.braberen.health.utils.SPUtils;
import com.braberen.health.utils.ScanManager;
import com.braberen.health.utils.ShareManager;
import com.braberen.health.utils.TextUtil;
import com.braberen.health.utils.ToastUtil;
import com.braberen.health.utils.UMengPushManager;
import com.braberen.health.utils.WebNativeConstant;
import com.elnovik.pos.yxpaymentsdk.utils.YXPayment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Native methods exposed to H5 pages through the JavaScript bridge.
 */
public class WebViewJavaScriptImp implements WebViewJavaScript {
    /**
     * Log tag for the Log.d calls in this class; some calls pass their own literal tag instead.
     */
    private static final String TAG = "H5\u672c\u5730\u4ea4\u4e92";

    // Name under which this bridge is registered on the WebView
    public static final String NAME = "nativeMethod";
    /**
     * Held weakly so this bridge does not by itself keep the activity reachable; each
     * mContext.get() can yield null once the activity has been collected.
     */
    private WeakReference<Activity> mContext;

    /**
     * Every what code posted here must match a case in the handler the activity supplies, because
     * the codes are bare integers with nothing else tying the two sides together.
     */
    private Handler mHandler;
    /**
     * Starts at 0, so the first appExit call is always far outside the two-second window and only
     * shows the toast.
     */
    private long mFirstClickTime;  // time of the last back press, used for double-press exit

    /**
     * Last value given to H5AdStatus(String); null until the first such call.
     */
    private String h5AdData;

    /**
     * Set by showShareButton and read through getShowShareButtonCallBackMethod; each call replaces
     * the earlier name.
     */
    private String showShareButtonCallBackMethod;


    /**
     * The handler is used with no null checks in nearly every method, so a non-null handler is a
     * precondition of this constructor.
     */
    public WebViewJavaScriptImp(Activity context, Handler handler) {
        mContext = new WeakReference<>(context);
        mHandler = handler;
    }

    /**
     * Posts what=11 with no arguments; what happens to the tabs is decided entirely by the
     * handler.
     */
    @Override
    @JavascriptInterface
    public void appGotoViewHideTabs() {
        Message msg = mHandler.obtainMessage();
        msg.what = 11;
        mHandler.sendMessage(msg);
    }

    /**
     * Posts what=12 with no arguments, the counterpart code to appGotoViewHideTabs.
     */
    @Override
    @JavascriptInterface
    public void appGotoViewShowTabs() {
        Message msg = mHandler.obtainMessage();
        msg.what = 12;
        mHandler.sendMessage(msg);
    }

    /**
     * Shows or hides the red point on a tab.
     *
     * @param tabIndex  index of the tab
     * @param showPoint 1 to show the point
     */
    @Override
    @JavascriptInterface
    public void appSetTabPoint(int tabIndex, int showPoint) {
        // obj carries a Boolean that is true only for showPoint 1; 0, 2 or -1 all give false. The
        // tab index goes in arg1 with no range check here.
        Message msg = mHandler.obtainMessage();
        msg.obj = showPoint == 1;
        msg.what = 60;
        msg.arg1 = tabIndex;
        mHandler.sendMessage(msg);
    }

    /**
     * Union pay.
     *
     * @param orderInfo  order data from the backend
     * @param return_url page loaded in the WebView after payment
     */
    @Override
    @JavascriptInterface
    public void appUnionPay(String orderInfo, String return_url) {
        // When both values are empty, the order-info check wins and the first of the two toast
        // texts is shown; nothing is stored or started on this path.
        if (TextUtils.isEmpty(orderInfo) || TextUtils.isEmpty(return_url)) {
            ToastUtil.showSystemToastWithDuration(TextUtils.isEmpty(orderInfo) ? "\u4ea4\u6613\u6d41\u6c34\u53f7\u6709\u8bef\uff0c\u8bf7\u8fd4\u56de\u4e0a\u4e00\u6b65\u91cd\u8bd5\uff01" : "\u56de\u8c03\u5730\u5740\u6709\u8bef\uff0c\u8bf7\u8fd4\u56de\u4e0a\u4e00\u6b65\u91cd\u8bd5\uff01", Toast.LENGTH_LONG);
            return;
        }
        // The return URL is stored before the SDK call, so it is already in place when the payment
        // result arrives; it stays stored even if the call below throws.
        WebNativeConstant.setPayCallBackUrl(return_url);
        try {
            // Only exceptions thrown synchronously by PayUtil.unionPay reach this catch; outcomes
            // reported later by the SDK do not pass through here.
            PayUtil.unionPay(mContext.get(), orderInfo);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showSystemToast("\u652f\u4ed8\u5931\u8d25\uff01");
        }
    }

    /**
     * Android Pay.
     *
     * @param orderInfo  order data from the backend
     * @param return_url page loaded in the WebView after payment
     * @param payType    pay type passed on to the SDK
     */
    @Override
    @JavascriptInterface
    public void appAndroidPay(String orderInfo, String return_url, String payType) {
        // Same checks as appUnionPay; payType is not checked and goes to PayUtilExtra.pay as
        // given.
        if (TextUtils.isEmpty(orderInfo) || TextUtils.isEmpty(return_url)) {
            ToastUtil.showSystemToastWithDuration(TextUtils.isEmpty(orderInfo) ? "\u4ea4\u6613\u6d41\u6c34\u53f7\u6709\u8bef\uff0c\u8bf7\u8fd4\u56de\u4e0a\u4e00\u6b65\u91cd\u8bd5\uff01" : "\u56de\u8c03\u5730\u5740\u6709\u8bef\uff0c\u8bf7\u8fd4\u56de\u4e0a\u4e00\u6b65\u91cd\u8bd5\uff01", Toast.LENGTH_LONG);
            return;
        }
        WebNativeConstant.setPayCallBackUrl(return_url);
        try {
            // This catch shows the toast without printing the stack trace, unlike the one in
            // appUnionPay.
            PayUtilExtra.pay(mContext.get(), orderInfo, payType);
        } catch (Exception e) {
            ToastUtil.showSystemToast("\u652f\u4ed8\u5931\u8d25\uff01");
        }
    }

    /**
     * Queries the phone pay state through the UnionPay SDK and passes the result
     * as JSON to the given JavaScript function.
     *
     * @param callbackMethod name of the JavaScript callback
     */
    @Override
    @JavascriptInterface
    public void getSEPayInfoV2(String callbackMethod) {
        // With an empty or null callback name there is no script function to deliver to, so the
        // UnionPay SDK is not queried at all.
        if (!TextUtils.isEmpty(callbackMethod)) {
            UPPayAssistEx.getSEPayInfo(mContext.get(), new UPQuerySEPayInfoCallback() {
                @Override
                public void onResult(String iSEName, String iSEType,
                                     int iCardNumber, Bundle iExtra) {
                    // On success both error fields are empty strings, and iCardNumber is only
                    // logged, never sent to the page.
                    final String resultStr = new Gson().toJson(new SEPayInfo(iSEName, iSEType, "", ""));
                    notifyH5(resultStr);
                    MyLog.d("getSEPayInfo-onResult-SEName->" + iSEName);
                    MyLog.d("getSEPayInfo-onResult-seType->" + iSEType);
                    MyLog.d("getSEPayInfo-onResult-cardNumbers->" + iCardNumber);
                }

                @Override
                public void onError(String iSEName, String iSEType,
                                    String iErrCode, String iErrDesc) {
                    // Same JSON shape as onResult, now with the SDK's error code and description
                    // filled in.
                    final String resultStr = new Gson().toJson(new SEPayInfo(iSEName, iSEType, iErrCode, iErrDesc));
                    notifyH5(resultStr);
                    MyLog.d("getSEPayInfo-onError-SEName->" + iSEName);
                    MyLog.d("getSEPayInfo-onError-seType->" + iSEType);
                    MyLog.d("getSEPayInfo-onError-errorCode->" + iErrCode);
                    MyLog.d("getSEPayInfo-onError-errorDesc->" + iErrDesc);
                    MyLog.d("getSEPayInfo-onError-SEName->" + iSEName);
                    MyLog.d("getSEPayInfo-onError-seType->" + iSEType);
                    MyLog.d("getSEPayInfo-onError-errorCode->" + iErrCode);
                    MyLog.d("getSEPayInfo-onError-errorDesc->" + iErrDesc);
                }

                // Delivers only when the host is a WebActivity with a non-null WebView; otherwise
                // the JSON is only logged. WebView calls must run on the UI thread, so the
                // javascript: URL is loaded through runOnUiThread.
                private void notifyH5(final String str) {
                    MyLog.d(str);
                    if (mContext.get() instanceof WebActivity) {
                        final AdvancedWebView webView = ((WebActivity) mContext.get()).getmWebView();
                        if (webView != null)
                            mContext.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: callbackMethod onSE and str {...} give the URL
                                    // javascript:onSE('{...}'), so the JSON reaches the page
                                    // function as one string argument inside single quotes.
                                    webView.loadUrl("javascript:" + callbackMethod + "('" + str + "')");
                                }
                            });

                    }
                }
            });
        } else {
            // The exception is built only so MyUtils.reportException receives one with a stack
            // trace; it is thrown and caught on the spot and never leaves this method.
            MyLog.e("h5\u8c03\u7528getSEPayInfo\u83b7\u53d6\u624b\u673apay\u72b6\u6001\u65f6callbackMethod\u53c2\u6570\u4e3a\u7a7a");
            try {
                throw new Exception("h5\u8c03\u7528getSEPayInfo\u83b7\u53d6\u624b\u673apay\u72b6\u6001\u65f6callbackMethod\u53c2\u6570\u4e3a\u7a7a->" + callbackMethod);
            } catch (Exception e) {
                MyUtils.reportException(e, "h5\u8c03\u7528getSEPayInfo\u83b7\u53d6\u624b\u673apay\u72b6\u6001\u65f6callbackMethod\u53c2\u6570\u4e3a\u7a7a");
            }
        }
    }


    /**
     * Alipay with separate signature parts.
     *
     * @param orderInfo  payment parameters
     * @param sign       signature
     * @param sign_type  signature type
     * @param return_url page loaded in the WebView after payment
     */
    @Override
    @JavascriptInterface
    public void appAliPay(String orderInfo, String sign, String sign_type, String return_url) {
        // All four parts must be non-empty; a missing sign or sign_type stops the call before
        // anything is stored or started.
        if (TextUtils.isEmpty(orderInfo) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(sign_type) || TextUtils.isEmpty(return_url)) {
            ToastUtil.showSystemToastWithDuration("\u652f\u4ed8\u53c2\u6570\u6709\u8bef\uff0c\u8bf7\u8fd4\u56de\u4e0a\u4e00\u6b65\u91cd\u8bd5\uff01", Toast.LENGTH_LONG);
            return;
        }
        WebNativeConstant.setPayCallBackUrl(return_url);
        // Appends the signature as quoted pairs. Example: a=1, sign XYZ and sign_type RSA give
        // a=1&sign="XYZ"&sign_type="RSA".
        orderInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"" + sign_type + "\"";
        // Delegates to the two-argument overload, which checks again and stores the same return
        // URL a second time.
        appAliPay(orderInfo, return_url);
    }

    /**
     * Alipay.
     *
     * @param orderInfo  payment parameters
     * @param return_url page loaded in the WebView after payment
     */
    @Override
    @JavascriptInterface
    public void appAliPay(String orderInfo, String return_url) {
        if (TextUtils.isEmpty(orderInfo) || TextUtils.isEmpty(return_url)) {
            ToastUtil.showSystemToastWithDuration("\u652f\u4ed8\u53c2\u6570\u6709\u8bef\uff0c\u8bf7\u8fd4\u56de\u4e0a\u4e00\u6b65\u91cd\u8bd5\uff01", Toast.LENGTH_LONG);
            return;
        }
        WebNativeConstant.setPayCallBackUrl(return_url);
        // Each outcome becomes one handler message: 240 success, 241 cancel, 242 error, 243 still
        // in progress. The first three equal the WHAT_WXPAY_RESULT constants, so the handler
        // cannot tell an Alipay result from a WeChat result by its code.
        PayUtil.aliPay(mContext.get(), orderInfo, new AliPay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                Message result = mHandler.obtainMessage();
                result.what = 240;
                mHandler.sendMessage(result);
            }

            @Override
            public void onDealing() {
                Message result = mHandler.obtainMessage();
                result.what = 243;
                mHandler.sendMessage(result);
            }

            @Override
            public void onError(int error_code) {
                // error_code is not forwarded; the handler learns only that an error happened.
                Message result = mHandler.obtainMessage();
                result.what = 242;
                mHandler.sendMessage(result);
            }

            @Override
            public void onCancel() {
                Message result = mHandler.obtainMessage();
                result.what = 241;
                mHandler.sendMessage(result);
            }
        });
    }

    /**
     * WeChat pay.
     *
     * @param appid      appid
     * @param prepayid   prepay id
     * @param partnerid  partner id
     * @param noncestr   random string
     * @param timestamp  timestamp
     * @param packages   package value
     * @param sign       signature
     * @param return_url page loaded in the WebView after payment
     */
    @Override
    @JavascriptInterface
    public void appWXPay(String appid, String prepayid, String partnerid, String noncestr, String timestamp, String packages, String sign, String return_url) {
        // All eight values must be non-empty, and every failure shows the same toast with nothing
        // stored.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(prepayid) || TextUtils.isEmpty(partnerid) || TextUtils.isEmpty(noncestr) || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(packages) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(return_url)) {
            ToastUtil.showSystemToastWithDuration("\u5fae\u4fe1\u652f\u4ed8\u53c2\u6570\u6709\u8bef\uff0c\u8bf7\u8fd4\u56de\u4e0a\u4e00\u6b65\u91cd\u8bd5\uff01", Toast.LENGTH_LONG);
            return;
        }

        try {
            // Copies the page values into the WeChat PayReq; note that prepayid maps to prepayId
            // and packages to packageValue.
            PayReq payReq = new PayReq();
            payReq.appId = appid;
            payReq.partnerId = partnerid;
            payReq.prepayId = prepayid;
            payReq.packageValue = packages;
            payReq.nonceStr = noncestr;
            payReq.timeStamp = timestamp;
            payReq.sign = sign;
            Log.d(TAG, "PayReq : return_url=" + return_url);
            // Here the return URL is stored after the request is built and just before sending,
            // whereas the Alipay path stores it first.
            WebNativeConstant.setPayCallBackUrl(return_url);
            // The app id passed to PayUtil.wxPay is the one the page sent, not a fixed one from
            // this class.
            PayUtil.wxPay(mContext.get(), appid).sendPayReq(payReq, new WXPay.WXPayResultCallBack() {
                @Override
                public void onSuccess() {
                    // Outcomes go to the handler as the WHAT_WXPAY_RESULT codes declared near the
                    // end of this class.
                    Message result = mHandler.obtainMessage();
                    result.what = WHAT_WXPAY_RESULT_SUCCESS;
                    mHandler.sendMessage(result);
                }

                @Override
                public void onError(int error_code) {
                    Log.d("\u5fae\u4fe1", "\u9519\u8bef\u7801\uff1a " + error_code);
                    Message result = mHandler.obtainMessage();
                    result.what = WHAT_WXPAY_RESULT_ERROR;
                    mHandler.sendMessage(result);
                }

                @Override
                public void onCancel() {
                    Message result = mHandler.obtainMessage();
                    result.what = WHAT_WXPAY_RESULT_CANCEL;
                    mHandler.sendMessage(result);
                }

                @Override
                public void unSupportPay() {
                    // Only a toast is shown here and no handler message is posted, so the handler
                    // gets no result code on this path.
                    ToastUtil.showSystemToast("\u672a\u5b89\u88c5\u5fae\u4fe1\u6216\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e!");
                }
            });
        } catch (Exception e) {
            // Exceptions are only printed; no toast is shown, unlike the UnionPay path.
            e.printStackTrace();
        }
    }

    /**
     * WeChat medical insurance payment.
     *
     * @param appId WeChat app id
     * @param url   insurance request url, also used as the callback url
     */
    @JavascriptInterface
    @Override
    public void appWXPayMedical(String appId, String url) {
        // The same url value serves both as the insurance request URL and as the stored pay
        // callback URL.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(url)) {
            ToastUtil.showSystemToastWithDuration("\u5fae\u4fe1\u652f\u4ed8\u53c2\u6570\u6709\u8bef\uff0c\u8bf7\u8fd4\u56de\u4e0a\u4e00\u6b65\u91cd\u8bd5\uff01", Toast.LENGTH_LONG);
            return;
        }
        Log.d(TAG, "appid : " + appId);
        try {
            WXPayInsurance.Req payReq = new WXPayInsurance.Req();
            payReq.url = url;
            Log.d(TAG, "PayReq : return_url=" + url);
            WebNativeConstant.setPayCallBackUrl(url);
            // sendInsuranceReq uses the same callback type as sendPayReq, so medical and ordinary
            // WeChat payments post identical handler codes.
            PayUtil.wxPay(mContext.get(), appId).sendInsuranceReq(payReq, new WXPay.WXPayResultCallBack() {
                @Override
                public void onSuccess() {
                    Message result = mHandler.obtainMessage();
                    result.what = WHAT_WXPAY_RESULT_SUCCESS;
                    mHandler.sendMessage(result);
                }

                @Override
                public void onError(int error_code) {
                    Log.d("\u5fae\u4fe1", "\u9519\u8bef\u7801\uff1a " + error_code);
                    Message result = mHandler.obtainMessage();
                    result.what = WHAT_WXPAY_RESULT_ERROR;
                    mHandler.sendMessage(result);
                }

                @Override
                public void onCancel() {
                    Message result = mHandler.obtainMessage();
                    result.what = WHAT_WXPAY_RESULT_CANCEL;
                    mHandler.sendMessage(result);
                }

                @Override
                public void unSupportPay() {
                    ToastUtil.showSystemToast("\u672a\u5b89\u88c5\u5fae\u4fe1\u6216\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e!");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens another app.
     *
     * @param packageName package name of that app
     */
    @Override
    @JavascriptInterface
    public void appCallOtherApp(String packageName) {
        // The package name goes to DeviceUtil.launchApp without any check here.
        DeviceUtil.launchApp(mContext.get(), packageName);
    }

    /**
     * @return area code of the current location
     */
    @Override
    @JavascriptInterface
    public String appGetLocateValue() {
        // Returns the value MapManager currently holds and does not start locating itself; compare
        // appDetailAddress(int).
        return MapManager.getAdCode();
    }

    /**
     * Starts locating; the argument is ignored.
     */
    @Override
    @JavascriptInterface
    public void appStartLocate(int iWhich) {
        // The cast has no instanceof check, so the host must be a WebActivity; a null from the
        // weak reference casts without error and is caught by the check below.
        WebActivity webActivity = (WebActivity) mContext.get();
        if (webActivity != null) {
            webActivity.requestFindLocationPermission();
        }
    }


    /**
     * Starts locating; the arguments are ignored.
     */
    @Override
    @JavascriptInterface
    public void appStartLocate(String channelType, int iWhich) {
        // Behaves exactly like the one-argument overload.
        WebActivity webActivity = (WebActivity) mContext.get();
        if (webActivity != null) {
            webActivity.requestFindLocationPermission();
        }

    }

    /**
     * @return detailed address of the current location
     */
    @Override
    @JavascriptInterface
    public String appDetailAddress() {
        // Reads the address MapManager currently holds without asking for a new location.
        return MapManager.getAddress();
    }

    /**
     * Returns the detailed address and asks for locating when it is still empty.
     */
    @Override
    @JavascriptInterface
    public String appDetailAddress(int iWhich) {
        // When the address is empty it posts what=97 and still returns the current empty value, so
        // any new address shows up only on a later call.
        if (TextUtils.isEmpty(MapManager.getAddress())) {
            Message msg = mHandler.obtainMessage();
            msg.what = 97;
            mHandler.sendMessage(msg);
        }
        return MapManager.getAddress();
    }

    /**
     * Exits the app when pressed twice within two seconds.
     */
    @Override
    @JavascriptInterface
    public void appExit() {
        // Example: a press at 10000 ms stores 10000 and shows the toast; a press at 11500 gives
        // 1500 < 2000 and finishes; a press at 12500 instead gives 2500, shows the toast again and
        // restarts the window.
        long secondClickTime = System.currentTimeMillis();
        if (secondClickTime - mFirstClickTime < 2000) {
            // Umeng analytics is told of the exit before the activity finishes.
            MobclickAgent.onKillProcess(mContext.get().getApplicationContext());
            mContext.get().finish();
            return;
        }
        ToastUtil.showSystemToast("\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f");
        mFirstClickTime = secondClickTime;
    }

    /**
     * Called on login; stores the user id and binds it for push.
     *
     * @param userId user id
     */
    @Override
    @JavascriptInterface
    public void appSetUserId(String userId) {
        // The id is logged before the empty check, so an empty id is logged and then ignored with
        // no state change.
        MyLog.d("appSetUserId userId-" + userId);
        if (TextUtils.isEmpty(userId)) return;
        // Saved encrypted in preferences through the application context, together with a login
        // flag, so neither depends on this activity.
        SPUtils.putEncryptedString(BaseApplication.application, "userId", userId);
        SPUtils.putBoolean(BaseApplication.application, "nt_login_status", true);
        // The mall URL is reset to its base only when a base is set; otherwise the current mall
        // URL is kept.
        if (!TextUtils.isEmpty(WebNativeConstant.getMallUrlBase())) {
            WebNativeConstant.setMallUrl(WebNativeConstant.getMallUrlBase());
        }
        // The same user id is bound through both UMengPushManager and MyReceiver.
        UMengPushManager.bindUser(userId);
        MyReceiver.bindUser(userId);
    }

    /**
     * User logout.
     */
    @Override
    @JavascriptInterface
    public void appLogout() {
        // Unlike appSetUserId, no preference or push state is touched here; only what=50 is
        // posted.
        Message msg = mHandler.obtainMessage();
        msg.what = 50;
        mHandler.sendMessage(msg);
    }

    /**
     * Selects a bottom tab.
     */
    @JavascriptInterface
    @Override
    public void appSetCheckTab(int tab) {
        // The tab number goes in arg1 with no range check.
        Message msg = mHandler.obtainMessage();
        msg.what = 61;
        msg.arg1 = tab;
        mHandler.sendMessage(msg);
    }

    /**
     * Downloads the given apk unless a download is running.
     *
     * @param url apk url
     */
    @Override
    @JavascriptInterface
    public void appUpdate(String url) {
        // DownloadService.downloading is a static flag, so a call made while a download runs is
        // silently ignored.
        if (DownloadService.downloading) return;
        // start the download service
        Intent intent = new Intent(mContext.get(), DownloadService.class);
        // The extra key must match the one DownloadService reads; url itself is not checked here.
        intent.putExtra("APK_DOWNLOAD_KEY", url);
        mContext.get().startService(intent);
    }

    /**
     * @return device info as a JSON string, empty when the privacy policy is not agreed
     */
    @Override
    @JavascriptInterface
    public String appDevice() {
        // Starts as an empty string, so callers get "" and never null when the privacy agreement
        // is not confirmed.
        String device = "";
        if (SPUtils.isAgreementConfirmed(mContext.get())) {
            device = TextUtil.getDeviceInfoJson();
        }
        Log.d(TAG, " appDevice = " + device);
        return device;

    }


    /* clear cookies */
    @Override
    @JavascriptInterface
    public void removeCookie() {
        // Uses the application context, so the clearing does not depend on the activity reference.
        SPUtils.clearSession(BaseApplication.application);
    }

    /**
     * Shares through third-party platforms.
     *
     * @param shareTitle     title
     * @param shareContent   content
     * @param shareImgUrl    image url
     * @param shareTargetUrl target url
     */
    @Override
    @JavascriptInterface
    public void appShareMessage(final String shareTitle, final String shareContent, final String shareImgUrl,
                                final String shareTargetUrl) {
        Log.e("WebViewJavaScriptImp", "appShareMessage");
        try {
            if (WebActivity.isPushShare) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("share_type", "\u63a8\u6587\u5206\u4eab");
                jsonObject.put("share_title", shareTitle);
            } else {
                WebActivity.isPushShare = false;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("share_type", "\u6d3b\u52a8\u9875\u5206\u4eab");
                jsonObject.put("share_title", shareTitle);
            }
        } catch (Exception e) {
        }
        MyLog.d("\n\u5e94\u7528\u5206\u4eab\uff1a--------------\ntitle:"+shareTitle+"\ndesc:"+shareContent+"\nimageUrl:"+shareImgUrl+"\ntargetUrl:"+shareTargetUrl);

        // Only this call decides the outcome; all four values go to ShareManager unchecked, along
        // with mContext.get(), which may be null.
        ShareManager.shareWebPage(shareTitle, shareContent, shareImgUrl, shareTargetUrl, mContext.get());

    }

    /**
     * Opens the scanned url in an external browser.
     */
    @Override
    @JavascriptInterface
    public void appToOutside() {
        // The URL comes from the last scan held by ScanManager, not from the page. If no app
        // handles the ACTION_VIEW intent, startActivity throws ActivityNotFoundException, which
        // the catch turns into a toast.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(ScanManager.getQrcodeUrl()));
            mContext.get().startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showSystemToast("url\u5730\u5740\u6709\u8bef\uff01");
        }
    }

    /**
     * @return SDK level of the device
     */
    @Override
    @JavascriptInterface
    public int getBuildVersion() {
        // The platform API level, e.g. 30 on Android 11.
        return Build.VERSION.SDK_INT;
    }


    /**
     * Shows the soft keyboard.
     */
    @Override
    @JavascriptInterface
    public void showKeyboard() {
        // Posts what=23; the keyboard itself is handled by the handler.
        Message msg = mHandler.obtainMessage();
        msg.what = 23;
        mHandler.sendMessage(msg);
    }

    /**
     * Hides the soft keyboard.
     */
    @Override
    @JavascriptInterface
    public void hideKeyboard() {
        // Posts what=24, the counterpart code to showKeyboard.
        Message msg = mHandler.obtainMessage();
        msg.what = 24;
        mHandler.sendMessage(msg);
    }

    /* click statistics for H5 pages */
    @Override
    @JavascriptInterface
    public void appStatisticalClick(String type) {
        // type + "" turns a null type into the text "null", so the map never holds a null value.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("type", type + "");
        MobclickAgent.onEvent(mContext.get(), "click_event", hashMap);
    }

    /**
     * Starts the native scanner.
     */
    @Override
    @JavascriptInterface
    public void appScan() {
        // ScanManager builds and sends the scan request through the shared handler, so the
        // activity starts the scanner.
        ScanManager.sendScanMessage(mHandler);
    }

    /**
     * Starts the native scanner and passes the result to the given JavaScript callback.
     */
    @Override
    @JavascriptInterface
    public void appScan(String scanCallBackMethod) {
        // Sends the same scan message as appScan().
        ScanManager.sendScanMessage(mHandler);
    }

    /**
     * Sets the mall url.
     */
    @Override
    @JavascriptInterface
    public void appSetbcUrl(String url) {
        // Overwrites the mall URL; a later appSetUserId call can reset it to the base value.
        WebNativeConstant.setMallUrl(url);
}

    /**
     * Switches the soft input mode to adjustResize.
     */
    @Override
    @JavascriptInterface
    public void appSetAdjustResize() {
        // Posts what=36; the window's soft input mode is changed by the handler.
        Message msg = mHandler.obtainMessage();
        msg.what = 36;
        mHandler.sendMessage(msg);
    }

    /**
     * Switches the soft input mode to adjustPan.
     */
    @Override
    @JavascriptInterface
    public void appSetAdjustPan() {
        // Posts what=34, the counterpart code to appSetAdjustResize.
        Message msg = mHandler.obtainMessage();
        msg.what = 34;
        mHandler.sendMessage(msg);
    }

    /**
     * @return IMEI, empty without privacy consent or phone state permission
     */
    @Override
    @JavascriptInterface
    public String getIMEI() {
        // Both the privacy agreement and READ_PHONE_STATE are required, and a missing one gives
        // "". The permission is only checked here, never requested.
        boolean isAgree = SPUtils.isAgreementConfirmed(mContext.get());
        boolean readPhoneState = ContextCompat.checkSelfPermission(mContext.get(), permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        String imei = "";
        if (isAgree && readPhoneState) {
            imei = DeviceUtil.getIMEI();
        }
        Log.d(TAG, "getIMEI = " + imei);
        return imei;
    }

    /**
     * Decides whether the back key is handled by the H5 page.
     *
     * @param type 1 when the app handles it
     */
    @Override
    @JavascriptInterface
    public void appBackPageType(int type) {
        // type 1 gives false, meaning the app handles back; any other value, including 0, gives
        // true. The same value is written to WebNativeConstant and, when the host is a
        // WebActivity, to its field, so the two stay in step.
        WebNativeConstant.setIsBackHandH5(type != 1);
        Activity activity = mContext.get();
        if (activity instanceof WebActivity) {
            ((WebActivity) activity).isDealBackH5 = type != 1;
        }
    }

    /**
     * Public and set only by the two appGoBackOrLoadWebPage overloads; the flag defaults to false.
     */
    public boolean appGoBack_backToData = false;
    /**
     * null until an appGoBackOrLoadWebPage call stores a value.
     */
    public String appGoBack_data;

    /**
     * Stores data for the previous page when leaving this one.
     *
     * @param data data for the previous page
     */
    @Override
    @JavascriptInterface
    public void appGoBackOrLoadWebPage(String data) {
        // The one-argument form always resets the flag to false, so a true set earlier by the
        // two-argument form does not carry over.
        appGoBack_data = data;
        appGoBack_backToData = false;
    }

    @Override
    @JavascriptInterface
    public void appGoBackOrLoadWebPage(String data, boolean appGoBack_backToData) {
        // this. is required because the parameter shadows the field of the same name.
        this.appGoBack_data = data;
        this.appGoBack_backToData = appGoBack_backToData;
    }

    /**
     * Stores the JavaScript callback name for app state notifications.
     */
    @Override
    @JavascriptInterface
    public void appState(String appStateCallbackMethod) {
        // Kept on the activity only when it is a WebActivity; otherwise the name is dropped.
        Activity activity = mContext.get();
        if (activity instanceof WebActivity) {
            ((WebActivity) activity).appStateCallbackMethod = appStateCallbackMethod;
        }
    }

    /**
     * Enables JavaScript handling for the bind card page.
     */
    @Override
    @JavascriptInterface
    public void enabledJSForBindCardViewPage() {
        // Sets a flag on the activity; nothing in this class turns it back off.
        Activity activity = mContext.get();
        if (activity instanceof WebActivity) {
            ((WebActivity) activity).enabledJSForBindCardViewPage = true;
        }
    }

    /**
     * Starts NewsListActivity with the given url through its static start helper.
     */
    @Override
    @JavascriptInterface
    public void appOpenNewActivity(String url, String headerText, String rightText, String oldheaderColor) {
        NewsListActivity.start(mContext.get(), url);
    }

    @Override
    @JavascriptInterface
    public void backPress() {
        // Posts what=25 with no arguments.
        Message msg = mHandler.obtainMessage();
        msg.what = 25;
        mHandler.sendMessage(msg);
    }

    /**
     * Hides the navigation bar.
     */
    @Override
    @JavascriptInterface
    public void appHideNavigationBar() {
        // Posts what=38 with no arguments.
        Message msg = mHandler.obtainMessage();
        msg.what = 38;
        mHandler.sendMessage(msg);
    }

    /**
     * Sets the title bar colors.
     *
     * @param headerColor     header color
     * @param backgroundColor background color
     */
    @Override
    @JavascriptInterface
    public void appSetTitleColor(String headerColor, String backgroundColor) {
        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and colour names; e.g.
        // "#FF0000" gives 0xFFFF0000, a negative int that arg1 and arg2 can still carry.
        final Message msg = mHandler.obtainMessage();
        msg.what = 40;
        try {
            msg.arg1 = Color.parseColor(headerColor);
            msg.arg2 = Color.parseColor(backgroundColor);
        } catch (Exception e) {
            // A colour parseColor can't read ("#fff", "" or null) leaves the bars as they are.
            return;
        }
        // Sent only after both colours parsed, so the handler never sees a half-filled message.
        mHandler.sendMessage(msg);
    }

    /* download progress for JavaScript */
    @Override
    @JavascriptInterface
    public int getProgress() {
        // Reads DownloadService's static progress field directly; its scale is whatever
        // DownloadService writes.
        return DownloadService.downloadProgress;
    }

    /**
     * Starts the medical insurance payment.
     */
    @Override
    @JavascriptInterface
    public void appYiBaoPay(final String signStr, final String return_url) {
        // Stores the return URL, then posts the SDK start to the handler's thread rather than
        // starting it on the bridge thread.
        Log.d(TAG, "\u60e0\u5dde\u533b\u4fdd tn :" + signStr + "  url :" + return_url);
        WebNativeConstant.setPayCallBackUrl(return_url);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // mContext.get() is read when the runnable runs, not when it was posted.
                YXPayment.getInstance().startPayment(mContext.get(), signStr);
            }
        });
    }

    /**
     * @return latitude and longitude of the current location
     */
    @Override
    @JavascriptInterface
    public String appSupplyLatitudeAndLongitude() {
        // Returns the text MapManager builds from the current position.
        return MapManager.getLatitudeAndLongitude();
    }

    /**
     * WeChat login.
     */
    @JavascriptInterface
    @Override
    public void appWeiXinLogin() {
        // A successful login reaches the handler as what=245 with unionid and openid in the
        // message data Bundle; errors and cancels only show toasts and post nothing.
        UMShareAPI.get(BaseApplication.application).getPlatformInfo(mContext.get(), SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                Log.d("\u5fae\u4fe1\u767b\u5f55", "\u5f00\u59cb");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // A key missing from the result map gives null, and that null is put into the
                // Bundle as is.
                String unionid = data.get("unionid");
                String openid = data.get("openid");
                Message msg = mHandler.obtainMessage();
                msg.what = 245;
                Bundle bundle = new Bundle();
                bundle.putString("unionid", unionid);
                bundle.putString("openid", openid);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // The error text is searched for a fixed substring to choose between two toast
                // texts.
                String message = t.getLocalizedMessage();
                Log.d("\u5fae\u4fe1\u767b\u5f55", "\u5931\u8d25\u539f\u56e0\uff1a" + t.getMessage());
                Log.d("\u5fae\u4fe1\u767b\u5f55", "\u5931\u8d25\u539f\u56e0\uff1a" + message);
                if (message.contains("\u9519\u8bef\u7801\uff1a2008")) {
                    ToastUtil.showSystemToast("\u672a\u5b89\u88c5\u5fae\u4fe1\u6216\u5fae\u4fe1\u672a\u5347\u7ea7\u81f3\u6700\u65b0\u7248\u672c\uff01");
                } else {
                    ToastUtil.showSystemToast("\u5fae\u4fe1\u767b\u5f55\u5931\u8d25\uff01");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Log.d("\u5fae\u4fe1\u767b\u5f55", "\u53d6\u6d88");
                ToastUtil.showSystemToast("\u5fae\u4fe1\u767b\u5f55\u53d6\u6d88\uff01");
            }
        });
    }

    /**
     * Starts the native ID card scan.
     */
    @JavascriptInterface
    @Override
    public void appScanIDCard() {
        // Posts what=98 with no arguments.
        Message msg = mHandler.obtainMessage();
        msg.what = 98;
        mHandler.sendMessage(msg);
    }

    /**
     * Opens face recognition.
     */
    @Override
    @JavascriptInterface
    public void appOpenFaceRecognition(String name, String idCard) {
        // Ignored when the host activity is not a WebActivity.
        Activity activity = mContext.get();
        if (activity instanceof WebActivity) {
            ((WebActivity) activity).openPreviousFaceDetectionFragment(name, idCard);
        }
    }

    /**
     * Opens a WeChat mini program.
     *
     * @param userName - mini program id
     * @param path     - page path inside the mini program
     */
    @JavascriptInterface
    @Override
    public void openMiniProgram(String userName, String path) {
        // Any exception while building or sending the request is logged and shown in a toast that
        // includes its message.
        try {
            Log.i(getClass().getSimpleName(), "\u6253\u5f00\u5fae\u4fe1\u5c0f\u7a0b\u5e8f,APP\u8bf7\u6c42\u5165\u53c2" + userName + "," + path);
            // A new IWXAPI is created on every call with a fixed app id, unlike the pay methods,
            // which take the id from the page.
            IWXAPI api = WXAPIFactory.createWXAPI(mContext.get(), "YOUR_WECHAT_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName;
            // A blank path leaves req.path unset.
            if (StringUtils.isNotBlank(path)) {
                req.path = path;
            }
            // Always asks for the release type of the mini program.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "\u6253\u5f00\u5fae\u4fe1\u5c0f\u7a0b\u5e8f\u5f02\u5e38", e);
            ToastUtil.showSystemToast("\u8df3\u8f6c\u5f02\u5e38" + e.getMessage());
        }
    }

    /**
     * Stores the ad data of the H5 page.
     */
    @Override
    @JavascriptInterface
    public void H5AdStatus(String data) {
        // Stored as given; a null or empty value reads back as "" from H5AdStatus().
        h5AdData = data;
    }

    /**
     * @return the stored ad data, or an empty string
     */
    @Override
    @JavascriptInterface
    public String H5AdStatus() {
        return TextUtils.isEmpty(h5AdData) ? "" : h5AdData;
    }

    /**
     * Returns null until showShareButton has been called.
     */
    public String getShowShareButtonCallBackMethod() {
        return showShareButtonCallBackMethod;
    }

    /**
     * Stores the callback name and asks the activity to show the share button.
     */
    @Override
    @JavascriptInterface
    public void showShareButton(String callbackMethod) {
        Log.e("WebViewJavaScriptImp", "showShareButton callbackMethod="+callbackMethod);
        Message msg = mHandler.obtainMessage();
        // The name is stored before the message is posted, so the handler can read it through the
        // getter when it handles 3345.
        showShareButtonCallBackMethod=callbackMethod;
        // sendEmptyMessage carries only the code; the callback name travels through the field.
        mHandler.sendEmptyMessage(3345);
    }

    /**
     * Opens the CMB app.
     *
     * @param cmbUrl url passed to the CMB app
     */
    @Override
    @JavascriptInterface
    public void openCMBApp(String cmbUrl) {
        // An empty url is only logged and nothing is opened.
        if (TextUtils.isEmpty(cmbUrl)) {
            MyLog.d("\u6253\u5f00\u62db\u5546\u94f6\u884cAPP url "+cmbUrl);
            return;
        }

        Activity activity = mContext.get();
        // The opening itself is done by WebActivity.openCMBApp; other host types ignore the call.
        if (activity instanceof WebActivity) {
            ((WebActivity) activity).openCMBApp(cmbUrl);
        }
    }

    /**
     * Opens another installed app.
     *
     * @param url           optional data url
     * @param targetPackage package name of the app
     */
    @JavascriptInterface
    @Override
    public void callAnyApp(String url, String targetPackage) {
        // Uses the application context, so it works without the activity reference; the intent
        // from getLaunchIntentForPackage carries FLAG_ACTIVITY_NEW_TASK, which starting from that
        // context needs.
        if (TextUtils.isEmpty(targetPackage)) return;
        try {
            // null when the package is not installed or has no launcher activity, in which case
            // nothing happens.
            Intent intent = BaseApplication.application.getPackageManager().getLaunchIntentForPackage(targetPackage);
            if (intent != null) {
                if (!TextUtils.isEmpty(url)) {
                    intent.setData(Uri.parse(url));
                }
                // The action is set to ACTION_VIEW, so the target receives url, when given, as
                // view data.
                intent.setAction(Intent.ACTION_VIEW);
                BaseApplication.application.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public void appShowVipDialog(String barcodeNo) {
        // Posts what=10000 with the barcode string as obj.
        Message msg = mHandler.obtainMessage();
        msg.what = 10000;
        msg.obj=barcodeNo;
        mHandler.sendMessage(msg);
    }


    @Override
    @JavascriptInterface
    public String appOpenTheMap(String longitude, String latitude, String address) {
        // Only the two coordinates are checked with TextUtil.isNumeric; the address is not. The
        // array goes as obj in the order longitude, latitude, address.
        final String[] params = {longitude, latitude, address};
        String msg = "";
        if (!TextUtil.isNumeric(params[0]) || !TextUtil.isNumeric(params[1])) {
            msg = "\u53c2\u6570\u6709\u8bef";
        } else {

            Message message = mHandler.obtainMessage();
            message.what = 10001;
            message.obj = params;
            mHandler.sendMessage(message);
        }

        // Returns "" when the request was posted and a non-empty error text when a coordinate is
        // not numeric, so the page can test for an empty result.
        return msg;
    }

    /**
     * @return app code
     */
    @Override
    @JavascriptInterface
    public String getAppCode() {
        // A fixed code, the same on every call.
        return "yctApp";
    }

    /**
     * Returns the built-in version; "1" also asks the app to check for updates.
     *
     * @return built-in version
     */
    @Override
    @JavascriptInterface
    public int appGetVersion(String granted) {
        // Only the exact string "1" posts what=39; null or "true" do not. The version is returned
        // in every case.
        if ("1".equals(granted)) {
            Message msg = mHandler.obtainMessage();
            msg.what = 39;
            mHandler.sendMessage(msg);
        }
        // The same constant as appGetVersion(); the two must be changed together.
        return 20231113;
    }

    /**
     * WeChat pay result messages
     **/
    private static final int WHAT_WXPAY_RESULT_SUCCESS = 240;
    /**
     * Used by both WeChat pay methods; their values equal the literals in appAliPay's callbacks.
     */
    private static final int WHAT_WXPAY_RESULT_CANCEL = 241;
    private static final int WHAT_WXPAY_RESULT_ERROR = 242;

    @Override
    @JavascriptInterface
    public String getAppId() {
        // Returns a fixed literal, not a value read from configuration.
        return "appId123456789";
    }

    @Override
    @JavascriptInterface
    public void appDownLoadPic(String url) {
        // Posts what=96 with the image url as obj; the download is done by the handler.
        Message msg = mHandler.obtainMessage();
        msg.what = 96;
        msg.obj = url;
        mHandler.sendMessage(msg);
    }


    /**
     * @return built-in version
     */
    @Override
    @JavascriptInterface
    public int appGetVersion() {
        // The same constant as appGetVersion(String), without the update request.
        return 20231113;
    }

}

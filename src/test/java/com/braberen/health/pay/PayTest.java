/*
 * Checks the bridge's payment calls: the UnionPay plug-in and its SE info, WeChat Pay and its
 * medical variant, appYiBaoPay's payment app and Alipay, and how each result reaches the page.
 * setUp starts WebActivity against a MockWebServer, drains the intents it starts on its own, and
 * records the home URL. Later assertions compare the loaded URL with home, meaning nothing was
 * taken as paid, or with RET, meaning success loaded the return URL after a delay. WeChat is
 * simulated by installing a package with the certificate and metadata the OpenSDK checks, and by
 * building the answer intent WeChat sends to the app's pay entry.
 */
package com.braberen.health.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.braberen.health.AppHarness;
import com.braberen.health.pojo.WebViewJavaScriptImp;
import com.braberen.health.ui.WebActivity;
import com.braberen.health.utils.WebNativeConstant;
import com.elnovik.pos.yxpaymentsdk.utils.YXPayment;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The bridge's payment calls and their results. Nothing is paid unless its SDK or stand-in says so. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The return URL passed to every payment; a success loads it in the web view, so seeing it
     * proves the payment was taken as paid.
     */
    private static final String RET = "https://m.wxsite.example/order/paid?id=5";
    /**
     * The toast both WeChat calls give when no WeChat package is installed, as the test without
     * installWeChat shows.
     */
    private static final String NO_WECHAT = "\u672a\u5b89\u88c5\u5fae\u4fe1\u6216\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e!";
    private MockWebServer server;
    private WebActivity web;
    /**
     * The URL loaded at startup; while the web view still shows it, no payment result has loaded
     * anything.
     */
    private String home;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        // Clears the SE info hook, so getSEPayInfoV2 starts out reporting errorCode -1 until a
        // test sets it.
        UPPayAssistEx.setSEPayInfoForTest(null, null, 0);
        server = new MockWebServer();
        server.start();
        AppHarness.useServer(server.url("/").toString());
        AppHarness.laterRun();
        web = AppHarness.startWebActivity().get();
        // WebActivity starts a plain activity and one for a result on its own; both are taken off
        // here so later getNext calls see only what the payments start.
        shadowOf(web).getNextStartedActivity(); // the splash screen
        shadowOf(web).getNextStartedActivityForResult();
        // Read after startup, so a later equality with home means nothing else was loaded since.
        home = AppHarness.loadedUrl(web);
        AppHarness.pageLoaded(web, home);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private WebViewJavaScriptImp page() {
        return AppHarness.bridge(web);
    }

    private void wxPay(String prepayId) {
        // Every argument is fixed except the prepay id, so each call reads as a separate order.
        page().appWXPay("wxapp", prepayId, "partner1", "nonce", "1700000000", "Sign=WXPay", "sign", RET);
    }

    private static void install(String pkg, String launcher, Bundle meta, Signature... signatures) {
        // The test's package manager records the package with the given signatures and metadata,
        // which the OpenSDK reads to decide whether WeChat is usable.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = signatures;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = meta;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, launcher);
        // A MAIN/LAUNCHER activity makes the package count as a launchable app.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** WeChat as the OpenSDK checks it: its certificate (as the SDK holds it), SDK level, pay entry. */
    private void installWeChat() throws Exception {
        // The certificate is taken from the OpenSDK's own class file, so the package carries the
        // one the SDK checks.
        InputStream sdk = WXAPIFactory.class.getResourceAsStream("WXApiImplComm.class");
        // ISO-8859-1 turns each byte into one character, so the hex text inside the class bytes
        // survives unchanged for the regex; the first hex run with this prefix is taken.
        Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(sdk.readAllBytes(), StandardCharsets.ISO_8859_1));
        // Fails at once if the certificate text is not found, rather than installing an unsigned
        // package.
        assertTrue(cert.find());
        Bundle meta = new Bundle();
        // The values the OpenSDK reads from WeChat's metadata: an SDK level under the
        // OPEN_SDK_VERSION key and the activity that takes pay requests.
        meta.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        meta.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        // The pay entry class name here is the component the request resolves to in the success
        // test.
        install("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", meta, new Signature(cert.group()));
    }

    /** WeChat's answer to a payment, sent to the app's .wxapi.WXPayEntryActivity as WeChat sends it. */
    private static void weChatAnswers(int errCode) {
        // The errCode decides the outcome: 0 is success, -2 cancel and -1 failure in the tests
        // below.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The package, content and SDK level 1 go into several extras, and the checksum extra is
        // computed from the same three values.
        String content = "weixin://sendresp", wx = "com.tencent.mm";
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, "com.braberen.health.wxapi.WXPayEntryActivity").putExtras(extras)
                .putExtra("wx_token_key", wx + ".openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", wx)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, wx));
        // The manifest's .wxapi.WXPayEntryActivity resolves to WXPayCallBackActivity through
        // targetActivity, so building that class directly stands for the real start.
        assertEquals(WXPayCallBackActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);
        // setup() runs the whole lifecycle, then idle lets the entry hand the answer on before it
        // closes.
        Activity entry = Robolectric.buildActivity(WXPayCallBackActivity.class, intent).setup().get();
        AppHarness.idle();
        // The entry finishes after every answer, whatever its errCode.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void unionPayCallsThePlugInAndPassesTheSEInfoToThePage() {
        // The callback URL is stored as soon as the call is made, before the plug-in is looked
        // for.
        page().appUnionPay("tn0001", RET);
        assertEquals(RET, WebNativeConstant.getPayCallBackUrl());
        // A second call replaces the stored URL, so the newest payment's return URL is the one
        // kept.
        page().appAndroidPay("tn0002", RET + "&se=1", "04");
        assertEquals(RET + "&se=1", WebNativeConstant.getPayCallBackUrl());
        // Lets any posted start run before checking that none happened.
        AppHarness.idle();
        // The plug-in is not on this device: nothing opened, nothing taken as paid.
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals(home, AppHarness.loadedUrl(web));

        // The argument names the page function the SE info is sent to, as a JSON string inside a
        // javascript: URL.
        page().getSEPayInfoV2("onSEInfo");
        assertTrue(AppHarness.loadedUrl(web).startsWith("javascript:onSEInfo('{\"SEName\":\"\",\"seType\":\"\",\"errorCode\":\"-1\""));
        // With a name, type "04" and status 1 set, errorCode and errorDesc come back empty instead
        // of -1.
        UPPayAssistEx.setSEPayInfoForTest("Huawei Pay", "04", 1);
        page().getSEPayInfoV2("onSEInfo");
        assertEquals("javascript:onSEInfo('{\"SEName\":\"Huawei Pay\",\"seType\":\"04\",\"errorCode\":\"\",\"errorDesc\":\"\"}')",
                AppHarness.loadedUrl(web));
    }

    @Test
    public void emptyPaymentArgumentsToastTheirMessage() {
        // Cleared first, so the check at the end shows none of these rejected calls stored a
        // callback URL.
        WebNativeConstant.setPayCallBackUrl(null);
        page().appUnionPay("", RET);
        assertEquals("\u4ea4\u6613\u6d41\u6c34\u53f7\u6709\u8bef\uff0c\u8bf7\u8fd4\u56de\u4e0a\u4e00\u6b65\u91cd\u8bd5\uff01", ShadowToast.getTextOfLatestToast());
        page().appAndroidPay("tn0002", "", "04");
        assertEquals("\u56de\u8c03\u5730\u5740\u6709\u8bef\uff0c\u8bf7\u8fd4\u56de\u4e0a\u4e00\u6b65\u91cd\u8bd5\uff01", ShadowToast.getTextOfLatestToast());
        page().appAliPay("", RET);
        assertEquals("\u652f\u4ed8\u53c2\u6570\u6709\u8bef\uff0c\u8bf7\u8fd4\u56de\u4e0a\u4e00\u6b65\u91cd\u8bd5\uff01", ShadowToast.getTextOfLatestToast());
        // Each rejected call shows exactly one toast: three calls, three toasts.
        assertEquals(3, ShadowToast.shownToastCount());
        // The four-argument Alipay call with an empty second argument is refused too, adding a
        // fourth toast.
        page().appAliPay("app_id=1", "", "RSA2", RET);
        assertEquals(4, ShadowToast.shownToastCount());
        page().appWXPay("wxapp", "", "p", "n", "1", "Sign=WXPay", "s", RET);
        assertEquals("\u5fae\u4fe1\u652f\u4ed8\u53c2\u6570\u6709\u8bef\uff0c\u8bf7\u8fd4\u56de\u4e0a\u4e00\u6b65\u91cd\u8bd5\uff01", ShadowToast.getTextOfLatestToast());
        page().appWXPayMedical("", RET);
        // The empty WeChat prepay id and the empty medical argument add one toast each, giving
        // six.
        assertEquals(6, ShadowToast.shownToastCount());
        page().getSEPayInfoV2("");
        // An empty callback name is also refused, and the web view still shows home.
        assertNull(WebNativeConstant.getPayCallBackUrl());
        assertEquals(home, AppHarness.loadedUrl(web));
    }

    @Test
    public void weChatPaySendsTheRequestAndSuccessLoadsTheReturnUrl() throws Exception {
        // Without this install the WeChat calls only toast, as the next test shows.
        installWeChat();
        wxPay("prepay1");
        Intent request = shadowOf(web).getNextStartedActivity();
        // The request goes to the pay entry class named in WeChat's metadata.
        assertEquals("com.tencent.mm/com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI", request.getComponent().flattenToString());

        // The answer alone does not load the return URL; it is loaded 1000 ms later on the main
        // looper.
        weChatAnswers(0);
        assertEquals(home, AppHarness.loadedUrl(web));
        AppHarness.advance(1000);
        assertEquals(RET, AppHarness.loadedUrl(web));

        // Medical insurance goes to WeChat too.
        page().appWXPayMedical("wxapp", "https://m.wxsite.example/insurance?id=8");
        // The medical call starts WeChat from the application context, so the start is read from
        // the application, not from the activity.
        AppHarness.idle();
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        // The medical call replaces RET as the stored callback URL.
        assertEquals("https://m.wxsite.example/insurance?id=8", WebNativeConstant.getPayCallBackUrl());
    }

    @Test
    public void weChatCancelFailureAndNoWeChat() throws Exception {
        // Without WeChat installed, the normal and the medical call each toast once and start
        // nothing.
        wxPay("prepay1");
        page().appWXPayMedical("wxapp", RET);
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(web).getNextStartedActivity());
        weChatAnswers(0); // no request was sent: an answer is not taken as paid
        AppHarness.advance(1000);
        assertEquals(home, AppHarness.loadedUrl(web));

        // From here the package is present, so each wxPay sends a request and its answer is
        // handled.
        installWeChat();
        wxPay("prepay2");
        // -2 gives the cancel toast; -1 below gives the failure toast; neither loads RET.
        weChatAnswers(-2);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        wxPay("prepay3");
        weChatAnswers(-1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Past the 1000 ms delay a success would need, the page still shows home.
        AppHarness.advance(1000);
        assertEquals(home, AppHarness.loadedUrl(web));
    }

    @Test
    public void yiBaoPayStartsThePaymentAppAndSuccessLoadsTheReturnUrl() throws Exception {
        // The signed order is sent to the payment app started for a result.
        page().appYiBaoPay("signed-order-77", RET);
        AppHarness.idle();
        IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals("com.szgx.yxsi/com.szgx.yxsi.activity.yxpayment.YXPaymentActivity", started.intent.getComponent().flattenToString());
        // 10000 is the request code onActivityResult matches for this app's answers.
        assertEquals(10000, started.requestCode);
        // The data extra is URL-encoded Base64, so it is decoded in that order before its length
        // is checked.
        String data = java.net.URLDecoder.decode(started.intent.getStringExtra("data"), "UTF-8");
        assertEquals(256, android.util.Base64.decode(data, android.util.Base64.NO_WRAP).length); // one 2048-bit RSA block

        // Answering the recorded request with success starts a 1500 ms delay before RET loads.
        shadowOf(web).receiveResult(started.intent, YXPayment.CODE_SUCCESS, null);
        // At 1499 ms nothing has loaded; one more millisecond reaches 1500 and RET appears.
        AppHarness.advance(1499);
        assertEquals(home, AppHarness.loadedUrl(web));
        AppHarness.advance(1);
        assertEquals(RET, AppHarness.loadedUrl(web));
    }

    @Test
    public void paymentResultCodesAndPayResultExtras() {
        // Results here reach onActivityResult directly, so the callback URL a success loads is set
        // by hand.
        WebNativeConstant.setPayCallBackUrl(RET);
        // Cancel and zero on request 10000 each toast and load nothing.
        shadowOf(web).callOnActivityResult(10000, YXPayment.CODE_CANCEL, null);
        assertEquals("支付取消！", ShadowToast.getTextOfLatestToast());
        shadowOf(web).callOnActivityResult(10000, YXPayment.CODE_ZERO, null);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        // Cleared because the next cancel toast has the same text as the one before; without the
        // reset an earlier toast could satisfy the check.
        ShadowToast.reset();
        // On request 10 the outcome comes from the "pay_result" extra instead of the result code,
        // which is RESULT_OK throughout.
        shadowOf(web).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        assertEquals("支付取消！", ShadowToast.getTextOfLatestToast());
        shadowOf(web).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        // A failure loads nothing even after the 1500 ms a success waits.
        AppHarness.advance(1500);
        assertEquals(home, AppHarness.loadedUrl(web));
        // "success" loads the stored RET after 1500 ms.
        shadowOf(web).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        AppHarness.advance(1500);
        assertEquals(RET, AppHarness.loadedUrl(web));
    }

    @Test
    public void aliPayRunsThePayTaskOffTheMainThreadAndOnlyItsAnswerDecides() {
        // No Alipay app or server is reachable here: the device has no network, and the SDK's
        // answer (a network failure) gives the failure toast and loads nothing.
        android.net.ConnectivityManager network = (android.net.ConnectivityManager)
                web.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network the SDK answers with a network failure, which is the outcome this
        // test waits for.
        shadowOf(network).setActiveNetworkInfo(null);
        AppHarness.advance(3500); // the SDK refuses a call within 3 s of its last
        // The pay task runs on a worker thread, so the call returns before any toast appears.
        page().appAliPay("app_id=1&biz_content=a", RET);
        assertNull(ShadowToast.getTextOfLatestToast()); // the answer comes from the worker thread
        // Polls up to 50 times, 200 ms each, so at most about 10 s, for the worker's answer to
        // post its toast to the main looper.
        for (int wait = 0; wait < 50 && ShadowToast.getTextOfLatestToast() == null; wait++) {
            AppHarness.idle(200);
        }
        assertEquals("\u652f\u4ed8\u5931\u8d25", ShadowToast.getTextOfLatestToast());
        // The callback URL is stored when the call is made, but the failure answer loads nothing.
        assertEquals(RET, WebNativeConstant.getPayCallBackUrl());
        assertEquals(home, AppHarness.loadedUrl(web));
    }
}

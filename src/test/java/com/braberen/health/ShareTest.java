/*
 * Checks, under Robolectric, how the web page's bridge drives sharing through UMShareAPI's share
 * board, WeChat login, opening a WeChat mini program, and the news detail page's share button.
 * Each test starts WebActivity, or the news list and then the news detail, through AppHarness,
 * pointed at a MockWebServer. UMShareAPI's test hooks decide whether a platform client exists and
 * whether the user cancels. Outcomes are read from toasts, the dialog stack, the URL the web view
 * last loaded and the "ShareAction" log lines. The mini-program test installs a WeChat package and
 * content provider and feeds WeChat-style answers back into WXEntryActivity.
 */
package com.braberen.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;

import com.braberen.health.pojo.NewsJavascriptInterface;
import com.braberen.health.ui.NewsDetailActivity;
import com.braberen.health.ui.NewsListActivity;
import com.braberen.health.ui.WebActivity;
import com.braberen.health.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Sharing, WeChat login, the mini program and the news share. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String TARGET = "https://pla.healthplatform.example/mobileapp/act.html";

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh server, which tearDown
     * shuts down.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        // With fail-fast on and nothing queued, every request the app sends gets an immediate 404
        // instead of waiting for a response that is never enqueued.
        QueueDispatcher answers404 = new QueueDispatcher();
        answers404.setFailFast(true);
        server.setDispatcher(answers404);
        server.start();
        // The app's server base becomes the mock server's root URL, so calls the app makes during
        // startup reach the 404 dispatcher above.
        AppHarness.useServer(server.url("/").toString());
        AppHarness.laterRun();
        // A null client makes a picked platform fail with the "no app installed" toast, as the
        // first test shows; a test that needs success or login data sets a map here.
        UMShareAPI.setClientForTest(null);
        UMShareAPI.setCancelForTest(false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void thePageSharesToThePickedPlatform() {
        // The bridge call shows the share board; pick then reads its entries and taps one.
        WebActivity activity = AppHarness.startWebActivity().get();
        AppHarness.bridge(activity).appShareMessage("Title", "Content", "https://img.example/a.png", TARGET);
        // Index 1 is the second entry, the Moments board item, which the log below records as
        // WEIXIN_CIRCLE; the entry list is read before the tap.
        assertEquals("[微信, 朋友圈, 新浪微博, QQ]", pick(1));
        // showedToast looks at every toast shown, so it still finds the progress toast after the
        // failure toast has replaced it as the latest.
        assertTrue(ShadowToast.showedToast("分享中，请稍后..."));
        assertEquals("分享失败！没有安装应用", ShadowToast.getTextOfLatestToast());
        // The log still records what was sent: a UMWeb with the target URL, the title, the content
        // and the image URL as its thumbnail, in that order.
        assertEquals("share to WEIXIN_CIRCLE: UMWeb{" + TARGET + ", Title, Content, UMImage{https://img.example/a.png}}",
                lastShare());
    }

    @Test
    public void aShareSucceedsIsCancelledOrNeedsAnHttpTarget() {
        WebActivity activity = AppHarness.startWebActivity().get();
        // An empty map is enough for the client to count as present, so the WeChat pick at index 0
        // succeeds.
        UMShareAPI.setClientForTest(Collections.<String, String>emptyMap());
        AppHarness.bridge(activity).appShareMessage("Title", "Content", "", TARGET);
        pick(0);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        // With the cancel hook on, the QQ pick at index 3 ends in the cancel toast instead of
        // success.
        UMShareAPI.setCancelForTest(true);
        AppHarness.bridge(activity).appShareMessage("Title", "Content", "", TARGET);
        pick(3);
        assertEquals("分享取消！", ShadowToast.getTextOfLatestToast());
        // The board left from the last share; the refused URL below must not open a new one.
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        AppHarness.bridge(activity).appShareMessage("Title", "Content", "", "www.example.com/page");
        AppHarness.idle();
        assertEquals("分享的目标网址格式有误！", ShadowToast.getTextOfLatestToast());
        // The same dialog is still the latest, so the scheme-less target was turned down with the
        // toast before any board was shown.
        assertSame(board, ShadowDialog.getLatestDialog());
    }

    @Test
    public void weChatLoginGivesThePageTheOpenid() {
        WebActivity activity = AppHarness.startWebActivity().get();
        // The map's "openid" entry is what the login hands back to the page.
        UMShareAPI.setClientForTest(Collections.singletonMap("openid", "o-123"));
        AppHarness.bridge(activity).appWeiXinLogin();
        AppHarness.idle();
        // The openid reaches the page as the string argument of a javascript: URL that calls
        // appReturnWXUserInfo.
        assertEquals("javascript:appReturnWXUserInfo('o-123')", AppHarness.loadedUrl(activity));
    }

    @Test
    public void weChatLoginWithoutWeChatOrCancelledToasts() {
        WebActivity activity = AppHarness.startWebActivity().get();
        // The client is still the null one from setUp, so the login ends in the first toast; with
        // a client set and the cancel hook on, it ends in the second.
        AppHarness.bridge(activity).appWeiXinLogin();
        AppHarness.idle();
        assertEquals("\u672a\u5b89\u88c5\u5fae\u4fe1\u6216\u5fae\u4fe1\u672a\u5347\u7ea7\u81f3\u6700\u65b0\u7248\u672c\uff01",
                ShadowToast.getTextOfLatestToast());
        UMShareAPI.setClientForTest(Collections.singletonMap("openid", "o-123"));
        UMShareAPI.setCancelForTest(true);
        AppHarness.bridge(activity).appWeiXinLogin();
        AppHarness.idle();
        assertEquals("\u5fae\u4fe1\u767b\u5f55\u53d6\u6d88\uff01", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMiniProgramRequestReachesWeChatAndItsAnswerIsLogged() throws Exception {
        // The OpenSDK sends the launch only when it finds a signed WeChat package and its
        // provider, which installWeChat sets up.
        installWeChat();
        WebActivity activity = AppHarness.startWebActivity().get();
        AppHarness.bridge(activity).openMiniProgram("gh_0123", "pages/index?id=1");
        // The provider keeps the query's selection args in order: the app id the app registered,
        // the mini program's user name, its path and two further values the SDK fills in.
        assertArrayEquals(new String[]{"YOUR_WECHAT_APP_ID", "gh_0123", "pages/index?id=1", "0", ""},
                WeChatProvider.launched);
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"ok\":1}";
        // create() alone is enough for WXEntryActivity to handle the answer carried in the intent.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).create();
        // A mini-program answer keeps the entry screen open, and its extMsg appears in a log line
        // under the "WXEntryActivity" tag.
        assertFalse(entry.get().isFinishing());
        assertTrue(logged("WXEntryActivity", "{\"ok\":1}"));
        // A second answer, an auth response, reaches the same instance through newIntent; this
        // kind makes the activity finish.
        entry.newIntent(fromWeChat(new SendAuth.Resp()));
        assertTrue(entry.get().isFinishing());
    }

    /** WeChat's answer as WeChat sends it to the app's WXEntryActivity, through the OpenSDK's channel. */
    private static Intent fromWeChat(BaseResp resp) {
        // The answer is wrapped the way the OpenSDK's own channel wraps it, so WXEntryActivity
        // accepts it like a real one.
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        // This content marks the message as a response, which the receiving side reads from the
        // bundle below.
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The same token key the payment test puts on its hand-built intent.
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        // Robolectric records the start instead of launching it; the recorded intent is used to
        // build WXEntryActivity in the test.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theNewsShareButtonSharesThePageWithItsDescriptionAndFirstImage() {
        // Two images are listed; only the first becomes the share thumbnail.
        NewsDetailActivity detail = openNews("{\"title\":\"News\",\"detailUrl\":\"https://news.example/1.html\","
                + "\"imageUrls\":[{\"simage\":\"https://img.example/1.jpg\"},{\"simage\":\"https://img.example/2.jpg\"}]}");
        // The page source hands the detail screen the description from the script's desc value;
        // the line break after it and the imgUrl 'x' have no effect on the share, which keeps the
        // list's first image.
        page(detail).showSource("<script>wx.share({title : 'News', desc : 'About the news'\n,imgUrl : 'x'})</script>");
        detail.findViewById(R.id.iv_share).performClick();
        pick(0);
        assertEquals("分享失败！没有安装应用", ShadowToast.getTextOfLatestToast());
        // The log text is passed as the assertion message, so a failure shows what was actually
        // shared.
        assertTrue(lastShare(), lastShare().startsWith("share to WEIXIN: UMWeb{https://news.example/1.html, News, About the news"));
        assertTrue(lastShare().endsWith(", UMImage{https://img.example/1.jpg}}"));
    }

    @Test
    public void newsWithoutADescriptionSharesItsTitleAndANonHttpPageToasts() {
        // With no description in the page and no images, the share falls back to the title for its
        // text and a null thumbnail.
        NewsDetailActivity detail = openNews("{\"title\":\"News\",\"detailUrl\":\"https://news.example/1.html\"}");
        detail.findViewById(R.id.iv_share).performClick();
        // The news board has at least five entries; index 4 is the one the log records as QZONE.
        pick(4);
        assertEquals("share to QZONE: UMWeb{https://news.example/1.html, News, News, null}", lastShare());
        // A detailUrl without a scheme makes the share button toast instead of sharing.
        detail = openNews("{\"title\":\"News\",\"detailUrl\":\"news.example/2.html\"}");
        detail.findViewById(R.id.iv_share).performClick();
        assertEquals("分享的目标网址格式有误！", ShadowToast.getTextOfLatestToast());
    }

    /** The news list page opens an item through its "JSInterface"; the list is never destroyed (it exits). */
    private static NewsDetailActivity openNews(String json) {
        // setup() runs the list through create, start and resume; the page's "JSInterface" object
        // is then asked to open an item with the JSON, as the page script would.
        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class,
                new Intent().putExtra("url", "https://news.example/list.html")).setup().get();
        ((NewsJavascriptInterface) shadowOf(list.<WebView>findViewById(R.id.webview_new_list))
                .getJavascriptInterface("JSInterface")).openNewsDetail(json);
        // The detail intent the list started, extras included, is used to build the detail
        // activity.
        Intent started = shadowOf(list).getNextStartedActivity();
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, started).setup().get();
        // Posted work in the detail screen runs before the test clicks or reads anything.
        AppHarness.idle();
        return detail;
    }

    private static NewsDetailActivity page(NewsDetailActivity detail) {
        // The object added under "local_obj" is the detail activity itself, as the cast shows, so
        // the test can call the page-facing methods on it.
        return (NewsDetailActivity) shadowOf(detail.<WebView>findViewById(R.id.webview_new_detail))
                .getJavascriptInterface("local_obj");
    }

    /** Picks an entry of the share board that is showing; returns the board's entries. */
    private static String pick(int index) {
        // Only the latest dialog is read, so the board must have been shown by the call just
        // before.
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = board.getListView();
        List<String> entries = new ArrayList<>();
        // The entries are read through the adapter before the click, so the board's contents are
        // still known after it handles the tap.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        shadowOf(board).clickOnItem(index);
        // Lets the share's posted work, its toasts and its log line run before the caller checks
        // them.
        AppHarness.idle();
        return entries.toString();
    }

    private static String lastShare() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareAction");
        // The newest "ShareAction" message, or null when nothing was shared during this test.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private static boolean logged(String tag, String text) {
        // A match is any message under the tag that contains the text, not an exact one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }


    /** WeChat as the OpenSDK finds it: the package with WeChat's signature, and its request provider. */
    private static void installWeChat() throws ReflectiveOperationException {
        // The OpenSDK's own private signature constant is read by reflection, so the installed
        // package carries exactly the signature the SDK compares against.
        java.lang.reflect.Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) sign.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // launched is static and lives across tests, so it is cleared before the provider can
        // record a new launch.
        WeChatProvider.launched = null;
        // The provider is registered under the authority the OpenSDK queries, so the SDK's launch
        // call reaches WeChatProvider.query.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /**
     * Only query does anything; the other ContentProvider methods return nothing so the SDK's
     * calls do no harm.
     */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static, so the test can read what the instance Robolectric created recorded.
         */
        static String[] launched;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the mini-program launch path is recorded; its selection args are the launch
            // parameters.
            if (uri.getPath().equals("/launchWXMiniprogram")) {
                launched = args;
            }
            // Returning no cursor is enough for the launch call to go through here.
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

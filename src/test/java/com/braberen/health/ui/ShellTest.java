/*
 * Robolectric tests that drive WebActivity through its views, its WebViewClient callbacks and its
 * JavaScript bridge object, then check the last loaded URL, view visibility, toasts and started
 * intents. Each test first calls start, which builds the activity and pulls the web view and
 * bridge out through AppHarness. It then uses visit to push history entries and mark pages loaded,
 * acts through tap, back, the client or the bridge, and reads url(). The fields a, wv, js and
 * controller are set only by start, so every helper except png must run after it. setUp points the
 * harness at a MockWebServer that serves a generated PNG under /pic.png and a 404 for any other
 * path.
 */
package com.braberen.health.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braberen.health.AdvancedWebView;
import com.braberen.health.AppHarness;
import com.braberen.health.Constant;
import com.braberen.health.R;
import com.braberen.health.pojo.WebViewJavaScriptImp;
import com.braberen.health.utils.SPUtils;
import com.braberen.health.utils.WebNativeConstant;
import com.braberen.health.utils.WebUtil;
import com.lzy.okgo.OkGo;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The shell: tabs, toolbar, links, back rules and the bridge's page, session and app calls. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Query string the message and mine tabs put before the user part, e.g.
     * Constant.MSG_CENTER_URL + APP + "&userId=u7&account=acc1"; the home tab URL gets no APP
     * part.
     */
    private static final String APP = "?appId=appId123456789&appCode=yctApp";
    private MockWebServer server;
    private Application app;
    /**
     * Kept so tests can drive lifecycle steps (pause, stop, restart) and deliver new intents after
     * start.
     */
    private ActivityController<WebActivity> controller;
    private WebActivity a;
    private AdvancedWebView wv;
    private WebViewJavaScriptImp js;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        // Built once, before the server starts, so the dispatcher's thread returns the same bytes
        // for every request.
        final byte[] picture = png();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // startsWith lets a query string after /pic.png still match; every other path is
                // answered with 404.
                return request.getPath().startsWith("/pic.png")
                        ? new MockResponse().setBody(new Buffer().write(picture)) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        AppHarness.useServer(server.url("/").toString());
        // Makes the run count as a later one, so starting the activity also starts LaunchActivity;
        // start() drains that intent.
        AppHarness.laterRun();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void tabsLoadTheirPagesWithUserAndAccount() {
        start(null);
        visit(Constant.HOME_URL);
        // The account part of the tab URLs is read from this cookie; without it the account value
        // is empty, as in the setting URL of the toolbar test.
        CookieManager.getInstance().setCookie(Constant.HOME_URL, "cookiesLoginAccount=acc1");
        js.appSetUserId("u7");
        // Suffix expected on every tab URL once both the user id and the account cookie are set.
        String user = "&userId=u7&account=acc1";
        tap(R.id.msg_tab);
        assertEquals(Constant.MSG_CENTER_URL + APP + user, url());
        tap(R.id.mine_tab);
        assertEquals(Constant.MINE_URL + APP + user, url());
        tap(R.id.home_tab);
        // The home tab appends only the user part, with no APP query.
        assertEquals(Constant.HOME_URL + user, url());
        // The mall tab loads whatever the bridge stored as the mall URL, rebuilt with its own
        // query, whose appCode is healthApp rather than the yctApp of APP.
        js.appSetbcUrl(Constant.BASE_URL + "/mall/index");
        tap(R.id.mall_tab);
        assertEquals(WebNativeConstant.getMallUrl(), url());
        assertTrue(url().startsWith(Constant.BASE_URL + "/mall/index?appId=appId123456789&appCode=healthApp&userId=u7"));
    }

    @Test
    public void tabsWaitForThePageAndDoNotReloadTheirOwnPage() {
        start(null);
        visit(Constant.HOME_URL);
        String page = Constant.BASE_URL + "/mobileapp/doctor/detail";
        client().onPageStarted(wv, page, null);
        // A page is still loading, so the tabs are disabled and the tap below must leave the home
        // page as the last load.
        assertFalse(a.findViewById(R.id.msg_tab).isEnabled());
        tap(R.id.msg_tab);
        assertEquals(Constant.HOME_URL, url());
        client().onPageFinished(wv, page);
        // After onPageFinished the tap is accepted and the message tab becomes checked.
        tap(R.id.msg_tab);
        visit(page);
        // The message tab is already checked, so tapping it again must not reload it and the
        // detail page stays the last load.
        tap(R.id.msg_tab);
        assertEquals(page, url());
    }

    @Test
    public void toolbarButtonsDoWhatOnClickSays() {
        start(null);
        visit(Constant.HOME_URL);
        js.appSetUserId("u7");
        tap(R.id.rl_search);
        assertEquals(Constant.SEARCH_URL, url());
        tap(R.id.rl_setting);
        // No account cookie was set in this test, so the account value is empty while the user id
        // is filled in.
        assertEquals(Constant.SETTING_URL + "&account=&userId=u7", url());
        visit(Constant.BASE_URL + "/mobileapp/doctor/detail");
        // On a page of its own the toolbar shows home_name, and tapping it goes home and checks
        // the home tab.
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_name).getVisibility());
        tap(R.id.home_name);
        assertEquals(Constant.HOME_URL, url());
        assertTrue(((RadioButton) a.findViewById(R.id.home_tab)).isChecked());
        // The bridge stores the callback name; the share button then runs it as a javascript: URL,
        // as asserted below.
        js.showShareButton("onShare");
        AppHarness.idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.share_btn).getVisibility());
        tap(R.id.share_btn);
        assertEquals("javascript:onShare()", url());
        // An error code with a URL shows the error panel; tapping the panel hides it and loads
        // that URL again.
        a.onPageError(-2, "net", Constant.HOME_URL);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_error).getVisibility());
        tap(R.id.rl_error);
        assertEquals(View.GONE, a.findViewById(R.id.rl_error).getVisibility());
        assertEquals(Constant.HOME_URL, url());
        tap(R.id.change_env);
        assertEquals(ChangeEnvironmentActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void linksTheWebViewMustNotOpenStartTheirApps() {
        start(null);
        // The redirect rule compares against mStartTime; 5 s back puts these links outside the
        // early-redirect window.
        startedAgo(5000);
        String[] links = {"weixin://wap/pay?p=1", "alipays://platformapi/startapp?s=1", "tel:10086", "sms:10086",
                "smsto:10086", "mms:10086", "mmsto:10086", "http://wifi.example/r?url=http://a.example"};
        for (String link : links) {
            // Each external scheme, and the wifi URL with an embedded url parameter, must be
            // handled by the app (true) and sent out as an ACTION_VIEW intent carrying the same
            // URI.
            assertTrue(link, client().shouldOverrideUrlLoading(wv, link));
            Intent intent = started();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link, intent.getDataString());
        }
        // After 2.5 s of fake time the last loaded URL is expected to be the home page.
        AppHarness.advance(2500);
        assertEquals(Constant.HOME_URL, url());
        // Own pages return false so the WebView loads them itself.
        assertFalse(client().shouldOverrideUrlLoading(wv, Constant.BASE_URL + "/mobileapp/x"));
    }

    @Test
    public void linksWithoutAnAppToastAndEarlyRedirectsClearTheCache() {
        start(null);
        startedAgo(5000);
        // With activity checking on, intents nothing resolves fail, so every app link below ends
        // in its toast instead of a start.
        shadowOf(app).checkActivities(true);
        client().shouldOverrideUrlLoading(wv, "weixin://wap/pay?p=1");
        assertEquals("\u672a\u5b89\u88c5\u5fae\u4fe1\u6216\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e!", ShadowToast.getTextOfLatestToast());
        client().shouldOverrideUrlLoading(wv, "alipay://x");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u672a\u68c0\u6d4b\u5230\u652f\u4ed8\u5b9d"));
        client().shouldOverrideUrlLoading(wv, "tel:10086");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("url\u89e3\u6790\u5931\u8d25"));
        String page = Constant.BASE_URL + "/r";
        // Three loads of one page 5 s after start must not clear the cache.
        for (int i = 0; i < 3; i++) {
            client().shouldOverrideUrlLoading(wv, page);
        }
        assertFalse(shadowOf(wv).wasClearCacheCalled());
        // Start time set to now puts the same three loads inside the early window: each returns
        // false and the cache is cleared.
        startedAgo(0);
        for (int i = 0; i < 3; i++) {
            assertFalse(client().shouldOverrideUrlLoading(wv, page));
        }
        assertTrue(shadowOf(wv).wasClearCacheCalled());
    }

    @Test
    public void backGoesToThePreviousPage() {
        start(null);
        visit(Constant.HOME_URL);
        visit(Constant.BASE_URL + "/mobileapp/doctor/detail");
        tap(R.id.back);
        // The toolbar back button steps one entry back through the WebView history.
        assertEquals(Constant.HOME_URL, wv.getUrl());
    }

    @Test
    public void backFollowsThePageData() {
        start(null);
        String detail = Constant.BASE_URL + "/mobileapp/doctor/detail";
        String target = Constant.BASE_URL + "/mobileapp/target";
        visit(Constant.HOME_URL, target, detail, detail + "2");
        // A URL as page data makes the next back load that URL instead of going back.
        js.appGoBackOrLoadWebPage(Constant.BASE_URL + "/mobileapp/other");
        a.onBackPressed();
        assertEquals(Constant.BASE_URL + "/mobileapp/other", url());
        // A numeric value makes back step through the history; from this history the step ends on
        // target.
        js.appGoBackOrLoadWebPage("2");
        a.onBackPressed();
        assertEquals(target, wv.getUrl());
        visit(detail, detail + "2");
        // A URL with true makes back return to that URL's history entry, after which the stored
        // data must be null.
        js.appGoBackOrLoadWebPage(target, true);
        a.onBackPressed();
        assertEquals(target, wv.getUrl());
        assertNull(js.appGoBack_data);
    }

    @Test
    public void backOnShopBankWalletAndPayPages() {
        start(null);
        String detail = Constant.BASE_URL + "/mobileapp/doctor/detail";
        // Back on the shop page loads home with empty userId and account values, since no user is
        // set in this test.
        back("http://shop.mall.example/#/index", Constant.HOME_URL + "&userId=&account=");
        // Back on the bank wallet entry page skips the detail page and lands on home.
        visit(Constant.HOME_URL, detail, "https://x.cmbchina.com/INocardAcc/Wallet/AM_WalletEntry.aspx");
        a.onBackPressed();
        assertEquals(Constant.HOME_URL, wv.getUrl());
        // Back on the bank card binding page skips detail and returns to the cashier page.
        visit("https://cashiertest.payco.example/trade/cashierCenter", detail,
                "https://m.cmbchina.com/mobilehtml/DebitCard/M_NetPay/OneNetRegister/NP_BindCard.aspx");
        a.onBackPressed();
        assertEquals("https://cashiertest.payco.example/trade/cashierCenter", wv.getUrl());
        // Back on the scan page loads the mine tab URL with empty user values.
        back(Constant.BASE_URL + "/mobileapp/bankcard/myBankCardByScan",
                Constant.MINE_URL + APP + "&userId=&account=");
        visit(Constant.UNION_PAY_LIST_URL);
        // Back on the cashier page returns to the union pay list with an empty unionBcUserId
        // parameter.
        back("https://cashier.95516.com/pay", Constant.UNION_PAY_LIST_URL + "?unionBcUserId=");
        String ccb = "https://ibsbjstar.ccb.com.cn/CCBIS/B2CMainPlat_02_EPAY";
        // Two bank pay pages in a row: one back skips both of them and detail, landing on home.
        visit(Constant.HOME_URL, detail, ccb + "?a", ccb + "?b");
        a.onBackPressed();
        assertEquals(Constant.HOME_URL, wv.getUrl());
    }

    @Test
    public void backOnOwnPagesLoadsAndErrors() {
        start(null);
        String detail = Constant.BASE_URL + "/mobileapp/doctor/detail";
        visit(Constant.HOME_URL, detail);
        // A load is in progress, so back must not call goBack.
        client().onPageStarted(wv, detail + "2", null);
        a.onBackPressed();
        assertEquals(0, shadowOf(wv).getGoBackInvocations());
        // 45 s without onPageFinished counts as a failure and shows the error panel.
        AppHarness.advance(45000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_error).getVisibility());
        // Back while the error panel shows reloads once and hides the panel.
        a.onBackPressed();
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        assertEquals(View.GONE, a.findViewById(R.id.rl_error).getVisibility());
        visit(detail + "3");
        // After an error that was reported with a URL, back goes to the previous page and hides
        // the panel.
        a.onPageError(-2, "net", detail + "3");
        a.onBackPressed();
        assertEquals(detail, wv.getUrl());
        assertEquals(View.GONE, a.findViewById(R.id.rl_error).getVisibility());
        visit(Constant.HOME_URL);
        // On home the first back only toasts; a second back finishes the activity.
        a.onBackPressed();
        assertEquals("\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOnLoginAndPatientPagesAndWhenThePageAsks() {
        start(null);
        visit(Constant.HOME_URL, Constant.BASE_URL + "/mobileapp/settings/setting");
        // Back on the login page loads home.
        back(Constant.LOGIN_PAGE_URL, Constant.HOME_URL);
        // Back on the patient edit page loads the mine tab with only an empty userId, no account.
        back(Constant.BASE_URL + "/mobileapp/patient/toEdit", Constant.MINE_URL + APP + "&userId=");
        String detail = Constant.BASE_URL + "/mobileapp/doctor/detail";
        visit(detail);
        // Type 0 makes back call the page's backPage() function instead of navigating.
        js.appBackPageType(0);
        back(detail + "2", "javascript:backPage()");
        // Type 1 restores plain history back.
        js.appBackPageType(1);
        a.onBackPressed();
        assertEquals(detail, wv.getUrl());
    }

    @Test
    public void outsideLinksOpenTheirPage() {
        String page = "https://www.wxsite.example/news/1";
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("yctapp://open?jsonstr=" + Uri.encode("{\"open_url\":\"" + page + "\"}"))));
        assertEquals(page, url());
        String other = "https://other.example/a";
        // A new intent with a url extra loads the tips page first instead of the outside site.
        controller.newIntent(new Intent().putExtra("url", other));
        assertEquals("https://pla.medapp.example/mobileapp/apptips/apptips.html", url());
        // The bridge then opens the stored outside URL in an external view intent.
        js.appToOutside();
        assertEquals(other, started().getDataString());
    }

    @Test
    public void pageControlsTabsAndBars() {
        start(null);
        visit(Constant.HOME_URL);
        View tabs = a.findViewById(R.id.rl_rg_root);
        js.appGotoViewHideTabs();
        AppHarness.idle();
        assertEquals(View.GONE, tabs.getVisibility());
        js.appGotoViewShowTabs();
        AppHarness.idle();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Expected effect: the message tab's top drawable becomes the unread selector.
        js.appSetTabPoint(2, 1);
        // Index 3 must check the mine tab.
        js.appSetCheckTab(3);
        // The second colour becomes the toolbar background: "#ff0000" parses to opaque red
        // 0xffff0000.
        js.appSetTitleColor("#ffffff", "#ff0000");
        // The toolbar is hidden; the check after the later visit shows it stays hidden across page
        // loads.
        js.appHideNavigationBar();
        AppHarness.idle();
        TextView msg = a.findViewById(R.id.msg_tab);
        assertEquals(R.drawable.msg_unread_selector, shadowOf(msg.getCompoundDrawables()[1]).getCreatedFromResId());
        assertTrue(((RadioButton) a.findViewById(R.id.mine_tab)).isChecked());
        View toolbar = a.findViewById(R.id.toolbar);
        assertEquals(0xffff0000, ((ColorDrawable) toolbar.getBackground()).getColor());
        js.appSetTitleColor("#fff", ""); // colours Android can't read leave the bar as it is
        AppHarness.idle();
        assertEquals(0xffff0000, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(View.GONE, toolbar.getVisibility());
        visit(Constant.BASE_URL + "/mobileapp/doctor/detail");
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    @Test
    public void pageControlsKeyboardUpdateAndAppState() {
        start(null);
        visit(Constant.HOME_URL);
        js.appSetAdjustResize();
        AppHarness.idle();
        // 0xf0 masks the adjust bits of softInputMode: 16 is SOFT_INPUT_ADJUST_RESIZE (0x10) and
        // 32 is SOFT_INPUT_ADJUST_PAN (0x20).
        assertEquals(16, a.getWindow().getAttributes().softInputMode & 0xf0);
        js.appSetAdjustPan();
        AppHarness.idle();
        assertEquals(32, a.getWindow().getAttributes().softInputMode & 0xf0);
        js.showKeyboard();
        AppHarness.idle();
        assertTrue(shadowOf((android.view.inputmethod.InputMethodManager)
                app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // Expected version code the bridge reports.
        assertEquals(20231113, js.appGetVersion("1"));
        AppHarness.idle();
        visit(Constant.HOME_URL);
        // On the home page the home tab is expected to be disabled.
        assertFalse(a.findViewById(R.id.home_tab).isEnabled());
        // Registers a callback that each lifecycle step below calls with its event name as a
        // javascript: URL.
        js.appState("onAppState");
        controller.pause();
        assertEquals("javascript:onAppState('onPause')", url());
        controller.stop();
        assertEquals("javascript:onAppState('onStop')", url());
        controller.restart().resume();
        assertEquals("javascript:onAppState('onResume')", url());
    }

    @Test
    public void sessionAndDeviceFromTheBridge() {
        start(null);
        js.appSetbcUrl(Constant.BASE_URL + "/mall/index");
        js.appSetUserId("u8");
        // The user id is stored in preferences and the mall URL is rebuilt with it.
        assertEquals("u8", SPUtils.getString(app, "userId", ""));
        assertTrue(WebNativeConstant.getMallUrl().contains("&userId=u8&"));
        CookieManager.getInstance().setCookie(Constant.BASE_URL, "userToken=YWI="); // base64 with its padding
        WebUtil.syncCookies(); // the page's cookies go to the HTTP client after the login
        // The trailing ';' in the check proves the whole value, padding '=' included, reached the
        // OkGo cookie jar.
        assertTrue(OkGo.getInstance().getCookieJar().getCookieStore().loadCookie(HttpUrl.parse(Constant.API_URL))
                .toString().contains("userToken=YWI=;"));
        CookieManager.getInstance().setCookie(Constant.HOME_URL, "userToken=t1");
        // Clears the WebView cookie, so getCookie returns null.
        js.removeCookie();
        assertNull(CookieManager.getInstance().getCookie(Constant.HOME_URL));
        // Logout empties the stored user id, clears the history and checks the home tab.
        js.appLogout();
        AppHarness.idle();
        assertEquals("", SPUtils.getString(app, "userId", ""));
        assertTrue(shadowOf(wv).wasClearHistoryCalled());
        assertTrue(((RadioButton) a.findViewById(R.id.home_tab)).isChecked());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // Device info is a JSON object starting with DeviceId and holding the app version; getIMEI
        // returns the device id set on the telephony shadow.
        assertTrue(js.appDevice().startsWith("{\"DeviceId\":\""));
        assertTrue(js.appDevice().contains("\"appVersion\":\"1.0\""));
        assertEquals("860000000000001", js.getIMEI());
        // With the agreement no longer confirmed, both device calls must return empty strings.
        SPUtils.setConfirmAgreement(app, false);
        assertEquals("", js.appDevice());
        assertEquals("", js.getIMEI());
    }

    @Test
    public void otherAppsStartWhenInstalled() {
        start(null);
        install("com.other.app");
        install("cmb.pb");
        // Starts the package's launcher activity registered by install.
        js.appCallOtherApp("com.other.app");
        assertEquals(new ComponentName("com.other.app", "com.other.app.Main"), started().getComponent());
        // Sends the data URI to the named package.
        js.callAnyApp("other://open", "com.other.app");
        Intent intent = started();
        assertEquals("other://open", intent.getDataString());
        assertEquals("com.other.app", intent.getComponent().getPackageName());
        js.openCMBApp("cmbmobilebank://pay?o=1");
        assertEquals("cmbmobilebank://pay?o=1", started().getDataString());
        // A repeat call is expected to show the launching toast.
        js.openCMBApp("cmbmobilebank://pay?o=1");
        assertEquals("\u6b63\u5728\u542f\u52a8\u62db\u5546\u94f6\u884cAPP\uff0c\u8bf7\u7a0d\u540e...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherAppsMissingToastOrOpenTheBankPage() {
        start(null);
        // No launcher for the package: a toast and no start.
        js.appCallOtherApp("com.none");
        assertEquals("App\u542f\u52a8\u5931\u8d25\uff0c\u672a\u627e\u5230\u8be5\u5e94\u7528", ShadowToast.getTextOfLatestToast());
        js.callAnyApp("other://open", "com.none");
        assertNull(shadowOf(app).getNextStartedActivity());
        // Missing bank app: a toast, then after 1 s the bank's web page loads.
        js.openCMBApp("cmbmobilebank://pay?o=1");
        assertEquals("\u672a\u5b89\u88c5\u62db\u5546\u94f6\u884cAPP", ShadowToast.getTextOfLatestToast());
        AppHarness.advance(1000);
        assertEquals("https://m.cmbchina.com/app2/index.html", url());
    }

    @Test
    public void savePictureDownloadsAndSavesIt() {
        start(null);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        js.appDownLoadPic(server.url("/pic.png").toString());
        // Polls up to 100 times at 50 ms (about 5 s) until the success toast appears, since the
        // download runs off the main thread.
        for (int i = 0; i < 100 && !"\u4fdd\u5b58\u6210\u529f".equals(ShadowToast.getTextOfLatestToast()); i++) {
            AppHarness.idle(50);
        }
        assertEquals("\u4fdd\u5b58\u6210\u529f", ShadowToast.getTextOfLatestToast());
        File[] files = dir.listFiles();
        // Exactly one non-empty .jpg must land in the public Pictures folder, though the server
        // sent PNG bytes.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg") && files[0].length() > 0);
    }

    private void start(Intent intent) {
        // setup() runs create, start, resume and the rest of the lifecycle to a visible activity.
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        AppHarness.idle();
        a = controller.get();
        wv = AppHarness.webView(a);
        js = AppHarness.bridge(a);
        started(); // LaunchActivity, which a later run starts first
    }

    private WebViewClient client() {
        // The client the activity registered; tests call its callbacks directly to fake page
        // events.
        return shadowOf(wv).getWebViewClient();
    }

    /** Pages the user went through: each enters the history and loads. */
    private void visit(String... urls) {
        for (String url : urls) {
            // Entries are pushed to the shadow history so goBack and the back rules have pages to
            // walk.
            shadowOf(wv).pushEntryToHistory(url);
            AppHarness.pageLoaded(a, url);
        }
    }

    /** Back on this page loads the expected URL. */
    private void back(String page, String expected) {
        visit(page);
        a.onBackPressed();
        assertEquals(expected, url());
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
        // Idles after the click so assertions see work the click posted.
        AppHarness.idle();
    }

    private String url() {
        return AppHarness.loadedUrl(a);
    }

    private Intent started() {
        // Pops one started intent per call, so calls consume them in order; null when none is
        // left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The WebView came up this long ago (the redirect rule reads the wall clock). */
    private void startedAgo(long millis) {
        try {
            // Reflection sets mStartTime to now minus millis, e.g. 5000 puts start 5 s in the
            // past; a missing field fails the test via IllegalStateException.
            java.lang.reflect.Field f = WebActivity.class.getDeclaredField("mStartTime");
            f.setAccessible(true);
            f.set(a, System.currentTimeMillis() - millis);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void install(String pkg) {
        // Registers pkg.Main with a MAIN/LAUNCHER filter so the package manager resolves a launch
        // intent for pkg.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static byte[] png() {
        // A 4x4 ARGB bitmap compressed as PNG at quality 100 gives real image bytes for the
        // download test.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

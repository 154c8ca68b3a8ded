/*
 * Covers the two news screens: the list, opened from the web page's bridge, and the detail, opened
 * with a News parsed from JSON. Shared helpers drive each screen's WebView client by hand to show
 * its retry text on a load error and reload on tap, and press its back button to go back in the
 * page or close the screen. The list test also checks that the list runs in its own ":news"
 * process and tries to exit it on destroy. The detail test feeds head HTML to its JavaScript
 * object and shows and hides a full-screen video view through its chrome client.
 */
package com.braberen.health.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.webkit.*;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braberen.health.AppHarness;
import com.braberen.health.R;
import com.braberen.health.pojo.*;
import com.google.gson.Gson;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {
    private static final String LIST = "https://news.example/list";
    private static final String DETAIL = "https://news.example/item/7";
    /**
     * The JSON a page would send: a title, the detail URL and an image list; the detail URL is
     * what each open is checked against.
     */
    private static final String NEWS_JSON = "{\"title\":\"Sleep\",\"detailUrl\":\"" + DETAIL
            + "\",\"imageUrls\":[{\"simage\":\"https://news.example/7.png\"}]}";

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    private static WebView web(Activity a) {
        View v = a.findViewById(R.id.webview_new_list);
        // Only one of the two ids exists on a given screen, so the list's is tried first.
        return (WebView) (v != null ? v : a.findViewById(R.id.webview_new_detail));
    }

    private static NewsDetailActivity startDetail() {
        // A bare activity acts as the caller so the started intent can be read from its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewsDetailActivity.start(from, new Gson().fromJson(NEWS_JSON, News.class));
        return Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** A load error shows the retry text in place of the page; a tap reloads; the next page shows. */
    private static void errorAndRetry(Activity a, int errorText, String url) {
        WebView view = web(a);
        WebViewClient client = shadowOf(view).getWebViewClient();
        TextView error = a.findViewById(errorText);
        // The error code -2 is reported for the same URL as the load, and onPageFinished then
        // applies the error state.
        client.onReceivedError(view, -2, "offline", url);
        client.onPageFinished(view, url);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(a.getString(R.string.error_page_retry), error.getText().toString());
        error.performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        // A finish with no new error hides the retry text again.
        client.onPageFinished(view, url);
        assertEquals(View.GONE, error.getVisibility());
    }

    /** Back goes back in the page while it can, then closes. */
    private static void back(Activity a, int backButton) {
        // canGoBack is set by hand through the shadow before each press.
        shadowOf(web(a)).setCanGoBack(true);
        a.findViewById(backButton).performClick();
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        shadowOf(web(a)).setCanGoBack(false);
        a.findViewById(backButton).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageOpensNewsListAndAnItemOpensItsDetail() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        AppHarness.useServer(server.url("/").toString());
        AppHarness.laterRun();
        WebActivity home = AppHarness.startWebActivity().get();
        // The page asks for a news list with its URL, a title, an empty value and a colour; the
        // list is started for a result.
        AppHarness.bridge(home).appOpenNewActivity(LIST, "资讯", "", "#ffffff");
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NewsListActivity.REQUEST_CODE, opened.requestCode);
        ActivityController<NewsListActivity> list = Robolectric.buildActivity(NewsListActivity.class, opened.intent).setup();
        WebView page = web(list.get());
        assertEquals(LIST, shadowOf(page).getLastLoadedUrl());
        ((NewsJavascriptInterface) shadowOf(page).getJavascriptInterface("JSInterface")).openNewsDetail(NEWS_JSON);
        // The page's call to openNewsDetail on the "JSInterface" object starts the detail screen,
        // with the News as a serializable extra under NewsDetailActivity.NEWS.
        Intent detail = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(DETAIL, ((News) detail.getSerializableExtra(NewsDetailActivity.NEWS)).getDetailUrl());

        // The list ends its own process (":news") when it closes.
        ActivityInfo info = home.getPackageManager().getActivityInfo(new ComponentName(home, NewsListActivity.class), 0);
        assertEquals(home.getPackageName() + ":news", info.processName);
        AppHarness.ExitGuard guard = AppHarness.ExitGuard.install();
        try {
            // Destroying the list tries to exit its process; the guard turns that into a
            // SecurityException, so reaching fail means no exit was tried.
            list.pause().stop().destroy();
            fail("exit expected");
        } catch (SecurityException refused) {
            assertEquals(1, guard.exits);
        } finally {
            guard.uninstall();
        }
        server.shutdown();
    }

    @Test
    public void newsListRetryBackAndBackHome() {
        // The list takes its page from the "url" extra.
        Intent intent = new Intent().putExtra("url", LIST);
        NewsListActivity a = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
        errorAndRetry(a, R.id.tv_error_page_list, LIST);
        back(a, R.id.rl_back_list);
        NewsListActivity b = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
        b.findViewById(R.id.tv_back_home_list).performClick();
        // Back-home finishes with RESULT_CODE_FINISH for the caller.
        assertEquals(NewsListActivity.RESULT_CODE_FINISH, shadowOf(b).getResultCode());
        assertTrue(b.isFinishing());
    }

    @Test
    public void startDetailLoadsTheNewsDetailUrl() {
        assertEquals(DETAIL, shadowOf(web(startDetail())).getLastLoadedUrl());
    }

    @Test
    public void detailRetryHeadDescriptionShareFullScreenVideoAndBack() throws Exception {
        NewsDetailActivity a = startDetail();
        errorAndRetry(a, R.id.tv_error_page_detail, DETAIL);
        // The finished page is asked for its head, which it hands to "local_obj".
        assertEquals("javascript:window.local_obj.showSource(document.head.innerHTML);",
                shadowOf(web(a)).getLastLoadedUrl());
        NewsDetailActivity local = (NewsDetailActivity) shadowOf(web(a)).getJavascriptInterface("local_obj");
        // Neither call is asserted on, so both only need to be handled without throwing; the first
        // holds no description.
        local.showSource("<title>Sleep</title>"); // no description in it
        local.showSource("<script>var share = { title : 'Sleep', desc : 'Why sleep matters', imgUrl : 'x' };</script>");

        WebChromeClient chrome = shadowOf(web(a)).getWebChromeClient();
        View page = a.findViewById(R.id.rl_news_detail);
        FrameLayout video = new FrameLayout(a);
        int[] hidden = new int[2];
        // Each slot counts how often that view's hide callback runs.
        chrome.onShowCustomView(video, () -> hidden[0]++);
        // Showing a video view turns the screen landscape and full screen, hides the page and
        // attaches the view to the root.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(page.getVisibility() == View.GONE && video.getParent() == a.findViewById(R.id.root));
        chrome.onShowCustomView(new FrameLayout(a), () -> hidden[1]++); // a second one is sent back
        // Hiding restores portrait, clears full screen, shows the page again and detaches the
        // video view.
        chrome.onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(page.getVisibility() == View.VISIBLE && video.getParent() == null);
        // Each callback ran exactly once: the first on hide, the second when its view was sent
        // back.
        assertArrayEquals(new int[]{1, 1}, hidden);
        back(a, R.id.rl_back_detail);
    }
}

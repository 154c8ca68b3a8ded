/*
 * Robolectric tests of WebActivity's start: the first-run guide and agreement, consent leading to
 * the page, the permission request and push registration, declining and exiting, the
 * LaunchActivity splash ad, the home ad dialog and the loading and error states. setUp points
 * AppHarness at a MockWebServer that answers /adverts/getAdverts with splashReply when a test has
 * set it and passes every other request to AppDriver.LocalServer. Tests that do not call
 * AppHarness.laterRun see first-run behaviour with no splash; those that do get LaunchActivity,
 * which splash() pops and builds. Timed steps are driven with AppHarness.advance and idle.
 */
package com.braberen.health.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.braberen.health.AppDriver;
import com.braberen.health.AppHarness;
import com.braberen.health.Constant;
import com.braberen.health.R;
import com.braberen.health.pojo.WebViewJavaScriptImp;
import com.braberen.health.ui.fragment.Guide1Fragment;
import com.braberen.health.ui.fragment.GuideFragment;
import com.braberen.health.utils.SPUtils;
import com.umeng.message.PushAgent;
import com.yanzhenjie.permission.PermissionActivity;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebActivityStartTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Empty means the advert request falls through to the local files like any other path.
     */
    private String splashReply = "";

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        server.setDispatcher(new Dispatcher() {
            final AppDriver.LocalServer files = new AppDriver.LocalServer();

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/adverts/getAdverts") && !splashReply.isEmpty()
                        ? new MockResponse().setBody(splashReply) : files.dispatch(request);
            }
        });
        server.start();
        AppHarness.useServer(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static View agreementView(WebActivity activity) {
        // The agreement is a fragment tagged "AgreeArticlePopupWin"; this throws
        // NullPointerException if it is not shown.
        return activity.getSupportFragmentManager().findFragmentByTag("AgreeArticlePopupWin").getView();
    }

    @Test
    public void firstRunShowsTheGuideAndAgreementAndStartsThePageOnConsent() {
        WebActivity activity = AppHarness.startWebActivity().get();
        assertNull(shadowOf(activity).getNextStartedActivity()); // no splash on a first run
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Three guide pages and three indicator dots must match.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((android.view.ViewGroup) activity.findViewById(R.id.guide_indicator)).getChildCount());

        View agreement = agreementView(activity);
        TextView text = agreement.findViewById(R.id.agreement_text);
        assertEquals(3, ((RecyclerView) agreement.findViewById(R.id.agreement_list)).getAdapter().getItemCount());
        // The agreement text carries two links: the first opens the privacy page, the second the
        // logon agreement.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            links[i].onClick(text);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(AgreementWebActivity.class.getName(), intent.getComponent().getClassName());
            // The started AgreementWebActivity is built from its intent so its WebView's last
            // loaded URL can be read.
            AgreementWebActivity page = Robolectric.buildActivity(AgreementWebActivity.class, intent).setup().get();
            String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.agreement_webview)).getLastLoadedUrl();
            assertEquals(i == 0 ? "https://agreement.example/protocol/app/privacy.html"
                    : "https://agreement.example/protocol/app/logon.html", url);
        }
        assertNull(activity.getmWebView()); // nothing starts before consent

        // OK then the confirm dialog's positive button; the idle between them is needed because
        // the buttons take one click per frame.
        agreement.findViewById(R.id.agreement_btn_ok).performClick();
        AppHarness.idle(); // the buttons take one click per frame
        agreement.findViewById(R.id.custom_dialog_btn_positive).performClick();
        // The page starts 400 ms after consent.
        AppHarness.advance(400);
        assertTrue(SPUtils.isAgreementConfirmed(activity));
        assertEquals(Constant.HOME_URL, AppHarness.loadedUrl(activity));
        // The bridge must be registered under the name "nativeMethod".
        assertTrue(shadowOf(activity.getmWebView()).getJavascriptInterface("nativeMethod") instanceof WebViewJavaScriptImp);

        // then the app asks for its permissions; a grant registers push
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("权限申请", shadowOf(ask).getTitle().toString());
        // No push callback before permissions are granted.
        assertNull(PushAgent.getInstance(activity).getRegisterCallback());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertTrue(SPUtils.getBoolean(activity, "is_request_permission"));
        Intent request = shadowOf(activity).getNextStartedActivity();
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // The permission list travels to PermissionActivity in this extra.
        String[] asked = request.getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        assertEquals(3, asked.length); // storage, location, phone
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // An all-zero result array means every permission is PERMISSION_GRANTED (0).
        screen.onRequestPermissionsResult(1, asked, new int[asked.length]);
        AppHarness.idle();
        assertNotNull(PushAgent.getInstance(activity).getRegisterCallback());

        // next on the last guide page stores the flag and removes the guide
        pager.setCurrentItem(2);
        AppHarness.idle();
        GuideFragment guide = (GuideFragment) activity.getSupportFragmentManager().findFragmentById(R.id.id_content);
        // The last guide page's next button is found among the guide's child fragments.
        for (Fragment page : guide.getChildFragmentManager().getFragments()) {
            if (page instanceof Guide1Fragment) {
                page.getView().findViewById(R.id.tv_next).performClick();
            }
        }
        AppHarness.idle();
        // The first-run flag is cleared and the guide fragment removed.
        assertFalse(SPUtils.isFirstCome(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.id_content));
    }

    @Test
    public void decliningTheAgreementEndsTheApp() {
        WebActivity activity = AppHarness.startWebActivity().get();
        View agreement = agreementView(activity);
        // Cancel shows the confirm panel with the exit button instead of ending the app at once.
        agreement.findViewById(R.id.agreement_btn_cancel).performClick();
        assertEquals(View.VISIBLE, agreement.findViewById(R.id.agreement_confirm).getVisibility());
        assertEquals("退出App", ((TextView) agreement.findViewById(R.id.custom_dialog_btn_negative)).getText().toString());
        AppHarness.idle();
        agreement.findViewById(R.id.custom_dialog_btn_negative).performClick();
        // Installed after the click and before time passes, so the exit scheduled 400 ms later is
        // counted and refused with SecurityException.
        AppHarness.ExitGuard guard = AppHarness.ExitGuard.install();
        try {
            AppHarness.advance(400);
        } catch (SecurityException expected) {
            // the exit, refused
        } finally {
            guard.uninstall();
        }
        assertEquals(1, guard.exits);
        // Declining leaves the agreement unconfirmed.
        assertFalse(SPUtils.isAgreementConfirmed(activity));
    }

    private LaunchActivity splash(WebActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails unless the next started activity is LaunchActivity; builds it through setup.
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    @Test
    public void theSplashAdCountsDownAndItsTapLoadsTheJumpUrl() throws Exception {
        AppHarness.laterRun();
        // Ad reply with an image on this server, a jump URL and a 3 s count.
        splashReply = "{\"status\":\"OK\",\"result\":{\"imgPath\":\"" + server.url("/ad/splash.png")
                + "\",\"jumpUrl\":\"https://m.healthplatform.example/ad\",\"time\":3}}";
        WebActivity activity = AppHarness.startWebActivity().get();
        LaunchActivity launch = splash(activity);
        // Gives the advert request and image load time to finish before asserting.
        AppHarness.idle(2000);
        assertEquals("POST /adverts/getAdverts HTTP/1.1", server.takeRequest().getRequestLine());
        TextView skip = launch.findViewById(R.id.btn_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The skip button shows the remaining seconds above its label and counts down each second.
        assertEquals("3\n跳过", skip.getText().toString());
        AppHarness.advance(1000);
        assertEquals("2\n跳过", skip.getText().toString());

        launch.findViewById(R.id.iv_ad).performClick();
        AppHarness.idle();
        // The jump URL is loaded in the main activity with app and user parameters appended.
        assertTrue(AppHarness.loadedUrl(activity).startsWith(
                "https://m.healthplatform.example/ad?appId=YOUR_APP_ID&appCode=YOUR_APP_CODE&userId=&account="));
        assertFalse(launch.isFinishing()); // the count goes on
        // The remaining 2 s of the count end the splash and hide the overlap.
        AppHarness.advance(2000);
        assertTrue(launch.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.v_overlap).getVisibility());
    }

    @Test
    public void skipDuringTheCountdownSignalsTheHomeScreenOnce() {
        AppHarness.laterRun();
        splashReply = "{\"status\":\"OK\",\"result\":{\"imgPath\":\"" + server.url("/ad/splash.png") + "\",\"time\":3}}";
        LaunchActivity launch = splash(AppHarness.startWebActivity().get());
        AppHarness.idle(2000);
        launch.findViewById(R.id.btn_skip).performClick();
        // Skip then the count's own end must together send the broadcast exactly once.
        AppHarness.advance(4000); // past the count's end
        assertEquals(1, shadowOf(launch.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "sun309_healthy_yct".equals(i.getAction())).count());
    }

    @Test
    public void withoutAUsableAdTheSplashClosesAfterThreeSecondsAndTheOverlapFades() {
        AppHarness.laterRun();
        splashReply = "{\"status\":\"ERROR\"}";
        WebActivity activity = AppHarness.startWebActivity().get();
        LaunchActivity launch = splash(activity);
        AppHarness.idle(1000);
        // An ERROR reply hides skip and makes the ad tap a no-op.
        assertEquals(View.GONE, launch.findViewById(R.id.btn_skip).getVisibility());
        launch.findViewById(R.id.iv_ad).performClick(); // no ad: the tap does nothing
        // Without an ad the splash closes after 3 s; the overlap stays and fades 2.5 s later.
        AppHarness.advance(3000);
        assertTrue(launch.isFinishing());
        View overlap = activity.findViewById(R.id.v_overlap);
        assertEquals(View.VISIBLE, overlap.getVisibility());
        AppHarness.advance(2500);
        assertEquals(View.GONE, overlap.getVisibility());

        // skip closes it at once
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        again.findViewById(R.id.btn_skip).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void theHomeAdShowsOnceForItsUpdateTimeAndItsTapLoadsItsLink() throws Exception {
        AppHarness.laterRun();
        WebActivity activity = AppHarness.startWebActivity().get();
        AppHarness.pageLoaded(activity, Constant.HOME_URL);
        AppHarness.idle(2000);
        // The home ad dialog appears once the home page has loaded.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad instanceof ShowAdDialog && ad.isShowing());
        // Tapping the image dismisses the dialog and loads the ad link from the server.
        ad.findViewById(R.id.iv_show_ad).performClick();
        assertFalse(ad.isShowing());
        assertEquals(server.url("/mobileapp/ad/home.html").toString(), AppHarness.loadedUrl(activity));

        int shown = ShadowDialog.getShownDialogs().size();
        // A second home load must show no new dialog, since that update time was already shown.
        AppHarness.pageLoaded(activity, Constant.HOME_URL);
        AppHarness.idle(1500);
        assertEquals(shown, ShadowDialog.getShownDialogs().size()); // that update time was shown
    }

    @Test
    public void pageLoadingShowsProgressThenTheToolbarForTheUrlOrTheErrorPage() {
        AppHarness.laterRun();
        ActivityController<WebActivity> controller = AppHarness.startWebActivity();
        WebActivity activity = controller.get();
        android.webkit.WebViewClient client = shadowOf(activity.getmWebView()).getWebViewClient();
        String other = Constant.BASE_URL + "/mobileapp/register/toDept";

        client.onPageStarted(activity.getmWebView(), Constant.HOME_URL, null);
        // While loading the progress view shows and the tabs are disabled; finishing enables them
        // and shows search and tabs on home.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertFalse(activity.findViewById(R.id.home_tab).isEnabled());
        client.onPageFinished(activity.getmWebView(), Constant.HOME_URL);
        assertTrue(activity.findViewById(R.id.home_tab).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_search).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_rg_root).getVisibility());

        AppHarness.pageLoaded(activity, other); // a page of its own: back and home, no tabs
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_rg_root).getVisibility());

        client.onPageStarted(activity.getmWebView(), other, null);
        // An error during load shows the error panel and hides the content.
        client.onReceivedError(activity.getmWebView(), -2, "net::ERR", other);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_content).getVisibility());

        activity.findViewById(R.id.rl_error).performClick(); // network is up: the start page again
        assertEquals(View.GONE, activity.findViewById(R.id.rl_error).getVisibility());
        assertEquals(Constant.HOME_URL, AppHarness.loadedUrl(activity));

        client.onPageStarted(activity.getmWebView(), Constant.HOME_URL, null);
        // The timeout is 45 s: at 44 s no error, at 45 s the error panel shows.
        AppHarness.advance(44000);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_error).getVisibility());
        AppHarness.advance(1000); // 45 s without finishing
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_error).getVisibility());
    }
}

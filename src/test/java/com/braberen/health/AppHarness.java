package com.braberen.health;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.braberen.health.ui.WebActivity;
import com.braberen.health.utils.SPUtils;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app under Robolectric and plays the page and the user, for tests and the AppDriver. */
public final class AppHarness {
    private AppHarness() {
    }

    /**
     * Forgets what an earlier test left in the app's singletons: Robolectric gives each test a new
     * application, while static fields live on.
     */
    public static void reset() {
        // Field names must match these classes. A rename fails here with IllegalStateException.
        clearStatic(com.braberen.health.utils.SPUtils.class, "prefs");
        clearStatic(com.braberen.health.db.PushMsgDao.class, "instance");
        clearStatic(com.umeng.message.PushAgent.class, "instance");
        clearStatic(com.braberen.health.pay.WXPay.class, "instance");
    }

    private static void clearStatic(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Points the app at a server, as the environment screen stores it, and restarts its settings. */
    public static void useServer(String baseUrl) {
        String url = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        RuntimeEnvironment.getApplication().getSharedPreferences("change_env", 0).edit()
                .putString("Base_URL", url).putString("SENSOR_URL", url + "/sa").putString("AD_URL", url).commit();
        // onCreate runs again so the application picks up the preferences just written.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** A later run: the guide was seen and the agreement accepted. */
    public static void laterRun() {
        SPUtils.setHasCome(RuntimeEnvironment.getApplication(), true);
        SPUtils.setConfirmAgreement(RuntimeEnvironment.getApplication(), true);
    }

    public static ActivityController<WebActivity> startWebActivity() {
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs the main looper, and lets background work (HTTP, images) come back to it, for a while. */
    public static void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Background threads run in real time and post results to the main looper, which runs only
        // when idled. Hence a wall-clock loop.
        long end = System.currentTimeMillis() + millis;
        do {
            looper.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // One more pass after the deadline, so work posted during the last sleep still runs.
        looper.idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the app's clock on, running what comes due. */
    public static void advance(long millis) {
        // Moves the looper's clock, not wall time. Background threads are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static AdvancedWebView webView(WebActivity activity) {
        return activity.getmWebView();
    }

    /** The bridge WebActivity registered for its pages as "nativeMethod". */
    public static com.braberen.health.pojo.WebViewJavaScriptImp bridge(WebActivity activity) {
        return (com.braberen.health.pojo.WebViewJavaScriptImp) shadowOf(webView(activity)).getJavascriptInterface("nativeMethod");
    }

    public static String loadedUrl(WebActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The page's events, given through the client the WebView installed, as the page gives them. */
    public static void pageLoaded(WebActivity activity, String url) {
        AdvancedWebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Under Robolectric loadUrl only records the URL, so the client's callbacks are called
        // here in page order.
        webView.loadUrl(url);
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        idle();
    }

    /** The visible texts under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view's whole subtree is skipped. Views that are clipped or scrolled away still
        // count.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Keeps the app's System.exit calls from ending the JVM; returns true when one was refused. */
    public static final class ExitGuard extends SecurityManager {
        public volatile int exits;

        public static ExitGuard install() {
            ExitGuard guard = new ExitGuard();
            // Replaces any installed security manager. uninstall sets none rather than the earlier
            // one.
            System.setSecurityManager(guard);
            return guard;
        }

        public void uninstall() {
            System.setSecurityManager(null);
        }

        @Override
        public void checkExit(int status) {
            // Counts the attempt and throws, so the caller's exit is abandoned with a
            // SecurityException.
            exits++;
            throw new SecurityException("exit(" + status + ") refused");
        }

        /**
         * Every other permission is allowed, so only exit is affected.
         */
        @Override
        public void checkPermission(Permission perm) {
        }
    }
}

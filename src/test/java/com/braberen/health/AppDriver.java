/*
 * Runs the app under Robolectric, either against the server named by app.baseUrl or against a
 * local MockWebServer that serves files from test resources. run builds WebActivity, follows a
 * LaunchActivity it starts through the splash, replays page events to its WebView, then reports
 * the final screen. show and print list the visible texts of a screen and of any showing dialog.
 * When app.screenshots names a directory, they also write 480x800 PNGs. AppHarness.reset comes
 * before useServer and laterRun, so the restarted application and the stored flags are not mixed
 * with singletons left by an earlier run.
 */
package com.braberen.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.braberen.health.ui.LaunchActivity;
import com.braberen.health.ui.WebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test (surefire does not match the name): starts the app under Robolectric for RunApp.
 * -Dapp.baseUrl names the server (default: a local one serving the ad replies in
 * src/test/resources/server); -Dapp.firstRun=true starts as a first run (guide and agreement),
 * otherwise as a later run (splash ad). Prints what the screens show and writes PNGs of them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {

    @Test
    public void run() throws Exception {
        // Stays null when app.baseUrl is given, so shutdown at the end only stops a server this
        // method started.
        MockWebServer server = null;
        String baseUrl = System.getProperty("app.baseUrl", "");
        if (baseUrl.isEmpty()) {
            server = new MockWebServer();
            server.setDispatcher(new LocalServer());
            server.start();
            baseUrl = server.url("/").toString();
        }
        // True only when the property is the string "true", ignoring case, so any other value
        // counts as a later run.
        boolean firstRun = Boolean.getBoolean("app.firstRun");
        AppHarness.reset();
        AppHarness.useServer(baseUrl);
        if (!firstRun) {
            AppHarness.laterRun();
        }
        System.out.println("[app] server " + baseUrl + (firstRun ? ", first run" : ", later run"));

        ActivityController<WebActivity> web = AppHarness.startWebActivity();
        WebActivity activity = web.get();
        // Robolectric records a started activity instead of running it, so a LaunchActivity
        // handoff is rebuilt from that intent and set up here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && LaunchActivity.class.getName().equals(next.getComponent().getClassName())) {
            ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, next).setup();
            // idle waits real milliseconds so the ad's HTTP and image replies can reach the main
            // looper; advance then moves the looper clock 6000 ms to run the splash timers.
            AppHarness.idle(3000);
            show("splash", launch.get());
            AppHarness.advance(6000);
            AppHarness.idle(500);
        }
        // Robolectric's WebView loads nothing, so the page start and finish are replayed through
        // the app's own client.
        if (AppHarness.webView(activity) != null) {
            String url = AppHarness.loadedUrl(activity);
            System.out.println("[app] WebView asked to load " + url);
            AppHarness.pageLoaded(activity, url);
            AppHarness.idle(2000);
            AppHarness.advance(2000);
        }
        show("app", activity);
        if (server != null) {
            System.out.println("[app] server saw " + server.getRequestCount() + " requests");
            server.shutdown();
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        print(name, activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; only one still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            print(name + "-dialog", "a dialog over it", dialog.getWindow().getDecorView());
        }
    }

    private static void print(String name, String what, View root) throws Exception {
        System.out.println("[app] " + what + " shows: " + String.join(" | ", AppHarness.visibleTexts(root)));
        String dir = System.getProperty("app.screenshots");
        if (dir == null) {
            return;
        }
        // An exact 480x800 measure and layout lets a root that was never laid out still draw into
        // the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(dir, name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[app] screenshot " + out.getPath());
    }

    /** Serves the splash ad, the home ad and their pictures from src/test/resources/server. */
    public static class LocalServer extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            System.out.println("[server] " + request.getMethod() + " " + request.getPath());
            // The query is dropped before lookup, so "/x/Adverts?page=1" reads the resource
            // "/server/x/Adverts".
            String path = request.getPath().replaceAll("\\?.*", "");
            java.net.URL file = AppDriver.class.getResource("/server" + path);
            if (file == null) {
                return new MockResponse().setResponseCode(404);
            }
            try {
                byte[] body = Files.readAllBytes(Paths.get(file.toURI()));
                // Replacing ${server} with this server's root lets served JSON point picture URLs
                // back at the same server, whatever port it got.
                String text = new String(body, "UTF-8").replace("${server}", request.getRequestUrl().resolve("/").toString());
                // Only paths ending in "Adverts" go out as UTF-8 JSON text; every other file is
                // sent as its raw bytes, labelled PNG.
                boolean json = path.endsWith("Adverts");
                return new MockResponse()
                        .setHeader("Content-Type", json ? "application/json" : "image/png")
                        .setBody(json ? new Buffer().writeUtf8(text) : new Buffer().write(body));
            } catch (Exception e) {
                // A resource that exists but cannot be read answers 500, unlike a missing one,
                // which answers 404.
                return new MockResponse().setResponseCode(500);
            }
        }
    }
}

/*
 * Exercises the environment switcher. Preset buttons and a custom URL write base, sensor and ad
 * URLs into shared preferences and update a label; a debug switch toggles a hint and a stored
 * flag; confirming and then closing the screen restarts the app. The restart test opens the screen
 * from the web activity, guards process exit, and replays the application's onCreate to check that
 * the home URLs are rebuilt from the stored base and ad URLs.
 */
package com.braberen.health.ui;

import static com.braberen.health.ui.ChangeEnvironmentActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braberen.health.*;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeEnvironmentActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        AppHarness.reset();
        // The same preference file and private mode (0) the screen uses, so assertions see its
        // writes.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * The label reads 【label】 then the base URL; the three stored URLs are joined with spaces so
     * one comparison covers all of them, and a missing key shows as null.
     */
    private void assertShown(ChangeEnvironmentActivity a, String label, String base, String sensor, String ad) {
        assertEquals("【" + label + "】 " + base, ((TextView) a.findViewById(R.id.tv_current_env)).getText().toString());
        assertEquals(base + " " + sensor + " " + ad, prefs.getString(BASE_URL_KEY, null) + " "
                + prefs.getString(SENSOR_URL_KEY, null) + " " + prefs.getString(AD_URL_KEY, null));
    }

    @Test
    public void changeEnvTapPresetAndCloseRestartsTheAppOnTheStoredUrls() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        AppHarness.useServer(server.url("/").toString());
        AppHarness.laterRun();
        WebActivity web = AppHarness.startWebActivity().get();
        web.findViewById(R.id.change_env).performClick();
        Intent opened;
        // The web activity may have started other activities first, so started intents are drained
        // until the switcher appears; if none appears, the loop fails with a null pointer.
        do {
            opened = shadowOf(web).getNextStartedActivity();
        } while (!ChangeEnvironmentActivity.class.getName().equals(opened.getComponent().getClassName()));
        ActivityController<ChangeEnvironmentActivity> c =
                Robolectric.buildActivity(ChangeEnvironmentActivity.class, opened).setup();
        c.get().findViewById(R.id.btn_stable).performClick();
        assertShown(c.get(), "稳定版", STABLE_BASE_URL, STABLE_SENSOR_URL, STABLE_AD_URL);

        // The guard counts exit attempts; the catch below shows that an attempt can surface as a
        // SecurityException.
        AppHarness.ExitGuard guard = AppHarness.ExitGuard.install();
        try {
            c.get().findViewById(R.id.btn_ok).performClick();
            // The restart comes when the screen closes after the confirm: a toast appears and the
            // web activity finishes.
            c.pause().stop().destroy();
            assertEquals("执行重启", ShadowToast.getTextOfLatestToast());
            assertTrue(web.isFinishing());
            try {
                AppHarness.advance(700); // relaunchApp(true) ends the process
            } catch (SecurityException refused) {
            }
            // Exactly one exit attempt is expected.
            assertEquals(1, guard.exits);
        } finally {
            // Uninstalled in finally so a failed assertion does not leave exits guarded for later
            // tests.
            guard.uninstall();
        }
        // The relaunch is started from the application context and targets WebActivity.
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), relaunch.getComponent().getClassName());
        // The restarted process runs the application's onCreate again.
        RuntimeEnvironment.getApplication().onCreate();
        // Both home URLs are the stored stable base and ad URLs plus fixed paths.
        assertEquals(STABLE_BASE_URL + "/mobileapp/toHomePage", Constant.HOME_PAGE_URL);
        assertEquals(STABLE_AD_URL + "/adverts/getHomeAdverts", Constant.HOME_AD_URL);
        server.shutdown();
    }

    @Test
    public void aRecreationDoesNotRestartTheApp() {
        // A recreate also destroys the screen, but it must not show the restart toast.
        Robolectric.buildActivity(ChangeEnvironmentActivity.class).setup().recreate();
        assertNull(ShadowToast.getTextOfLatestToast()); // no "执行重启"
    }

    @Test
    public void presetsCustomUrlAndDebugSwitch() {
        ChangeEnvironmentActivity a = Robolectric.buildActivity(ChangeEnvironmentActivity.class).setup().get();
        // Nothing stored: the label shows what the app uses.
        assertEquals("【生产】 " + PRODUCTION_BASE_URL, ((TextView) a.findViewById(R.id.tv_current_env)).getText().toString());
        // Presets sharing a sensor URL are told apart by their base URL; some store the base as ad URL.
        Object[][] presets = {
                {R.id.btn_bak, "分支备用", BAK_BASE_URL, BAK_SENSOR_URL, BAK_AD_URL},
                {R.id.btn_production2, "生产", PRODUCTION2_BASE_URL, PRODUCTION_SENSOR_URL, PRODUCTION_AD_URL},
                {R.id.btn_develop, "开发", DEVELOP_BASE_URL, DEVELOP_SENSOR_URL, DEVELOP_BASE_URL},
        };
        // Each preset is checked right after its click, since every preset overwrites all three
        // keys.
        for (Object[] p : presets) {
            a.findViewById((Integer) p[0]).performClick();
            assertShown(a, (String) p[1], (String) p[2], (String) p[3], (String) p[4]);
        }
        EditText url = a.findViewById(R.id.et_url);
        // Text that is blank after trimming is ignored, so the stored develop preset stays.
        url.setText("  ");
        a.findViewById(R.id.btn_sure).performClick();
        assertShown(a, "开发", DEVELOP_BASE_URL, DEVELOP_SENSOR_URL, DEVELOP_BASE_URL);
        // Surrounding spaces are trimmed, and a custom base is stored with the test sensor and ad
        // URLs.
        url.setText(" https://my.host.example ");
        a.findViewById(R.id.btn_sure).performClick();
        assertShown(a, "自定义", "https://my.host.example", TEST_SENSOR_URL, TEST_AD_URL);

        View hint = a.findViewById(R.id.textView4);
        assertEquals(View.GONE, hint.getVisibility());
        // The debug switch flips both the hint's visibility and the stored flag.
        a.findViewById(R.id.btn_h5debug).performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertTrue(prefs.getBoolean(H5_DEBUG_KEY, false));
        // A new instance reads the flag and the custom URLs back from preferences.
        ChangeEnvironmentActivity again = Robolectric.buildActivity(ChangeEnvironmentActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.textView4).getVisibility());
        assertShown(again, "自定义", "https://my.host.example", TEST_SENSOR_URL, TEST_AD_URL);
        a.findViewById(R.id.btn_h5debug).performClick();
        assertEquals(View.GONE, hint.getVisibility());
        // The default here is true, so only a stored false passes.
        assertFalse(prefs.getBoolean(H5_DEBUG_KEY, true));
    }
}

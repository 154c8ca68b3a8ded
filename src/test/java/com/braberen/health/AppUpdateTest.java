/*
 * Tests the app-update flow against a local MockWebServer that serves a fixed 100,000-byte APK,
 * either throttled or gzip-compressed. The tests drive DownloadService in two ways: through the
 * page bridge on its worker thread, or directly with handleIntent on the test thread. They then
 * check the progress, the notification, the cached file, the install intent and any toast. The
 * package manager shadow reports a signer for the installed app and a signer for the downloaded
 * archive, so whether the two match decides if the APK is kept. One test runs BackgroundService
 * and checks which cached APK files it deletes.
 */
package com.braberen.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.content.FileProvider;

import com.braberen.health.pojo.WebViewJavaScriptImp;
import com.braberen.health.ui.WebActivity;
import com.braberen.health.utils.BackgroundService;
import com.braberen.health.utils.DownloadService;
import com.braberen.health.utils.StorageUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app update download (DownloadService) and the APK clean-up (BackgroundService). */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * The installed app's signer, set in setUp; archiveSignedBy gives the downloaded archive
     * either this signer or another one.
     */
    private static final Signature APP_SIGNER = new Signature("0a0b0c");
    /**
     * Filled in setUp with a repeating byte pattern, so a shifted or cut-short download fails the
     * byte comparison.
     */
    private final byte[] apk = new byte[100_000];
    private MockWebServer server;
    private Application app;
    private File dir;
    private File apkFile;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        // Resets the service's static download state, so each test starts with no download running
        // and no progress value.
        DownloadService.downloading = false;
        DownloadService.downloadProgress = -1;
        // FileProvider keeps the roots of the first test's folders: each test has new ones
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // Each byte is its index cast to byte, so the values repeat every 256 bytes: index 256
        // holds 0 and index 300 holds 44.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String encodings = request.getHeader("Accept-Encoding");
                if ("/packed.apk".equals(request.getPath()) && encodings != null && encodings.contains("gzip")) {
                    return new MockResponse().setHeader("Content-Encoding", "gzip").setBody(gzip(apk));
                }
                // Throttling sends the 100,000 bytes in 5,000-byte chunks 50 ms apart, which is 20
                // chunks or about one second, so a progress value between 1 and 99 can be
                // observed.
                return request.getPath().matches("/(app|packed)\\.apk")
                        ? new MockResponse().setBody(new Buffer().write(apk)).throttleBody(5_000, 50, TimeUnit.MILLISECONDS)
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        AppHarness.useServer(server.url("/").toString());
        AppHarness.laterRun();
        dir = StorageUtils.getCacheDirectory(app);
        // The file name DownloadService is expected to write and to install from, inside the cache
        // directory.
        apkFile = new File(dir, "yctUpdate20231113.apk");
        // Gives the installed package APP_SIGNER, so an archive signed by APP_SIGNER matches it
        // and any other signer does not.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{APP_SIGNER};
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void appUpdateDownloadsWithProgressThenStartsTheInstaller() throws Exception {
        WebActivity activity = AppHarness.startWebActivity().get();
        WebViewJavaScriptImp page = AppHarness.bridge(activity);
        archiveSignedBy(APP_SIGNER);
        // Drains activities started during launch, so awaitStartedActivity later returns the
        // installer intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        page.appUpdate(server.url("/app.apk").toString());
        Intent service = startedService(DownloadService.class);
        // as the system does: onStartCommand hands the intent to the service's worker thread
        Robolectric.buildIntentService(DownloadService.class, service).create().get().onStartCommand(service, 0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 10_000;
        int seen = 0;
        Notification shown = null;
        // Polls for up to 10 s until both the page's progress and the notification show a download
        // that has started but not finished.
        while ((seen < 1 || seen > 99 || shown == null) && System.currentTimeMillis() < end) {
            seen = page.getProgress(); // as the page polls it
            shown = shadowOf(nm).getNotification(0);
        }
        assertTrue(seen > 0 && seen < 100);
        int progress = shown.extras.getInt(Notification.EXTRA_PROGRESS);
        assertTrue(progress > 0 && progress < 100);
        assertEquals("应用更新", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("正在下载："));
        // The second call comes while the first download is still running, so it must start no
        // service.
        page.appUpdate(server.url("/app.apk").toString()); // a download runs: nothing more is started
        assertNull(shadowOf(app).getNextStartedService());

        // Waits up to 10 s for the worker thread to finish and start the installer, which is then
        // checked against the served bytes.
        Intent install = awaitStartedActivity();
        assertEquals(100, page.getProgress());
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
        // Notification 0 is removed once the download completes.
        assertNull(shadowOf(nm).getNotification(0));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the cache folder is shared by file_paths.xml's cache-path
        assertEquals("content://com.braberen.health.fileProvider/apk_cache/yctUpdate20231113.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void cachedApkIsReusedOnlyWithTheAppSignersAndFailuresToast() throws Exception {
        // The name of this stale update file differs from apkFile, so it is expected to be
        // deleted; other.apk has a different name pattern and stays.
        File old = write(new File(dir, "yctUpdate2022.apk"));
        File other = write(new File(dir, "other.apk"));
        write(apkFile);
        archiveSignedBy(APP_SIGNER);
        // Runs the service on the test thread; the cached 2-byte file with a matching signer is
        // installed without being downloaded again.
        download("/app.apk");
        assertFalse(old.exists());
        assertTrue(other.exists());
        assertEquals(2, apkFile.length()); // the cached file is installed as it is
        assertEquals(apkFile.getName(), shadowOf(app).getNextStartedActivity().getData().getLastPathSegment());
        assertEquals(100, DownloadService.downloadProgress);

        // With a foreign signer the cached file is not reused: the fresh download fails the signer
        // check, is deleted, and a toast is shown instead of the installer.
        archiveSignedBy(new Signature("0d0e0f")); // another signer: downloaded again, checked, thrown away
        download("/app.apk");
        assertEquals("文件下载错误", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("医城通下载中..."));
        assertFalse(apkFile.exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowToast.reset();
        // The dispatcher answers this path with 404, which is expected to end in the error toast
        // with the downloading flag cleared.
        download("/missing.apk");
        assertEquals("文件下载错误", ShadowToast.getTextOfLatestToast());
        assertFalse(DownloadService.downloading);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startDeletesTheApkFilesOfTheCacheFolderOnly() throws Exception {
        File top = write(new File(dir, "a.apk"));
        File deep = write(new File(dir, "sub/b.apk"));
        File text = write(new File(dir, "sub/b.apk.txt"));
        File upper = write(new File(dir, "c.APK"));
        AppHarness.startWebActivity();
        // Runs the service that WebActivity started, synchronously on the test thread.
        Robolectric.buildIntentService(BackgroundService.class, startedService(BackgroundService.class))
                .create().handleIntent();
        assertFalse(top.exists());
        assertFalse(deep.exists());
        assertTrue(text.exists());
        assertTrue(upper.exists());
    }

    @Test
    public void aServerThatCompressesWhenAskedStillGivesTheApkAsItIs() throws Exception {
        archiveSignedBy(APP_SIGNER);
        download("/packed.apk");
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
        assertEquals(apkFile.getName(), shadowOf(app).getNextStartedActivity().getData().getLastPathSegment());
    }

    /**
     * Closing the sink in try-with-resources writes the gzip trailer; an IOException here is
     * turned into a test failure.
     */
    private static Buffer gzip(byte[] data) {
        Buffer packed = new Buffer();
        try (BufferedSink sink = Okio.buffer(new GzipSink(packed))) {
            sink.write(data);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return packed;
    }

    /**
     * Calls handleIntent directly, so the download has finished by the time this returns.
     */
    private void download(String path) {
        Intent intent = new Intent(app, DownloadService.class).putExtra("APK_DOWNLOAD_KEY", server.url(path).toString());
        Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
    }

    /**
     * Registers the archive info under apkFile's path, so a lookup of that file reports the given
     * signer.
     */
    private void archiveSignedBy(Signature signer) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signer};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apkFile.getAbsolutePath(), archive);
    }

    /**
     * Writes two bytes, creating any missing parent folders first.
     */
    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2});
        return file;
    }


    /**
     * Consumes the started-service queue up to and including the first intent for the given class;
     * services started before it are discarded.
     */
    private Intent startedService(Class<?> type) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type + " not started");
    }

    /**
     * Polls every 10 ms for up to 10 s and returns null if no activity has started by then.
     */
    private Intent awaitStartedActivity() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return intent;
    }
}

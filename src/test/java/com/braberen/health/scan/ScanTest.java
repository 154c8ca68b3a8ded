/*
 * Checks QR scanning started from the scan icon, the scan dialog and the page bridge, how
 * WebActivity routes a decoded result, the camera-permission dialogs and the VIP code dialog.
 * setUp grants the camera, starts WebActivity against a MockWebServer, drains its startup intents
 * and records the home URL and its URI-encoded form, which routed URLs carry as backUrl. A scan is
 * either decoded for real, by rendering a code with CodeUtils and handing it to the capture
 * fragment, or faked by answering request code 105 with result_type and result_string extras.
 * Native graphics mode gives real bitmap pixels, so encoding, decoding and sameAs comparisons
 * work.
 */
package com.braberen.health.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ImageView;

import com.braberen.health.AppHarness;
import com.braberen.health.Constant;
import com.braberen.health.R;
import com.braberen.health.pojo.WebViewJavaScriptImp;
import com.braberen.health.ui.CustomCaptureActivity;
import com.braberen.health.ui.WebActivity;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.File;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** QR scanning, its result routing, the scan dialog and the VIP code dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    private MockWebServer server;
    private WebActivity web;
    private String home;
    /**
     * Uri.encode escapes home's own query, so it stays one backUrl value instead of splitting into
     * parameters of the scanned URL.
     */
    private String back; // the home page as a back URL

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        // lightOn is static and outlives a test, so the torch starts off each time.
        CustomCaptureActivity.lightOn = false;
        // With the camera granted the scan icon goes straight to the capture screen; the refusal
        // test denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        server = new MockWebServer();
        server.start();
        AppHarness.useServer(server.url("/").toString());
        AppHarness.laterRun();
        web = AppHarness.startWebActivity().get();
        // WebActivity starts a plain activity and one for a result on its own; both are taken off
        // so later checks see only scan starts.
        shadowOf(web).getNextStartedActivity(); // the splash screen
        shadowOf(web).getNextStartedActivityForResult();
        home = AppHarness.loadedUrl(web);
        AppHarness.pageLoaded(web, home);
        back = Uri.encode(home);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private WebViewJavaScriptImp page() {
        return AppHarness.bridge(web);
    }

    /** ButterKnife takes no further tap until the looper has run. */
    private void tap(int id) {
        web.findViewById(id).performClick();
        AppHarness.idle();
    }

    /** The dialog hands the tap on through the looper. */
    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
    }

    private IntentForResult captureStarted() {
        // The start is posted, so the looper runs before the started intent is read.
        AppHarness.idle();
        IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(CustomCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // 105 is the request code the scan result must come back under for WebActivity to route
        // it.
        assertEquals(105, started.requestCode);
        return started;
    }

    private static CaptureFragment camera(CustomCaptureActivity capture) {
        // The camera fragment lives in scan_frame; handing it a bitmap drives the same result path
        // as a camera frame.
        return (CaptureFragment) capture.getSupportFragmentManager().findFragmentById(R.id.scan_frame);
    }

    /** The capture screen's answer for text to a scan from the icon. */
    private void scanWithIcon(String text) {
        // The icon path sets the home page as the back URL, unlike a scan the page starts.
        tap(R.id.scan);
        IntentForResult started = captureStarted();
        // result_type 1 carries decoded text in result_string, the same shape the real decode
        // produces.
        shadowOf(web).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", text));
    }

    @Test
    public void scanIconDecodesCodeAndLoadsItWithBackUrl() {
        // The real path: the icon starts the capture screen, which is built from the recorded
        // intent.
        tap(R.id.scan);
        IntentForResult started = captureStarted();
        CustomCaptureActivity capture = Robolectric.buildActivity(CustomCaptureActivity.class, started.intent).setup().get();
        // A 300x300 code of a URL is decoded by the fragment, which ends the capture screen with
        // that text as its result.
        camera(capture).analyzeBitmap(CodeUtils.createImage("https://m.wxsite.example/dept?id=7", 300, 300, null));

        assertTrue(capture.isFinishing());
        // The capture screen's own result code and intent are passed back to WebActivity, as the
        // platform would on return.
        shadowOf(web).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The scanned URL already has a query, so the back URL is added with "&": "...dept?id=7"
        // becomes "...dept?id=7&backUrl=" followed by the encoded home URL.
        assertEquals("https://m.wxsite.example/dept?id=7&backUrl=" + back, AppHarness.loadedUrl(web));
        // the home page's own query stays in the back URL
        assertEquals(home, Uri.parse(AppHarness.loadedUrl(web)).getQueryParameter("backUrl"));
    }

    @Test
    public void captureScreenTorchBackAndUnreadablePicture() {
        tap(R.id.scan);
        IntentForResult started = captureStarted();
        CustomCaptureActivity capture = Robolectric.buildActivity(CustomCaptureActivity.class, started.intent).setup().get();
        // Each tap flips the static lightOn flag and swaps the icon between the open and closed
        // resources.
        ImageView torch = capture.findViewById(R.id.select_light);
        torch.performClick();
        assertTrue(CustomCaptureActivity.lightOn);
        assertEquals(R.mipmap.light_open, shadowOf(torch.getDrawable()).getCreatedFromResId());
        torch.performClick();
        assertFalse(CustomCaptureActivity.lightOn);
        assertEquals(R.mipmap.light_close, shadowOf(torch.getDrawable()).getCreatedFromResId());

        // A picture without a code: result_type 2, and WebActivity says so.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // An all-white 200x200 bitmap holds no code, so decoding it fails.
        blank.eraseColor(0xFFFFFFFF);
        camera(capture).analyzeBitmap(blank); // the camera's picture
        // A failed decode comes back as result_type 2, which WebActivity answers with a toast and
        // no load.
        assertEquals(2, shadowOf(capture).getResultIntent().getIntExtra("result_type", 0));
        shadowOf(web).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("二维码解析失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(home, AppHarness.loadedUrl(web));

        // A fresh capture screen from the same intent, used to show that the back button closes it
        // without a result.
        CustomCaptureActivity second = Robolectric.buildActivity(CustomCaptureActivity.class, started.intent).setup().get();
        second.findViewById(R.id.scan_back).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void pageAndScanDialogStartTheScannerToo() {
        // The page's scan call starts the same capture screen under the same request code 105.
        page().appScan();
        captureStarted();
        tap(R.id.rg_scan);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dg_scan).performClick();
        // The dialog's scan item closes the dialog before starting the capture screen.
        assertFalse(dialog.isShowing());
        captureStarted();
    }

    @Test
    public void cameraRefusedShowsRationaleThenSettingsDialog() {
        // With the camera denied, the scan icon shows a dialog instead of starting the capture
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        tap(R.id.scan);
        // Its positive button starts PermissionActivity to ask for the camera.
        press(ShadowAlertDialog.getLatestAlertDialog()); // 去授权
        Intent request = shadowOf(web).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());

        // Refused before: the rationale first, and "去设置" asks again.
        shadowOf(web.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With the rationale flag set, building PermissionActivity shows the rationale dialog
        // first.
        Robolectric.buildActivity(PermissionActivity.class, request).setup();
        // The newest alert dialog here is the rationale one.
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("相机权限被拒绝，无法扫描二维码", shadowOf(rationale).getMessage().toString());
        // Pressing it starts another permission request, read below from the next started
        // activity.
        press(rationale);

        // Refused for good: the settings dialog, whose button opens the app's settings.
        shadowOf(web.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // With the rationale flag cleared, the refusal counts as final, so the settings dialog
        // follows.
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        // -1 is the platform's value for a denied permission; the request code is whatever the
        // activity used for its own request.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // The settings dialog is a new instance with the same message, not the rationale dialog
        // shown again.
        assertTrue(settings != rationale && settings.isShowing());
        assertEquals("相机权限被拒绝，无法扫描二维码", shadowOf(settings).getMessage().toString());
        press(settings);
        // The app's settings screen is started for a result under request code 11002.
        IntentForResult toSettings = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, toSettings.intent.getAction());
        assertEquals(11002, toSettings.requestCode);
    }

    @Test
    public void scanResultsAreRoutedByKind() {
        // The user id set here appears as userId in the routed URLs below.
        page().appSetUserId("u42");

        // Codes on the qr.95516.com host go to QR_LOGIN_URL with the app's parameters, an empty
        // account, the scanned text as qrCode and the back URL.
        scanWithIcon("https://qr.95516.com/00010000/abc");
        assertEquals(Constant.QR_LOGIN_URL + "appId=appId123456789&appCode=healthApp&userId=u42&account="
                + "&qrCode=https://qr.95516.com/00010000/abc&backUrl=" + back, AppHarness.loadedUrl(web));

        // Codes on the partner host go to H5_URL with the app's parameters and the scanned URL's
        // own query, here item=9, and no back URL.
        scanWithIcon("https://www.partner.example/shop?item=9");
        assertEquals(Constant.H5_URL + "?appId=appId123456789&appCode=healthApp&userId=u42&account=&item=9",
                AppHarness.loadedUrl(web));

        // Another host: the external-link tips page, whose button opens the link outside.
        scanWithIcon("https://other.example/x");
        // Any other host loads the tips page, and the scanned URL is kept until appToOutside.
        assertEquals("https://pla.medapp.example/mobileapp/apptips/apptips.html", AppHarness.loadedUrl(web));
        // The tips page's call opens the kept URL outside the app with ACTION_VIEW.
        page().appToOutside();
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/x", outside.getDataString());

        // a scan the page starts sends no back URL of its own: an empty one, not "null"
        page().appScan();
        // The capture screen started by the page is answered under its request code with a code on
        // the same host.
        shadowOf(web).receiveResult(captureStarted().intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "https://qr.95516.com/00010000/def"));
        // The page's scan sets no back URL, so the parameter ends empty instead of holding the
        // text "null".
        assertTrue(AppHarness.loadedUrl(web).endsWith("&qrCode=https://qr.95516.com/00010000/def&backUrl="));
    }

    @Test
    public void scanDialogItemsCallThePage() {
        // Each tap of rg_scan shows the scan dialog again.
        tap(R.id.rg_scan);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dg_fkm).performClick();
        // The payment-code item calls the page's scanCommon.paymentCode with the encoded back URL
        // and closes the dialog.
        assertEquals("javascript:scanCommon.paymentCode('" + back + "')", AppHarness.loadedUrl(web));
        assertFalse(dialog.isShowing());

        // The next check compares against a fresh javascript: URL, so the page is marked as loaded
        // with home again in between.
        AppHarness.pageLoaded(web, home);
        tap(R.id.rg_scan);
        dialog.findViewById(R.id.dg_yhk).performClick();
        assertEquals("javascript:scanCommon.myBankCard('" + back + "')", AppHarness.loadedUrl(web));
        assertFalse(dialog.isShowing());

        // The same dialog instance is shown again on each tap, so the earlier reference still
        // works.
        tap(R.id.rg_scan);
        // dg_close only hides it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dg_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void vipCodeDialogShowsTheCodeAndSavesIt() throws Exception {
        // An empty code shows no dialog at all.
        page().appShowVipDialog("");
        AppHarness.idle();
        // Checked through getLatestDialog, which stays null only because no dialog has been shown
        // in this test before.
        assertTrue(ShadowDialog.getLatestDialog() == null);

        // After idle the dialog shows the code as a barcode image.
        page().appShowVipDialog("VIP-778899");
        AppHarness.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Bitmap code = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_barcode)).getDrawable()).getBitmap();
        // The image must match pixel for pixel a 300x300 code built from the same text.
        assertTrue(CodeUtils.createImage("VIP-778899", 300, 300, null).sameAs(code));

        // A long press on the code opens a menu whose first button saves the image.
        dialog.findViewById(R.id.fl_barcode).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("保存到手机", ((android.widget.TextView) menu.findViewById(R.id.bt_one)).getText().toString());
        // Saving closes the menu and toasts once the file is written.
        menu.findViewById(R.id.bt_one).performClick();
        assertFalse(menu.isShowing());
        assertEquals("已保存到系统相册", ShadowToast.getTextOfLatestToast());
        // Exactly one file lands in the shared Pictures directory.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);

        // Closing the code dialog hides it.
        dialog.findViewById(R.id.ad_close).performClick();
        assertFalse(dialog.isShowing());
    }
}

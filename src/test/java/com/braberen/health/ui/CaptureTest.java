/*
 * Drives the face-capture and ID-card screens end to end under Robolectric. A bridge call from the
 * page opens a screen, helpers tap its views, answer the camera permission flow and feed made-up
 * camera data, and assertions check the tips shown and the base64 JPEG handed back to the page as
 * a javascript: URL. Two shadows replace the hardware: DeviceCamera hands back the static picture
 * on takePicture, and DeviceFaceFinder reports a face when both halves of a bitmap hold dark
 * pixels. The picture, frame and jpeg helpers all draw one scene, so the eyes the finder looks for
 * are the ones picture draws.
 */
package com.braberen.health.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.braberen.health.AppHarness;
import com.braberen.health.R;
import com.braberen.health.idcardcamera.camera.CameraActivity;
import com.braberen.health.idcardcamera.global.Constant;
import com.braberen.health.pojo.WebViewJavaScriptImp;
import com.braberen.health.shadowhelper.CustomShadowBackground;
import com.braberen.health.shadowhelper.ShadowConfig;
import com.braberen.health.ui.fragment.FaceDetectionFragment;
import com.braberen.health.ui.fragment.FaceDetectionProtocolFragment;
import com.braberen.health.ui.fragment.PreviousFaceDetectionFragment;
import com.braberen.health.utils.MyUtils;
import com.braberen.health.viseface.BaseFaceDetector;
import com.braberen.health.viseface.CircleCameraLayout;
import com.braberen.health.viseface.CircleView2;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Face capture and the ID-card camera, from the page's bridge call to its JavaScript callback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {CaptureTest.DeviceCamera.class, CaptureTest.DeviceFaceFinder.class})
public class CaptureTest {
    // Sensor size in landscape: frame and jpeg both use 640 by 480, while frame draws its scene
    // upright as 480 wide by 640 tall.
    private static final int W = 640;
    private static final int H = 480;
    private MockWebServer server;
    private WebActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh harness pointed at a local mock server, and both cameras
        // are registered before the activity starts.
        AppHarness.reset();
        server = new MockWebServer();
        server.start();
        AppHarness.useServer(server.url("/").toString());
        AppHarness.laterRun();
        // The phone's cameras: the back one with its sensor at 90 degrees, the front one at 270.
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        activity = AppHarness.startWebActivity().get();
        // The single | evaluates both calls on every pass, so each pass takes one plain start and
        // one start-for-result, and the loop ends only when both queues are empty; later
        // assertions then see only what the test itself triggers.
        while (shadowOf(activity).getNextStartedActivity() != null
                | shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the splash screen
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs
    public void faceRecognitionSendsThePhotoToThePage() throws Exception {
        // The hospital name and user name passed here are the ones the consent screen is expected
        // to show.
        bridge().appOpenFaceRecognition("hospitalName", "userName");
        AppHarness.idle();
        assertEquals("hospitalName", text(R.id.tv_hospital));
        assertEquals("人脸识别验证你的身份信息，请确保你是 userName 本人操作", text(R.id.tv_tip));
        // The agreement is ticked first, because tv_next starts nothing without it, as the consent
        // test checks.
        click(R.id.ll_Protocol);
        click(R.id.tv_next);
        answerCamera(true);
        // The static picture must be set before the capture, since DeviceCamera reads it when
        // takePicture is called.
        DeviceCamera.picture = jpeg();
        // With a face in every frame the tips go through three steps within eight seconds of real
        // time; show stops early once the camera closes after the capture.
        assertEquals(Arrays.asList("请正对屏幕", "请眨眨眼", "请再眨眨眼"), show(frame(true), 8000));
        assertPageGot("appReturnFaceRecognitionBase64Str");
        // The same photo is also written to photo.jpg in the app's "face" disk cache directory.
        assertJpeg(Files.readAllBytes(new File(MyUtils.getDiskCacheDir(activity, "face"), "photo.jpg").toPath()));
        // After 500 ms of looper time the face screen has left the content container.
        AppHarness.advance(500);
        assertNull(screen());
    }

    @Test
    public void consentScreenAgreementProtocolPermissionAndCancel() throws Exception {
        bridge().appOpenFaceRecognition("hospitalName", "userName");
        AppHarness.idle();
        click(R.id.tv_cancel);
        assertNull(screen());
        bridge().appOpenFaceRecognition("hospitalName", "userName");
        AppHarness.idle();
        click(R.id.tv_next);
        // Without the agreement tick, tv_next starts no activity at all.
        assertNull("nothing before the agreement", shadowOf(activity).getNextStartedActivity());
        click(R.id.tv_checkProtocol);
        assertTrue(screen() instanceof FaceDetectionProtocolFragment);
        click(R.id.tv_cancel);
        assertTrue(screen() instanceof PreviousFaceDetectionFragment);
        click(R.id.ll_Protocol);
        click(R.id.tv_next);
        // Refused once: the screen explains, asks again, and face detection opens (not the ID-card camera).
        answerCamera(false);
        agreeInDialog();
        answerCamera(true);
        assertTrue(screen() instanceof FaceDetectionFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutAFaceInTheFrameNothingIsTaken() throws Exception {
        // Granting the camera permission up front lets the fragment open the camera without going
        // through answerCamera.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.openFaceDetectionFragment();
        AppHarness.idle();
        DeviceCamera.picture = jpeg();
        // A frame with no face keeps the first tip for the whole 1.5 seconds.
        assertEquals(Arrays.asList("请正对屏幕"), show(frame(false), 1500));
        assertEquals(Arrays.asList("请正对屏幕", "请眨眨眼"), show(frame(true), 1200));
        assertEquals("a face leaving starts over", Arrays.asList("请眨眨眼", "请正对屏幕"), show(frame(false), 500));
        // No capture happened, so no photo file was written.
        assertFalse(new File(MyUtils.getDiskCacheDir(activity, "face"), "photo.jpg").exists());
        click(R.id.tv_cancel);
        assertNull(screen());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs
    public void idCardPictureGoesToThePage() throws Exception {
        bridge().appScanIDCard();
        AppHarness.idle();
        // The app's own explanation dialog comes before the permission request and must be agreed
        // to.
        agreeInDialog();
        answerCamera(true);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The ID-card camera is started for a result with request code 17; result code 18 is fed
        // back to the web activity below.
        assertEquals(17, started.requestCode);
        // Built from the started intent so it receives the same extras.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        DeviceCamera.picture = jpeg();
        // The shutter calls takePicture, whose shadow posts the JPEG to the main looper; the idle
        // that follows runs it.
        camera.findViewById(R.id.idcard_camera_take).performClick();
        AppHarness.idle();
        assertTrue(camera.isFinishing());
        assertEquals(18, shadowOf(camera).getResultCode());
        String path = CameraActivity.getImagePath(shadowOf(camera).getResultIntent());
        assertEquals(Constant.APP_DIR_PATH + "idCardFront.jpg", path);
        assertJpeg(Files.readAllBytes(new File(path).toPath()));
        // Once the result is handed back, the web activity loads the page's callback with the
        // picture within 500 ms of looper time.
        shadowOf(activity).receiveResult(started.intent, 18, shadowOf(camera).getResultIntent());
        AppHarness.advance(500);
        assertPageGot("appReturnIDCardBase64Str");
    }

    @Test
    public void faceViewsTakeTheirPlaceAndStopWhenReleased() throws Exception {
        // The test expects height 680 from placeCircle(600, 40, 0), and the inner and outer
        // placements to set exactly the sizes given.
        CircleView2 circle = new CircleView2(activity);
        circle.placeCircle(600, 40, 0);
        assertEquals(680, circle.getLayoutParams().height);
        circle.placeInnerCircle(500, 0, 0);
        assertEquals(500, circle.getLayoutParams().height);
        circle.placeOuterCircle(700, 0, 0);
        assertEquals(700, circle.getLayoutParams().width);
        // The layout's timer fires, and the screen releases it before the main thread runs what it posted.
        CircleCameraLayout layout = new CircleCameraLayout(activity);
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(10);
        }
        layout.release();
        AppHarness.idle();
        assertEquals(0, layout.getChildCount());
        // A detector released right after its start stops.
        AtomicInteger passes = new AtomicInteger();
        BaseFaceDetector<Object> detector = new BaseFaceDetector<Object>() {
            @Override
            protected void detectFace() {
                passes.incrementAndGet();
            }
        };
        // Detection is switched on before start so the started loop runs passes.
        detector.setDetecting(true);
        detector.start();
        detector.release();
        // The first sleep lets a pass already under way finish; after that the count must not grow
        // over the next 300 ms.
        Thread.sleep(300);
        int seen = passes.get();
        Thread.sleep(300);
        assertEquals(seen, passes.get());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theButtonShadowPaintsItsDefaultsTakesAlphaBeforeItsFirstDrawAndFollowsNewBounds() {
        // A shadow built from the default config, with alpha and colour filter set before its
        // first draw.
        CustomShadowBackground background = new ShadowConfig.Builder().build();
        background.setAlpha(255);
        background.setColorFilter(null);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The same bitmap is drawn at 50x50 and then at 100x100; pixel (75, 75) lies outside the
        // first bounds, so its button colour shows the second draw used the new bounds.
        background.setBounds(0, 0, 50, 50);
        background.draw(new Canvas(bitmap));
        background.setBounds(0, 0, 100, 100);
        background.draw(new Canvas(bitmap));
        assertEquals(0xFF212121, bitmap.getPixel(75, 75));
        int shadow = bitmap.getPixel(50, 8); // the shadow above the button: translucent white
        assertTrue(Integer.toHexString(shadow), Color.alpha(shadow) > 0 && Color.red(shadow) == 255 && Color.blue(shadow) == 255);
    }

    private WebViewJavaScriptImp bridge() {
        return AppHarness.bridge(activity);
    }

    // The fragment now in the content container, or null once the last screen has closed.
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.id_content);
    }

    private String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    // Idles after the tap so posted work settles before the next step.
    private void click(int id) {
        screen().getView().findViewById(id).performClick();
        AppHarness.idle();
    }

    // Taps the positive button of the most recently shown alert dialog.
    private void agreeInDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
    }

    /** The user answers the system's camera permission dialog (allow, or deny without "never ask again"). */
    private void answerCamera(boolean allow) {
        // Loops while a started activity waits: raw system permission requests are taken and
        // skipped, a PermissionActivity is built and answered, and anything else stays in the
        // queue for the caller.
        for (Intent ask; (ask = shadowOf(activity).peekNextStartedActivity()) != null; ) {
            boolean systemDialog = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(ask.getAction());
            if (!systemDialog && !PermissionActivity.class.getName().equals(ask.getComponent().getClassName())) {
                return;
            }
            shadowOf(activity).getNextStartedActivity();
            if (systemDialog) {
                continue; // answered below
            }
            // Setting up the PermissionActivity makes it issue its own request, which its shadow
            // records.
            Activity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
            if (request != null) {
                String[] asked = request.requestedPermissions;
                if (allow) {
                    // Granting at the application level makes later permission checks pass.
                    shadowOf(activity.getApplication()).grantPermissions(asked);
                } else {
                    // Marking the rationale as showable for the first permission makes the refusal
                    // a plain deny rather than "never ask again", so the app can explain and ask
                    // again.
                    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
                }
                int[] results = new int[asked.length];
                // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
                Arrays.fill(results, allow ? 0 : -1);
                asking.onRequestPermissionsResult(request.requestCode, asked, results);
            }
            // Idling lets the app react, for example by starting the next request, before the loop
            // peeks again.
            AppHarness.idle();
        }
    }

    /** The front camera gives the frame (real time) until the camera closes; returns the tips shown, in order. */
    private List<String> show(byte[] frame, long millis) throws InterruptedException {
        View view = screen().getView();
        CircleCameraLayout layout = view.findViewById(R.id.rootLayout);
        List<String> tips = new ArrayList<>();
        // Wall-clock loop: each pass sleeps 100 ms of real time for work off the main thread and
        // also advances the main looper by 100 ms.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            String tip = ((TextView) view.findViewById(R.id.tv_tip)).getText().toString();
            // Only changes are recorded, so a tip shown across many passes appears once.
            if (tips.isEmpty() || !tips.get(tips.size() - 1).equals(tip)) {
                tips.add(tip);
            }
            Camera camera = layout.getCameraPreview().getCamera();
            // A null camera means the preview has closed, after a capture or when the screen left.
            if (camera == null) {
                break;
            }
            // Each pass hands the same frame to the camera's preview callback.
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A final 300 ms of looper time runs UI work posted after the last frame.
        AppHarness.idle(300);
        return tips;
    }

    private void assertPageGot(String function) {
        String url = AppHarness.loadedUrl(activity);
        String prefix = "javascript:" + function + "('data:image/jpeg;base64,";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
        // The base64 payload sits between the prefix and the closing "')", which is two
        // characters, and is decoded with NO_WRAP.
        assertJpeg(Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.NO_WRAP));
    }

    private static void assertJpeg(byte[] bytes) {
        // A JPEG starts with the marker bytes FF D8; more than 100 bytes rules out an empty
        // picture such as the initial DeviceCamera.picture.
        assertTrue(bytes.length > 100);
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(bytes, 2));
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    /** What the camera sees, upright: a wall, a face and its two dark eyes. */
    private static int[] picture(boolean face, int width, int height) {
        // Row-major ARGB; dx and dy are measured from a centre at half the width and 55% of the
        // height. For frame's 480x640 scene the centre is (240, 352), skin is where 4dx²+2dy² <
        // 28800, and eyes are where |dy+32| < 10 and ||dx|-53| < 12, that is 41 to 65 pixels
        // either side of centre around y 320.
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int dx = i % width - width / 2;
            int dy = i / width - height * 55 / 100;
            boolean skin = dx * dx * 4 + dy * dy * 2 < width * width / 8;
            boolean eye = Math.abs(dy + height / 20) < height / 60 && Math.abs(Math.abs(dx) - width / 9) < width / 40;
            // The eye colour's channels sum to 96, under the finder's threshold of 200; wall (648)
            // and skin (544) sum far above it, so only eyes count as dark, and without a face
            // every pixel is wall.
            argb[i] = !face ? 0xffd8d8d8 : eye ? 0xff202020 : skin ? 0xffe0b090 : 0xffd8d8d8;
        }
        return argb;
    }

    /** A preview frame of the front camera (sensor at 270 degrees, mirrored on the screen), NV21. */
    private static byte[] frame(boolean face) {
        // The scene is drawn upright with swapped sizes, 480 wide by 640 tall, then turned into
        // the landscape sensor grid.
        int[] upright = picture(face, H, W);
        // NV21 holds W·H luma bytes followed by W·H/2 interleaved chroma bytes: 640·480·3/2 =
        // 460800.
        byte[] nv21 = new byte[W * H * 3 / 2];
        for (int sy = 0; sy < H; sy++) {
            for (int sx = 0; sx < W; sx++) {
                // Sensor pixel (sx, sy) reads upright row 639-sx and column 479-sy; sensor (0, 0),
                // for example, takes the upright bottom-right pixel.
                int c = upright[(W - 1 - sx) * H + (H - 1 - sy)];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Integer BT.601 conversion to limited-range luma.
                nv21[sy * W + sx] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is subsampled 2x2: only the top-left pixel of each block writes the
                // block's one V,U pair.
                if ((sx & 1) == 0 && (sy & 1) == 0) {
                    // Each chroma row of W bytes serves two sensor rows; sx is even here, so V
                    // lands at an even offset with U right after it, the NV21 order.
                    int uv = W * H + (sy / 2) * W + sx;
                    nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    /** The JPEG the camera takes: the sensor's landscape picture. */
    private static byte[] jpeg() {
        // Unlike frame, the JPEG keeps the scene in sensor orientation, 640x480, compressed at
        // quality 90.
        Bitmap bitmap = Bitmap.createBitmap(picture(true, W, H), W, H, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The camera device: hands the picture it takes to the callback, on the looper that opened it. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static so a test can set it before a capture; it starts as an empty array.
         */
        static byte[] picture = new byte[0];
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The bytes are read at the call, so changing picture later does not affect a capture
            // already posted.
            byte[] bytes = picture;
            // The JPEG callback runs on the main looper only when the test idles it; the shutter
            // and raw callbacks are never called.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(bytes, camera));
        }
    }

    /** The device's face finder (a native library on a phone): finds a face by its two dark eyes. */
    @Implements(FaceDetector.class)
    public static class DeviceFaceFinder {
        @RealObject
        private FaceDetector detector;

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            int width = bitmap.getWidth();
            int[] px = new int[width * bitmap.getHeight()];
            bitmap.getPixels(px, 0, width, 0, 0, width, bitmap.getHeight());
            float[] sum = new float[6]; // x, y and count of the dark pixels left and right
            for (int i = 0; i < px.length; i++) {
                // A pixel counts as dark when its red, green and blue sum to less than 200.
                if (((px[i] >> 16) & 0xff) + ((px[i] >> 8) & 0xff) + (px[i] & 0xff) < 200) {
                    // Dark pixels in the left half of the bitmap feed slots 0 to 2, the rest feed
                    // slots 3 to 5.
                    int eye = i % width < width / 2 ? 0 : 3;
                    sum[eye] += i % width;
                    sum[eye + 1] += i / width;
                    sum[eye + 2]++;
                }
            }
            // Both halves need at least one dark pixel, otherwise no face is reported.
            if (sum[2] == 0 || sum[5] == 0) {
                return 0;
            }
            // The averages give one eye centre per side.
            float lx = sum[0] / sum[2];
            float ly = sum[1] / sum[2];
            float rx = sum[3] / sum[5];
            float ry = sum[4] / sum[5];
            // The Face is built through ReflectionHelpers with the detector as its enclosing
            // instance, and its fields are set the same way; the confidence is fixed at 0.6.
            FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                    ReflectionHelpers.ClassParameter.from(FaceDetector.class, detector));
            ReflectionHelpers.setField(face, "mConfidence", 0.6f);
            ReflectionHelpers.setField(face, "mMidPointX", (lx + rx) / 2);
            ReflectionHelpers.setField(face, "mMidPointY", (ly + ry) / 2);
            // The eye distance is the straight line between the two centres, and the midpoint lies
            // halfway between them.
            ReflectionHelpers.setField(face, "mEyesDist", (float) Math.hypot(rx - lx, ry - ly));
            // Only faces[0] is filled and 1 returned, whatever the array's length.
            faces[0] = face;
            return 1;
        }
    }
}

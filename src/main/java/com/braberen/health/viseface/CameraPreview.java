package com.braberen.health.viseface;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.braberen.health.utils.MyLog;

import java.io.IOException;
import java.util.List;

/**
 * 相机预览
 * <p>
 * The camera is opened by {@link DetectorProxy} (openCamera) on the calling thread, so it is
 * usable before this view is attached. The preview is shown once the surface exists, and every
 * preview frame (NV21) is handed to the face detector.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    /**
     * Defaults to the front facing constant (1), which is used as a camera id.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int displayOrientation;
    private Camera.Size cameraSize;
    /**
     * 0 means every size qualifies, so the smallest preview size is chosen.
     */
    private long minCameraPixels;
    private IFaceDetector faceDetector;
    /**
     * Tracks the surface between the callbacks, so openCamera knows whether it can start the
     * preview at once.
     */
    private boolean surfaceReady;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * @return the preview size of the opened camera (sensor orientation, width &gt;= height on
     * most devices), or null before the first open
     */
    public Camera.Size getCameraSize() {
        return cameraSize;
    }

    int getCameraFacing() {
        return cameraFacing;
    }

    void setFaceDetector(IFaceDetector faceDetector) {
        this.faceDetector = faceDetector;
    }

    long getMinCameraPixels() {
        return minCameraPixels;
    }

    void setMinCameraPixels(long minCameraPixels) {
        this.minCameraPixels = minCameraPixels;
    }

    /**
     * Opens the camera at once and sets it up; the preview starts now if the surface already
     * exists, otherwise in surfaceCreated.
     *
     * @return true when a camera is open
     */
    boolean openCamera(int id) {
        // The same id already open is kept as it is; a different id closes the current camera
        // first.
        if (camera != null) {
            if (id == cameraId) {
                return true;
            }
            closeCamera();
        }
        // Out-of-range ids fall back to 0. For example, id 1 on a single-camera device becomes 0.
        // With no camera at all the id is kept as given.
        int count = Camera.getNumberOfCameras();
        // A device with a single camera only has id 0.
        if (count > 0 && (id < 0 || id >= count)) {
            id = 0;
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            MyLog.e("人脸识别 打开相机失败 " + e.getMessage());
            camera = null;
        }
        // Reached both when open throws and when it yields no camera.
        if (camera == null) {
            return false;
        }
        cameraId = id;
        readCameraInfo(id);
        try {
            // This only rotates the on-screen preview; frame bytes stay in sensor orientation, so
            // the detector gets the angle separately.
            camera.setDisplayOrientation(displayOrientation);
        } catch (RuntimeException e) {
            MyLog.e("人脸识别 setDisplayOrientation " + e.getMessage());
        }
        setupParameters();
        // The callback is set before any startPreview, so the first frames already reach the
        // detector.
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            startPreview(getHolder());
        }
        return true;
    }

    /**
     * 关闭相机
     */
    void closeCamera() {
        if (camera == null) {
            return;
        }
        try {
            // The callback is cleared first, so no frame reaches the detector once closing starts.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (RuntimeException e) {
            MyLog.e("人脸识别 stopPreview " + e.getMessage());
        }
        // Release runs even when stopping the preview failed.
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A camera opened before the surface existed starts its preview here.
        surfaceReady = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    /**
     * The preview size is fixed when the camera opens and is not changed here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open, so a new surface restarts the preview in surfaceCreated.
        surfaceReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewDisplay(null);
            } catch (IOException | RuntimeException e) {
                MyLog.e("人脸识别 surfaceDestroyed " + e.getMessage());
            }
        }
    }

    /**
     * Runs on the thread whose looper opened the camera.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (faceDetector != null && data != null) {
            faceDetector.setFrame(data, camera);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            MyLog.e("人脸识别 startPreview " + e.getMessage());
        }
    }

    /**
     * Reads the facing and sensor orientation and works out the display orientation. Without
     * camera info (no such camera described, as under a test shadow) a portrait phone is assumed:
     * sensor at 270 degrees for the front camera, 90 for the back one.
     */
    private void readCameraInfo(int id) {
        // For example, a front sensor at 270 with rotation 0 gives (360 - 270) % 360 = 90. A back
        // sensor at 90 with rotation 90 gives 0.
        int sensorOrientation;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            cameraFacing = info.facing;
            sensorOrientation = info.orientation;
        } catch (RuntimeException e) {
            // Only id 1 is taken as front here; any other id counts as back.
            cameraFacing = id == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            sensorOrientation = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        }
        int degrees = getDisplayRotationDegrees();
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored by the system before it is rotated.
            displayOrientation = (360 - (sensorOrientation + degrees) % 360) % 360;
        } else {
            displayOrientation = (sensorOrientation - degrees + 360) % 360;
        }
    }

    /**
     * A missing window manager or display counts as rotation 0.
     */
    private int getDisplayRotationDegrees() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager == null ? null : windowManager.getDefaultDisplay();
        int rotation = display == null ? Surface.ROTATION_0 : display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * If setting fails, the camera keeps its own defaults. cameraSize is read back from the
     * camera, so it is the actual size rather than the requested one.
     */
    private void setupParameters() {
        try {
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
            params.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = params.getSupportedFocusModes();
            // Continuous video focus is set only where supported; otherwise the focus mode stays
            // as it was.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(params);
        } catch (RuntimeException e) {
            MyLog.e("人脸识别 设置预览参数失败 " + e.getMessage());
        }
        cameraSize = camera.getParameters().getPreviewSize();
        MyLog.d("人脸识别 预览尺寸 " + cameraSize.width + "x" + cameraSize.height);
    }

    /**
     * The smallest preview size of at least minCameraPixels; the largest one when none is that
     * big.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // Without sizes, null is returned and the camera's current size stays.
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // For example, with 640x480, 1280x720 and 1920x1080 and a minimum of 500000, the result is
        // 1280x720. With a minimum of 3000000, it is 1920x1080.
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            // Long math keeps the product from overflowing int.
            long pixels = (long) size.width * size.height;
            if (largest == null || pixels > (long) largest.width * largest.height) {
                largest = size;
            }
            // The strict comparisons mean that among sizes with equal pixel counts, the first
            // listed wins.
            if (pixels >= minCameraPixels && (best == null || pixels < (long) best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }
}

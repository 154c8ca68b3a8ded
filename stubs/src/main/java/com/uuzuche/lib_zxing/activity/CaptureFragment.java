/*
 * Stand-in for lib_zxing's CaptureFragment (com.uuzuche.lib_zxing), which no registry serves: a
 * support Fragment that inflates the layout given through CodeUtils.setFragmentArgs, shows the back
 * camera's preview (android.hardware.Camera) on the first SurfaceView of that layout, decodes preview frames with com.google.zxing:core in
 * the background and hands the first code found to the AnalyzeCallback on the main thread.
 * analyzeBitmap(Bitmap) decodes a picture from elsewhere (a gallery image, or frames from another
 * camera pipeline) the same way and reports failure through onAnalyzeFailed.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Opens the camera only after the surface exists and the fragment is resumed, whichever of the two
 * happens second, and closes it on pause or on surface loss. Preview frames go one at a time to a
 * single daemon decoder thread. The found flag is set on the main thread, and once set it stops
 * further decoding and drops the preview callback. Unlike lib_zxing, which draws a viewfinder and
 * beeps and vibrates on a result, this stub shows only the bare preview and signals nothing
 * itself.
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureFragment";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CodeUtils.AnalyzeCallback analyzeCallback;
    private SurfaceView surfaceView;
    private boolean surfaceReady;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private int displayOrientation;
    private boolean decoding;
    private boolean found;
    private ExecutorService decoder;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        decoder = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "qr-decoder");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // CodeUtils.setFragmentArgs must run first: with no arguments getArguments() is null and
        // this throws, whereas lib_zxing falls back to its own capture layout.
        View root = inflater.inflate(getArguments().getInt(CodeUtils.LAYOUT_ID), container, false);
        surfaceView = findSurfaceView(root);
        surfaceView.getHolder().addCallback(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (surfaceReady) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
        }
        surfaceReady = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        decoder.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (isResumed()) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        closeCamera();
    }

    /**
     * Decodes a code in bitmap and tells the callback: onAnalyzeSuccess(bitmap, text) when one is
     * found, onAnalyzeFailed() otherwise. Runs on the calling thread; returns whether one was found.
     */
    public boolean analyzeBitmap(Bitmap bitmap) {
        Result result = null;
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            result = decode(new RGBLuminanceSource(w, h, pixels), true);
        }
        if (result == null) {
            if (analyzeCallback != null) {
                analyzeCallback.onAnalyzeFailed();
            }
            return false;
        }
        found = true;
        if (analyzeCallback != null) {
            analyzeCallback.onAnalyzeSuccess(bitmap, result.getText());
        }
        return true;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (found || decoding || data == null || analyzeCallback == null || decoder.isShutdown()) {
            return;
        }
        decoding = true;
        final int w = previewWidth;
        final int h = previewHeight;
        final int rotation = displayOrientation;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = decodeFrame(data, w, h);
                final Bitmap bitmap = result == null ? null : frameBitmap(data, w, h, rotation);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        if (result == null || found) {
                            return;
                        }
                        found = true;
                        if (camera != null) {
                            camera.setPreviewCallback(null);
                        }
                        if (analyzeCallback != null) {
                            analyzeCallback.onAnalyzeSuccess(bitmap, result.getText());
                        }
                    }
                });
            }
        });
    }

    private void openCamera() {
        if (camera != null || surfaceView == null || getActivity() == null) {
            return;
        }
        int id = backCameraId();
        if (id < 0) {
            Log.w(TAG, "No camera on this device");
            return;
        }
        try {
            camera = Camera.open(id);
            displayOrientation = displayOrientation(id);
            camera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
            CodeUtils.cameraOpened(camera);
        } catch (Exception e) {
            Log.w(TAG, "Cannot start the camera", e);
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera == null) {
            return;
        }
        CodeUtils.cameraReleased(camera);
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (RuntimeException ignored) {
        }
        camera.release();
        camera = null;
        decoding = false;
    }

    private static int backCameraId() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    private int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** Tries the NV21 frame as it is, then turned a quarter, for codes held across the sensor. */
    private static Result decodeFrame(byte[] data, int w, int h) {
        if (w <= 0 || h <= 0 || data.length < w * h) {
            return null;
        }
        Result result = decode(new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false), false);
        if (result != null) {
            return result;
        }
        byte[] turned = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                turned[x * h + (h - 1 - y)] = data[y * w + x];
            }
        }
        return decode(new PlanarYUVLuminanceSource(turned, h, w, 0, 0, h, w, false), false);
    }

    private static Result decode(LuminanceSource source, boolean tryHarder) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        }
    }

    private static Bitmap frameBitmap(byte[] data, int w, int h, int rotation) {
        try {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            new YuvImage(data, ImageFormat.NV21, w, h, null).compressToJpeg(new Rect(0, 0, w, h), 90, jpeg);
            byte[] bytes = jpeg.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null || rotation == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static SurfaceView findSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findSurfaceView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

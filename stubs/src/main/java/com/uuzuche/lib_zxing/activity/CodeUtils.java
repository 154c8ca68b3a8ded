/*
 * Stand-in for lib_zxing's CodeUtils (com.uuzuche.lib_zxing), which no registry serves: the members
 * the app calls, on com.google.zxing:core and android.hardware.Camera. The torch follows
 * isLightEnable on the camera a CaptureFragment has open, and the state is remembered for the next
 * one opened.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CodeUtils {
    static final String LAYOUT_ID = "layout_id";
    private static final String TAG = "CodeUtils";

    private static Camera openCamera;
    private static boolean lightOn;

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }

    /** Makes the fragment inflate layoutId as its view. */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        Bundle args = captureFragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(args);
    }

    /** Turns the torch on or off on the open scanner camera, or remembers it for the next one. */
    public static void isLightEnable(boolean isEnable) {
        lightOn = isEnable;
        applyLight();
    }

    /**
     * A QR code of text, w by h pixels, black on white; null when text cannot be encoded. No caller
     * passes a logo, and none is drawn.
     */
    public static Bitmap createImage(String text, int w, int h, Bitmap logo) {
        if (text == null || text.isEmpty() || w <= 0 || h <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
        } catch (WriterException | IllegalArgumentException e) {
            Log.w(TAG, "Cannot encode a QR code", e);
            return null;
        }
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    static void cameraOpened(Camera camera) {
        openCamera = camera;
        applyLight();
    }

    static void cameraReleased(Camera camera) {
        if (openCamera == camera) {
            openCamera = null;
        }
    }

    private static void applyLight() {
        if (openCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = openCamera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            String mode = lightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                openCamera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot switch the torch", e);
        }
    }
}

package com.braberen.health.viseface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;

import com.braberen.health.utils.MyLog;

import java.io.ByteArrayOutputStream;

/**
 * 利用系统 FaceDetector 检测人脸
 * <p>
 * Each pass waits for a preview frame it has not handled yet, turns the NV21 frame into an
 * upright RGB_565 bitmap (YuvImage to JPEG to BitmapFactory, mirrored for the front camera and
 * rotated by the display angle), finds the faces and stores their rects in screen pixels (scale
 * and offsets from DetectorProxy) with their count.
 */
public class SystemFaceDetector<T> extends BaseFaceDetector<T> {
    private static final Rect[] NO_FACES = new Rect[0];
    /**
     * Frames are decoded at a power-of-two reduction that keeps their short side at least this
     * many pixels, which is enough for FaceDetector and much faster than full size.
     */
    private static final int MIN_DETECT_SIDE = 300;

    private int maxFacesCount = 1;
    private long handledFrameSeq;
    private FaceDetector faceDetector;
    private int detectorWidth;
    private int detectorHeight;
    private int detectorMaxFaces;
    private boolean errorLogged;

    public SystemFaceDetector() {
        super();
    }

    void setMaxFacesCount(int maxFacesCount) {
        this.maxFacesCount = Math.max(1, maxFacesCount);
    }

    @Override
    protected void detectFace() {
        byte[] frame;
        try {
            frame = nextFrame();
        } catch (InterruptedException e) {
            // release(): the last pass reports no face.
            publish(NO_FACES);
            return;
        }
        Rect[] faces;
        try {
            faces = findFaces(frame);
        } catch (Throwable t) {
            if (!errorLogged) {
                errorLogged = true;
                MyLog.e("人脸识别 检测失败 " + t);
            }
            faces = NO_FACES;
        }
        publish(faces);
    }

    /**
     * Blocks until a frame newer than the last handled one is stored.
     */
    private byte[] nextFrame() throws InterruptedException {
        synchronized (data) {
            while (data.getFrameData() == null || data.getFrameSeq() == handledFrameSeq) {
                data.wait();
            }
            handledFrameSeq = data.getFrameSeq();
            return data.getFrameData();
        }
    }

    private void publish(Rect[] faces) {
        data.setFaceRects(faces);
        data.setFacesCount(faces.length);
    }

    private Rect[] findFaces(byte[] frame) {
        int width = previewWidth;
        int height = previewHeight;
        if (frame == null || width <= 0 || height <= 0 || frame.length < width * height * 3 / 2) {
            return NO_FACES;
        }

        // NV21 -> JPEG -> Bitmap; FaceDetector only works on RGB_565.
        YuvImage yuvImage = new YuvImage(frame, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!yuvImage.compressToJpeg(new Rect(0, 0, width, height), 80, out)) {
            return NO_FACES;
        }
        byte[] jpeg = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 1;
        while (Math.min(width, height) / (options.inSampleSize * 2) >= MIN_DETECT_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (decoded == null) {
            return NO_FACES;
        }

        // Upright as shown on the screen: the front preview is mirrored, then rotated.
        Matrix matrix = new Matrix();
        if (orientation == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(angle);
        Bitmap upright = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, false);
        if (upright != decoded) {
            decoded.recycle();
        }
        int uprightWidth = upright.getWidth();
        int uprightHeight = upright.getHeight();
        // FaceDetector needs an even width.
        Bitmap bitmap = upright;
        if (bitmap.getConfig() != Bitmap.Config.RGB_565 || (uprightWidth & 1) != 0) {
            Bitmap even = Bitmap.createBitmap(uprightWidth & ~1, uprightHeight, Bitmap.Config.RGB_565);
            new Canvas(even).drawBitmap(upright, 0, 0, null);
            upright.recycle();
            bitmap = even;
        }

        FaceDetector.Face[] faces = new FaceDetector.Face[maxFacesCount];
        int found;
        try {
            found = getDetector(bitmap.getWidth(), bitmap.getHeight()).findFaces(bitmap, faces);
        } finally {
            bitmap.recycle();
        }
        if (found <= 0) {
            return NO_FACES;
        }

        // Bitmap pixels -> pixels of the full-size upright frame -> screen pixels.
        int frameWidth = angle % 180 == 0 ? width : height;
        float toScreen = (float) frameWidth / uprightWidth * (scale > 0 ? scale : 1f);
        Rect[] rects = new Rect[Math.min(found, faces.length)];
        int n = 0;
        PointF mid = new PointF();
        for (int i = 0; i < rects.length; i++) {
            FaceDetector.Face face = faces[i];
            if (face == null || face.confidence() * 100 < threshold) {
                continue;
            }
            face.getMidPoint(mid);
            float eyes = face.eyesDistance();
            // Eyes sit a little above the middle of a face about 2.2 eye distances wide and 3.2
            // high.
            rects[n++] = new Rect(
                    Math.round((mid.x - 1.1f * eyes) * toScreen) + offsetX,
                    Math.round((mid.y - 1.4f * eyes) * toScreen) + offsetY,
                    Math.round((mid.x + 1.1f * eyes) * toScreen) + offsetX,
                    Math.round((mid.y + 1.8f * eyes) * toScreen) + offsetY);
        }
        if (n < rects.length) {
            Rect[] kept = new Rect[n];
            System.arraycopy(rects, 0, kept, 0, n);
            rects = kept;
        }
        return rects;
    }

    private FaceDetector getDetector(int width, int height) {
        if (faceDetector == null || detectorWidth != width || detectorHeight != height
                || detectorMaxFaces != maxFacesCount) {
            faceDetector = new FaceDetector(width, height, maxFacesCount);
            detectorWidth = width;
            detectorHeight = height;
            detectorMaxFaces = maxFacesCount;
        }
        return faceDetector;
    }
}

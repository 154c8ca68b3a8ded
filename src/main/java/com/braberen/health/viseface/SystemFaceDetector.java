package com.braberen.health.viseface;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.FaceDetector;

import com.braberen.health.utils.MyLog;

/**
 * 利用系统 FaceDetector 检测人脸
 * <p>
 * Each pass waits for a preview frame it has not handled yet, turns the NV21 frame into an
 * upright RGB_565 bitmap (converted from its bytes, mirrored for the front camera and rotated by
 * the display angle), finds the faces and stores their rects in screen pixels (scale
 * and offsets from DetectorProxy) with their count.
 */
public class SystemFaceDetector<T> extends BaseFaceDetector<T> {
    /**
     * One shared empty array, returned whenever no face is found.
     */
    private static final Rect[] NO_FACES = new Rect[0];
    /**
     * Frames are decoded at a power-of-two reduction that keeps their short side at least this
     * many pixels, which is enough for FaceDetector and much faster than full size.
     */
    private static final int MIN_DETECT_SIDE = 300;

    /**
     * Always at least 1. The FaceDetector and the result array are sized by it.
     */
    private int maxFacesCount = 1;
    /**
     * Sequence number of the last frame taken, so no frame is detected twice.
     */
    private long handledFrameSeq;
    private FaceDetector faceDetector;
    private int detectorWidth;
    private int detectorHeight;
    private int detectorMaxFaces;
    /**
     * Only the first failure is logged, so a run of failing frames does not flood the log.
     */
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
            // Loops because a wake-up may bring no new frame.
            while (data.getFrameData() == null || data.getFrameSeq() == handledFrameSeq) {
                data.wait();
            }
            handledFrameSeq = data.getFrameSeq();
            return data.getFrameData();
        }
    }

    private void publish(Rect[] faces) {
        data.setFaceRects(faces);
    }

    private Rect[] findFaces(byte[] frame) {
        int width = previewWidth;
        int height = previewHeight;
        // NV21 holds width*height luma bytes plus half as many chroma bytes. Example: 640x480
        // needs 460800 bytes. A shorter frame would be read past its end.
        if (frame == null || width <= 0 || height <= 0 || frame.length < width * height * 3 / 2) {
            return NO_FACES;
        }

        // NV21 -> upright RGB_565 bitmap, read straight from the frame's bytes at a power-of-two
        // reduction: the front preview is mirrored, then rotated by the display angle, as shown
        // on the screen. FaceDetector only works on RGB_565 and needs an even width.
        int sample = 1;
        // Example: 1280x720 gives sample 2 (720/4 = 180 < 300), so 640x360 is read.
        while (Math.min(width, height) / (sample * 2) >= MIN_DETECT_SIDE) {
            sample *= 2;
        }
        int sampledWidth = width / sample;
        int sampledHeight = height / sample;
        // Brings any angle, negative ones included, into 0..359. Example: -90 becomes 270.
        int turn = (angle % 360 + 360) % 360;
        boolean turned = turn % 180 != 0;
        int uprightWidth = turned ? sampledHeight : sampledWidth;
        int uprightHeight = turned ? sampledWidth : sampledHeight;
        // Clears the lowest bit, so an odd last column is dropped. Example: 361 becomes 360.
        int bitmapWidth = uprightWidth & ~1;
        boolean mirrored = orientation == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int[] colors = new int[bitmapWidth * uprightHeight];
        for (int y = 0; y < uprightHeight; y++) {
            for (int x = 0; x < bitmapWidth; x++) {
                int mx;
                int my;
                // Maps each upright pixel back to the sampled preview pixel it came from.
                switch (turn) {
                    case 90:
                        mx = y;
                        my = sampledHeight - 1 - x;
                        break;
                    case 180:
                        mx = sampledWidth - 1 - x;
                        my = sampledHeight - 1 - y;
                        break;
                    case 270:
                        mx = sampledWidth - 1 - y;
                        my = x;
                        break;
                    default:
                        mx = x;
                        my = y;
                        break;
                }
                // Mirrors in the preview's own x, then scales back to full-size frame coordinates.
                int sx = (mirrored ? sampledWidth - 1 - mx : mx) * sample;
                int sy = my * sample;
                colors[y * bitmapWidth + x] = nv21ToRgb(frame, width, height, sx, sy);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, bitmapWidth, uprightHeight, Bitmap.Config.RGB_565);

        // findFaces fills at most this many entries.
        FaceDetector.Face[] faces = new FaceDetector.Face[maxFacesCount];
        int found;
        try {
            found = getDetector(bitmap.getWidth(), bitmap.getHeight()).findFaces(bitmap, faces);
        } finally {
            // Frees the bitmap's memory at once, even when findFaces throws.
            bitmap.recycle();
        }
        if (found <= 0) {
            return NO_FACES;
        }

        // Bitmap pixels -> pixels of the full-size upright frame -> screen pixels.
        int frameWidth = angle % 180 == 0 ? width : height;
        // Example: 1280x720 at 90 degrees has uprightWidth 360 and frameWidth 720, so toScreen is
        // 2 times scale. A scale of 0 or below counts as 1.
        float toScreen = (float) frameWidth / uprightWidth * (scale > 0 ? scale : 1f);
        Rect[] rects = new Rect[Math.min(found, faces.length)];
        int n = 0;
        PointF mid = new PointF();
        for (int i = 0; i < rects.length; i++) {
            FaceDetector.Face face = faces[i];
            // confidence() is a fraction, so it is compared in percent with threshold.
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
        // Trims the slots left by skipped faces, so no null is published.
        if (n < rects.length) {
            Rect[] kept = new Rect[n];
            System.arraycopy(rects, 0, kept, 0, n);
            rects = kept;
        }
        return rects;
    }

    /**
     * The colour of one NV21 pixel: the full-size Y plane, then V and U interleaved for each
     * 2x2 block.
     */
    private static int nv21ToRgb(byte[] frame, int width, int height, int x, int y) {
        int luma = frame[y * width + x] & 0xff;
        // Chroma row y/2 starts at width*height + (y/2)*width, and the even x picks the V,U pair.
        // Example: 640x480, pixel (5,3) gives 307200 + 640 + 4.
        int chroma = width * height + (y >> 1) * width + (x & ~1);
        int v = (frame[chroma] & 0xff) - 128;
        int u = (frame[chroma + 1] & 0xff) - 128;
        // Full-range BT.601 (JFIF) YUV to RGB coefficients.
        int r = clamp(Math.round(luma + 1.402f * v));
        int g = clamp(Math.round(luma - 0.344f * u - 0.714f * v));
        int b = clamp(Math.round(luma + 1.772f * u));
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    private FaceDetector getDetector(int width, int height) {
        // A FaceDetector is fixed to one size and face count, so it is rebuilt only when one of
        // them changes.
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

package com.braberen.health.viseface;

import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;

/**
 * 人脸检测代理
 * <p>
 * Wires a {@link CameraPreview} to a face detector. startDetect() opens the camera at once on the
 * calling thread (so its parameters can be read before the preview is attached), sets the
 * detector's preview size, angle, camera facing, scale and offsets, and starts the detector's
 * worker thread. Preview frames go from the camera (on the thread that opened it) to
 * IFaceDetector.setFrame; each detection pass on the worker thread draws the face rects on the
 * FaceRectView (when drawing is on) and then calls the data listener.
 */
public class DetectorProxy<T> {
    private final CameraPreview cameraPreview;
    private final IFaceDetector<T> faceDetector;
    private final ICameraCheckListener checkListener;
    private final IDataListener<T> dataListener;
    private final FaceRectView faceRectView;
    private final boolean drawFaceRect;
    private final boolean faceIsRect;
    private final int faceRectColor;
    private int cameraId;
    private boolean detecting;

    private DetectorProxy(Builder<T> builder) {
        cameraPreview = builder.cameraPreview;
        // Without a detector given, SystemFaceDetector is used.
        faceDetector = builder.faceDetector != null ? builder.faceDetector : new SystemFaceDetector<T>();
        checkListener = builder.checkListener;
        dataListener = builder.dataListener;
        faceRectView = builder.faceRectView;
        drawFaceRect = builder.drawFaceRect;
        faceIsRect = builder.faceIsRect;
        faceRectColor = builder.faceRectColor;
        cameraId = builder.cameraId;

        // maxFacesCount reaches only SystemFaceDetector; any other detector ignores it.
        if (faceDetector instanceof SystemFaceDetector) {
            ((SystemFaceDetector) faceDetector).setMaxFacesCount(builder.maxFacesCount);
        }
        faceDetector.setListener(new IDataListener<T>() {
            @Override
            public void onDetectorData(DetectorData<T> detectorData) {
                // Rects are drawn before the data listener runs, both on the worker thread.
                if (drawFaceRect && faceRectView != null) {
                    faceRectView.drawFaceRects(detectorData.getFaceRects(), faceRectColor, faceIsRect);
                }
                if (dataListener != null) {
                    dataListener.onDetectorData(detectorData);
                }
            }
        });
        cameraPreview.setFaceDetector(faceDetector);
        // Must be set before the first openCamera, since the preview size is chosen when the
        // camera opens.
        cameraPreview.setMinCameraPixels(builder.minCameraPixels);
        // The preview is placed on the screen later (CircleCameraLayout adds it), so the screen
        // mapping is worked out again whenever it is laid out.
        cameraPreview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateScreenMapping();
            }
        });
    }

    /**
     * 开始检测：打开相机并启动检测线程
     */
    public void startDetect() {
        // A second call is ignored until release() clears the flag.
        if (detecting) {
            return;
        }
        // The camera is opened first, so preview size, angle and mapping are set before the worker
        // starts.
        openCamera();
        faceDetector.setDetecting(true);
        faceDetector.start();
        detecting = true;
    }

    /**
     * 结束检测并关闭相机
     */
    public void release() {
        // Clearing the flag first lets startDetect run again after release.
        detecting = false;
        // The detector stops before the camera closes.
        faceDetector.release();
        closeCamera();
    }

    /**
     * 关闭相机
     */
    public void closeCamera() {
        cameraPreview.closeCamera();
        // Clearing the rects leaves no stale box after the camera closes.
        if (drawFaceRect && faceRectView != null) {
            faceRectView.clearFaceRects();
        }
    }

    /**
     * 打开 cameraId 指定的相机
     */
    public void openCamera() {
        // On failure, the detector keeps its previous size and mapping.
        if (!cameraPreview.openCamera(cameraId)) {
            return;
        }
        // The id may differ from the one asked for, since out-of-range ids open camera 0.
        cameraId = cameraPreview.getCameraId();
        Camera.Size size = cameraPreview.getCameraSize();
        if (size == null) {
            return;
        }
        faceDetector.setPreviewWidth(size.width);
        faceDetector.setPreviewHeight(size.height);
        // Frames are not rotated by the display orientation, so the detector is given that angle.
        faceDetector.setAngle(cameraPreview.getDisplayOrientation());
        faceDetector.setOrientation(cameraPreview.getCameraFacing());
        updateScreenMapping();
        if (checkListener != null) {
            long pixels = (long) size.width * size.height;
            // For example, a minimum of 921600 and a 640x480 preview give 307200 and false; false
            // means no size met the minimum.
            checkListener.checkPixels(pixels, pixels >= cameraPreview.getMinCameraPixels());
        }
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Takes effect at the next openCamera().
     */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Scale and offsets from the upright preview frame to screen pixels: the preview view's width
     * over the frame's, and the view's place on the screen (the frame centred vertically in it).
     * Before the view is laid out, a frame as wide as the screen at its top left is assumed.
     */
    private void updateScreenMapping() {
        Camera.Size size = cameraPreview.getCameraSize();
        if (size == null || size.width <= 0 || size.height <= 0) {
            return;
        }
        // At 90 or 270 degrees the frame is turned, so width and height swap. For example,
        // 1280x720 becomes 720x1280.
        boolean upright = cameraPreview.getDisplayOrientation() % 180 == 0;
        int frameWidth = upright ? size.width : size.height;
        int frameHeight = upright ? size.height : size.width;
        int viewWidth = cameraPreview.getWidth();
        int viewHeight = cameraPreview.getHeight();
        int[] location = new int[2];
        // Before layout the location stays (0, 0).
        if (viewWidth > 0 && viewHeight > 0) {
            cameraPreview.getLocationOnScreen(location);
        } else {
            // For example, a 1080 px screen and a 720x1280 frame give a height of 1080 * 1280 /
            // 720 = 1920.
            viewWidth = cameraPreview.getResources().getDisplayMetrics().widthPixels;
            viewHeight = Math.round(viewWidth * (float) frameHeight / frameWidth);
        }
        // Only the width sets the scale, so the frame fills the view's width.
        float scale = (float) viewWidth / frameWidth;
        faceDetector.setScale(scale);
        faceDetector.setOffsetX(location[0]);
        // For example, a 720x1280 frame in a 1080x1080 view at y = 200 has scale 1.5 and offset
        // 200 + round((1080 - 1920) / 2) = -220, cropping the frame equally above and below.
        faceDetector.setOffsetY(location[1] + Math.round((viewHeight - frameHeight * scale) / 2));
    }

    public static class Builder<T> {
        private final CameraPreview cameraPreview;
        private IFaceDetector<T> faceDetector;
        private ICameraCheckListener checkListener;
        private IDataListener<T> dataListener;
        private FaceRectView faceRectView;
        private boolean drawFaceRect = false;
        /**
         * 0 chooses the smallest preview size.
         */
        private long minCameraPixels = 0;
        /**
         * The front facing constant (1) is used as the default camera id.
         */
        private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        /**
         * Only SystemFaceDetector uses this.
         */
        private int maxFacesCount = 1;
        private boolean faceIsRect = true;
        private int faceRectColor = Color.YELLOW;

        public Builder(CameraPreview cameraPreview) {
            // Everything else may be left unset; the preview is the only required part.
            if (cameraPreview == null) {
                throw new IllegalArgumentException("cameraPreview == null");
            }
            this.cameraPreview = cameraPreview;
        }

        public Builder<T> setCheckListener(ICameraCheckListener checkListener) {
            this.checkListener = checkListener;
            return this;
        }

        public Builder<T> setFaceDetector(IFaceDetector<T> faceDetector) {
            this.faceDetector = faceDetector;
            return this;
        }

        public Builder<T> setDataListener(IDataListener<T> dataListener) {
            this.dataListener = dataListener;
            return this;
        }

        public Builder<T> setFaceRectView(FaceRectView faceRectView) {
            this.faceRectView = faceRectView;
            return this;
        }

        public Builder<T> setDrawFaceRect(boolean drawFaceRect) {
            this.drawFaceRect = drawFaceRect;
            return this;
        }

        /**
         * The preview size is the smallest one of at least this many pixels (the largest when
         * none is that big).
         */
        public Builder<T> setMinCameraPixels(long minCameraPixels) {
            this.minCameraPixels = minCameraPixels;
            return this;
        }

        public Builder<T> setCameraId(int cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        public Builder<T> setMaxFacesCount(int maxFacesCount) {
            this.maxFacesCount = maxFacesCount;
            return this;
        }

        /**
         * @param faceIsRect true draws rects, false ovals
         */
        public Builder<T> setFaceIsRect(boolean faceIsRect) {
            this.faceIsRect = faceIsRect;
            return this;
        }

        public Builder<T> setFaceRectColor(int faceRectColor) {
            this.faceRectColor = faceRectColor;
            return this;
        }

        public DetectorProxy<T> build() {
            return new DetectorProxy<>(this);
        }
    }
}

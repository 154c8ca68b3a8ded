package com.braberen.health.viseface;

import android.hardware.Camera;

/**
 * 人脸检测接口
 */
public interface IFaceDetector<T> {

    /**
     * 开启检测线程
     */
    void start();

    /**
     * 结束检测
     */
    void release();

    void setListener(IDataListener<T> listener);

    /**
     * 设置预览帧（NV21）
     */
    void setFrame(byte[] frame, Camera camera);

    /**
     * Degrees the preview is rotated by to be shown on the screen (the camera display
     * orientation).
     */
    void setAngle(int angle);

    /**
     * Added to each face rect in screen pixels after scaling (SystemFaceDetector).
     */
    void setOffsetY(int offsetY);

    /**
     * Same as setOffsetY, for x.
     */
    void setOffsetX(int offsetX);

    /**
     * Minimum face confidence in percent. SystemFaceDetector drops faces below it.
     */
    void setThreshold(int threshold);

    /**
     * Screen pixels per pixel of the upright (rotated) preview frame.
     */
    void setScale(float scale);

    void setDetecting(boolean detecting);

    /**
     * The facing of the camera the frames come from (Camera.CameraInfo.CAMERA_FACING_*); the
     * front camera's preview is shown mirrored.
     */
    void setOrientation(int orientation);

    /**
     * Size of the preview frame as the camera delivers it, before rotation.
     */
    void setPreviewWidth(int width);

    void setPreviewHeight(int height);
}

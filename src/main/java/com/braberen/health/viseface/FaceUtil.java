package com.braberen.health.viseface;

/**
 * 人脸识别共用状态
 */
public class FaceUtil {
    /**
     * Set by CircleCameraLayout when the camera rejects a picture size equal to the preview size
     * and 1920x1080 is forced instead. FaceDetectionFragment then also accepts a second capture
     * window.
     */
    public static boolean force = false;

    /**
     * Holds static state only and is never instantiated.
     */
    private FaceUtil() {
    }
}

package com.braberen.health.viseface;

/**
 * 相机检测监听
 */
public interface ICameraCheckListener {
    /**
     * Called once the preview size of the opened camera is known.
     *
     * @param pixels   preview width times preview height
     * @param ifBright true when the preview reaches the minimum pixel count the builder asked for
     */
    void checkPixels(long pixels, boolean ifBright);
}

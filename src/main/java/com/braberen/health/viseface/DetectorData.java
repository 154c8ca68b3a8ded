package com.braberen.health.viseface;

import android.graphics.Rect;

/**
 * 检测数据：最新的预览帧和最近一次检测出的人脸框
 */
public class DetectorData<T> {
    /**
     * One shared empty array means readers never see null.
     */
    private static final Rect[] NO_RECTS = new Rect[0];

    /**
     * 最新的预览帧（NV21）
     */
    private byte[] frameData;
    /**
     * Counts setFrameData calls, so a detector can tell a new frame from the one it has already
     * handled.
     */
    private long frameSeq;
    /**
     * 人脸框，屏幕像素
     */
    private volatile Rect[] faceRects = NO_RECTS;

    /**
     * Stores the frame and wakes a detector waiting for one. A null frame drops the current one.
     */
    public synchronized void setFrameData(byte[] frameData) {
        // A new frame replaces the old one unread; frames are not queued.
        this.frameData = frameData;
        // The count rises for a null frame as well.
        frameSeq++;
        // Wakes every thread waiting on this object's monitor.
        notifyAll();
    }

    public synchronized byte[] getFrameData() {
        return frameData;
    }

    synchronized long getFrameSeq() {
        return frameSeq;
    }

    public int getFacesCount() {
        return faceRects.length;
    }

    /**
     * @return the face rects of the last detection in screen pixels, never null
     */
    public Rect[] getFaceRects() {
        // This is the stored array itself, not a copy.
        return faceRects;
    }

    public void setFaceRects(Rect[] faceRects) {
        // The volatile write lets the worker publish a whole new array, which readers take without
        // a lock.
        this.faceRects = faceRects == null ? NO_RECTS : faceRects;
    }
}

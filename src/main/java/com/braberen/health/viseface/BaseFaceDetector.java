/*
 * Runs face detection on a worker thread of its own. start() launches a loop that calls the
 * subclass's detectFace() whenever detecting is set, then hands the shared DetectorData to the
 * listener. Callers push each camera frame through setFrame() and set preview size, angle,
 * orientation, offsets, scale and threshold through the setters, which store them for detectFace()
 * to read. release() drops the current frame and sets the stop flag so the loop ends.
 */
package com.braberen.health.viseface;

import android.hardware.Camera;

public abstract class BaseFaceDetector<T> implements IFaceDetector<T>, Runnable {
    /**
     * 是否在检测
     */
    protected boolean detecting = false;
    /**
     * 预览窗的宽和高
     */
    protected int previewWidth;
    protected int previewHeight;
    /**
     * 预览窗相对屏幕的方向
     */
    protected int angle;
    /**
     * 屏幕方向
     */
    protected int orientation;
    /**
     * 阈值
     */
    protected int threshold;
    /**
     * 检测器持有的监听事件
     */
    private IDataListener<T> listener;
    /**
     * 检测器持有的人脸数据
     */
    protected DetectorData<T> data = new DetectorData<>();
    /**
     * 检测器持有的预览流
     */
    protected Camera camera;
    /**
     * 当前缩放比例
     */
    protected float scale;
    protected int offsetY;
    protected int offsetX;
    /**
     * 工作者线程
     */
    private Thread workerThread;
    /**
     * 为true时结束检测循环
     */
    private volatile boolean stopped;

    /**
     * 开启人脸检测的线程，轮询检测人脸返回事件
     */
    @Override
    public void run() {
        // The loop ends only when release() sets stopped; setDetecting(false) just pauses it, and
        // the loop keeps polling without exiting the thread.
        while ((!stopped)) {
            if (!detecting) {
                continue;
            }
            // The listener is called on the worker thread after every detectFace() pass, with the
            // same data instance each time.
            detectFace();
            //回调数据
            if (listener != null) {
                listener.onDetectorData(data);
            }
        }
    }


    /**
     * 开启检测线程
     */
    @Override
    public void start() {
        // The stop flag is cleared here, before the thread runs, so calling start() after
        // release() runs the loop again and a release() right after start() still stops it.
        stopped = false;
        workerThread = new Thread(this);
        workerThread.start();
    }

    /**
     * 结束检测
     */
    @Override
    public void release() {
        if (data != null) {
            // Clearing the frame reference lets the last preview buffer go once detection stops.
            data.setFrameData(null);
        }
        stopped = true;
        if (null != workerThread) {
            // The loop exits only through the stopped flag.
            workerThread.interrupt();
            // With workerThread set to null, a second release() skips the interrupt.
            workerThread = null;
        }
    }

    /**
     * 设置数据回调监听
     *
     * @param listener
     */
    @Override
    public void setListener(IDataListener<T> listener) {
        this.listener = listener;
    }

    /**
     * 设置预览流
     *
     * @param frame
     */
    @Override
    public void setFrame(byte[] frame, Camera camera) {
        // Only the frame bytes are stored; they are read later by detectFace() on the worker
        // thread.
        if (this.data != null) {
            this.data.setFrameData(frame);
        }
        this.camera = camera;
    }

    @Override
    public void setAngle(int angle) {
        this.angle = angle;
    }

    @Override
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    @Override
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void setDetecting(boolean detecting) {
        // Toggles detection while the worker thread keeps running, so no restart is needed.
        this.detecting = detecting;
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void setPreviewWidth(int width) {
        previewWidth = width;
    }

    @Override
    public void setPreviewHeight(int height) {
        previewHeight = height;
    }

    /**
     * 检测数据帧
     */
    protected abstract void detectFace();


}

package com.braberen.health.viseface;

/**
 * 人脸数据回调
 */
public interface IDataListener<T> {
    /**
     * Called on the detector's worker thread after each detection pass.
     */
    void onDetectorData(DetectorData<T> detectorData);
}

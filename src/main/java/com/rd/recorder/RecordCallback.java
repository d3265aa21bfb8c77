package com.rd.recorder;

/**
 * callback
 */
public interface RecordCallback {

    /**
     * 录制失败 (code and message, e.g. the licence refusal)
     */
    void onRecordFailed(int onResult, String sID);

    /**
     * 录制结束
     */
    void onRecordEnd(int onResult);

    /**
     * 缺少权限, no preview was created
     */
    void onRecordCancel();

    /**
     * 录制开始
     */
    void onRecordBegin();

    /**
     * 相机状态 (1 = camera ready)
     */
    void onCameraStateChanged(int state);

    /**
     * 录制进度 (recorded milliseconds)
     */
    void onRecordProgress(int elapsed);

    /**
     * 拍照完成, path is null on failure
     */
    void onPictureTaken(String path);

    /**
     * 相机出错 (-2 = camera open failed)
     *
     * @param what 错误类型
     */
    void onCameraError(int what);


}

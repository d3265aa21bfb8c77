package com.rd.recorder;

/**
 * callback
 */
public interface RecordCallback {

    /**
     * 录制消息
     */
    void onRecordMessage(int onResult, String sID);

    /**
     * 录制结束
     */
    void onRecordFinish(int onResult);

    /**
     * 录制开始
     */
    void onRecordStart();

    /**
     * 录制停止
     */
    void onRecordStop();

    /**
     * 录制进度
     */
    void onRecordProgress(int progress);

    /**
     * 录制视图状态
     */
    void onRecordState(int state);

    /**
     * 录制路径
     */
    void onRecordPath(String path);

    /**
     * 录制出错
     *
     * @param what 错误类型
     */
    void onRecordError(int what);


}

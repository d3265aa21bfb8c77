package com.rd.recorder;

/**
 * 音频原始数据
 */
public interface AudioDataListener {

    /**
     * 音频数据
     *
     * @param data   buffer
     * @param offset 偏移位置
     * @param size   buff有效长度
     */
    public void onAudioData(byte[] data, int offset, int size);
}

/*
 * Holds audio properties in a seven-int array filled through getValues; toString reads bitrate
 * from slot 5, sample rate from 1 and channels from 2.
 */
package com.rd.xpk.editor.modal;

/**
 * 音频信息。
 */
public final class AudioInfo {
    private int[] values = new int[7];

    /**
     * 返回值。
     *
     * @return 返回值
     */
    public final int[] getValues() {
        return values;
    }

    @Override
    public final String toString() {
        return String.format("bitrate:%d,sample rate:%d,channels:%d", values[5], values[1], values[2]);
    }
}

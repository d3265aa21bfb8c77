/*
 * Holds audio settings in one int array: sample rate in slot 1, channels in slot 2, bitrate in
 * slot 5 and bit depth in slot 6, with slots 3 and 4 set only by setDefaults. Compatibility
 * compares sample rate and channels alone.
 */
package com.rd.recorder.config;

import java.io.Serializable;

/*
 * 音频设置
 */
public final class AudioConfig implements Serializable {

    private int[] values = new int[7];

    public AudioConfig() {
    }

    public AudioConfig(int[] vals) {
        // Copies into the fixed seven-slot array, so a longer input throws and a shorter one
        // leaves the remaining slots at zero.
        System.arraycopy(vals, 0, values, 0, vals.length);
    }

    /*
     * 判断是否与另外一个AudioConfig兼容
     * <p>
     * 采样频率与声道数必须相同。
     *
     * @param config 另外一个音频设置
     * @return 是否兼容
     */
    public final boolean isCompatibleWith(AudioConfig config) {
        return values[1] == config.values[1]
                && values[2] == config.values[2];
    }

    @Override
    public final String toString() {
        return String.format("bitrate:%d,sample rate:%d,channels:%d",
                values[5],
                values[1],
                values[2]);
    }

    // 填充默认值
    public final void setDefaults() {
        values[1] = 8000;// 音频采样率
        values[5] = 1024 * 16;// 音频比特率
        values[3] = 100;
        values[2] = 2;// 声道数
        useBitDepth16();
        values[4] = 0;
    }

    public final int[] getValues() {
        // Returns the live array, so changes made through it alter this config.
        return values;
    }

    public final int getSampleRate() {
        return values[1];
    }

    public final void useHighSampleRate() {
        values[1] = 44100;
    }

    // 使用高比特率
    public final void useHighBitrate() {
        values[5] = 1024 * 64;
    }

    public final int getChannels() {
        return values[2];
    }

    public final void useMono() {
        values[2] = 1;
    }

    public final int getBitDepth() {
        return values[6];
    }

    public final void useBitDepth16() {
        values[6] = 16;
    }
}

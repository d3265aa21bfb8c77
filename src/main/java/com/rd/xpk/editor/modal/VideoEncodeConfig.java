/*
 * Holds video encoder settings in a twenty-int array whose slots the setters and getters index
 * directly and which getSettings hands out whole. The constructor fills defaults of 640x360 at 15
 * fps and a bitrate of 1048576; when EditorUtils.isJellyBeanMr2OrLater() is true, it switches to
 * 30 fps and 4000000 and turns options 13 and 14 on. computeBufferSize should run after the video
 * size is set, because it derives slot 15 from slots 5 and 6.
 */
package com.rd.xpk.editor.modal;

import com.rd.xpk.editor.util.EditorUtils;

/**
 * 视频编码配置。
 */
public final class VideoEncodeConfig {

    private final int initialHeight = 480;
    private final int initialBitrate = 512 * 1024;
    private final int initialFrameRate = 30;
    /**
     * Slot 3 holds the bitrate, 4 the frame rate, 5 and 6 the video size, 10 the key-frame
     * interval, 15 the buffer size, and 11 to 14 the options; other slots are set only by the
     * constructor or not at all.
     */
    private int[] settings;

    /**
     * 构造函数
     */
    public VideoEncodeConfig() {
        settings = new int[20];
        {
            setBitrate(1048576);
            setFrameRate(15);
            setVideoSize(640, 360);
            // Slots 7, 8 and 1, 2 also get 640x360 here, but no setter changes them, so
            // setVideoSize alters only 5 and 6.
            settings[7] = 640;
            settings[8] = 360;
        }

        {
            settings[1] = 640;
            settings[2] = 360;
        }
        // 更多设置
        if (EditorUtils.isJellyBeanMr2OrLater()) {
            settings[4] = 30;
            setOption14(true);
            setOption13(true);
            // Overrides the 1048576 set above; the later call wins.
            setBitrate(4000000);
        }

    }

    /**
     * 设置缓冲区大小。
     *
     * @param value 缓冲区大小
     */
    private void setBufferSize(int value) {
        settings[15] = value;
    }

    /**
     * 获取比特率。
     *
     * @return 比特率
     */
    public final int getBitrate() {
        return settings[3];
    }

    /**
     * 设置比特率。
     *
     * @param value 比特率
     */
    public final void setBitrate(int value) {
        settings[3] = value;
    }

    /**
     * 设置视频尺寸。
     *
     * @param width  宽度
     * @param height 高度
     */
    public final void setVideoSize(int width, int height) {
        settings[5] = width;
        settings[6] = height;
    }

    /**
     * 设置选项 12。
     *
     * @param value 选项 12
     */
    public final void setOption12(boolean value) {
        settings[12] = value ? 1 : 0;
    }

    /**
     * 获取帧率。
     *
     * @return 获取帧率
     */
    public final int getFrameRate() {
        return settings[4];
    }

    /**
     * 设置帧率。
     *
     * @param value 帧率
     */
    public final void setFrameRate(int value) {
        settings[4] = value;
    }

    /**
     * 设置选项 13。
     *
     * @param value 选项 13
     */
    public final void setOption13(boolean value) {
        settings[13] = value ? 1 : 0;
    }

    /**
     * 获取视频宽度。
     *
     * @return 获取视频宽度
     */
    public final int getVideoWidth() {
        return settings[5];
    }

    /**
     * 设置关键帧间隔。
     *
     * @param value 关键帧间隔
     */
    public final void setKeyFrameInterval(int value) {
        settings[10] = value;
    }

    /**
     * 设置选项 14 。
     *
     * @param value 是否
     */
    public final void setOption14(boolean value) {
        settings[14] = value ? 1 : 0;
    }

    /**
     * 获取视频高度。
     *
     * @return 获取视频高度
     */
    public final int getVideoHeight() {
        return settings[6];
    }

    /**
     * 设置选项 11 。
     *
     * @param value 选项 11
     */
    public final void setOption11(int value) {
        settings[11] = value;
    }

    /**
     * 获取关键帧间隔。
     *
     * @return 关键帧间隔
     */
    public final int getKeyFrameInterval() {
        return settings[10];
    }

    /**
     * @hide
     */
    public final void computeBufferSize() {
        // Example: 640x360 gives an area of 230400 and a buffer of 172800; a zero or negative area
        // falls back to 1200000.
        int area = settings[5] * settings[6];
        if (area > 0)
            setBufferSize(3 * area / 4);
        else
            setBufferSize(1200000);
    }

    /**
     * 获取编码配置。
     *
     * @return 编码配置
     */
    public final int[] getSettings() {
        // Returns the live array, so writes through it change this config.
        return settings;
    }

    @Override
    public final String toString() {
        return String.format("vw:%d,vh:%d,bitrate:%d,frame rate:%d",
                settings[5], settings[6], settings[3], settings[4]);
    }

}

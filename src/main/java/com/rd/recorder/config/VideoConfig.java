/*
 * Holds video settings in one int array: capture size in slots 1 and 2, bitrate in 3, frame rate
 * in 4, video size in 5 and 6, pixel size in 7 and 8, landscape in 9 and a max size in 11. Slot 10
 * is only read by the compatibility check. A pixel slot left at 0 reads as the matching video
 * size.
 */
package com.rd.recorder.config;

import java.io.Serializable;

/*
 * 视频设置类
 */
public final class VideoConfig implements Serializable {

    private int[] values = new int[20];

    //判断是否与另一个VideoConfig兼容
    public final boolean isCompatibleWith(VideoConfig config) {

        // Capture size, landscape and max size are not compared, so configs that differ only there
        // count as compatible.
        return values[5] == config.values[5]
                && values[6] == config.values[6]
                && getPixelWidth() == config.getPixelWidth()
                && getPixelHeight() == config.getPixelHeight() && values[4] == config.values[4]
                && values[10] == config.values[10]
                && values[3] == config.values[3];
    }

    @Override
    public final String toString() {
        return String.format("vw:%d,vh:%d,pw:%d,ph:%d,bitrate:%d,frame rate:%d",
                values[5],
                values[6],
                getPixelWidth(),
                getPixelHeight(),
                values[3],
                values[4]);
    }

    public VideoConfig() {
    }

    public VideoConfig(int[] vals) {
        // Copies into the fixed twenty-slot array; a longer input throws and slots it does not
        // fill stay 0.
        System.arraycopy(vals, 0, values, 0, vals.length);
    }

    public final void setBitrate(int bitrate) {
        values[3] = bitrate;
    }

    public final int getBitrate() {
        return values[3];
    }

    public final void setFrameRate(int frameRate) {
        values[4] = frameRate;
    }

    public final int getFrameRate() {
        return values[4];
    }

    public final void setMaxSize(int maxSize) {
        // A zero or negative size is ignored and the previous value is kept.
        if (maxSize > 0)
            values[11] = maxSize;
    }

    public final void setCaptureSize(int captureWidth, int captureHeight) {
        values[1] = captureWidth;
        values[2] = captureHeight;
    }

    public final void setCaptureSizeNoScale(int captureWidth, int captureHeight) {
        // Writes the pixel size, not the capture slots, and never shrinks the video size.
        setPixelSize(captureWidth, captureHeight, false);
    }

    /*
     * 设置像素尺寸
     *
     * @param pw     像素宽度
     * @param ph     像素高度
     * @param origin 视频尺寸大于像素尺寸时是否将视频尺寸设为像素尺寸
     */
    public final void setPixelSize(int pw, int ph, boolean origin) {

        values[7] = pw;
        values[8] = ph;

        // Shrinks the video size to the pixel size only when the video is larger. With video
        // 480x640, pixels of 360x480 give 640 > 480, so the video becomes 360x480; pixels of
        // 720x1280 leave it at 480x640.
        if (origin && Math.max(values[5], values[6]) > Math
                .max(getPixelWidth(), getPixelHeight())) {
            setVideoSize(pw, ph);
        }
    }

    /*
     * 设置视频的分辨率
     *
     * @param width  视频宽度
     * @param height 视频高度
     */
    public final void setVideoSize(int width, int height) {
        values[5] = width;
        values[6] = height;
    }

    public final int getVideoWidth() {
        return values[5];
    }

    public final int getVideoHeight() {
        return values[6];
    }

    public final void useDefaults() {
        values[3] = 524288;
        values[4] = 15;
        setVideoSize(480, 640);
    }

    public final int[] getValues() {
        return values;
    }

    public final int getPixelWidth() {
        return values[7] == 0 ? values[5]
                : values[7];
    }

    public final int getPixelHeight() {
        return values[8] == 0 ? values[6]
                : values[8];
    }

    /*
     * 设置是否横屏
     *
     * @param landscape 是否横屏
     */
    public final void setLandscape(boolean landscape) {
        values[9] = landscape ? 1 : 0;
    }

    /*
     * 是否横屏模式
     */
    public final boolean isLandscape() {
        return values[9] == 1;
    }
}

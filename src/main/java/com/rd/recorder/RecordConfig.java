/*
 * Holds recording options as a serializable settings object. Public setters return this so calls
 * can be chained, while most getters are package-private and are read only from inside
 * com.rd.recorder. Each useDefault method puts one field back to its initializer value.
 */
package com.rd.recorder;

import java.io.Serializable;

/**
 * 配置类
 */
public final class RecordConfig implements Serializable {

    /**
     * In milliseconds: 10 * 60 * 1000 = 600000 by default; setLongDuration doubles it to 1200000,
     * and useDefaultBitrate restores 600000.
     */
    private int maxDurationMs = 10 * 60 * 1000;
    /**
     * 15 by default, 30 after setHighFrameRate, and back to 15 through useDefaultFrameRate.
     */
    private int frameRate = 15;
    private boolean lowLatency = false;//低延迟
    /**
     * 3 by default and 5 after setHighQuality; useDefaultKeyFrame restores 3.
     */
    private int qualityLevel = 3;
    /**
     * 360 wide by 640 high by default; setVideoSize replaces both values without checking them.
     */
    private int videoWidth = 360, videoHeight = 640;   //视频分辨率
    private int audioChannels = 2;//音频通道
    private boolean mirror = false;
    private boolean audioEnabled = true;//是否开启录制声音
    private boolean pauseOnBackground = false;
    private boolean cacheEnabled = false;
    private boolean backCamera = true;
    private boolean useSystemCamera = false;

    /**
     * Package-private, so only code in com.rd.recorder reads this flag; Recorder.setVideoParams
     * passes it to the native side under key 10.
     */
    final boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public final RecordConfig setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public final boolean isAudioEnabled() {
        return audioEnabled;
    }

    public final RecordConfig setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
        return this;
    }

    public final boolean isMirror() {
        return mirror;
    }

    public final RecordConfig setMirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    final int getAudioChannels() {
        return audioChannels;
    }

    final int getFrameRate() {
        return frameRate;
    }

    public final RecordConfig setHighFrameRate() {
        this.frameRate = 30;
        return this;
    }

    final int getVideoWidth() {
        return videoWidth;
    }

    public final RecordConfig setVideoSize(final int w, final int h) {
        videoWidth = w;
        videoHeight = h;
        return this;

    }

    final int getVideoHeight() {
        return this.videoHeight;
    }

    public final RecordConfig setLongDuration() {
        this.maxDurationMs = 20 * 60 * 1000;
        return this;
    }


    final int getMaxDurationMs() {
        return maxDurationMs;
    }

    /**
     * Back to the default 10 minutes (the value setConfig reads as the bitrate).
     */
    public final RecordConfig useDefaultBitrate() {
        this.maxDurationMs = 10 * 60 * 1000;
        return this;
    }

    public final RecordConfig useDefaultFrameRate() {
        this.frameRate = 15;
        return this;
    }

    public final RecordConfig useDefaultKeyFrame() {
        this.qualityLevel = 3;
        return this;
    }

    final boolean isBackCamera() {
        return backCamera;
    }

    public final RecordConfig setBackCamera(boolean backCamera) {
        this.backCamera = backCamera;
        return this;
    }

    /**
     * The same flag as setMirror: setConfig hands it to the recorder, where
     * RecorderManager.isAudioRecording() reads it back.
     */
    public final RecordConfig setAudioRecording(boolean audioRecording) {
        this.mirror = audioRecording;
        return this;
    }

    public final RecordConfig setUseSystemCamera(boolean useSystemCamera) {
        this.useSystemCamera = useSystemCamera;
        return this;
    }

    public final RecordConfig setHighQuality() {
        this.qualityLevel = 5;
        return this;
    }
}

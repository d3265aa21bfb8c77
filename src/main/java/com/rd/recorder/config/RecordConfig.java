/*
 * Holds the whole recording setup: audio and video settings, state flags, a timeout, a name,
 * camera choices and a duration limit. The constructor replaces the audio defaults with 44100 Hz
 * mono at 65536 bps with 16-bit samples, and gives video 480x640 at 15 fps and 524288 bps.
 * copyFrom merges another config into this one, and setLongDuration produces the text form of the
 * two sub-configs.
 */
package com.rd.recorder.config;

import android.opengl.EGLContext;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 录制设置，包含音频设置、视频设置等信息
 */
public final class RecordConfig implements Serializable {

    private boolean enabled = true;
    private boolean muted = false;

    private boolean finished = false;
    private boolean stopped = false;

    private int timeoutMs = 1000 * 3;// 超时时间
    private String name;// 名称
    private AudioConfig audioConfig = new AudioConfig();// 音频设置
    private VideoConfig videoConfig;// 视频设置
    private boolean audioEnabled = true;
    private boolean busy;
    private boolean frontCamera = false;
    private boolean recordingHint = true;
    private boolean autoPreviewSize = false;
    private int maxDurationMs = 10 * 60 * 1000;
    // The GL context of the preview, shared with the encoder; it lives with the view, not the
    // settings, so it is neither serialized nor copied.
    private transient EGLContext shareContext;

    public RecordConfig() {
        audioConfig.setDefaults();
        audioConfig.useHighSampleRate();
        audioConfig.useBitDepth16();
        audioConfig.useHighBitrate();
        audioConfig.useMono();
        videoConfig = new VideoConfig();
        videoConfig.useDefaults();
        busy = false;
        enabled = true;
        muted = false;
        audioEnabled = true;
        finished = false;
        stopped = false;
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void markFinished() {
        finished = true;
    }

    public final boolean isAudioEnabled() {
        return audioEnabled;
    }

    public final void setAudioEnabled(boolean value) {
        audioEnabled = value;
    }

    public final boolean isMuted() {
        return muted;
    }

    // 返回音频设置
    public final AudioConfig getAudioConfig() {
        return audioConfig;
    }

    public final VideoConfig getVideoConfig() {
        return videoConfig;
    }

    public final void setVideoConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    public final boolean isBusy() {
        return busy;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    // 返回超时时间(ms)
    public final int getTimeoutMs() {
        return timeoutMs;
    }

    // 返回名称
    public final String getName() {
        // A null name reads as an empty string, so this getter never returns null.
        return name == null ? "" : name;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }

    public final boolean isFrontCamera() {
        return frontCamera;
    }

    public final void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public final boolean isRecordingHint() {
        return recordingHint;
    }

    public final boolean isAutoPreviewSize() {
        return autoPreviewSize;
    }

    /**
     * Runs once the camera's preview size is fixed. Outside the GL path (busy false) the encoder
     * works at the capture size, so the video size follows it.
     */
    public final void updateParams() {
        if (!busy) {
            // The pixel getters fall back to the video size when no pixel size is set, so in that
            // case this call writes the same size back and changes nothing.
            videoConfig.setVideoSize(videoConfig.getPixelWidth(), videoConfig.getPixelHeight());
        }
    }

    public final EGLContext getShareContext() {
        return shareContext;
    }

    public final void setShareContext(EGLContext shareContext) {
        this.shareContext = shareContext;
    }

    /**
     * Raises the limit to 20 minutes and returns the settings as the text the native recorder
     * takes in its start parameters.
     */
    public final String setLongDuration() {
        maxDurationMs = 20 * 60 * 1000;
        // With the constructor's defaults the result reads
        // vw:480,vh:640,pw:480,ph:640,bitrate:524288,frame rate:15;bitrate:65536,sample
        // rate:44100,channels:1.
        return videoConfig + ";" + audioConfig;
    }

    public final int getMaxDurationMs() {
        return maxDurationMs;
    }

    //拷贝另一个RecordConfig
    public final void copyFrom(RecordConfig config) {

        // Sub-configs are replaced only when incompatible, and then with copies of the source
        // arrays, so the two configs never share one. When sample rate and channels match, this
        // config keeps its own audio bitrate even if the source's differs.
        if (config.audioConfig != null
                && !config.audioConfig.isCompatibleWith(audioConfig)) {
            // 复制音频设置
            audioConfig = new AudioConfig(config.audioConfig.getValues());
        }

        // The video check covers the sizes, frame rate, bitrate and slot 10, so a source that
        // differs only in capture size, landscape flag or max size leaves this video config
        // unchanged.
        if (config.videoConfig != null
                && !config.videoConfig.isCompatibleWith(videoConfig)) {
            // 复制视频设置
            videoConfig = new VideoConfig(config.videoConfig.getValues());
        }

        // These flags are copied as they stand, while the timeout and name below are taken only
        // when positive or non-empty. Front camera, recording hint, auto preview size, the
        // duration limit and the share context are never copied.
        busy = config.busy;

        // 复制超时
        if (config.timeoutMs > 0)
            timeoutMs = config.timeoutMs;

        // 复制名称
        if (!TextUtils.isEmpty(config.name))
            name = config.name;

        enabled = config.enabled;

        muted = config.muted;
        audioEnabled = config.audioEnabled;

        finished = config.finished;

        stopped = config.stopped;
    }
}

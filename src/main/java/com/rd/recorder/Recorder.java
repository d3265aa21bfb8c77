/*
 * Drives a native recording and streaming engine from Java. Callers configure it through keyed
 * initialize calls and queue start, frame and stop requests as messages, which a dedicated
 * HandlerThread runs in handleMessage, so native encoding stays off the caller's thread.
 * startRecord sets startPending and enqueues the start; the worker starts transmission, sets the
 * recording flag on success and broadcasts the outcome. Frame pushes replace any queued frame so
 * only the newest is encoded, and each encode result either reports stats to RecorderManager or
 * stops transmission and announces the failure. The recording, stopping and startPending flags are
 * read and written under the instance lock, and release must come last because it tears down
 * native state and quits the worker thread.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.rd.lib.utils.DeviceInfo;
import com.rd.lib.utils.LogUtils;
import com.rd.recorder.config.AudioConfig;
import com.rd.recorder.config.VideoConfig;
import com.rd.recorder.log.CpuInfo;
import com.rd.recorder.log.Logger;

import java.security.InvalidParameterException;

/**
 * 视频录制服务
 */
@SuppressLint("NewApi")
class Recorder implements Handler.Callback {
    /**
     * Message codes handled on the worker thread; the preview and texture codes share one encode
     * branch in handleMessage.
     */
    private static final int MSG_WHAT_PUSH_PREVIEW_FRAME = 4;
    private static final int MSG_WHAT_START_RECORD = 5;
    private static final int MSG_WHAT_STOP_RECORD = 6;
    private static final int MSG_WHAT_PUSH_TEXTURE_FRAME = 7;
    private static final int MSG_WHAT_READ_LIVE_UPLOADED_TIME = 9;

    /**
     * Keys passed as the first argument to initialize, alongside the literal keys 2, 3, 5, 7, 8
     * and 9 used below.
     */
    private static final int TYPE_MUTE_AUDIO = 6;
    private static final int TYPE_FOR_ENABLE_CACHE_FILE = 10;

    /**
     * The two recordType values startRecord accepts; each one builds a different parameter string.
     */
    private static final int RECORD_LIUE = 1;
    private static final int RECORD_LOCAL = 2;

    /**
     * Incremented on the worker thread each time a start reaches startStreamTransmission, whether
     * or not it succeeds.
     */
    int startAttempts = 0;
    /**
     * Carries one texture frame's matrix and rectangle from pushTextureFrame to the worker thread
     * as the message object.
     */
    private final static class TextureFrame {
        float[] floatValues;
        int[] intValues;

        public TextureFrame(float[] floatValue, int[] intValue) {
            this.floatValues = floatValue;
            this.intValues = intValue;
        }
    }

    private int m_nNativeHandle;
    /**
     * Each row maps a native error number (first column, matched against the number decoded in
     * findErrorEntry) to the result code reported to the app and a message.
     */
    private static final NativeErrorInfo[] ERROR_TABLE = {
            new NativeErrorInfo(2, -8, "连接服务器失败！"),
            new NativeErrorInfo(3, -10, "推送直播数据失败！"),
            new NativeErrorInfo(4, -11, "打开视频编码器失败！"),
            new NativeErrorInfo(5, -12, "打开音频编码器失败！"), new NativeErrorInfo(6, -13, "打开视频解码器失败！"),
            new NativeErrorInfo(7, -14, "打开音频编码器失败！"), new NativeErrorInfo(8, -15, "视频编码失败！"),
            new NativeErrorInfo(9, -16, "音频编码失败！"), new NativeErrorInfo(10, -17, "视频解码失败！"),
            new NativeErrorInfo(11, -18, "音频编码失败！"), new NativeErrorInfo(14, -19, "无效参数！")};
    private final int defaultTimeoutMs = 10000;
    private int timeoutMs = defaultTimeoutMs;
    /**
     * Clamp bounds applied to playbackRate in setOutputPaths.
     */
    private final double minRate = 0.1, maxRate = 10;
    private int state;
    private boolean recording, stopping;
    private boolean startPending;
    private int sessionId = 0, recordType = 0;
    private String outputVideoPath = null, outputAudioPath = "";
    private double playbackRate = 1;
    /**
     * Passed as the orientation argument to startStreamTransmission; checkColorSpaceSupport sets
     * it to -1, and that value makes the start handler fetch the shared EGL context handle.
     */
    private int orientation = 17;
    private boolean paused = false;
    private Handler workerHandler, callbackHandler;
    private Context context;
    private int counter;
    private HandlerThread workerThread;
    private int textureId;
    private EGLContext shareContext;

    public static native int apiRDVideoEncypt(String path);

    public static native int apiIsRDEncyptVideo(String path);

    private native int getRecordFps();

    private native int getRecordUploadedTime();

    /**
     * Keyed native setter: the first argument picks the operation and the array carries its
     * values. The constructor sends 7 and release sends 8; 2 and 3 take audio and video
     * parameters, 5 the orientation, 6 mute, 9 the video bitrate at start and 10 the cache flag.
     */
    private native int initialize(int state, int[] iData);

    /* 开始推流 */
    private native int startStreamTransmission(String strParams, int nOrientation, long nEGLShareContextHandle,
                                               long lVideoEncoderHandle, int nCpuCoreCount, AudioPlayer audioPlayer);

    /* 暂停推流 */
    public native int pauseStreamTransmission(AudioPlayer audioPlayer);
    /* 继续推流 */
    public native int continueStreamTransmission(AudioPlayer audioPlayer);

    /* 停止推流 */
    private native int stopStreamTransmission(AudioPlayer audioPlayer);

    public native int setAudioMute(boolean mute);

    /* 进行音视频编码传输器 */
    private native int videoEncodeAndTransmit();

    /**
     * videoEncodeAndTransmit takes no frame argument, so pushPreviewFrame hands the bytes over
     * through this call first.
     */
    private native void setCameraPreviewData(byte[] aCameraData);

    public native int audioEncodeAndTransmit(short[] cAudioData, int nLength);

    /**
     * handleEncodeResult treats a zero or negative return as a failure and a positive one as
     * progress.
     */
    private native int videoTextureEncodeAndTransmit(boolean paused, int textureId, long timeStamp, float[] aMatrix,
                                                     int[] nRectangle);

    private native int setCountdownTime(long lCountdownDurationMS);

    private native void setCustomData(Bitmap bmp, byte[] data);

    private native void setMixAudioFactor(double factor);

    public native void enableMixAudio(boolean enable);

    public native int onBind(AudioPlayer audioPlayer);

    public native int updateOSD(Bitmap bmp, int nX, int nY);

    /* 初始化 */
    Recorder(Context cont, Handler handler) {
        super();
        this.context = cont;
        sessionId = 0;
        callbackHandler = handler;
        // The debug flag reaches the native side before the worker exists; workerHandler is built
        // on the worker looper with this object as its callback, so every queued request runs in
        // handleMessage on that thread.
        initialize(7, new int[]{RecorderManager.isDebug() ? 1 : 0});
        workerThread = new HandlerThread("LiveCarRecorderThread" + sessionId);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), this);
    }

    public final void setRecordType(int type) {
        // state mirrors the record type, so getState returns 1 for live and 2 for local after this
        // call.
        this.recordType = type;
        this.state = type;
    }

    public final int getState() {
        return state;
    }

    /**
     * 释放资源
     */
    @SuppressLint("NewApi")
    final void release() {
        // Native state is torn down first; nulling workerHandler afterwards makes handleMessage
        // skip anything still delivered and turns frame pushes into no-ops.
        initialize(8, null);

        if (workerHandler != null) {
            workerHandler.removeMessages(MSG_WHAT_PUSH_PREVIEW_FRAME);
            workerHandler.removeMessages(MSG_WHAT_PUSH_TEXTURE_FRAME);
            workerHandler = null;
        }

        if (null != workerThread) {
            // quitSafely, available from API 18, lets messages already due run before the looper
            // stops; older releases use quit, which drops pending messages.
            if (DeviceInfo.isJellyBeanMr2OrLater()) {
                workerThread.quitSafely();
            } else {
                workerThread.quit();
            }
            workerThread = null;
        }
        callbackHandler = null;

    }

    /**
     * 检查颜色空间是否支持
     */
    final void checkColorSpaceSupport() {
        // Below API 18 this throws InvalidParameterException; from 18 up, orientation becomes the
        // -1 marker that the start handler reads.
        boolean b = Build.VERSION.SDK_INT >= 18;
        if (!b) {
            throw new InvalidParameterException("颜色空间不支持");
        } else {
            orientation = -1;
        }
    }

    final void setShareContext(EGLContext eglContext) {
        shareContext = eglContext;
    }

    final void setTextureId(int textureId) {
        synchronized (this) {
            this.textureId = textureId;
        }
    }

    private void setRecording(boolean recording) {
        synchronized (this) {
            this.recording = recording;
        }
    }

    final boolean isRecording() {
        synchronized (this) {
            return this.recording;
        }
    }

    final void setMuteFlag(boolean mute) {
        initialize(TYPE_MUTE_AUDIO, new int[]{mute ? 1 : 0});
    }

    /**
     * 设置视频录制参数
     *
     * @param vConfig
     */
    final void setVideoParams(VideoConfig vConfig) {
        if (vConfig != null) {
            if (0 != initialize(3, vConfig.getValues())) {
                LogUtils.error("Recorder", "配置了无效视频参数！");
            }
        }

        initialize(TYPE_FOR_ENABLE_CACHE_FILE,
                new int[]{RecorderManager.getConfig().isCacheEnabled() ? 1 : 0});
    }

    /**
     * 设置音频录制参数
     *
     * @param aConfig
     */
    final void setAudioParams(AudioConfig aConfig) {
        if (aConfig != null) {
            if (0 != initialize(2, aConfig.getValues())) {
                LogUtils.error("Recorder", "配置了无效音频参数！");
            }
        }
    }

    /**
     * 设置视频录制方向
     *
     * @param nRecordOrientation 录制方向
     */
    final void setRecordOrientation(int nRecordOrientation) {
        Logger.log("setRecordOrientation-》" + nRecordOrientation);
        initialize(5, new int[]{nRecordOrientation});
    }

    /**
     * 设置文件输出路径
     *
     * @param videoFile 视频文件
     * @param audioFile 音频文件
     */
    final void setOutputPaths(final String videoFile, final String audioFile) {
        this.outputVideoPath = videoFile;
        this.outputAudioPath = audioFile;
        this.playbackRate = 1;
        // playbackRate is reset to 1 and then clamped to [0.1, 10], so it is always 1 after this
        // call.
        this.playbackRate = Math.max(minRate, Math.min(maxRate, playbackRate));
    }

    /* 开始可录状态 */
    @SuppressLint("DefaultLocale")
    final void startRecord() throws RecorderRemoteException {
        synchronized (this) {
            // A start is rejected with code -4 while recording, or while an earlier start is still
            // pending on the worker thread.
            if (isRecording()) {
                throw new RecorderRemoteException(-4, "录制进行中...");
            }
            Logger.log(toString() + "startRecord");
            synchronized (this) {
                if (recordType == RECORD_LOCAL) {
                    if (startPending) {
                        throw new RecorderRemoteException(-4, "本地录制正在准备...");
                    }

                    // Local parameters are pipe-separated: session id, the record config formatted
                    // with %s, video path, a literal 0, audio path and rate; %f writes a rate of 1
                    // with six decimals.
                    final String strParams = String.format("%d|%s|%s|0|%s|%f", sessionId, RecorderManager.getRecordParams()
                            .setLongDuration(), outputVideoPath, outputAudioPath, playbackRate);

                    // Set before queueing so a second call is refused until the worker clears it
                    // after the start attempt.
                    startPending = true;

                    // Dropping any queued start leaves only this one pending.
                    workerHandler.removeMessages(MSG_WHAT_START_RECORD);

                    workerHandler.obtainMessage(MSG_WHAT_START_RECORD, strParams).sendToTarget();
                } else if (recordType == RECORD_LIUE) {
                    if (startPending) {
                        throw new RecorderRemoteException(-4, "直播正在准备...");
                    }

                    // Live parameters carry session id, config, output path and the maximum
                    // duration in milliseconds read from the record params.
                    final String strParams = String.format("%d|%s|%s|%s", sessionId, RecorderManager.getRecordParams()
                            .setLongDuration(), outputVideoPath, RecorderManager.getRecordParams()
                            .getMaxDurationMs() + "");

                    startPending = true;
                    Logger.log(toString() + "startRecordMSG_WHAT_START_RECORDlive");

                    workerHandler.removeMessages(MSG_WHAT_START_RECORD);

                    workerHandler.obtainMessage(MSG_WHAT_START_RECORD, strParams).sendToTarget();
                } else {
                    Logger.log(toString() + "startRecordMSG_WHAT_START_RECORD222");
                    // Any other recordType, including the initial 0 before setRecordType is
                    // called, fails with -1 and queues nothing.
                    throw new RecorderRemoteException(-1, "Start record " + " failed,wrong recording type!");
                }
            }
        }
    }

    /* 终止录制 */
    final boolean stopRecord() {
        synchronized (this) {
            // stopping stays true until the worker finishes stopRecordInternal, so a repeated call
            // returns false instead of queueing another stop.
            if (stopping) {
                return false;
            }

            stopping = true;

            if (workerHandler != null) {
                // Cancelling the periodic uploaded-time read stops its 800 ms rescheduling; arg1
                // of 0 marks a normal stop, so the worker broadcasts the stopped result.
                workerHandler.removeMessages(MSG_WHAT_READ_LIVE_UPLOADED_TIME);
                workerHandler.removeMessages(MSG_WHAT_STOP_RECORD);

                workerHandler.obtainMessage(MSG_WHAT_STOP_RECORD, 0, 0).sendToTarget();
            }

            return true;
        }
    }

    /* 停止推流 */
    private void stopRecordInternal(final boolean onReset) {
        String onError = "";
        synchronized (this) {
            // Nothing is transmitting, so only the stopping flag is cleared and no broadcast is
            // sent.
            if (!recording) {
                stopping = false;
                return;
            }
        }

        // Queued frames are discarded so that none reach the encoder after the native stop.
        workerHandler.removeMessages(MSG_WHAT_PUSH_TEXTURE_FRAME);
        workerHandler.removeMessages(MSG_WHAT_PUSH_PREVIEW_FRAME);

        final int stopStatus = stopStreamTransmission(RecorderManager.getAudioPlayer());
        setRecording(false);

        // onReset is true when handleEncodeResult calls this, and that caller announces the
        // failure itself, so the stopped broadcast is skipped.
        if (!onReset) {
            // 发通知，停止录制
            int onresult;

            // Reports 1 for a clean stop, the table's app result for a known native error, and -1
            // otherwise.
            if (0 != stopStatus) {
                final NativeErrorInfo ei = findErrorEntry(stopStatus);
                if (null != ei) {
                    onError = ei.errorInfo;
                    onresult = ei.appResult;
                } else {
                    onresult = -1;
                }
            } else {
                onresult = 1;
            }
            final Intent intent = RecorderMessageReceiver.newStoppedIntent(sessionId, recordType, onresult, onError);
            context.sendBroadcast(intent);
        }

        // Cleared last so stopRecord cannot queue a new stop while this one is still running.
        synchronized (this) {
            stopping = false;
        }
    }

    final void pushPreviewFrame(byte[] camera) {
        synchronized (this) {
            // The bytes go to native first and any queued encode request is replaced, so a slow
            // worker encodes the latest data once instead of working through a backlog.
            if (isRecording() && workerHandler != null) {
                setCameraPreviewData(camera);
                workerHandler.removeMessages(MSG_WHAT_PUSH_PREVIEW_FRAME);
                workerHandler.sendEmptyMessage(MSG_WHAT_PUSH_PREVIEW_FRAME);
            }
        }
    }

    public final boolean isPaused() {
        synchronized (this) {
            return paused;
        }
    }

    /**
     * 暂停直播
     */
    final int pauseLive() {
        int result = -1;
        // Returns -1 and does nothing unless recording; a queued preview encode is dropped before
        // the native pause.
        if (isRecording()) {
            workerHandler.removeMessages(MSG_WHAT_PUSH_PREVIEW_FRAME);
            paused = true;
            result = pauseStreamTransmission(RecorderManager.getAudioPlayer());
            LogUtils.error("onLivePause", result + "...");
        }
        return result;
    }

    /**
     * 继续直播
     */
    final int resumeLive() {// 恢复直播状态
        int result = -1;
        // Returns -1 unless an earlier pauseLive set paused; otherwise it returns the native
        // resume result.
        if (isPaused()) {
            paused = false;
            result = continueStreamTransmission(RecorderManager.getAudioPlayer());
        }
        return result;
    }

    /**
     * 处理视频编码结果或状态通知
     *
     * @param nEcodeResultOrNotifyStaus 编码结果或通知状态
     */
    private void handleEncodeResult(int nEcodeResultOrNotifyStaus) {
        int onresult = nEcodeResultOrNotifyStaus;
        int notifyResult = -1;
        String errorInfo = "";
        // For a failure, a matching table row supplies the message and code; otherwise live falls
        // back to -10 and local to -1.
        if (nEcodeResultOrNotifyStaus <= 0) {
            Logger.log("handleVideoEncodeOrNotify--nEcodeResultOrNotifyStaus <= 0:" + nEcodeResultOrNotifyStaus);
            NativeErrorInfo ei = findErrorEntry(nEcodeResultOrNotifyStaus);
            if (null != ei) {
                errorInfo = ei.errorInfo;
                onresult = ei.appResult;
                Logger.log("handleVideoEncodeOrNotify" + "->" + onresult + "---kei" + ei.errorInfo);
            } else {
                if (recordType == RECORD_LIUE) {
                    errorInfo = "推送直播数据失败！";
                    onresult = -10;
                } else if (recordType == RECORD_LOCAL) {
                    errorInfo = "本地录制失败！";
                    onresult = -1;
                }
                Logger.log("handleVideoEncodeOrNotify" + "-live" + ">" + onresult + "---kei" + errorInfo);
            }
            // A mapped result of 0 is only logged and notifyResult stays -1; any other code is
            // passed on as notifyResult.
            if (onresult == 0) {
                Logger.log("recorder." + "handleVideoEncodeOrNotify" + "->" + onresult + "--" + errorInfo);
                LogUtils.error("recorder." + "handleVideoEncodeOrNotify" + "->", onresult + "--" + errorInfo);
            } else {
                notifyResult = onresult;
            }

            // Stops with onReset true, so the failure is announced here instead: message 1 goes to
            // the callback handler with recordType and notifyResult, and a start-record broadcast
            // carries result and result_info.
            stopRecordInternal(true);
            if (null != callbackHandler) {
                callbackHandler
                        .obtainMessage(1, recordType, notifyResult).sendToTarget();
            }

            Intent intent = RecorderMessageReceiver.newStartRecordIntent(recordType);
            intent.putExtra("result", notifyResult);
            intent.putExtra("result_info", errorInfo);
            context.sendBroadcast(intent);

        } else {
            // On success, the native uploaded time and fps are passed to RecorderManager for both
            // live and local recording.
            if (recordType == RECORD_LIUE || recordType == RECORD_LOCAL) {
                RecorderManager.notifyFrame(getRecordUploadedTime(), getRecordFps());
            }
        }
    }

    final void pushTextureFrame(long timeStamp, float[] aMatrix, int[] nRectangle) {
        synchronized (this) {
            if (isRecording() && workerHandler != null) {
                // Replacing the queued texture frame keeps at most one pending; the 64-bit
                // timestamp is split into high and low 32-bit halves across arg1 and arg2 because
                // message args are ints.
                workerHandler.removeMessages(MSG_WHAT_PUSH_TEXTURE_FRAME);

                final TextureFrame frame = new TextureFrame(aMatrix, nRectangle);
                workerHandler.obtainMessage(MSG_WHAT_PUSH_TEXTURE_FRAME, (int) (timeStamp >> 32), (int) timeStamp, frame)
                        .sendToTarget();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // A null workerHandler means release has run, so late messages are ignored.
            if (workerHandler != null) {
                switch (msg.what) {
                    case MSG_WHAT_START_RECORD:
                        Logger.log("handleMessage->MSG_WHAT_START_RECORD" + msg.what);
                        final String strParams = String.valueOf(msg.obj);
                        Logger.log(toString() + "onStartRecord" + strParams);

                        long nEGLShareContextHandle = 0;
                        int onresult = -1;
                        String onError = "";
                        try {
                            // 纹理输入（api18以上）时需要取共享的 EGLContext 句柄
                            if (orientation == -1 && Build.VERSION.SDK_INT >= 18) {
                                while (orientation == -1 && shareContext == null) {
                                    // 直到取到共享图层为止
                                }

                                if (Build.VERSION.SDK_INT >= 21) {
                                    nEGLShareContextHandle = shareContext.getNativeHandle();
                                } else {
                                    nEGLShareContextHandle = shareContext.getHandle();
                                }

                            }
                            Logger.log(toString() + "onStartRecord:start->nEGLShareContextHandle"
                                    + nEGLShareContextHandle);
                            startAttempts++;

                            onresult = startStreamTransmission(strParams, orientation, nEGLShareContextHandle, 0, CpuInfo.getCpuCount(),
                                    RecorderManager.getAudioPlayer());
                            Logger.log(toString() + "startStreamTransmission---" + onresult);

                            // Key 9 carries the video bitrate and its return value is only logged;
                            // the mix factor is the maximum bitrate divided by 100, so 50 gives
                            // 0.5.
                            final int invalidTime = initialize(9,
                                    new int[]{RecorderManager.getVideoBitrate()});
                            Logger.log(toString() + "onStartRecord:setApiLiveTimeOut  -time-" + invalidTime);
                            boolean mixaudio = RecorderManager.isPreviewAudioEnabled();
                            enableMixAudio(mixaudio);
                            setMixAudioFactor(RecorderManager.getMaxBitrate() / 100d);
                            Logger.log(toString() + "onStartRecord:star  -mixaudio-");

                        } catch (Exception ex) {
                            // onresult keeps its last value, which is -1 if the start call was
                            // never reached, and the exception message becomes the error text.
                            LogUtils.info(toString(), "onStartRecordException" + ex.getMessage());
                            onError = "";
                            Logger.log(toString() + "onStartRecord:Exception：" + onError + "ex-" + ex.toString());
                            ex.printStackTrace();
                            onError = ex.getMessage();
                        }

                        // A nonzero start result is mapped through the error table, and a live
                        // start with no matching row reports -8; only 0 counts as success, which
                        // is reported as 1 and sets the recording flag.
                        if (0 != onresult) {
                            final NativeErrorInfo ei = findErrorEntry(onresult);

                            if (null != ei) {
                                LogUtils.error(toString(), "onStartRecordException" + ei.errorInfo + "-" + ei.appResult);
                                onError = ei.errorInfo;
                                onresult = ei.appResult;
                                Logger.log(toString() + "//11-onStartRecord:" + onresult + "-" + onError);
                            } else if (recordType == RECORD_LIUE) {
                                onresult = -8;
                            }
                            Logger.log(toString() + "--onStartRecord:" + onresult);
                            synchronized (this) {
                                startPending = false;
                            }
                            Logger.log(toString() + "///onStartRecord:" + startPending);
                        } else {
                            Logger.log(toString() + "///onStartRecord设置start成功的标识isRecording:" + startPending);
                            onresult = 1;
                            setRecording(true);
                        }

                        // startPending is cleared on every path so that startRecord accepts the
                        // next request.
                        synchronized (this) {
                            startPending = false;
                        }

                        Logger.log(toString() + "//send-onStartRecord:" + onresult + "-" + onError);

                        LogUtils.info("Recorder", "onStartRecord successed");

                        // The started broadcast carries session id, record type, result and error
                        // text, for success and failure alike.
                        final Intent intent = RecorderMessageReceiver.newStartedIntent(sessionId, recordType, onresult,
                                onError);
                        context.sendBroadcast(intent);
                        break;
                    case MSG_WHAT_PUSH_PREVIEW_FRAME:
                    case MSG_WHAT_PUSH_TEXTURE_FRAME:
                        // Frames still queued after recording ends are discarded here.
                        if (isRecording()) {
                            final int encode;
                            if (msg.what == MSG_WHAT_PUSH_TEXTURE_FRAME) {
                                // Rebuilds the timestamp; masking arg2 prevents sign extension, so
                                // arg1 1 and arg2 -2147483648 give 0x180000000.
                                final long ts = (((long) msg.arg1) << 32) | (((long) msg.arg2) & 0xffffffffL);
                                final TextureFrame frame = (TextureFrame) msg.obj;
                                encode = videoTextureEncodeAndTransmit(RecorderManager.isPaused(), textureId,
                                        ts, frame.floatValues, frame.intValues);
                            } else {
                                // Preview encoding runs under the instance lock, which
                                // pushPreviewFrame also holds while storing new bytes, so storing
                                // and encoding never overlap.
                                synchronized (this) {
                                    encode = videoEncodeAndTransmit();
                                }
                            }
                            handleEncodeResult(encode);
                        }
                        break;
                    case MSG_WHAT_STOP_RECORD:
                        Logger.log("handleMessage->MSG_WHAT_STOP_RECORD" + msg.what);
                        // arg1 of 1 means a reset with no broadcast; stopRecord always sends 0.
                        final boolean onReset = msg.arg1 == 1 ? true : false;

                        stopRecordInternal(onReset);

                        break;
                    case MSG_WHAT_READ_LIVE_UPLOADED_TIME:
                        Logger.log("handleMessage->MSG_WHAT_READ_LIVE_UPLOADED_TIME" + msg.what);
                        // Reports stats through the success branch of handleEncodeResult, then
                        // reschedules itself every 800 ms while recording.
                        handleEncodeResult(1);
                        workerHandler.removeMessages(MSG_WHAT_READ_LIVE_UPLOADED_TIME);
                        if (isRecording()) {
                            msg = workerHandler.obtainMessage(MSG_WHAT_READ_LIVE_UPLOADED_TIME);
                            workerHandler.sendMessageDelayed(msg, 800);
                        }
                        break;
                    default:
                        Logger.log(toString() + "handleMessage-default" + msg.what);
                        break;
                }
            }
        } catch (Exception ex) {
            // Any exception is logged and the message still counts as handled, so the worker
            // looper keeps running.
            Logger.log(toString() + "Check handler" + msg.what + "," + ex.getMessage());
            LogUtils.error("Recorder", "Check handler" + msg.what + "," + ex.getMessage());
        }
        return true;
    }

    /**
     * 获取native错误信息接口
     *
     * @param nativeErrorNo native_code
     * @return native错误信息
     */
    private static NativeErrorInfo findErrorEntry(final int nativeErrorNo) {
        int port = 0;
        int errLine = 0;
        if (nativeErrorNo < -65535) {
            port = (-nativeErrorNo) & 0XFFFF;
            errLine = (-nativeErrorNo) >> 16;
        }
        for (int i = 0; i < ERROR_TABLE.length; ++i) {
            if (ERROR_TABLE[i].nativeErrorNo == port) {
                LogUtils.error("Recorder",
                        String.format("errorLine:%d,errorNo:%d,appResult:%d", errLine, ERROR_TABLE[i].nativeErrorNo, ERROR_TABLE[i].appResult));
                return ERROR_TABLE[i];
            }
        }
        // Values from -65535 upward leave the number at 0, which matches no row; any unmatched
        // number gets a new entry built from -port twice, an empty message and the line, so the
        // result is never null.
        return new NativeErrorInfo(-port, -port, "", errLine);
    }
}

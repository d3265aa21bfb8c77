/*
 * Ties one camera preview view, placed in a caller's RelativeLayout, to local recording and live
 * push, with all state held in static fields. init loads the native libraries and sets up auth and
 * storage. setConfig builds the video parameters. attachView creates the preview view and
 * registers recordEventListener, which turns recorder broadcasts into RecordCallback calls.
 * startLive chooses among three paths: local file recording, a direct rtmp/rtsp push, or a uid
 * request. The uid request's push address comes back to pushUrlReceiver and then passes through
 * startPushStream, startLivePush and forwardToRecorder. Heartbeat and forced-exit runnables run on
 * mainHandler, and resetLiveState clears the live id, push url and chat room id both in memory and
 * in SharedPreferences.
 */
package com.rd.recorder;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rd.auth.LiveApi;
import com.rd.auth.RdAuth;
import com.rd.http.ResultHandler;
import com.rd.lib.utils.DeviceInfo;
import com.rd.lib.utils.LogUtils;
import com.rd.recorder.config.RecordConfig;
import com.rd.recorder.config.VideoConfig;
import com.rd.recorder.log.CpuInfo;
import com.rd.recorder.log.Logger;
import com.rd.recorder.log.StorageUtils;
import com.rd.recorder.log.TaskExecutor;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制器管理中心
 */
public final class RecorderManager {

    private static String TAG = "RecorderManager";
    /**
     * The caller's public config, which is distinct from the internal
     * com.rd.recorder.config.RecordConfig held in recordParams. setConfig installs it and
     * getConfig creates a default on demand.
     */
    private static com.rd.recorder.RecordConfig config;
    private static Class<?> customRecorderClass;
    /**
     * Overlay instance from setCustomRecorder; createCustomRecorder hands this same object to
     * every caller.
     */
    private static OsdOverlay customRecorder;
    /**
     * The single preview/recorder view; null before attachView and after release or destroy, and
     * most public queries below answer false or null in that case.
     */
    private static CameraCoderBaseView recorderView;
    /**
     * Internal recording parameters; setConfig updates this object through copyFrom instead of
     * replacing it.
     */
    private static RecordConfig recordParams = new RecordConfig();
    /**
     * Event sink for the app; several broadcast paths below send nothing unless both this and
     * appContext are set.
     */
    static RecordCallback callback;
    /**
     * Set by init and used for broadcasts, SharedPreferences, gallery access and LiveApi calls.
     */
    private static Context appContext;
    /**
     * True while recordEventListener is registered; unregisterListener checks and clears it so the
     * receiver is not unregistered twice.
     */
    private static boolean callbackRegistered = false;

    /**
     * Set from startPushStream's third argument; while true, the next live-begin event takes a
     * screenshot and the next picture event uploads it instead of passing it to the callback.
     */
    private static boolean screenshotPending = false;
    /**
     * Passed by pushUrlReceiver as startPushStream's third argument, so for uid lives it becomes
     * the initial screenshotPending value.
     */
    static boolean autoReconnect = true;
    /**
     * True only after startLive chose the local-file path; it blocks heartbeats and reconnects,
     * and stopLive clears it.
     */
    static boolean localMode = false;// 是否开启本地录制

    /**
     * Set when a direct url push starts or a push address arrives; onStopRecordWithContext reports
     * onRecordBegin only while it is true and then clears it.
     */
    static boolean isFirstStart = false;
    /**
     * Server live id used for heartbeats, finishLive and uploads; empty or null means no
     * server-side live.
     */
    static String liveId;
    /**
     * Current push address; an empty value lets startPreview reset the camera during recording and
     * makes reconnect fail with -22.
     */
    private static String rtmpUrl;
    static String chatRoomId = null;
    private static AudioPlayer audioPlayer;

    /**
     * Only read by getVideoBitrate, which clamps it to 1..30.
     */
    private static int reconnectTimeoutSeconds = 5;
    /**
     * True at the start of a live and after a -10 failure; reconnect consumes it so the warning
     * broadcast and heartbeat fire once per failure streak.
     */
    private static boolean firstConnect = true;
    /**
     * Marks a push as started; liveKeepAlive keeps rescheduling itself while this or
     * isLiveConnected() is true.
     */
    private static boolean liveActive = false;
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that initialises this class; that thread must have a Looper.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Clears the three live fields to the same values resetLiveState uses, without touching the
     * heartbeat or SharedPreferences.
     */
    private static Runnable resetLiveInfo = new Runnable() {
        @Override
        public void run() {
            liveId = "";
            rtmpUrl = "";
            chatRoomId = null;
        }
    };

    /**
     * Heartbeat: while a live is active it reports liveId through LiveApi.startLive and reposts
     * itself every 60 seconds, and it stops rescheduling once the live is inactive and
     * disconnected.
     */
    private static Runnable liveKeepAlive = new Runnable() {

        @Override
        public void run() {
            if (liveActive || isLiveConnected()) {
                // Local recordings have no server live, so no heartbeat is sent for them, but the
                // timer keeps running.
                if (!localMode) {
                    if (!TextUtils.isEmpty(liveId)) {
                        LiveApi.startLive(liveId);
                    }
                }
                // Removing first keeps a single pending copy even when startPushStream has also
                // posted it.
                mainHandler.removeCallbacks(this);
                mainHandler.postDelayed(this, 1000 * 60);
            } else {
                mainHandler.removeCallbacks(this);
            }
        }
    };
    /**
     * Boxed flag set by setEncryptEnabled and reset to false by destroy.
     */
    static Boolean encryptEnabled = false;

    static IndexMapper getLiveListener() {
        return liveListener;
    }

    /**
     * Also forwards the flag to LogUtils so library logging follows it.
     */
    public static void setDebug(boolean b) {
        logEnabled = b;
        LogUtils.setDebug(b);
    }

    public static boolean isDebug() {
        return logEnabled;
    }
    /**
     * When non-null, reconnect-timeout checks run on TaskExecutor and wait for isReady(); when
     * null they run inline on the listener's thread.
     */
    private static FrameCheck liveSession;
    /**
     * A null container is only logged. Otherwise the container is emptied and the view type
     * depends on Camera2 support. On Camera2 devices with runtime permissions, if storage, camera
     * or microphone permission is missing, no new view is created and callback.onRecordCancel() is
     * called.
     */
    public static void attachView(RelativeLayout v, RecordCallback callback) {
        if (v == null) {
            Log.e("onPrepare", "父容器不能为null");
            return;
        }
        // The old receiver is removed before callback and container are replaced, because
        // unregisterListener needs the previous container's context and a non-null callback.
        unregisterListener();
        RecorderManager.callback = callback;
        RecorderManager.container = v;
        // Clears any earlier preview so the container holds at most the view added below.
        v.removeAllViews();
        Context context = v.getContext();
        if (DeviceInfo.isCamera2Supported()) {
            // The runtime permission check applies only when targeting API 23+ on a device that
            // enforces runtime permissions; otherwise the Camera2 view is created directly.
            if (DeviceInfo.getTargetSdkVersion(context) >= 23 && DeviceInfo.isRuntimePermissionEnabled()) {
                StringBuffer sb = new StringBuffer();
                sb.append("请打开 ");
                boolean isAppend = false;
                // Storage permission is checked only when the device or the target SDK is below
                // API 33 (TIRAMISU), where WRITE_EXTERNAL_STORAGE still governs storage access.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        || DeviceInfo.getTargetSdkVersion(context) < Build.VERSION_CODES.TIRAMISU)
                        && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    sb.append("存储");
                    isAppend = true;
                }
                if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (isAppend) {
                        sb.append("、");
                    }
                    sb.append("相机");
                    isAppend = true;
                }
                if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    if (isAppend) {
                        sb.append("、");
                    }
                    sb.append("麦克风");
                    isAppend = true;
                }
                sb.append(" 权限");
                // isAppend is true when at least one of storage, camera or microphone is missing.
                if (isAppend) {
                    if (RecorderManager.callback != null) {
                        RecorderManager.callback.onRecordCancel();
                    }
                } else {
                    recorderView = new CameraPreviewView2(context);
                }
            } else {
                recorderView = new CameraPreviewView2(context);
            }
        } else {
            // Devices without Camera2 support always get the legacy CameraPreviewView, with no
            // permission check here.
            recorderView = new CameraPreviewView(context);
        }
        if (recorderView != null) {
            // The view fills the container; adjustPreviewPadding later crops it to the video's
            // aspect ratio on the legacy view.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(recorderView, params);
        }
        // The receiver is only registered when there is a callback to deliver to, and it uses the
        // container's context, the same one unregisterListener uses.
        if (RecorderManager.callback != null) {
            callbackRegistered = true;
            registerAppReceiver(container.getContext(), recordEventListener,
                    new IntentFilter("com.rd.recorder.RECORDER_MESSAGE"));
        }
    }

    /**
     * On API 33+ the receiver is registered as not exported, so only broadcasts from this app
     * reach it; older versions use the plain registration.
     */
    private static void registerAppReceiver(Context context, BroadcastReceiver receiver,
                                            IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Releases the view but keeps callback and config; the receiver is only unregistered when a
     * container is still held.
     */
    public static void release() {
        if (recorderView != null) {
            recorderView.releaseViews();
            recorderView = null;
        }
        if (container != null) {
            container.removeAllViews();
            unregisterListener();
        }
    }

    /**
     * Sets up the camera when not recording, or when recording with no push url (a local
     * recording); during a live push the camera is left alone so the stream is not interrupted.
     */
    public static void startPreview() {
        if (recorderView != null
                && (!recorderView.isRecording() || TextUtils
                .isEmpty(rtmpUrl))) {
            recorderView.onCameraSetup();
        }
    }



    public static void setRecordRotation(int degree) {
        if (recorderView != null) {
            recorderView.setRotation(degree);
        }
    }

    /**
     * Answers from the view's isLegacyDevice(), or false with no view.
     */
    public static boolean isPreviewing() {
        return recorderView != null ? recorderView
                .isLegacyDevice() : false;
    }

    /**
     * Applies only to the legacy CameraPreviewView. It pads the container negatively so the video
     * fills it at its own aspect ratio and the overflow is cropped evenly on two sides. Example: a
     * 1080x2160 container and a 1280x720 video at 90 degrees give videoWidth 720 and videoHeight
     * 1280. Then r1 is 1.78 and r2 is 2.0, so the else branch runs: offset = 2160/1280*720 = 1215
     * and padding = -(1215-1080)/2 = -67 on the left and right.
     */
    static void adjustPreviewPadding() {
        if (recorderView != null && recorderView instanceof CameraPreviewView
                && container != null) {
            int w = container.getWidth();
            int h = container.getHeight();
            VideoConfig videoConfig = recorderView.getPreviewConfig();
            int videoWidth = videoConfig.getPixelWidth();
            int videoHeight = videoConfig.getPixelHeight();
            // At 90 or 270 degrees the frame is shown rotated, so width and height swap before
            // comparing ratios.
            if (recorderView.getDisplayRotation() % 180 != 0) {
                videoWidth = videoConfig.getPixelHeight();
                videoHeight = videoConfig.getPixelWidth();
            }
            float r1 = (float) (videoHeight / (videoWidth + 0.0));
            float r2 = (float) (h / (w + 0.0));
            Rect rect = new Rect();
            // The video is relatively taller than the container: fit the width and crop equally at
            // top and bottom.
            if (r1 > r2) {
                int offset = (int) (videoHeight * (w / (videoWidth + 0.0)));
                int padding = -(offset - h) / 2;
                rect.left = 0;
                rect.top = padding;
                rect.right = 0;
                rect.bottom = padding;
            } else {
                int offset = (int) ((float) (h / (videoHeight + 0.0)) * videoWidth);
                int padding = -(offset - w) / 2;
                rect.left = padding;
                rect.top = 0;
                rect.right = padding;
                rect.bottom = 0;
            }
            container.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * Only a Camera2 view supports this. It sets the same params flag that setConfig fills from
     * isMirror() and isAudioRecording() reads, then calls onPreviewReady so the view applies it.
     */
    public static void setLowDeviceMode(boolean masked) {
        if (recorderView != null
                && recorderView instanceof CameraPreviewView2) {
            getRecordParams().setEnabled(masked);
            ((CameraPreviewView2) recorderView).onPreviewReady();
        }
    }

    public static boolean isAudioRecording() {
        return getRecordParams().isEnabled();
    }

    /**
     * With a view it reports whether that view is the Camera2 type; without one it predicts from
     * Camera2 support, the same test attachView starts from.
     */
    public static boolean isCameraMode() {
        return recorderView != null ? recorderView instanceof CameraPreviewView2
                : DeviceInfo.isCamera2Supported();
    }

    public static void setOverlay(CameraListener cameraListener) {
        if (recorderView != null) {
            recorderView.setListener(cameraListener);
        }
    }

    /**
     * Like the neighbouring queries, it answers from the named view method and returns false when
     * no view is attached.
     */
    public static boolean isPaused() {
        return recorderView != null ? recorderView.isFocusAvailable() : false;
    }

    public static boolean isConnected() {
        return recorderView != null ? recorderView.isFlashOn() : false;
    }

    public static boolean pauseRecord(boolean masked) {
        return recorderView != null ? recorderView.setFlashMode(masked) : false;
    }

    /**
     * Returns the view's getSupportedModes() list, or null without a view.
     */
    public static List<String> getLogs() {
        return recorderView != null ? recorderView.getSupportedModes()
                : null;
    }

    public static void setWatermarkText(String text) {
        if (recorderView != null) {
            recorderView.setColorEffect(text);
        }
    }

    /**
     * False when init got an empty appId or appKey; startLive then skips the auth lookup and
     * always records a local path locally.
     */
    private static boolean authConfigured = true;
    /**
     * The layout passed to attachView; its context registers and unregisters recordEventListener.
     */
    private static RelativeLayout container;
    private static boolean logEnabled;
    private static IndexMapper liveListener;

    /**
     * 环境初始化(本程序入口处 调用 SDK内部状态)
     *
     * @param workDir 默认路径到 外部存储/17rd/recorder
     */
    public static void init(Context context, String appId,
                            String appKey, String workDir) throws PackageManager.NameNotFoundException {
        // Must run before startLive, gallery calls and any broadcast path, since those read
        // appContext.
        appContext = context;
        DeviceInfo.init(context);
        CpuInfo.readCpuInfo();
        // Native libraries load only when DeviceInfo reports support; a load failure is printed
        // and init continues.
        if (DeviceInfo.isNativeSupported()) {
            try {
                System.loadLibrary("RdBase");
                System.loadLibrary("RecorderKernel");
                System.loadLibrary("LiveRecorder");
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            authConfigured = false;
        } else {
            authConfigured = true;
            RecorderManager.appId = appId;
            // A key longer than 32 characters is cut to its first 32 (a 40-character key keeps
            // 32). RdAuth.init gets the key as passed, and LiveApi.init gets the stored key.
            if (appKey.length() > 32)
                RecorderManager.appKey = appKey.substring(0, 32);
            else
                RecorderManager.appKey = appKey;
            RdAuth.init(appContext, appId, appKey);

            LiveApi.init(appContext, RecorderManager.appId, RecorderManager.appKey);
        }
        // An empty workDir falls back to the 17rd/recorder folder on external storage.
        if (TextUtils.isEmpty(workDir)) {
            workDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/17rd/recorder";
        }
        // StorageUtils is initialised before Logger because the log directory is derived from the
        // work directory.
        StorageUtils.init(workDir);

        Logger.setLogDir(StorageUtils.getLogDir());
    }

    private static String appId;
    private static String appKey;

    /**
     * @param recorder 默认为null
     */
    public static void setCustomRecorder(OsdOverlay recorder) {
        // createCustomRecorder prefers the class form, so it is cleared here to make the given
        // instance take effect; null removes the overlay.
        RecorderManager.customRecorderClass = null;
        RecorderManager.customRecorder = recorder;
        // The view listens for orientation changes only while an overlay exists.
        if (recorderView != null) {
            recorderView
                    .setOrientationListening(hasCustomRecorder());
        }
    }

    public static boolean hasCustomRecorder() {
        return RecorderManager.customRecorderClass != null
                || RecorderManager.customRecorder != null;
    }

    /**
     * With a class set, it builds a new instance through its (Context) constructor on every call;
     * a reflection failure is printed and null returned. Otherwise it returns the shared instance,
     * or null.
     */
    static OsdOverlay createCustomRecorder(
            Context context) {
        if (RecorderManager.customRecorderClass != null) {
            try {
                return (OsdOverlay) RecorderManager.customRecorderClass
                        .getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (RecorderManager.customRecorder != null) {
            return RecorderManager.customRecorder;
        }
        return null;
    }

    /**
     * Returns only the instance form; the class form is ignored here.
     */
    static OsdOverlay getCustomRecorder() {
        return customRecorder != null ? customRecorder : null;
    }

    /**
     * Frame rate is capped at 30; bitrate is read from getMaxDurationMs() and max size from
     * getAudioChannels(). A null config installs a default com.rd.recorder.RecordConfig and leaves recordParams
     * unchanged.
     */
    public static void setConfig(com.rd.recorder.RecordConfig config) {
        if (config != null) {
            RecorderManager.config = config;
            // The height is read first and passed first to setVideoSize below.
            int pixelHeight = config.getVideoHeight();
            int pixelWidth = config.getVideoWidth();
            int fps = config.getFrameRate();
            int bitrate = config.getMaxDurationMs();
            int maxSize = config.getAudioChannels();
            RecordConfig recordConfig = new RecordConfig();
            VideoConfig p = new VideoConfig();
            // Requests above 30 fps are capped: 60 becomes 30, while 25 stays 25.
            p.setFrameRate(Math.min(30, fps));
            p.setBitrate(bitrate);
            p.setMaxSize(maxSize);
            // On Camera2, a non-square video captures at 1280x720 on high-performance devices and
            // 640x480 otherwise; a square video always captures at 640x480. Example: 720x1280 on a
            // fast device uses 1280x720, and 720x720 uses 640x480.
            if (DeviceInfo.isCamera2Supported()) {
                if (pixelWidth != pixelHeight) {
                    if (DeviceInfo.isHighPerformance()) {
                        p.setCaptureSizeNoScale(1280, 720);
                    } else {
                        p.setCaptureSizeNoScale(640, 480);
                    }
                } else {
                    p.setCaptureSizeNoScale(640, 480);
                }
                p.setVideoSize(pixelHeight, pixelWidth);
            } else {
                // Without Camera2 the output size is taken from the 640x480 capture size, so the
                // requested width and height do not apply on this path.
                p.setCaptureSizeNoScale(640, 480);
                p.setVideoSize(p.getPixelWidth(), p.getPixelHeight());
            }
            recordConfig.setVideoConfig(p);
            // The busy flag records whether Camera2 is in use.
            recordConfig.setBusy(DeviceInfo.isCamera2Supported());
            recordParams.copyFrom(recordConfig);
            // These three values are set after copyFrom so they win over anything copyFrom brought
            // across.
            getRecordParams().setAudioEnabled(config.isAudioEnabled());
            getRecordParams().setEnabled(config.isMirror());
            getRecordParams().setFrontCamera(!config.isBackCamera());
        } else {
            // A null config leaves recordParams as it was and only resets the public config.
            RecorderManager.config = new com.rd.recorder.RecordConfig();
        }
    }

    /**
     * 录制广播监听
     */
    private static RecorderMessageReceiver recordEventListener = new RecorderMessageReceiver() {
        // Highest progress seen; reset to 0 at every begin, failure and reconnect so a new
        // session's smaller values are not filtered out.
        private long lastProgress = 0;
        // Start time of the current live connection; 0 after a live failure.
        private long beginTimeMs = 0;

        // Receives a picture path; while screenshotPending is set it uploads the file once (and
        // clears the flag) instead of handing the path to onPictureTaken.
        @Override
        public void onRecordError(String outpath) {
            if (screenshotPending) {
                screenshotPending = false;
                uploadFile(outpath);
            } else {
                if (callback != null) {
                    callback.onPictureTaken(outpath);
                }
            }
        }

        // Forwards code and message to onRecordFailed after resetting the progress filter.
        @Override
        public void onStartRecord(int code, String msg) {
            Logger.log(toString()
                    + "onLocalRecordFailed->" + code + ",.,," + msg);
            lastProgress = 0;
            if (callback != null) {
                callback.onRecordFailed(code, msg);
            }
        }

        // Forwards only the code to onRecordEnd.
        @Override
        public void onStopRecord(int code, String msg) {
            Logger.log(toString()
                    + "onLocalRecordEnd->" + code + ",.,," + msg);
            if (callback != null) {
                callback.onRecordEnd(code);
            }
        }

        // Resets the progress filter and reports onRecordBegin.
        @Override
        public void onPreviewStarted(int code, String msg) {
            lastProgress = 0;
            Logger.log(toString()
                    + "onLocalRecordBegin->" + code + ",.,," + msg);
            if (callback != null) {
                callback.onRecordBegin();
            }
        }

        // Live push failure. Network type 0 is handled as no connection and ends the live at once.
        // Code -10 on a working network starts the reconnect timer and gives up only when
        // RecordTimer.checkTimeout() returns 0 (timed out). Any other code ends the live.
        @Override
        public void onStartRecordWithContext(Context context, int code, String msg) {
            // A pending forced-exit check is cancelled first, so it cannot stop the live while
            // this failure is being handled.
            mainHandler.removeCallbacks(forcedExitCheck);
            Logger.log(toString()
                    + "onLiveRecordFailed->" + code + ",.,," + msg);
            beginTimeMs = 0;
            lastProgress = 0;
            int netType = DeviceInfo.getNetworkType(context
                    .getApplicationContext());
            // A -10 with no network gets a dedicated disconnect message before the common
            // no-network path below.
            if (code == -10) {
                if (netType == 0) {
                    msg = "网络断开,直播已中断!";
                }
            }
            if (netType == 0) {
                // State is reset before the callback, so the app sees no live id or url when
                // onRecordFailed arrives.
                resetLiveState();
                if (callback != null) {
                    callback.onRecordFailed(code, msg);
                }
            } else {
                if (code == -10) {
                    // Re-arms firstConnect so the next reconnect sends its warning broadcast and
                    // heartbeat again.
                    firstConnect = true;
                    RecordTimer.markStart();
                    if (liveSession == null) {
                        if (RecordTimer.checkTimeout() == 0) {
                            resetLiveState();
                            if (callback != null) {
                                callback.onRecordFailed(code, msg);
                            }
                        }
                    } else {
                        // With a session object, the timeout check waits for the session on
                        // TaskExecutor; see LiveErrorRunnable.
                        TaskExecutor.execute(new LiveErrorRunnable(code, msg));
                    }
                } else {
                    resetLiveState();
                    if (callback != null) {
                        callback.onRecordFailed(code, msg);
                    }
                }
            }
        }

        // Cancels the forced-exit check and forwards the code to onRecordEnd.
        @Override
        public void onPreviewStopped(int code, String msg) {
            mainHandler.removeCallbacks(forcedExitCheck);
            Logger.log(toString()
                    + "onLiveRecordEnd" + code + ",.,," + msg);
            if (callback != null) {
                callback.onRecordEnd(code);
            }
        }

        // Live connection result: a positive code is success and is reported as onRecordBegin only
        // on the first start. Later successes, such as reconnects, stay silent. Zero or negative
        // codes are failures handled by network state.
        @Override
        public void onStopRecordWithContext(Context context, int code, String msg) {
            mainHandler.removeCallbacks(forcedExitCheck);
            Logger.log(toString()
                    + "onLiveRecordBegin" + code + ",.,," + msg + "---isFirstStart:" + isFirstStart);
            beginTimeMs = System.currentTimeMillis();
            lastProgress = 0;
            // A pending screenshot is taken as soon as the push connects, passing the configured
            // pixelHeight as width and pixelWidth as height.
            if (screenshotPending) {
                String path = StorageUtils.createImageFile("jpg");
                VideoConfig videoConfig = recordParams.getVideoConfig();
                takeScreenshot(path, videoConfig.getPixelHeight(),
                        videoConfig.getPixelWidth(), 60);
            }
            if (code > 0) {
                if (isFirstStart) {
                    if (callback != null) {
                        callback.onRecordBegin();
                    }
                }
            }else{
                int netType = DeviceInfo.getNetworkType(context
                        .getApplicationContext());
                // The assignments run in order, so for -10 or -8 without a network the
                // code-specific message replaces the general one.
                if (netType == 0)
                    msg = "网络断开,直播已中断!";
                if (code == -10) {
                    if (netType == 0)
                        msg = "网络断开,无法直播!";
                } else if (code == -8) {
                    if (netType == 0)
                        msg = "网络已断开,无法直播!";
                }

                if (netType == 0) {
                    Logger.log(toString()
                            + "onLiveRecordBegin"
                            + code
                            + ",.,,"
                            + msg
                            + "-UNCONNECTED");
                    resetLiveState();
                    if (callback != null) {
                        callback.onRecordFailed(code, msg);
                    }
                } else {
                    // Only a -8 after the first start on a working network goes to the timeout
                    // check. A failed first start, or any other code, resets state without a
                    // callback on this path.
                    if (!isFirstStart && code == -8) {
                        if (liveSession == null) {
                            RecordTimer.checkTimeout();
                        } else {
                            TaskExecutor.execute(new Runnable() {
                                public void run() {
                                    if (liveSession.isReady()) RecordTimer.checkTimeout();
                                }
                            });
                        }
                    } else {
                        resetLiveState();
                    }
                }
            }

            // Cleared after every begin event, successful or not, so later successes are not
            // reported as a fresh begin.
            if (isFirstStart) {
                isFirstStart = false;
            }
        }

        // Drops progress values that are not larger than the last one. For 5, 7, 6, 8 it forwards
        // 5, 7 and 8.
        @Override
        public void onStart(int progress) {
            if (progress > lastProgress) { // 简单过滤乱序的回调
                lastProgress = progress;
                if (!localMode) {// 本地录制不触发事件
                    long timeMs = System.currentTimeMillis() - beginTimeMs;
                }
                if (callback != null) {
                    callback.onRecordProgress(progress);
                }
            }
        }

        // Cancels the forced-exit check and passes the duration to onCameraError.
        @Override
        public void onStop(int recordDuration) {
            mainHandler.removeCallbacks(forcedExitCheck);
            if (callback != null) {
                callback.onCameraError(recordDuration);
            }
        }

        // Error event: cancels the forced exit, clears live state and reports onRecordFailed.
        @Override
        public void onFaceDetected(int errCode, String errMsg) {
            mainHandler.removeCallbacks(forcedExitCheck);
            Logger.log(toString()
                    + "onError->" + errCode + ",.,," + errMsg);
            resetLiveState();
            if (callback != null) {
                callback.onRecordFailed(errCode, errMsg);
            }

        }

        // Only code -23 clears live state; other codes are logged without telling the callback.
        @Override
        public void onError(int errCode, String errMsg) {
            mainHandler.removeCallbacks(forcedExitCheck);
            Logger.log("manager--" + this.toString() + "-onReconnection---" + errCode + "xxxxxxx" + errMsg);
            if (errCode == -23) {
                resetLiveState();
            }
        }
        // Carries a -10 failure to TaskExecutor; it is only created when liveSession is non-null.
        final class LiveErrorRunnable implements Runnable{
            private String msg;
            private int code;

            public LiveErrorRunnable(int code, String msg) {
                this.code = code;
                this.msg = msg;
            }
            public void run() {
                // Gives up only when the session is ready and RecordTimer.checkTimeout() returns
                // 0; otherwise the reconnect attempt continues silently.
                if (liveSession.isReady() && RecordTimer.checkTimeout() == 0) {
                        resetLiveState();
                        if (callback != null) {
                            callback.onRecordFailed(code, msg);
                        }
                }
            }
        }

    };


    /**
     * One-shot receiver for the push-address reply requested by startLive's uid path, registered
     * just before RdAuth.resumeLive.
     */
    private static BroadcastReceiver pushUrlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(
                    "thisrdjnirtmp推流地址")) {

                // The reply is a JSON string with code and, on 200, a data object holding liveid,
                // rtmpurl and chatroomid.
                String jsonData = intent.getStringExtra("pushrtmpdata");

                if (!TextUtils.isEmpty(jsonData)) {

                    try {
                        JSONObject jData = new JSONObject(jsonData);
                        int code = jData.getInt("code");
                        if (code == 200) {
                            JSONObject json = jData.getJSONObject("data");
                            final String livid = json.getString("liveid");
                            final String rtmp = json.getString("rtmpurl");
                            isFirstStart = true;
                            if (!TextUtils.isEmpty(rtmp)
                                    && rtmp.startsWith("rtmp:///live/")) {
                                chatRoomId = "";
                                rtmpUrl = "";
                                Logger.log("startLiveByJniHostError--->" + liveId + "---获取推流地址失败,未绑定域名请联系管理员--->" + rtmpUrl);
                                liveId = "";
                                if (callback != null) {
                                    if (appContext != null)
                                        RecorderManager.notifyLiveError(-27, "获取推流地址失败,未绑定域名请联系管理员");
                                }
                            } else {
                                // A missing chatroomid throws JSONException here, so the push does
                                // not start and the catch below reports -24.
                                chatRoomId = json.getString("chatroomid");

                                startPushStream(rtmp, livid, autoReconnect, null);
                            }

                        } else {
                            // A non-200 reply reports -24 with the server's message, or with the
                            // default text when the message is empty.
                            startPushStream(null, null, false, jData.optString("message", ""));
                        }
                    } catch (JSONException e) {
                        // The exception text goes into the live-id argument, which
                        // startPushStream's empty-address branch ignores, so the default -24
                        // message is sent.
                        startPushStream(null, e.getMessage(), false, null);
                    }
                }
                // Unregistered after every matching broadcast, so each uid request in startLive
                // needs a fresh registration.
                context.unregisterReceiver(pushUrlReceiver);
            }
        }
    };
    /**
     * Posted by reconnect; if the recorder is still not connected when it runs, the live is marked
     * inactive and stopped with a -7 report. Most listener events cancel it first.
     */
    private static Runnable forcedExitCheck = new Runnable() {

        @Override
        public void run() {

            if (!isLiveConnected()) {
                liveActive = false;
                Logger.log(toString() + "onForcedExitRunnable--" + liveActive + isLiveConnected());
                stopLive(true);
            }

        }
    };
    /**
     * Returned by getMaxBitrate.
     */
    private static int bitrateLimit = 50;
    private static boolean previewAudioEnabled = false;
    /**
     * Returned by getFrameRate.
     */
    private static int maxRetryCount = 3;

    /**
     * Stores the url and sends command 1 (push) to the view with an empty live id.
     */
    private static void startLivePush(String rtmp) {
        rtmpUrl = rtmp;
        Logger.log("doStartLive" + rtmp);
        forwardToRecorder(1, rtmpUrl, "");

    }

    @Deprecated
    public static int getLocalDuration(){
        if (localMode && recorderView != null && recorderView.isRecording()
                && !recorderView.isPaused()) {
            return recorderView.getStartError();
        }
        return -1;
    }

    /**
     * Returns the view's getStatusCode() only for a paused local recording; otherwise -1.
     */
    public static int getLiveDuration() {
        if (localMode && recorderView != null && recorderView.isRecording()
                && recorderView.isPaused()) {
            return recorderView.getStatusCode();
        }
        return -1;
    }

    /**
     * 推流(主入口 必须全部调用此函数启动相关服务)
     *
     * @param text rtmp地址或视频存储地址
     */
    public static void startLive(String text) {
        Logger.log("startLive入口:" + text);
        LiveApi.collectDeviceInfo(appContext);
        // All session state is reset before deciding the mode, so values from a previous live
        // cannot leak into this one.
        localMode = false;

        screenshotPending = false;
        liveId = null;
        rtmpUrl = null;
        firstConnect = true;
        liveActive = false;
        isFirstStart = false;
        chatRoomId = null;
        // Empty text stops here, after the reset, with no callback.
        if (!TextUtils.isEmpty(text)) {
            File file = new File(text);
            boolean exists = false;
            try {
                File parent = file.getParentFile();
                if (parent != null && parent.isDirectory())
                    exists = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (exists) {
                // 本地路径: 按授权状态决定是否本地录制
                try {
                    boolean localOnly = true;
                    int recordState = 0;
                    int editState = 0;
                    // With auth configured, a record or edit auth state of 0 allows local
                    // recording; without auth config, local recording is always allowed.
                    if (authConfigured) {
                        recordState = RdAuth.getRecordAuthState();
                        editState = RdAuth.getEditAuthState();
                        localOnly = recordState == 0 || editState == 0;
                    }
                    if (localOnly) {
                        localMode = true;
                        liveId = null;
                        isFirstStart = false;
                        firstConnect = false;
                        // Command 2 tells the view to record to the given file.
                        forwardToRecorder(2,
                                text, "");
                    } else {
                        if (callback != null) {
                            // Neither state equal to 1 gets the not-opened message; otherwise the
                            // expired message is sent.
                            if (recordState != 1 && editState != 1) {
                                callback.onRecordFailed(-1,
                                        "视频编辑功能尚未开通");
                            } else {
                                callback.onRecordFailed(-1, "视频编辑功能已过期");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A local path never falls through to the live branches, whether recording started
                // or was refused.
                return;
            }
            if (text.startsWith("rtmp:") || text.startsWith("rtsp:")) {
                int urlState = RdAuth.getUrlLiveState();
                // The push is allowed when either the url or the uid live state is 0; the url
                // state alone chooses between the expired and not-opened messages.
                if (urlState != 0 && RdAuth.getUidLiveState() != 0) {
                    if (callback != null) {
                        if (urlState == 1) {
                            callback.onRecordFailed(-1, "Url直播功能已过期,请联系我们");
                        } else {
                            callback.onRecordFailed(-1, "Url直播功能未开通,请联系我们");
                        }
                    }
                } else {
                    // Set so the first successful connection is reported as onRecordBegin.
                    isFirstStart = true;
                    startLivePush(text);
                }
            } else {
                // Any other text is a uid: the server is asked for a push address, and the reply
                // reaches pushUrlReceiver.
                int errCode = RdAuth.getUidLiveState();
                if (errCode == 0) {
                    JSONObject data = new JSONObject();
                    try {
                        String title = null;
                        String content = null;
                        // title and content start as null, so the request always carries the
                        // default title and the same text as content.
                        if (TextUtils.isEmpty(title))
                            title = "未知";
                        if (TextUtils.isEmpty(content))
                            content = title;
                        VideoConfig p = getRecordParams().getVideoConfig();
                        data.put("title", title);
                        data.put("content", content);
                        data.put("encode", "1");
                        // Bitrate is sent in kbps: 2,000,000 becomes 2000.
                        data.put("bitrate", p.getBitrate() / 1000);
                        // This path needs a view from attachView, because recorderView is
                        // dereferenced here.
                        int[] outSize = recorderView.getDefaultSize();
                        data.put("scale", outSize[0] + "/" + outSize[1]);
                        data.put("uid", text);

                        data.put("os", "2");
                        data.put("device", LiveApi.getDeviceInfo());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {

                        // The receiver is registered before the request is sent so the reply
                        // cannot arrive before anyone listens.
                        registerAppReceiver(appContext,
                                        pushUrlReceiver,
                                        new IntentFilter(
                                                "thisrdjnirtmp推流地址"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RdAuth.resumeLive(data.toString());
                } else {
                    if (callback != null) {
                        if (errCode == 1) {
                            callback.onRecordFailed(-1, "Uid直播功能已过期,请联系我们");
                        } else {
                            callback.onRecordFailed(-1, "Uid直播功能未开通,请联系我们");
                        }
                    }
                }
            }
        }
    }

    /**
     * Restarts a dropped push. A forced-exit check ends the live if it has not reconnected within
     * 15 seconds.
     */
    static void reconnect() {
        // Cancels any earlier check so only one forced-exit timer is pending.
        mainHandler.removeCallbacks(forcedExitCheck);
        isFirstStart = false;
        if (!liveActive) {
            liveActive = true;
        }
        // Only a non-local live with a known url can reconnect; otherwise -22 is broadcast.
        if (!localMode && !TextUtils.isEmpty(rtmpUrl)) {
            screenshotPending = false;
            mainHandler.postDelayed(forcedExitCheck, 3 * 5000);
            // The warning broadcast and heartbeat go out once per failure streak; a -10 failure
            // re-arms firstConnect.
            if (firstConnect) {
                firstConnect = false;
                if (callback != null && appContext != null)
                    appContext.sendBroadcast(RecorderMessageReceiver
                            .newWarnMessage("准备重连!"));
                if (!TextUtils.isEmpty(liveId)) {
                    LiveApi.startLive(liveId);
                }
            }
            // Reconnects always pass false, so no screenshot is retaken.
            startPushStream(rtmpUrl, liveId, false, null);
        } else {
            if (callback != null && appContext != null)
                RecorderManager.notifyLiveError(-22, "重连失败!");
        }

    }

    /**
     * Starts a push at rtmp; reocrderError becomes screenshotPending, and msg is used only to
     * report an empty address.
     */
    private static void startPushStream(String rtmp,
                                        String livid, boolean reocrderError, String msg) {
        rtmpUrl = rtmp;
        if (!TextUtils.isEmpty(rtmpUrl)) {
            screenshotPending = reocrderError;
            liveId = livid;
            // 提前开始心跳
            mainHandler
                    .postDelayed(liveKeepAlive, 10000);
            startLivePush(rtmpUrl);
            liveActive = true;
        } else {
            // An empty address clears the live id and reports -24 with msg, or with the default
            // text when msg is empty.
            liveId = "";
            if (callback != null) {
                if (appContext != null)
                    notifyLiveError(-24, TextUtils.isEmpty(msg) ? "推流地址异常！" : msg);
            }
        }
    }

    /**
     * Always clears liveActive, but broadcasts code and message only when both callback and
     * appContext are set.
     */
    private static void notifyLiveError(int code, String msg) {
        liveActive = false;
        if (callback != null && appContext != null) {
            Intent intent = RecorderMessageReceiver.newStartRecordIntent(1);
            intent.putExtra("result", code);
            intent.putExtra("result_info", msg);
            appContext.sendBroadcast(intent);
        }
    }

    /**
     * Sends a command to the view: 1 from startLivePush and 2 for local recording in startLive.
     * Without a view the command is dropped. A RecorderRemoteException is broadcast as an error,
     * and any other exception is only logged.
     */
    private static void forwardToRecorder(int what, String rtmpUrl,
                                          String liveId) {
        if (recorderView != null) {
            try {
                recorderView.startRecording(what, rtmpUrl, liveId);
            } catch (RecorderRemoteException e) {
                if (callback != null) {
                    notifyLiveError(e.getErrorCode(), e.getMessage());
                }
                Logger.logException(e);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Same error reporting as forwardToRecorder, for callers outside this class; a null exception
     * is ignored.
     */
    static void handleRecorderException(RecorderRemoteException e) {
        if (e != null) {
            if (callback != null) {
                notifyLiveError(e.getErrorCode(), e.getMessage());
            }
            Logger.logException(e);
        }
    }

    public static void setMute(boolean mute) {
        if (recorderView != null)
            recorderView.setMuted(mute);
    }

    /**
     * Broadcasts a failure naming the timeout in whole seconds (30000 ms gives 30), then clears
     * the live state.
     */
    static void onReconnectTimeout() {
        String msg = "重连超时," + RecordTimer.getTimeout() / 1000 + "秒依然未连接成功!";
        if (callback != null && appContext != null) {
            Intent intent = RecorderMessageReceiver.newFailIntent(msg);
            appContext.sendBroadcast(intent);
        }
        resetLiveState();
    }

    /**
     * Stops the heartbeat, tells LiveApi the current live ended, clears the saved live id and url,
     * and then clears the in-memory fields. finishLive runs before liveId is cleared so it
     * receives the real id.
     */
    private static void resetLiveState() {
        mainHandler.removeCallbacks(liveKeepAlive);
        liveActive = false;
        firstConnect = false;
        LiveApi.finishLive(liveId);
        SharedPreferences sp = null;
        final String livingKey = "livingConfig";
        if (appContext != null) {
            sp = appContext.getSharedPreferences(livingKey,
                    Context.MODE_PRIVATE);
        } else if (RecorderManager.appContext != null) {
            sp = RecorderManager.appContext.getSharedPreferences(
                    livingKey, Context.MODE_PRIVATE);
        }
        if (sp != null) {
            // Blanks the liveidstr and rtmpstr entries of livingConfig; commit writes
            // synchronously.
            SharedPreferences.Editor rEditor = sp.edit();
            final String lividKey = "liveidstr";
            final String rtmpKey = "rtmpstr";
            rEditor.putString(lividKey, "");
            rEditor.putString(rtmpKey, "");
            rEditor.commit();
        }
        liveId = "";
        rtmpUrl = "";
        chatRoomId = null;
    }

    /**
     * Clears live state first, then stops the view only if it is connected. When it is not
     * connected and active is true, the callback gets -7. Returns stopRecording's result, or
     * false.
     */
    private static boolean stopLive(boolean active) {
        boolean result = false;
        localMode = false;
        resetLiveState();
        if (recorderView != null) {
            if (isLiveConnected()) {
                result = recorderView.stopRecording();
            } else {
                if (active) {
                    if (callback != null) {
                        callback.onRecordFailed(-7, "直播连接超时!");
                    }
                }
            }
        }
        return result;
    }

    /**
     * 视频配置参数
     */
    static RecordConfig getRecordParams() {
        if (recordParams == null) {
            recordParams = new RecordConfig();
        }
        return recordParams;
    }

    public static boolean isLiveConnected() {
        return recorderView != null ? recorderView.isRecording() : false;
    }

    /**
     * Clamps reconnectTimeoutSeconds to 1..30 and scales by a million; the default 5 yields
     * 5,000,000.
     */
    static int getVideoBitrate() {
        int bitrate = Math.min(30, Math.max(reconnectTimeoutSeconds, 1));
        return 1000000 * bitrate;
    }


    public static void finishRecord() {
        if (recorderView != null) {
            recorderView.focusAtCenter();
        }
    }

    /**
     * The flag is cleared before unregistering, so a failing unregister is printed once and not
     * retried.
     */
    public static void unregisterListener() {
        if (container != null && callback != null && callbackRegistered) {
            try {
                callbackRegistered = false;
                container.getContext().unregisterReceiver(
                        recordEventListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tears down in order: listener before callback, because unregisterListener needs a non-null
     * callback; then the view, live state, overlay, FaceDrawer and container. An exception is
     * printed and skips the remaining steps.
     */
    public static void destroy() {
        try {
            encryptEnabled = false;
            recordListener = null;
            recordListener = null;
            unregisterListener();
            callback = null;
            callbackRegistered = false;
            if (recorderView != null) {
                recorderView.releaseViews();
                recorderView = null;
            }
            resetLiveState();
            config = null;
            customRecorderClass = null;
            customRecorder = null;
            FaceDrawer.stop();
            FaceDrawer.release();
            if (container != null) {
                container.removeAllViews();
                container = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Proceeds only when isBusy() is false. The view's screenshot setup is done under its
     * own lock. A RemoteException is broadcast as -20 and needs appContext set.
     */
    public static void takeScreenshot(String filePath, int width, int height,
                                      int degress) {

        // Returns silently when no view exists or a screenshot is already in progress.
        if ((recorderView != null) && (!recorderView.isBusy())) {
            try {
                if (recorderView != null) {
                    if (recorderView.isBusy()) {
                        throw new RecorderRemoteException("正在截图中...");
                    }
                    // The capture path, flag and offsets are written on the view under its lock
                    // before focusAtCenter and onPrepare are called.
                    synchronized (recorderView) {
                        recorderView.lockFocus();
                        recorderView.setOutputPath(filePath);// 截图
                        recorderView.setCapturing(true);
                        recorderView.setOsdOffset(width, height, degress);
                        recorderView.focusAtCenter();
                        recorderView.onPrepare();
                    }
                }
            } catch (RemoteException e) {
                Intent i = RecorderMessageReceiver.newResultIntent(
                        -20, "截图失败");
                appContext.sendBroadcast(i);
            }

        }
    }

    /**
     * Answers from the params' isMuted() flag.
     */
    public static boolean isRecordingEnabled() {
        return getRecordParams().isMuted();
    }

    /**
     * Code -2 sends an error intent with the message; any other code sends a stop intent with
     * source type 0 and the code and message as extras. A null exception sends nothing.
     */
    static void notifyBindError(Context context,
                                RecorderRemoteException e) {
        if (e != null) {
            if (e.getErrorCode() == -2) {
                LogUtils.log(TAG,
                        "setBindResult: " + e.getErrorCode() + "----------"
                                + e.getMessage());
                Intent intent = RecorderMessageReceiver.newErrorIntent(e
                        .getMessage());
                context.sendBroadcast(intent);
            } else {
                Intent intent = RecorderMessageReceiver.newStopIntent();
                intent.putExtra("recorderSourceType", 0);
                intent.putExtra("result",
                        e.getErrorCode());
                intent.putExtra("result_info",
                        e.getMessage());
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * 文件保存完成
     */
    static void notifyFileSaved(final String path) {
        if (callback != null && recorderView != null) {
            recorderView.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCameraStateChanged(1);
                    }
                }
            });
        }
    }

    /**
     * Uploads a file for the current live: with no live id nothing happens, and a missing file is
     * ignored. An empty file is deleted. Otherwise LiveApi supplies an upload path on the main
     * looper, the upload runs on TaskExecutor, and the local file is deleted when upload returns a
     * non-empty result.
     */
    public static void uploadFile(final String filePath) {
        if (!TextUtils.isEmpty(liveId)) {
            final File file = new File(filePath);
            if (file.exists()) {
                if (file.length() != 0) {
                    LiveApi.getUploadPath(new ResultHandler(
                            Looper.getMainLooper()) {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                if (jObj.getInt("code") == 200) {
                                    JSONObject data = jObj.getJSONObject("data");
                                    final String path = data.getString("path");
                                    TaskExecutor.execute(new Runnable() {

                                        @Override
                                        public void run() {
                                            // liveId is read again when the upload runs, not
                                            // captured at the call, so it reflects the live state
                                            // at that moment.
                                            String result = LiveApi.uploadFile(
                                                    path, filePath, liveId);
                                            if (!TextUtils.isEmpty(result)) {
                                                new File(filePath).delete();
                                            }

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, liveId);
                } else {
                    file.delete();
                }
            }
        }
    }

    /**
     * Posts progress to the view's thread and routes it through recordEventListener.onStart so it
     * passes the same out-of-order filter; a view must be attached.
     */
    static void notifyFrame(final int currentUsedOfTimeStamp,
                            final int duration) {
        recorderView.post(new Runnable() {

            @Override
            public void run() {
                recordEventListener.onStart(currentUsedOfTimeStamp);

            }
        });
    }

    /**
     * markFinished always runs first. The result is true when no view exists or a non-recording
     * Camera2 view was restarted. It is false while recording or with the legacy view.
     */
    static boolean switchPreviewMode() {
        getRecordParams().markFinished();
        if (recorderView != null) {
            if (recorderView instanceof CameraPreviewView2) {
                if (!recorderView.isRecording()) {
                    ((CameraPreviewView2) recorderView).restartPreview();
                    return true;
                } else {
                    LogUtils.log("enableDeviceLowPreview", "录制中,无法切换分辨率");
                }
            }
        } else {
            return true;
        }
        return false;
    }

    public static int getFrameRate() {
        return maxRetryCount;
    }

    /**
     * Stops without the -7 report that stopLive(true) gives when the recorder is not connected.
     */
    public static void stopLiveSilently() {
        stopLive(false);
    }

    /**
     * True for an attached Camera2 view; otherwise, including with a legacy view attached, the
     * answer is the device's Camera2 support.
     */
    public static boolean isCameraAvailable() {
        return recorderView != null
                && recorderView instanceof CameraPreviewView2 ? true
                : DeviceInfo.isCamera2Supported();
    }

    static AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public static boolean isPreviewAudioEnabled() {
        return (previewAudioEnabled);
    }

    /**
     * Creates a default config on first access, so callers never receive null.
     */
    public static com.rd.recorder.RecordConfig getConfig() {
        if (config == null) {
            config = new com.rd.recorder.RecordConfig();
        }
        return config;
    }

    public static int getMaxBitrate() {
        return bitrateLimit;
    }

    static AudioDataListener getRecordListener() {
        return recordListener;
    }
    /**
     * Audio data listener set by the app and cleared by destroy.
     */
    private static AudioDataListener recordListener;
    public static void setRecordListener(AudioDataListener listener) {
        recordListener = listener;
    }

    public static void setLiveListener(IndexMapper listener) {

        liveListener = listener;

    }

    public static void setEncryptEnabled(boolean encryptEnabled) {
        RecorderManager.encryptEnabled = encryptEnabled;
    }

    /**
     * Delegates to the native Recorder call and returns its result code.
     */
    public static int encryptVideo(final String filePath) {
        return Recorder.apiRDVideoEncypt(filePath);
    }
    public static int isEncryptedVideo(String path) {
        return Recorder.apiIsRDEncyptVideo(path);
    }

    /**
     * The gallery (MediaStore) id of the video at path, or 0 when the gallery does not list it.
     */
    public static long queryGalleryId(String path) {
        long id = 0;
        if (appContext != null) {
            // Matches the _data column exactly and reads only the first row; a null cursor leaves
            // the result at 0.
            Cursor cursor = appContext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                    "_data=?", new String[]{path}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                }
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Adds the video at path to the gallery (MediaStore).
     */
    public static void addToGallery(String path) {
        // Without appContext nothing is inserted.
        if (appContext != null) {
            File file = new File(path);
            ContentValues values = new ContentValues();
            values.put("_data", path);
            values.put("title", file.getName());
            values.put("_display_name", file.getName());
            values.put("mime_type", "video/mp4");
            // File.length() is 0 for a missing file, so such a path is still inserted with size 0.
            values.put("_size", file.length());
            // date_added is stored in seconds, hence the division of the millisecond clock by
            // 1000.
            values.put("date_added", System.currentTimeMillis() / 1000);
            appContext.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

}

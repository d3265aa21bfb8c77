/*
 * Runs an Android Camera preview with face detection, a PCM audio capture thread and an on-screen
 * overlay, and feeds them to a Recorder that encodes or streams the result. Subclasses supply the
 * encoder and preview hooks. openCamera opens the device, sizes the preview, applies parameters
 * and prepares the encoder, and startRecording then configures the Recorder and starts audio
 * capture. The Recorder itself starts only on message 100 of recorderHandler, sent after the audio
 * thread's first good read or at once when no new thread is needed; message 0x65 tears everything
 * down on an audio failure. Camera, recorder and audio thread are shared fields released through
 * stopRecording, releaseCamera and releaseViews.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.rd.lib.utils.DeviceInfo;
import com.rd.lib.utils.LogUtils;
import com.rd.recorder.config.AudioConfig;
import com.rd.recorder.config.VideoConfig;
import com.rd.recorder.log.Logger;
import com.rd.recorder.log.StorageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base camera view that drives preview, face detection, audio capture and recording.
 */
abstract class CameraCoderBaseView extends FrameLayout implements android.os.Handler.Callback {

    /**
     * Capture flags shared by the view's methods. Only busy is guarded by the instance monitor;
     * the public fields are read and written directly with no locking.
     */
    protected static final class RecordState {
		private boolean busy = false;
		public void setBusy(boolean busy){
			synchronized (this) {
				this.busy = busy;
			}
		}
		public boolean isBusy(){
			synchronized (this) {
				return busy;
			}
		}
        /**
         * offsetX, offsetY and overlaySize are written together by setOsdOffset, which also turns
         * osdEnabled on.
         */
        public int offsetX = 0;
        public int offsetY = 0;
        public int overlaySize = 80;
        public boolean osdEnabled = false;
        /**
         * Photo-capture flag read and written through isCapturing and setCapturing; it is separate
         * from the Recorder's own recording state.
         */
        public boolean recording;
        /**
         * Set by lockFocus and cleared by triggerAutoFocus whenever it does not start an
         * auto-focus run.
         */
        public boolean focusLocked;
        public String outputPath; //jpg capture file path
    }


    /**
     * Kept so that setCameraParameters reapplies the effect after each camera open; an effect the
     * camera does not list is silently skipped.
     */
    private String colorEffect = "none";

    /**
     * Checked by releaseCamera so that stopPreview is called only while a preview is running.
     */
    protected boolean previewing;
    protected boolean previewAttached;
    int statusCode = 0;
    
    /**
     * Indicate current capture states
     */
    protected RecordState state = new RecordState();
    /**
     * Read lazily through getPreviewConfig. openCamera and releaseViews null it so the next read
     * fetches the config that RecorderManager currently holds.
     */
    private VideoConfig previewConfig;
    protected Camera camera;
    protected Recorder recorder;
    /**
     * Becomes true when recorderHandler has started the Recorder, and is cleared again by
     * stopRecording.
     */
    protected boolean audioReady;
    
    /**
     * Physical rotation passed to setRotation; getRecordRotation adds it to the display rotation
     * to get the recording orientation.
     */
    protected int rotation = 0;
    protected CameraListener listener;
    /**
     * Index passed to Camera.open and Camera.getCameraInfo; the constructor chooses 1 for the
     * front camera when more than one camera exists.
     */
    protected int cameraId;

    /**
     * True when startOrientation created the renderer itself and false when it borrowed the shared
     * one, so that stopOrientation cleans up only a renderer it owns.
     */
    private boolean ownsRenderer = true;
    OsdOverlay renderer;
    private OsdUpdater osdUpdater;
    View view;
    private AudioRecordThread audioThread;
    private Handler mainHandler;
    
    /**
     * Fallback preview width and height, filled by the constructor and used when no supported size
     * is picked.
     */
    private int[] previewSize = null;
    private boolean useHighRes = true;

    private final int msgAudioOk;
    private final int msgAudioFailed;

    /**
     * Gates the start of audio capture in startRecording and beginRecording, and also gates
     * OsdUpdater's refresh loop.
     */
    protected boolean audioEnabled = true;
    /**
     * Set once the preview surface exists, so the camera may open; cleared when it goes.
     */
    protected boolean surfaceReady;
    /**
     * A camera switch or preview restart is in progress; cleared on the next frame.
     */
    protected boolean switching;
    protected int displayOrientation = 90;

    /**
     * Relays out the overlay for the current rotation, then re-initializes FaceDrawer with
     * matching width and height.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPreview();
            applyDisplayRotation();
        }
    };

    /**
     * True for a record rotation of 90 or 270; for example, rotation 90 plus display rotation 90
     * gives 180, which returns false.
     */
    public final boolean isRotated90() {
        return getRecordRotation() % 180 != 0;
    }

    /**
     * msgAudioOk and msgAudioFailed are assigned here because they are final fields without
     * initializers.
     */
    public CameraCoderBaseView(Context context) {
        super(context);
        msgAudioOk = 100;
        msgAudioFailed = 101;
        // Only the CameraPreviewView2 subclass gets the high-resolution path, which changes the
        // default preview size and how OsdUpdater sizes the overlay.
        int type = this instanceof CameraPreviewView2 ? 1 : 0;
        useHighRes = type == 1;

        orientationListener = new OrientationListener(context);

        // Field initializers, including recorderHandler and recordPending, have already run by
        // this point; the reset here keeps the pending flag explicit.
        recordPending = false;
        faceHandler = new FaceHandler();

        if (useHighRes) {
            previewSize = new int[] { 1280, 720 };
        } else {
            previewSize = new int[] { 640, 480 };
        }

        // Handler callbacks land in handleMessage below. The same handler is passed to the
        // Recorder.
        mainHandler = new Handler(this);
        recorder = new Recorder(context, mainHandler);
        faceListener = new FaceDetectionForwarder(faceHandler);

		// On a single-camera device the front-camera preference is ignored and camera 0 is used.
		if (getCameraCount() > 1) {
			cameraId = RecorderManager.getRecordParams().isFrontCamera() ? 1 : 0;
		} else {
			cameraId = 0;
		}
    }

    public final void notifyOrientationChanged() {
        if (renderer != null) {
            renderer.onOriChange(view);
        }
    }

    /**
     * Relays out the OSD view for the current rotation and makes the running updater recompute its
     * frame sizes.
     */
    public final void refreshPreview() {
        if (renderer != null) {
            renderer.relayoutOsd(view, isRotated90());
        }
        if (osdUpdater != null) {
            osdUpdater.refreshFrame();
        }
    }

    public final void setListener(CameraListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when there is no recorder.
     */
    public final boolean isRecording() {
        return recorder == null ? false : recorder.isRecording();
    }

    public final boolean isPaused() {
        return recorder == null ? false : recorder.isPaused();
    }

    /**
     * Lazily caches the video config from RecorderManager until openCamera or releaseViews clears
     * it.
     */
    protected final VideoConfig getPreviewConfig() {
        if (previewConfig == null) {
            previewConfig = RecorderManager.getRecordParams().getVideoConfig();
        }
        return previewConfig;
    }

    @TargetApi(9)
    @SuppressWarnings("deprecation")
    public static int getCameraCount() {
        // Before API 9 there is no way to count cameras, so exactly one is assumed.
        return DeviceInfo.isApi9OrAbove() ? Camera.getNumberOfCameras() : 1;
    }

    /**
     * Opens the camera, sizes the preview, applies parameters and audio settings, prepares the
     * subclass encoder and only then notifies the listener. Any failure along the way, including
     * an IOException from prepareEncoder, is reported to RecorderManager as error -2 rather than
     * thrown.
     */
    protected final void openCamera() {
        try {
            // Clearing the cached config makes configurePreview read the current one from
            // RecorderManager.
            previewConfig = null;
            if (DeviceInfo.isApi9OrAbove()) {
                camera = Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }
            configureCamera();
            prepareEncoder();
            if (listener != null) {
            	// The listener receives the opened camera and then releaseCamera is called on it,
            	// both synchronously inside this try block.
            	listener.onCameraOpened(camera);
                listener.releaseCamera();
            }
        } catch (Exception e) {
            RecorderRemoteException remoteException = new RecorderRemoteException(
                    -2, e.getMessage());
            RecorderManager.notifyBindError(getContext(), remoteException);
        }
    }
    
    /**
     * The preview size must be set before setCameraParameters, which reads back the camera's
     * parameters and changes only the other settings.
     */
    protected void configureCamera() {
        configurePreview();
        recorder.setAudioParams(RecorderManager.getRecordParams().getAudioConfig());
        setCameraParameters();
    }
    
    /**
     * Picks a preview size, writes it to the camera and to the VideoConfig, sets the landscape
     * flag from the camera's facing, then lets RecorderManager and the subclass react. If the
     * first attempt throws, the catch block repeats it against the fresh camera parameters,
     * starting from the constructor's default size.
     */
    protected final void configurePreview() {
        VideoConfig p = getPreviewConfig();
        // default
        int width = previewSize[0];
        int height = previewSize[1];

        try {
            Camera.Parameters param = camera.getParameters();
            param.setRecordingHint(RecorderManager.getRecordParams().isRecordingHint());
            // Auto sizing, or a recorder that RecorderManager reports as enabled, takes the fixed
            // 640-wide size from findPreviewSize; otherwise the size requested in VideoConfig is
            // fitted to the supported list.
            if (RecorderManager.getRecordParams().isAutoPreviewSize() || RecorderManager.isRecordingEnabled()) {
                List<Size> supportedPreviewSizes = param.getSupportedPreviewSizes();
                Size find = findPreviewSize(supportedPreviewSizes);
                if (find != null) {
                    param.setPreviewSize(find.width, find.height);
                    // setCaptureSizeNoScale records the chosen size in the config so that later
                    // readers of getPixelWidth and getPixelHeight see what the camera actually
                    // uses.
                    p.setCaptureSizeNoScale(find.width, find.height);
                } else {
                    param.setPreviewSize(width, height);
                    p.setCaptureSizeNoScale(width, height);
                }
            } else {
                // The requested size is adjusted in place by adjustPreviewSize, then written to
                // the config and read back from it for the camera.
                Size size = camera.new Size(p.getPixelWidth(),
                        p.getPixelHeight());
                List<Size> list = param.getSupportedPreviewSizes();
                adjustPreviewSize(size, list);
                p.setCaptureSizeNoScale(size.width, size.height);
                param.setPreviewSize(p.getPixelWidth(), p.getPixelHeight());
            }
            camera.setParameters(param);
        } catch (Exception e) {
			e.printStackTrace();
            Logger.log(toString() + "preparePreview-Exception" + e.getMessage() + "..");
			LogUtils.error("CameraCoderBaseView", "preparePreview->" + e.getMessage() + "..");
            // The retry starts from the constructor's default preview size, not from the
            // configured one.
            Size size = camera.new Size(width, height);
            Camera.Parameters param = camera.getParameters();
            param.setRecordingHint(RecorderManager.getRecordParams().isRecordingHint());
            
            if (RecorderManager.getRecordParams().isAutoPreviewSize() || RecorderManager.isRecordingEnabled()) {
                List<Size> supportedPreviewSizes = param.getSupportedPreviewSizes();
                Size find = findPreviewSize(supportedPreviewSizes);
                if (find != null) {
                    param.setPreviewSize(find.width, find.height);
                    p.setCaptureSizeNoScale(find.width, find.height);
                } else {
                    List<Size> list = param.getSupportedPreviewSizes();
                    adjustPreviewSize(size, list);
                    param.setPreviewSize(size.width, size.height);
                    p.setCaptureSizeNoScale(size.width, size.height);
                }
            } else {
                List<Size> list = param.getSupportedPreviewSizes();
                adjustPreviewSize(size, list);
                param.setPreviewSize(size.width, size.height);
                p.setCaptureSizeNoScale(size.width, size.height);
            }
            camera.setParameters(param);
        }

        // The VideoConfig landscape flag ends up true only for a front-facing camera; before API 9
        // it is always false. isFocusAvailable and triggerAutoFocus read this flag.
        boolean state = false;
		
        if (DeviceInfo.isApi9OrAbove()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            state = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            p.setLandscape(state);
        } else {
            p.setLandscape(state);
        }
        // Runs after the size and landscape flag are final, so RecorderManager, the subclass hook
        // and the padding adjustment all see the values chosen above.
        RecorderManager.getRecordParams().updateParams();
        onPreviewReady();
        RecorderManager.adjustPreviewPadding();
    }

    /**
     * Always returns a new 640x480 size, changing its height to 360 when the list contains
     * 640x360; for example, a list with 1280x720 and 640x360 yields 640x360.
     */
    private Size findPreviewSize(List<Size> supportedPreviewSizes) {
        int size = supportedPreviewSizes.size();
        Size findSize=camera.new Size(640, 480);
        for (int i = 0; i < size; i++) {
            Size preSize = supportedPreviewSizes.get(i);
            if (preSize.width == 640 && preSize.height == 360) {
            	findSize.height=preSize.height;
                break;
            }
        }
        return findSize;
    }

    protected abstract void onPrepare();

    protected abstract void onPreviewReady();

    protected abstract int[] getDefaultSize();

    protected abstract void onCameraSetup();

    protected abstract boolean isLegacyDevice();

    /**
     * @return The supported working mode set
     */
    public abstract List<String> getSupportedModes();

    /**
     * @return Whether the status is allowed to start a record
     */
    protected abstract boolean canStart();

    /**
     * @throws IOException
     *             The preparation of the recording is failed
     */
    protected abstract void prepareEncoder() throws IOException;

    /**
     * Called by {@link #startRecording(int, String, String) } before the audio
     * capture is begun.
     */
    protected abstract void onStartRecording();

    /**
     * Called by {@link #releaseViews()} after the recorder is released.
     */
    protected abstract void onDestroyRecorder();

    private FaceDetectionForwarder faceListener;

    // Face detection
    protected boolean faceDetecting = false;
    private boolean faceStarted = false;
    protected Bitmap faceBitmap = null;
    protected Runnable cleanupRunnable = new Runnable() {
        public void run() {
            RecorderManager.adjustPreviewPadding();
        }
    };

    Runnable faceRunnable = new Runnable() {
        @Override
        public void run() {
            startFaceDetection();
        }
    };

    /**
     * FaceDrawer is given the frame dimensions in display orientation; for example, a 1280x720
     * config at display rotation 90 is initialized as 720x1280.
     */
    public final void applyDisplayRotation() {
        VideoConfig params = getPreviewConfig();
        if (getDisplayRotation() % 180 != 0) {
            FaceDrawer.initialize(getContext(), cameraId,
                    getRecordRotation(), params.getPixelHeight(), params.getPixelWidth());
        } else {
            FaceDrawer.initialize(getContext(), cameraId,
                    getRecordRotation(), params.getPixelWidth(), params.getPixelHeight());
        }
    }

    /**
     * Called to start face detection
     * 
     * @return TRUE face detection is started
     */
    public final boolean startFaceDetection() {
        // Refreshes FaceDrawer's geometry on every call, then installs the listener and starts
        // hardware detection only once. It returns the current detecting flag, so a second call
        // reports the state left by the first.
        boolean result = false;
        try {
            if (camera != null) {
                applyDisplayRotation();
                if (!faceStarted) {
                    try {
                        camera.setFaceDetectionListener(faceListener);
                        camera.startFaceDetection();
                        faceStarted = true;
						faceDetecting = true;
						// A fresh task is created for each successful start; FaceHandler drops
						// reported faces while this is null.
						faceTask = new FaceDetectTask();
                    } catch (Exception e) {
                        e.printStackTrace();
                        faceStarted = false;
                        faceDetecting = false;
                    }
                }
            }
            result = faceDetecting;
        } catch (Exception e) {
            e.printStackTrace();
            faceStarted = false;
            faceDetecting = false;
        }
        return result;
    }

    /**
     * Hardware detection is stopped only if it was actually started. The drawer release and
     * subclass hook run even when no camera is open.
     */
    protected final boolean stopFaceDetection() {//暂停人脸识别操作
        if (camera != null) {
            if (faceStarted && faceDetecting) {
                try {
                    camera.stopFaceDetection();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                camera.setFaceDetectionListener(null);
            }
        }
        faceStarted = false;
        onFaceStopped();
        FaceDrawer.release();
        return true;
    }

    protected abstract void onFaceStopped();

    /**
     * Rewrites previewSize in place. It first looks for supported sizes with the same aspect ratio
     * whose longer side lies between the requested longer side and 1280, keeps the last one found,
     * and prefers an exact match among them. If none fits, a same-ratio size no wider than the
     * request is taken, but only for a 640-wide request; otherwise 640x480 is used.
     */
    private static void adjustPreviewSize(Camera.Size previewSize,
            List<Camera.Size> sizeList) {
        float ratio = (float) previewSize.width / previewSize.height;

        int oriWidth = previewSize.width;
        int oriHeight = previewSize.height;
        int oriMax = Math.max(oriWidth, oriHeight);
        boolean found = false;
        int size = sizeList.size();
        List<Camera.Size> tempList = new ArrayList<Camera.Size>();
        for (int i = 0; i < size; i++) {
            Size s = sizeList.get(i);
            float sRatio = (float) s.width / s.height;
            int max = Math.max(s.width, s.height);

            // Ratios are compared as floats; 800/450 and 1280/720 both round to the same float, so
            // a request for 800x450 matches 1280x720, while 1920x1080 is rejected for exceeding
            // 1280.
            if ((sRatio == ratio) && (oriMax <= max) && (max <= 1280)) {
                previewSize.width = s.width;
                previewSize.height = s.height;

                found = true;
                tempList.add(s);
            }
        }

        // An exact width and height match from the candidates overrides the last candidate written
        // by the loop above.
        if (found) {
            int tempSize = tempList.size();
            for (int i = 0; i < tempSize; i++) {
                Size s2 = tempList.get(i);
                if (s2.width == oriWidth && oriHeight == s2.height) {
                    previewSize.width = s2.width;
                    previewSize.height = s2.height;
                }
            }
        }

        if (!found) {
            for (int i = 0; i < size; i++) {
                Size s = sizeList.get(i);
                float sRatio = (float) s.width / s.height;
                
                // previewSize is still unchanged at this point, so the width test means the
                // request itself was 640 wide.
                if ((s.width <= oriWidth) && (sRatio == ratio) && (previewSize.width == 640)) {
                    previewSize.width = s.width;
                    previewSize.height = s.height;
                    found = true;
                    break;
                }
            }
        }

        // Final default when no supported size shares the requested aspect ratio.
        if (!found) {
            previewSize.width = 640;
            previewSize.height = 480;
        }
    }

    /**
     * @return -1 without recorder, -2 when not recording, -3 when already
     *         paused, otherwise the result of pausing
     */
    public final int getStartError() {
        // This call changes state: when a recording is running and not paused it pauses it through
        // pauseLive and returns that result.
        int err = -1;
        if (recorder != null) {
            if (recorder.isRecording()) {
                if (recorder.isPaused()) {
                    err = -3;
                } else {
                    err = recorder.pauseLive();
                }
            } else {
                err = -2;
            }
        }
        return err;
    }

    /**
     * @return -1 without recorder, -2 when not recording, -3 when not paused,
     *         otherwise the result of resuming
     */
    public final int getStatusCode() {
        // The mirror of getStartError: it resumes a paused recording through resumeLive and
        // returns that result.
        int err = -1;
        if (recorder != null) {
            if (recorder.isRecording()) {
                if (recorder.isPaused()) {
                    err = recorder.resumeLive();
                } else {
                    err = -3;
                }
            } else {
                err = -2;
            }
        }
        return err;
    }

    /**
     * Validates the request and configures the Recorder, but does not start it directly; recording
     * begins once beginRecording leads to message 100. Error codes thrown here are -4 while
     * already recording, -9 for a live mode without an rtmp address, and -6 for a live mode with
     * no network.
     */
    public final void startRecording(int type, String outVideo, String outThumb)
            throws RecorderRemoteException {
        recorder.setRecordType(type);
        // The state is read after setRecordType, so the live-stream checks below use the type just
        // set.
        int mode = recorder.getState();

        VideoConfig params = null;
        if (recorder.isRecording()) {
            throw new RecorderRemoteException(
                    -4, "\u5f55\u5236\u8fdb\u884c\u4e2d..");
        } else {
            // mode 1 is a live stream, which needs an rtmp address
            if (mode == 1 && (TextUtils.isEmpty(outVideo) || !outVideo.startsWith("rtmp"))) {
                throw new RecorderRemoteException(
                        -9, "\u76f4\u64ad\u5730\u5740\u65e0\u6548!");
            }
        }
        // Output paths are stored before the network check, so a -6 failure still leaves them set
        // on the recorder.
        recorder.setOutputPaths(outVideo, outThumb);
        if (!audioReady && !canStart()) {
            audioReady = false;
        }

        if (mode == 1
                && DeviceInfo.getNetworkType(this.getContext()) == 0) {
            throw new RecorderRemoteException(
                    -6, "\u65e0\u7f51\u7edc\u8fde\u63a5!");
        }

        params = getPreviewConfig();

        VideoConfig codecParams = RecorderManager.getRecordParams()
                .getVideoConfig();

        // The codec config takes the preview's actual pixel size and landscape flag, so the
        // encoder matches the frames the camera delivers.
        codecParams.setPixelSize(params.getPixelWidth(),
                params.getPixelHeight(), true);
        codecParams.setLandscape(params.isLandscape());
        // Frame rate is capped at 30; a configured 60 becomes 30, and 25 stays 25.
        codecParams.setFrameRate(Math.min(30, codecParams.getFrameRate()));
        
        recorder.setVideoParams(codecParams);
        recorder.setShareContext(RecorderManager.getRecordParams().getShareContext());
        recorder.setRecordOrientation(getRecordRotation());
        // Marks a start as requested but not yet done; recorderHandler clears it once
        // recorder.startRecord succeeds, and resumeRecording retries while it is still set.
        recordPending = true;
        
        // With audio disabled, nothing starts here, and recordPending stays true until
        // resumeRecording is called.
        if(audioEnabled){
        	onStartRecording();
        	beginRecording();
        }
    }

    /**
     * Retries a start that is still pending, logging any failure instead of throwing, and always
     * restarts the orientation and OSD overlay.
     */
    public final void resumeRecording() {
		if(recordPending) {
			try {
				beginRecording();
			} catch (RecorderRemoteException e) {
				e.printStackTrace();
			}
		}
		
        startOrientation();
    }

    private boolean recordPending = false;

    /**
     * Starts the audio thread when an audio config exists and no thread is running; the thread's
     * first good read then sends message 0x64 (100) to start the Recorder. Without a config, or
     * with a thread already running, 0x64 is sent at once. On a capture failure the recorder is
     * stopped and the error is thrown as code -3.
     */
    private void beginRecording() throws RecorderRemoteException{
    	if(audioEnabled){
	        if (RecorderManager.getRecordParams().getAudioConfig() != null && audioThread == null) {
	            try {
	            	audioThread = new AudioRecordThread();
	                audioThread.configure(RecorderManager.getRecordParams().getAudioConfig());
	                Logger.log("onBeginRecoder->\u5199\u97f3\u9891\u5f00\u59cb");
	                // Blocks until run() has entered its loop.
	                audioThread.startCapture();
	            } catch (Exception e) {
	                Logger.log("onBeginRecoder->\u5199\u97f3\u9891\u5931\u8d25");
	                // Releases the native AudioRecord here because stopCapture is never reached on
	                // this path.
	                if (audioThread != null && audioThread.audioRecord != null) {
	                    audioThread.audioRecord.release();
	                    audioThread.audioRecord = null;
	                }
	                recorder.stopRecord();
	                audioThread = null;
	                throw new RecorderRemoteException(-3, "Audio recorder start failed!\uff01", e);
	            }
	        }else {
	        	// Removing a queued copy first ensures only one start message is pending.
	        	recorderHandler.removeMessages(0x64);
	        	recorderHandler.obtainMessage(0x64).sendToTarget();
	        }
    	} else {
    		Logger.log("onBeginRecoder->\u5199\u97f3\u9891\u5931\u8d25" + audioEnabled);
    	}
    }

    /**
     * Returns the landscape flag, which configurePreview sets only for a front-facing camera.
     */
    public final boolean isFocusAvailable() {
        if (previewConfig == null) {
            previewConfig = RecorderManager.getRecordParams().getVideoConfig();
        }
        return previewConfig.isLandscape();
    }
    
    protected FaceHandler faceHandler = null;
	private FaceDetectTask faceTask;

    /**
     * @param rotation
     *            The rotation value specified by physical rotation
     *            (0/90/180/270)
     */
    public final void setRotation(int rotation) {
        // Rotation changes are ignored during recording, so the orientation given to the Recorder
        // stays fixed for the whole take.
        if (recorder.isRecording()) {
            return;
        }
        if (this.rotation == rotation) {
            return;
        }

        this.rotation = rotation;
        if (renderer != null) {
            renderer.layoutOsd(this.rotation, view);
        }
    }

    public final int getDeviceRotation() {
        return (getDisplayRotation() + 0) % 360;
    }

    /**
     * Adds the physical rotation to the camera-to-display rotation, modulo 360; for example, 270
     * plus 180 gives 90.
     */
    public final int getRecordRotation() {
        return (rotation + getDisplayRotation()) % 360;
    }

    /**
     * Stops audio first, waiting for the capture loop to exit, so no samples reach the recorder
     * after stopRecord. Returns false when nothing was recording.
     */
    public final boolean stopRecording() {
        boolean stopped = false;
        if (recorder.isRecording()) {
            if (audioThread != null) {
                audioThread.stopCapture();
                audioThread = null;
            }
            if (camera != null) {
                camera.addCallbackBuffer(null);
            }
            audioReady = false;
            stopped = recorder.stopRecord();
        }
        return stopped;
    }

    /**
     * Captures PCM audio from the camcorder source and feeds it to the
     * recorder while recording.
     */
    protected final class AudioRecordThread extends Thread {

        /**
         * Created by configure and released by stopCapture; it also serves as the monitor for the
         * start and end handshake.
         */
        private AudioRecord audioRecord = null;
        private Boolean running = false;
        private int bufferSize = 0;
        /**
         * Counts read attempts; only the first one decides whether message 0x64 or 0x65 is sent.
         */
        long frameCount = 0;
        // Set under audioRecord's lock when run() has started and when it has left its loop, so
        // a notify that comes before the wait is not lost.
        private boolean loopStarted;
        private boolean loopEnded;

        private void setRunning(Boolean input) {
            synchronized (running) {
                running = input;
            }
        }

        private boolean isRunning() {
            synchronized (running) {
                return running;
            }
        }

        /**
         * 8-bit depth selects PCM 8-bit and anything else PCM 16-bit; one channel selects mono and
         * anything else stereo. The buffer is the platform minimum for those settings.
         */
        public final void configure(AudioConfig config) {
            int bit = config.getBitDepth() == 8 ? AudioFormat.ENCODING_PCM_8BIT
                    : AudioFormat.ENCODING_PCM_16BIT;
            int chan = config.getChannels() == 1 ? AudioFormat.CHANNEL_IN_MONO
                    : AudioFormat.CHANNEL_IN_STEREO;
            bufferSize = AudioRecord.getMinBufferSize(config.getSampleRate(),
                    chan, bit);
            // CAMCORDER is the microphone source tuned for video capture.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
                    config.getSampleRate(), chan, bit, bufferSize);
        }

        /**
         * Recording is started on the AudioRecord before the thread runs, so the first read in
         * run() has data to return.
         */
        public final void startCapture() {
            audioRecord.startRecording();
            setRunning(true);
            start();
            synchronized (audioRecord) {
                try {
                    while (!loopStarted) audioRecord.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Waits for the loop to end only if the thread is still flagged as running. When run() has
         * already stopped itself after a failed read, this goes straight to stop and release.
         */
        public final void stopCapture() {
            if (isRunning()) {
                setRunning(false);
                synchronized (audioRecord) {
                    try {
                        while (!loopEnded) audioRecord.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        }

        @Override
        public final void run() {
            int result = 0;
            Logger.log("\u5f55\u97f3\u4e2d-11>"+toString()+"..."+frameCount);
            short[] m_in_bt_buf = new short[bufferSize];
            // -19 is the platform's urgent-audio priority, which keeps reads from falling behind
            // the hardware buffer.
            Process.setThreadPriority(-19);
            synchronized (audioRecord) {
                loopStarted = true;
                audioRecord.notifyAll();
            }
            frameCount = 0;
            Logger.log("\u5f55\u97f3\u4e2d->"+toString()+"..."+frameCount);
            while (isRunning()) {
            	try {
					result = audioRecord.read(m_in_bt_buf, 0, bufferSize);
					// A zero or negative result ends the loop; only a failure on the very first
					// read reports an audio start failure.
					if (result <= 0) {
						LogUtils.error("AudioRecordThread", frameCount+ "Read PCM data failed! result = "+ Integer.toString(result));
						Logger.log("\u5f55\u97f3\u5931\u8d25->"+ Integer.toString(result)+"..."+frameCount);
						setRunning(false);
						if (frameCount == 0) {
							recorderHandler.removeMessages(0x65);
							recorderHandler.obtainMessage(0x65).sendToTarget();
						}
					} else if (frameCount == 0) {
						Logger.log("\u5f55\u97f3\u6210\u529f>"+ Integer.toString(result)+"..."+frameCount);
						recorderHandler.removeMessages(0x64);
						recorderHandler.obtainMessage(0x64).sendToTarget();
					}
					frameCount++;
				} catch (Exception e){
					e.printStackTrace();
					frameCount++;
					Logger.log(toString()+".exception.audio.Read PCM data failed! result = "+ Integer.toString(result));
					recorderHandler.removeMessages(0x65);
					recorderHandler.obtainMessage(0x65).sendToTarget();
				}
                if (recorder.isRecording()) {
                    recorder.audioEncodeAndTransmit(m_in_bt_buf, result);
                }
            }

            synchronized (audioRecord) {
                loopEnded = true;
                audioRecord.notifyAll();
            }
        }
    }

    /**
     * Returns false only when the listener's onCameraReset throws.
     */
    protected final boolean closeListener() {
        boolean ok = false;
        try {
            if (listener != null) {
                listener.onCameraReset();
            }
            ok = true;
        } catch (Exception ex) {}
        return ok;
    }

    @SuppressLint("NewApi")
    protected final boolean setCameraParameters() {//参数设置，相机参数设置
    	boolean ok = false;
        if (camera == null) {
            LogUtils.info("CameraCoderBaseView", "The Camera is closed the time!");
        } else {
            try {
                Camera.Parameters param = camera.getParameters();

                param.set("max-num-detected-faces-hw", 2);
                
                // Among ranges whose upper bound is 30000 (30 fps scaled by 1000), keeps the
                // lowest minimum seen so far, starting from the first range's minimum. For
                // example, [15000,15000], [7000,30000], [30000,30000] selects [7000,30000]. If no
                // range tops out at 30000, the fps range is left unchanged.
                List<int[]> fpsList = param.getSupportedPreviewFpsRange();
                int min = -1;
                for (int[] fps : fpsList) {
                	if (min == -1) {
						min = fps[0];
					}
                    // 获取锁定帧率
                	if (fps[0] <= min && fps[1] == 30000) {
                		min = fps[0];
                		param.setPreviewFpsRange(fps[0], fps[1]);
                	}
                }
                
                param.setRecordingHint(RecorderManager.getRecordParams().isRecordingHint());
                List<String> list = param.getSupportedFocusModes();
                // Auto focus is preferred because triggerAutoFocus only runs autoFocus in that
                // mode; continuous video focus is the fallback.
                if (listContains(Camera.Parameters.FOCUS_MODE_AUTO,  list)) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                } else if(listContains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, list)){
        			param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                param.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);//白平横设置，自动

                // Spot metering is requested only when the camera lists it and the config is
                // flagged landscape.
                if (isFocusAvailable()) {
                    String temp = param.get("auto-exposure-values");
                    if (temp != null && temp.indexOf("spot-metering") >= 0) {
                        param.set("auto-exposure", "spot-metering");//自动曝光
                    }
                }
                // The zoom level is whatever the listener's getCameraId returns, applied only when
                // zoom is supported.
                if (param.isZoomSupported() && listener != null) {
                    param.setZoom(listener.getCameraId());
                }
                list = param.getSupportedColorEffects();
                if (listContains(colorEffect, list)) {
                    param.setColorEffect(colorEffect);
                }
                // The torch state remembered by setFlashMode is reapplied here, so it survives a
                // camera reopen.
                if (listContains(Camera.Parameters.FLASH_MODE_TORCH, param.getSupportedFlashModes())) {
                    param.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH: Camera.Parameters.FLASH_MODE_OFF);
                }
                
                param.set("max-num-detected-faces-hw", 2);
                
                camera.setParameters(param);
                camera.getParameters();
                ok = true;
            } catch (Exception ex) {
                Logger.log("setCameraParameters->" + ex.getMessage() + "..");
            }

        }
        return ok;
    }

    private boolean torchOn = false;

    /**
     * Remembers the torch state even with no camera open, so setCameraParameters applies it later.
     * Always returns true, also when setting it throws.
     */
    public final boolean setFlashMode(boolean on) {
        torchOn = on;
        boolean ok = true;
		try {
			Camera camera = this.camera;
			if (camera != null) {
	        	Camera.Parameters parameters = this.camera.getParameters();
	            if (listContains(Camera.Parameters.FLASH_MODE_TORCH,
	            		parameters.getSupportedFlashModes())) {
	                parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
	                this.camera.setParameters(parameters);
	            }
			}
		} catch (Exception e) {
			LogUtils.error("CameraCoderBaseView", "setFlashMode->" + e.getMessage() + "..");
			e.printStackTrace();
		}
        return ok;
    }

    public final boolean isFlashOn() {
        return torchOn;
    }

    /**
     * Treats a null list, meaning the feature is unsupported, as not containing the item.
     */
    private static boolean listContains(String item, List<String> list) {
        return list != null && list.indexOf(item) >= 0;
    }

    /**
     * Stores the effect for later reopens, then writes the parameters back even when the effect is
     * unsupported.
     */
    public void setColorEffect(String effect) {
        colorEffect = effect;

        if (camera != null) {
            try {
                Camera.Parameters param = camera.getParameters();
                List<String> list = param.getSupportedColorEffects();
                if (listContains(colorEffect, list)) {
                    LogUtils.info("CameraCoderBaseView", "setColorEffect:" + colorEffect);
                    param.setColorEffect(colorEffect);
                }
                camera.setParameters(param);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Defers focusing to the view's message queue, so it runs after any pending layout or camera
     * work.
     */
    public final void focusAtCenter() {
        int x = getWidth() / 2;
        int y = getHeight() / 2;

        if (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight()) {
            x = getWidth() / 2;
            y = getHeight() / 2;
        }
        
        final int xx = x;
        final int yy= y;
        post(new Runnable() {
            public void run() {
                triggerAutoFocus();
            }
        });
    }

    /**
     * Runs one auto-focus pass only for a non-landscape config whose focus mode is auto; in every
     * other case with an open camera, including a thrown exception, the focus lock is cleared
     * instead.
     */
    protected final void triggerAutoFocus() {
        if (camera != null) {
            if (!previewConfig.isLandscape()) {
                try {
                    if (camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            public void onAutoFocus(boolean success, Camera arg1) {
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    // Ignore for unable to set auto focus
                }
            }
            state.focusLocked = false;
        }
	}

    private boolean audioMuted = false;

    /**
     * Remembers the mute state for isAudioMuted and forwards it to the recorder; setAudioMute
     * below only forwards.
     */
    public final void setMuted(boolean mute) {
        audioMuted = mute;
        recorder.setAudioMute(audioMuted);
    }

    public final void setAudioMute(boolean mute) {
        recorder.setAudioMute(mute);
    }

    /**
     * Stops audio capture, releases the recorder and lets the subclass clean up. It then cancels
     * pending face drawing, removes child views, clears the cached config and detaches the
     * overlay. The camera is not released here; releaseCamera does that.
     */
    public void releaseViews() {
        if (audioThread != null) {
            audioThread.stopCapture();
            audioThread = null;
        }
        if (recorder != null) {
            recorder.release();
        }

        onDestroyRecorder();
        if (faceTask != null && faceHandler != null) {
            faceHandler.removeCallbacks(faceTask);
            faceTask = null;
        }

        removeAllViews();
        previewConfig = null;
        stopOrientation();
    }

    public final boolean isFocusLocked() {
        return state.focusLocked;
    }

    public final void lockFocus() {
        state.focusLocked = true;
    }

    public final boolean isCapturing() {// 拍照操作
        return state.recording;
    }

    public final void setCapturing(boolean capture) {
        state.recording = capture;
    }

    public final boolean isBusy() {
        return state.isBusy();
    }

    protected final boolean isAudioMuted() {
        return audioMuted;
    }


    private boolean orientationListening = false;

    /**
     * Starts or stops the orientation-driven OSD renderer to match the flag.
     */
    public final void setOrientationListening(boolean listening) {
        orientationListening = listening;
        if (orientationListening) {
            startOrientation();
        } else {
            stopOrientation();
        }
    }

    /**
     * Any previous renderer is detached first, so repeated calls do not stack updaters. A renderer
     * created here is owned and cleaned up later; otherwise the shared one from RecorderManager is
     * borrowed. The updater starts its 100 ms refresh loop on the renderer.
     */
    final void startOrientation() {
        stopOrientation();
        renderer = RecorderManager.createCustomRecorder(getContext());
        if (renderer != null) {
            ownsRenderer = true;
        } else {
            ownsRenderer = false;
            renderer = RecorderManager.getCustomRecorder();
        }
        if (renderer != null) {
            renderer.setRotated(useHighRes);
            view = renderer.attach(this, isRotated90(), rotation);
            osdUpdater = new OsdUpdater();
            renderer.postRunnable(osdUpdater);
        }
    }

    /**
     * Clearing the OSD with a null bitmap at -1, -1 stops the recorder from drawing a stale
     * overlay. ownsRenderer is reset so the next start decides ownership afresh.
     */
    final void stopOrientation() {
        if (renderer != null) {
            renderer.detach(view, this, osdUpdater);
            if (ownsRenderer) {
                view = null;
                renderer.cleanUp();
                renderer = null;
            }
        }
        ownsRenderer = true;

        if (recorder != null) {
            recorder.updateOSD(null, -1, -1);
        }
    }

    /**
     * Cancels any queued face start before the camera goes away, then stops detection and preview
     * callbacks ahead of stopPreview and release.
     */
    public final void releaseCamera() {
		if (faceHandler != null) {
			faceHandler.removeCallbacks(faceRunnable);
		}
        if (camera != null) {
            stopFaceDetection();
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            if (previewing) {//预览停止操作
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
        faceStarted = false;
    }

	/**
	 * Message 1 stops an audio thread left running after the recorder has stopped; all other
	 * messages are reported as not handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            if (!recorder.isRecording() && audioThread != null) {
                audioThread.stopCapture();
                audioThread = null;
            }
            return true;
        }
		return false;
	}

    private int currentDisplayRotation = 0;

    /**
     * Returns the photo path most recently stored by setOutputPath.
     */
    public final String getOutputPath() {
        synchronized (this) {
            return state.outputPath;
        }
    }

    /**
     * A null or empty path makes StorageUtils create a new jpg file path.
     */
    public final void setOutputPath(String path) {
        if (TextUtils.isEmpty(path)) {
            state.outputPath = StorageUtils.createImageFile("jpg");
        } else {
            state.outputPath = path;
        }
    }

    /**
     * Stores the overlay position and size, and marks the OSD as enabled.
     */
    public final void setOsdOffset(int x, int y, int size) {
        state.offsetX = x;
        state.offsetY = y;
        state.overlaySize = size;
        state.osdEnabled = true;
    }

	/**
	 * Combines the screen rotation with the sensor mounting angle. A front camera is mirrored:
	 * with screen 0 and sensor 270 it yields (360 − 270) % 360 = 90. A back camera subtracts:
	 * sensor 90 at screen 90 yields 0.
	 */
	final int getDisplayRotation() {
        int deg = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                deg = 90;
                break;
            case Surface.ROTATION_180:
                deg = 180;
                break;
            case Surface.ROTATION_270:
                deg = 270;
                break;
        }

        int id = cameraId;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(id, cameraInfo);

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (deg + cameraInfo.orientation) % 360) % 360;
        } else {
            int result = cameraInfo.orientation - deg;
            return (result + 360) % 360;
        }
    }


    private OrientationListener orientationListener;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Sensor updates run only while the window is visible, and stop for good when the view is
     * detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (orientationListener != null) {
            if (visibility == View.VISIBLE) {
                orientationListener.enable();
            } else {
                orientationListener.disable();
            }
        }
    }

    /**
     * Snaps raw sensor angles to quarter turns with hysteresis. A change in screen rotation
     * outside recording asks RecorderManager to start the preview again; otherwise the
     * snapped-angle logic below toggles face drawing based on how far the device is from upright.
     */
    private final class OrientationListener extends OrientationEventListener {
    	int lastOrientation = -1;

    	private int displayRotation = 0;
    	private int rawAngle;

        public OrientationListener(Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
        }
        @Override
        public void onOrientationChanged(int orientation) {
        	// The first reading snaps to the nearest quarter turn, for example 130 becomes (175 /
        	// 90 × 90) % 360 = 90. Later readings move only when at least 50 degrees away from the
        	// locked angle: 120 after 90 stays at 90, while 160 snaps to 180.
        	int lastLocked = lastOrientation;
			if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
				int newRawAngle = orientation;
				rawAngle = newRawAngle;
				int newLocked = rawAngle;
				if (lastLocked == OrientationEventListener.ORIENTATION_UNKNOWN) {
					newLocked = ((newLocked + 45) / 90 * 90) % 360;
				} else {
					int delta = Math.abs(newLocked - lastLocked);
					delta = Math.min(delta, 360 - delta);
					if (delta >= 50) {
						newLocked = ((newLocked + 45) / 90 * 90) % 360;
					} else {
						newLocked = lastLocked;
					}
				}
				lastOrientation = newLocked;

				int rotation;
				switch (((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getRotation()) {
					case Surface.ROTATION_0:
						rotation = 0;
						break;
					case Surface.ROTATION_90:
						rotation = 90;
						break;
					case Surface.ROTATION_180:
						rotation = 180;
						break;
					case Surface.ROTATION_270:
						rotation = 270;
						break;
					default:
						rotation = 0;
						break;
				}
				displayRotation = rotation;
				int raw = lastOrientation;
				int copyLast = displayRotation;
				
				// During recording the preview is not restarted, but the new rotation is still
				// recorded, so the restart is not repeated later.
				if (currentDisplayRotation != displayRotation) {
					if (!isRecording()) {
						LogUtils.info("change", orientation+"---tdisplayRotation--"+ currentDisplayRotation);
						RecorderManager.startPreview();
					}
					currentDisplayRotation = displayRotation;
				} else {
					// Face drawing is enabled only near upright. At screen rotation 0 that means
					// readings below 30 or above 325 degrees. Otherwise the reading plus the
					// screen rotation must be within 35 of 360; for example, screen 90 with
					// reading 270 gives 360, so drawing is enabled.
					int recordOrientation = orientation + currentDisplayRotation;
					if (currentDisplayRotation == 0) {
						if (orientation >= 30 && orientation <= 325) {
							FaceDrawer.setEnabled(false);
						} else {
							FaceDrawer.setEnabled(true);
						}
					} else {
						int deltaY = Math.abs(recordOrientation - 360);
						if (deltaY > 35) {
							FaceDrawer.setEnabled(false);
						} else {
							FaceDrawer.setEnabled(true);
						}
        
					}
				}
			}
		}
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the view. The audio thread's messages are therefore handled there rather than on the capture
     * thread.
     */
    private Handler recorderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 100 equals 0x64, the message beginRecording and the audio thread send. The
                // Recorder is started only here; a failure goes to RecorderManager and leaves
                // recordPending set so resumeRecording can retry.
                case 100:
	        		Logger.log("mRecorderHandler \u68c0\u6d4b\u5f55\u97f3\u6743\u9650\u6210\u529f");
					try {
		                recorder.startRecord();
						recordPending = false;
						audioReady = true;
					} catch (RecorderRemoteException e) {
						e.printStackTrace();
						Logger.log(toString()+ "--AUDIO_RECORDER_OK"+ (e.getErrorCode() + e.getMessage()));
						RecorderManager.handleRecorderException(e);
					}
                    break;

				 // The recorder is stopped and the thread is joined before stopCapture releases
				 // the AudioRecord. Because the running flag is already false, stopCapture skips
				 // its wait.
				 case 0x65:
	            	Logger.log(toString() + "--AUDIO_RECORDER_FAILED");
	                recorder.stopRecord();
	                if (audioThread != null) {
	                    audioThread.setRunning(false);
	                    try {
	                        audioThread.join();
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                    }
	                    audioThread.stopCapture();
	                }
	                audioThread = null;
					RecorderManager.handleRecorderException(new RecorderRemoteException(-3, "Audio recorder start failed!"));
	                break;
                default:
                    break;
            }

        }

    };

    /**
     * Hands detected faces to the face drawing task.
     */
    private final class FaceDetectTask implements Runnable {
        Camera.Face[] faces;

        public final void setFaces(Camera.Face[] faces) {
            this.faces = faces;
        }

        @Override
        public final void run() {
            faceBitmap = FaceDrawer.drawFaces(faces);
        }
    }

    /**
     * Message 501 carries a Camera.Face array. Removing the queued task before posting again means
     * only the newest faces are drawn when frames arrive faster than drawing.
     */
    final class FaceHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 501: {
                    // faces reported by the face detection listener
                    Camera.Face[] faces = (Camera.Face[]) msg.obj;
                    if (faceTask != null) {
                        faceTask.setFaces(faces);
                        removeCallbacks(faceTask);
                        post(faceTask);
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Recomputes frame geometry and, every 100 ms while recording and not paused, captures the OSD
     * view as a bitmap and hands it to the recorder at the top-left corner.
     */
    private final class OsdUpdater implements Runnable {

        private Rect osdRect = new Rect();
        private VideoConfig frameConfig;
        private int viewWidth = 0;
        private int viewHeight = 0;
        private int previewWidth = 1;
        private int previewHeight = 1;
        private boolean mirrored = true;
        private int[] osdLocation = new int[2];

        public OsdUpdater() {
            refreshFrame();
        }

        /**
         * On the high-resolution path the overlay size is the pixel size, with width and height
         * swapped when the record rotation is 0 or 180. Otherwise it is the view's own size in
         * both cases.
         */
        public final void refreshFrame() {
            frameConfig = getPreviewConfig();
            mirrored = isRotated90();
            previewWidth = frameConfig.getVideoWidth();
            previewHeight = frameConfig.getVideoHeight();

            if (useHighRes) {
                if (mirrored) {
                    viewWidth = frameConfig.getPixelWidth();
                    viewHeight = frameConfig.getPixelHeight();
                } else {
                    viewWidth = frameConfig.getPixelHeight();
                    viewHeight = frameConfig.getPixelWidth();
                }
            } else {
                if (mirrored) {
                    viewWidth = getWidth();
                    viewHeight = getHeight();
                } else {
                    viewWidth = getWidth();
                    viewHeight = getHeight();
                }
            }
        }

        @Override
        public void run() {
            if (renderer != null) {
                // Returning without reposting ends the loop until startOrientation posts a new
                // updater; the same holds when audio is disabled.
                if (previewConfig == null) {
                    return;
                }

                // Locks on the recorder so overlay updates do not interleave with other code that
                // synchronizes on it.
                synchronized (recorder) {
                	if(audioEnabled){
	                    renderer.refreshOSDView(view);
	
	                    if (recorder.isRecording() && !recorder.isPaused()) {
	                        refreshFrame();
	                        osdRect.set(0, 0, viewWidth, viewHeight);// 显示的区域大小
	                        Bitmap b = renderer.captureBitmap(view, osdRect,
	                                frameConfig.getPixelWidth(),
	                                frameConfig.getPixelHeight(), rotation,
	                                mirrored, previewWidth, previewHeight);
	
	                        if (b != null) {
	                            recorder.updateOSD(b, osdRect.left, osdRect.top);
	                        }
	                    }
	                    renderer.postDelayedRunnable(view, this, 100L);
                	}
                }
            }
        }

    }

}

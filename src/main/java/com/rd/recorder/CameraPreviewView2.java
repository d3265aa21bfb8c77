/*
 * Hosts an OpenGL camera preview and connects the legacy Camera API to a GL renderer, a video
 * recorder and one-shot still captures. After the surface is ready, postTextureTask schedules
 * TextureSetupTask to open the camera, attach the SurfaceTexture and a reusable NV21 callback
 * buffer, and start preview. The renderer then calls captureFrame for each frame it draws, which
 * feeds the recorder and, once onPrepare has armed shotPending, hands the frame to a
 * ScreenShotter. The finished bitmap is mirrored or rotated, scaled or cropped to the size held in
 * state, and saved as JPEG. The switching flag is shared by restartPreview, isLegacyDevice and
 * onFrameAvailable, so only one camera restart runs at a time.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.rd.lib.utils.DeviceInfo;
import com.rd.lib.utils.LogUtils;
import com.rd.recorder.config.VideoConfig;
import com.rd.recorder.gl.PreviewGLView;
import com.rd.recorder.log.ImageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class CameraPreviewView2 extends CameraCoderBaseView implements SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback {
    boolean restartPending = false;
    /**
     * Posted 50 ms after camera setup so that the renderer's preview size and the camera display
     * orientation are applied again once the new parameters are in place.
     */
    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshRenderer();
            updateOrientation();
        }
    };
    private GL2Renderer renderer2;
    private TextureSetupTask textureTask;
    private ArrayList<String> presetValues;
    final int MSG_REOPEN = 566;
    private Runnable autoStopRunnable = null;
    /**
     * Bound to the looper of the thread that builds the view; a MSG_REOPEN message tears the
     * recorder down through onDestroyRecorder.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REOPEN:
                    onDestroyRecorder();
                    break;
            }
        }

    };

    /**
     * The GL view gets its renderer before it is added to the layout, so it is ready to draw once
     * it is attached; the view fills its parent.
     */
    public CameraPreviewView2(Context context) {
        super(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        glView = new PreviewGLView(context);
        renderer2 = new GL2Renderer(this);
        glView.initGL();
        glView.setPreviewRenderer(renderer2);
        addView(glView, layoutParams);
    }


    private PreviewGLView glView;



    @Override
    protected void prepareEncoder() {

    }

    /**
     * Only returns the GL view that hosts the preview; no recording state is changed here.
     */
    final PreviewGLView beginRecording() {
        return glView;
    }

    @Override
    protected void onFaceStopped() {
        // The isRecycled check prevents a second recycle, and clearing the field lets later calls
        // return at once.
        if (faceBitmap != null) {
            if (!faceBitmap.isRecycled()) {
                faceBitmap.recycle();
            }
            faceBitmap = null;
        }
    }

    @Override
    protected void onCameraSetup() {
        // Each delayed refresh is removed before it is posted again, so repeated setups leave one
        // local refresh at 50 ms and one inherited refresh at 300 ms instead of a growing queue.
        onFaceStopped();
        notifyOrientationChanged();
        restartPending = true;
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 50);
        handler.removeCallbacks(super.refreshRunnable);
        handler.postDelayed(super.refreshRunnable, 300);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The inherited cleanupRunnable runs 50 ms after the configuration change, once the super
        // call has handled the new configuration.
        postDelayed(cleanupRunnable, 50);
    }

    private byte[] previewBuffer;

    @Override
    protected void configureCamera() {
        super.configureCamera();
        renderer2.setCameraFacingFront(getPreviewConfig().isLandscape());
        resetAfterConfig();
        // NV21 预览帧：宽 * 高 * 1.5 字节
        final int buffersize = (int) (getPreviewConfig().getPixelWidth() * getPreviewConfig().getPixelHeight() * 1.5);
        previewBuffer = new byte[buffersize];
    }

    @Override
    public int[] getDefaultSize() {
        // Width and height are swapped when the display is rotated by 90 or 270 degrees: a 1280 x
        // 720 video at rotation 90 returns {720, 1280}, and at rotation 0 or 180 it returns {1280,
        // 720}.
        VideoConfig videoConfig = getPreviewConfig();
        int rotate = getDisplayRotation();
        int[] size = new int[2];
        if (rotate % 180 != 0) {
            size[0] = videoConfig.getVideoHeight();
            size[1] = videoConfig.getVideoWidth();
        } else {
            size[0] = videoConfig.getVideoWidth();
            size[1] = videoConfig.getVideoHeight();
        }
        return size;
    }

    /**
     * Orientation and preview settings are applied first so that the renderer reads the current
     * preview size before the display rotation is set.
     */
    private void resetAfterConfig() {
        updateOrientation();
        refreshPreview();
        renderer2.updatePreviewSize();
        applyDisplayRotation();
    }

    public void refreshRenderer() {
        renderer2.updatePreviewSize();
    }

    @Override
    protected boolean canStart() {
        // Starting depends only on audioReady; camera state is not checked here.
        return audioReady;
    }

    @Override
    public List<String> getSupportedModes() {
        // Returns a sorted copy, so callers cannot reorder the stored list; it returns null if
        // appendValue or fillDefaultValues has not yet been called.
        if (presetValues != null) {
            List<String> copy = new ArrayList<String>();
            copy.addAll(presetValues);
            Collections.sort(copy, new NumericStringComparator());
            return copy;
        }
        return presetValues;
    }

    /**
     * Compares by integer value, not by text: {"10","2","3"} sorts to 2, 3, 10 because descending
     * is false. A value that is not an integer makes parseInt throw NumberFormatException, which
     * stops the sort.
     */
    private final class NumericStringComparator implements Comparator {
        private boolean descending = false;

        @Override
        public int compare(Object a1, Object a2) {
            int v1 = Integer.parseInt((String) a1);
            int v2 = Integer.parseInt((String) a2);
            if (descending) {
                return v2 - v1;
            } else {
                return v1 - v2;
            }
        }
    }

    /**
     * One runnable object is created and reused. Each call posts it again 300 ms later, so calling
     * twice queues two runs of resumeRecording until onStartRecording removes them.
     */
    public void scheduleAutoStop() {
        if (autoStopRunnable == null) {
            autoStopRunnable = new Runnable() {
                @Override
                public void run() {
                    resumeRecording();
                }

            };
        }
        handler.postDelayed(autoStopRunnable, 300L);
    }

    @Override
    public void onStartRecording() {
        // Cancels every pending post of the auto-stop runnable and drops it, so the next
        // scheduleAutoStop creates a new one.
        if (autoStopRunnable != null) {
            handler.removeCallbacks(autoStopRunnable);
            autoStopRunnable = null;
        }
    }

    /**
     * The first call, or any call with clear set, starts the list from the defaults "0" to "4".
     * For example, appendValue(7, false) on an empty view gives [0,1,2,3,4,7]. Values are not
     * checked for duplicates.
     */
    public List<String> appendValue(int Value, boolean clear) {
        if (presetValues == null) {
            presetValues = new ArrayList<String>();
            fillDefaultValues();
        } else if (clear) {
            presetValues.clear();
            fillDefaultValues();
        }
        presetValues.add(Value + "");

        return presetValues;
    }

    /**
     * Each call appends the five defaults again without checking for duplicates, so appendValue
     * clears the list first when it refills it.
     */
    public void fillDefaultValues() {
        if (presetValues == null)
            presetValues = new ArrayList<String>();
        presetValues.add("0");
        presetValues.add("1");
        presetValues.add("2");
        presetValues.add("3");
        presetValues.add("4");
    }

    @Override
    public void setColorEffect(String name) {
        // A null or empty name does nothing. A name that is not an integer falls back to index 0,
        // because the parse error is ignored: "abc" behaves like "0". While audio is recording,
        // the array also carries 259 as its second entry.
        if (!TextUtils.isEmpty(name)) {
            int index = 0;
            try {
                index = Integer.parseInt(name);
            } catch (Exception ignored) {
            }
            int[] values = null;
            if (RecorderManager.isAudioRecording()) {
                values = new int[2];
                values[0] = index;
                values[1] = 259;
            } else {
                values = new int[1];
                values[0] = index;
            }
            if (renderer2 != null) renderer2.setPreviewTextureIds(values);
        }
    }

    @Override
    public void releaseViews() {
        super.releaseViews();
        renderer2.invalidateSize();
    }

    public void updateOrientation() {
        // Does nothing without an open camera; otherwise the current display rotation is stored in
        // displayOrientation and passed to the camera.
        if (camera != null) {
            displayOrientation = getDisplayRotation();
            camera.setDisplayOrientation(displayOrientation);
        }
    }

    @SuppressLint("NewApi")
    final void postTextureTask(SurfaceTexture texture, EGLContext context) {
        textureTask = new TextureSetupTask(texture, context);
        postDelayed(textureTask, 100);
    }

    @Override
    public void onDestroyRecorder() {
        // surfaceReady is cleared first, so a TextureSetupTask that still runs skips opening the
        // camera. onStartRecording is reused here only to cancel the pending auto-stop runnable.
        surfaceReady = false;
        onStartRecording();
        if (textureTask != null) {
            removeCallbacks(textureTask);
            textureTask = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopOrientation();
            }

        });
        releaseCamera();
        stopRecording();
    }

    /**
     * Opens the camera and binds it to the texture only while surfaceReady is set. On failure,
     * error -2 is reported only if the view is still prepared, and the views are released either
     * way.
     */
    private final class TextureSetupTask implements Runnable {
        public TextureSetupTask(SurfaceTexture texture, EGLContext context) {
            this.texture = texture;
            this.eglContext = context;
        }

        SurfaceTexture texture;
        EGLContext eglContext;

        @Override
        public void run() {
            if (surfaceReady) {
                openCamera();
                if (camera != null) {
                    texture.setOnFrameAvailableListener(CameraPreviewView2.this);
                    try {
                        // The callback buffer is queued before buffered callbacks are enabled, and
                        // the texture is attached before startPreview, so the first frame has both
                        // a buffer and a target.
                        camera.addCallbackBuffer(previewBuffer);
                        camera.setPreviewCallbackWithBuffer(CameraPreviewView2.this);
                        camera.setPreviewTexture(texture);
                        displayOrientation = getDisplayRotation();
                        camera.setDisplayOrientation(displayOrientation);
                        camera.startPreview();
                        previewing = true;
                        faceHandler.post(faceRunnable);
                        RecorderManager.notifyFileSaved("打开预览成功");
                        // Sharing the preview EGL context with the recorder and its parameters
                        // lets the encoder read textures that the preview context creates.
                        recorder.checkColorSpaceSupport();//创建
                        recorder.setShareContext(eglContext);
                        RecorderManager.getRecordParams().setShareContext(eglContext);
                    } catch (Exception ex) {
                        LogUtils.log("textureview", "onSetCameraTexture->-2-msg:->" + ex.getMessage() + "------surfaceReady:" + surfaceReady);
                        if (surfaceReady) {
                            RecorderRemoteException exception = new RecorderRemoteException(-2, ex.getMessage());
                            RecorderManager.notifyBindError(getContext(), exception);
                        }
                        // Views are released whether or not the error was reported.
                        releaseViews();
                    }
                }
            }
            // Cleared on every path so onDestroyRecorder does not try to cancel a task that has
            // already run.
            textureTask = null;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture arg0) {
        // The first frame after a restart or camera change forces one renderer redraw and clears
        // switching, which allows the next switch; every frame asks the GL view to draw.
        if (switching) {
            renderer2.requestRender();
            switching = false;
        }
        glView.requestFrame();
    }

    @Override
    protected void onPrepare() {
        // A shot is armed only when capturing and the focus lock are both on; the ScreenShotter is
        // built now, and the shot is taken from a later frame.
        if (isCapturing()) {
            boolean focus = isFocusLocked();
            if (focus) {
                screenShotter = new ScreenShotter(new ScreenShotter.ScreenShotCallback() {
                    @Override
                    public void onShot(Bitmap bitmap) {
                        if (bitmap != null) {
                            if (bitmap != null) {
                                Bitmap bit = mirrorAndRotate(bitmap);
                                // mirrorAndRotate may return its input unchanged, so the source is
                                // recycled only when a new bitmap was drawn.
                                if (bitmap != bit) {
                                    bitmap.recycle();
                                }
                                saveScreenshot(bit, screenShotter.getOrientation(), screenShotter.getFilePath());
                            }
                            // osdEnabled is cleared after one result broadcast, so a shot reports
                            // 1 with its file path, or -1 with no bitmap, only once.
                            if (state.osdEnabled) {
                                getContext().sendBroadcast(RecorderMessageReceiver.newResultIntent(1, screenShotter.getFilePath()));
                                state.osdEnabled = false;
                            }
                        } else {
                            if (state.osdEnabled) {
                                getContext().sendBroadcast(RecorderMessageReceiver.newResultIntent(-1, null));
                                state.osdEnabled = false;
                            }
                        }
                        // The overlay size goes back to 80 after every shot, whether or not it
                        // succeeded.
                        state.overlaySize = 80;
                    }

                });
                // Arming shotPending 300 ms later means the shot comes from a frame drawn after
                // that delay, not the current one.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shotPending = true;
                    }

                }, 300L);
            }
        }
    }

    private ScreenShotter screenShotter;
    private boolean shotPending = false;

    public void captureFrame(final EGLContext context, SurfaceTexture texture, int textureId, float[] matrix, int[] textures2, int newShotTextureId) {
        // The recorder gets each frame only while it is recording. A SurfaceTexture timestamp of 0
        // is replaced by System.nanoTime so the encoder always has a nonzero time.
        if (recorder.isRecording()) {
            int[] textures = textures2;
            long timestamp = texture.getTimestamp();
            if (timestamp == 0) {
                timestamp = System.nanoTime();
            }
            recorder.setTextureId(textureId);
            recorder.pushTextureFrame(timestamp, matrix, textures);
        }
        // shotPending is cleared before the shot is requested, so one arming produces at most one
        // request even if later steps fail.
        if (shotPending) {
            shotPending = false;
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                if (params != null) {
                    final Camera.Size size = params.getPreviewSize();
                    // The renderer's customFrameReady flag is saved now, because mirrorAndRotate
                    // reads it later on the shot thread.
                    flipped = renderer2.customFrameReady;
                    if (screenShotter != null) {
                        // At 90 or 270 degrees the preview size is swapped: a 1280 x 720 preview
                        // is captured as 720 x 1280.
                        if (displayOrientation == 90 || displayOrientation == 270) {
                            screenShotter.requestShot(context, size.height, size.width, newShotTextureId, texture, state.outputPath, state.overlaySize);
                        } else {
                            screenShotter.requestShot(context, size.width, size.height, newShotTextureId, texture, state.outputPath, state.overlaySize);
                        }
                    }
                }
            }
        }
    }

    private boolean flipped = false;

    /**
     * 根据摄像头方向对截图做翻转或旋转
     */
    private Bitmap mirrorAndRotate(Bitmap dest) {
        Matrix matrix = new Matrix();
        Bitmap result = dest;
        // Each combination of focus availability, display orientation and flipped picks at most
        // one transform. A displayOrientation other than 0, 90, 180 or 270 keeps the identity
        // matrix but still draws a copy.
        if (isFocusAvailable()) {
            if (displayOrientation == 90) {
                if (flipped)
                    return dest;
                else {
                    //图片水平反转
                    matrix.postScale(-1f, 1f);
                    //宽度偏移
                    matrix.postTranslate(dest.getWidth(), 0);
                }
            } else if (displayOrientation == 0) {
                if (flipped) {
                    //做角度旋转
                    matrix.postRotate(180f, dest.getWidth() / 2f,
                            dest.getHeight() / 2f);
                } else {
                    matrix.postScale(1f, -1f);
                    matrix.postTranslate(0, dest.getHeight());
                }
            } else if (displayOrientation == 180) {
                if (flipped) {
                    matrix.postRotate(180f, dest.getWidth() / 2f,
                            dest.getHeight() / 2f);
                } else {
                    matrix.postScale(1f, -1f);
                    matrix.postTranslate(0, dest.getHeight());
                }
            } else if (displayOrientation == 270) {
                if (flipped) {
                    return dest;
                } else {
                    matrix.postScale(-1f, 1f);
                    matrix.postTranslate(dest.getWidth(), 0);
                }
            }
        } else {
            if (displayOrientation == 90) {
                matrix.postScale(-1f, 1f);
                matrix.postTranslate(dest.getWidth(), 0);
            } else if (displayOrientation == 0) {
                if (flipped) {
                    matrix.postScale(1f, -1f);
                    matrix.postTranslate(0, dest.getHeight());
                } else {
                    // Traced: the rotation maps (x, y) to (w-x, h-y), the scale to (x-w, h-y) and
                    // the shift to (x, h-y), so the net result is a vertical flip.
                    matrix.postRotate(180f, dest.getWidth() / 2f,
                            dest.getHeight() / 2f);
                    matrix.postScale(-1f, 1f);
                    matrix.postTranslate(dest.getWidth(), 0);
                }
            } else if (displayOrientation == 180) {
                matrix.postScale(1f, -1f);
                matrix.postTranslate(0, dest.getHeight());
            } else if (displayOrientation == 270) {
                // Here an unflipped frame is returned as it is, while a flipped one is mirrored
                // horizontally.
                if (!flipped) {
                    return dest;
                }
                matrix.postScale(-1f, 1f);
                matrix.postTranslate(dest.getWidth(), 0);
            }
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The result has the same size as the source and is always ARGB_8888, whatever the source
        // format; the source is left for the caller to recycle.
        result = Bitmap.createBitmap(dest.getWidth(), dest.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(dest, matrix, paint);
        canvas.save();
        return result;
    }

    private void saveScreenshot(Bitmap bitmap, int orientation, String fpath) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // d1 is the target aspect ratio from state and d2 is the bitmap's. For a 1280 x 720
        // bitmap, a 640 x 480 target differs and is smaller in both sides, so it is cropped; a 640
        // x 360 target matches exactly and is scaled; a larger target with a different ratio keeps
        // the original.
        double d1 = state.offsetX / (state.offsetY + 0.0);
        double d2 = w / (h + 0.0);
        Bitmap bitmap2 = null;
        // The ratios are compared as exact doubles, so two ratios that differ only by rounding
        // still take the crop branch.
        if (d1 != d2) {
            if (state.offsetX < w && state.offsetY < h) {
                bitmap2 = ImageUtils.scaleAndCrop(bitmap,
                        state.offsetX, state.offsetY);
            }
        } else {
            bitmap2 = ImageUtils.scaleBitmap(bitmap, state.offsetX,
                    state.offsetY);
        }
        try {
            if (bitmap2 != null) {
                ImageUtils.saveJpeg(bitmap2, orientation, fpath);
                bitmap2.recycle();
            } else {
                ImageUtils.saveJpeg(bitmap, orientation, fpath);
            }
            // The source bitmap is recycled only after saving succeeds; any scaled copy has been
            // recycled just before.
            bitmap.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (state.osdEnabled) {
                getContext().sendBroadcast(RecorderMessageReceiver.newResultIntent(-1, null));
                state.osdEnabled = false;
            }
        }
    }

    public void restartPreview() {
        // Ignored while switching. The flag stays set until the next onFrameAvailable, or is
        // cleared if the restart fails, leaving previewing false.
        if (!switching) {
            switching = true;
            try {
                if (camera != null) {
                    camera.stopPreview();
                    previewing = false;
                    // The preview is reconfigured and the renderer and orientation are refreshed
                    // while stopped, so startPreview uses the new parameters.
                    configurePreview();
                    resetAfterConfig();
                    camera.startPreview();
                    previewing = true;
                    focusAtCenter();
                }
            } catch (Exception e) {
                e.printStackTrace();
                switching = false;
            }
        }
    }

    @Override
    public boolean isLegacyDevice() {
        // Moves to the next camera. It returns true only when a camera opened and its preview
        // started, and false while a switch is already running or when opening fails.
        boolean ret = false;
        if (!switching) {
            switching = true;
            if (camera != null) {
                // Callbacks are removed and the texture detached before release, so no frame
                // reaches this view from the camera being closed.
                stopFaceDetection();
                camera.setPreviewCallback(null);
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
                previewing = false;
                try {
                    camera.setPreviewTexture(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                camera.release();
                camera = null;
            }
            // 切换到下一个摄像头
            int cameraCount = getCameraCount();
            // Cycles through the camera ids: with 2 cameras, id 1 becomes 0 and id 0 becomes 1.
            cameraId = (cameraId + 1) % cameraCount;
            try {
                // When the device cannot open a camera by id, Camera.open() is used, which may
                // open the same camera again.
                if (DeviceInfo.canOpenCameraById()) {
                    camera = Camera.open(cameraId);
                } else {
                    camera = Camera.open();
                }
                if (camera != null) {
                    if (listener != null) {
                        listener.onCameraOpened(camera);
                    }
                    // The recorder's orientation is set from the new camera before its parameters
                    // are applied, so recordings match the new camera.
                    configurePreview();
                    int degress = getRecordRotation();
                    recorder.setRecordOrientation(degress);
                    setCameraParameters();
                    if (listener != null) {
                        listener.releaseCamera();
                    }

                    renderer2.setCameraFacingFront(getPreviewConfig().isLandscape());
                    // Display orientation here comes from getDeviceRotation, while the other paths
                    // use getDisplayRotation.
                    displayOrientation = getDeviceRotation();
                    camera.setDisplayOrientation(displayOrientation);
                    try {
                        camera.addCallbackBuffer(previewBuffer);
                        camera.setPreviewCallbackWithBuffer(this);
                        // The new camera draws into the same SurfaceTexture the renderer already
                        // owns, so the GL side is not rebuilt.
                        camera.setPreviewTexture(renderer2.getSurfaceTexture());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    renderer2.requestRender();
                    camera.startPreview();
                    previewing = true;
                    focusAtCenter();
                    // Face detection restarts one second after the new preview begins.
                    faceHandler.postDelayed(faceRunnable, 1000);
                    if (audioReady) {
                        closeListener();
                    }
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                switching = false;
            }
        }
        return ret;
    }

    @Override
    protected void onPreviewReady() {
        if (renderer2 != null) {
            // While audio is recording, the array carries the preview texture and 259; otherwise
            // it carries the preview texture alone, the same layout setColorEffect builds.
            int[] textures = null;
            if (RecorderManager.isAudioRecording()) {
                textures = new int[2];
                textures[0] = renderer2.getPreviewTexture();
                textures[1] = 259;
            } else {
                textures = new int[1];
                textures[0] = renderer2.getPreviewTexture();
            }
            renderer2.setPreviewTextureIds(textures);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 1 resets the renderer's frame skipping and is marked handled; other messages
        // pass through the super call and return false.
        if (msg.what == 1) {
            if (renderer2 != null) {
                renderer2.resetFrameSkip();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames reach the record listener only when encryptEnabled is set and a listener exists.
        // The buffer is queued back to the camera for every frame.
        if (this.camera != null) {
            if (RecorderManager.encryptEnabled && RecorderManager.getRecordListener() != null) {
                VideoConfig pconfig = getPreviewConfig();
                RecorderManager.getRecordListener().onAudioData(data, pconfig.getPixelWidth(), pconfig.getPixelHeight());
            }
            // With buffered callbacks the camera skips frames when no buffer is queued, so the
            // same array is given back after each frame.
            this.camera.addCallbackBuffer(previewBuffer);
        }
    }

}

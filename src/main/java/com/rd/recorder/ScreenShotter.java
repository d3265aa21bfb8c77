/*
 * Takes one still from a GL texture on a separate thread with its own Looper. requestShot starts
 * the thread if none is running and waits until run has created the handler. It then sends the
 * capture config, the texture id and the frame transform as messages in that order. On that
 * thread, initEgl builds a shared-context EGL surface of the requested size, captureFrame draws
 * the texture, reads back a bitmap and passes it to the callback, and then queues release and
 * quit. When the loop ends, run resets the shared flags so a later request can start a new thread.
 */
package com.rd.recorder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.media.gles.Drawable2d;
import com.media.gles.EGLCore;
import com.media.gles.GlWindowSurface;
import com.media.gles.TextureProgram;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 在独立的 GL 线程中截取一帧预览画面
 */
final class ScreenShotter implements Runnable {
    private String filePath;
    private int orientation;

    public static interface ScreenShotCallback {
        public void onShot(Bitmap bitmap);
    }

    /**
     * Called on the shot thread, not the caller's, with null if reading back the bitmap fails.
     */
    private ScreenShotCallback callback;

    public ScreenShotter(ScreenShotCallback callback) {
        super();
        this.callback = callback;
    }

    /**
     * Holds the values initEgl needs; it travels as the object of the first message, so the shot
     * thread does not read the caller's arguments.
     */
    private final class TexturePreviewConfig {
        @Override
        public String toString() {
            return "TexturePreviewConfig [mWidth=" + width + ", mHeight="
                    + height + ", mfilepath=" + filePath + ", mEglContext="
                    + eglContext + "]";
        }

        public TexturePreviewConfig(int width, int height,
                                    EGLContext eglContext2, String filepath, int orie_) {
            super();
            this.width = width;
            this.height = height;
            this.filePath = filepath;
            this.orientation = orie_;
            this.eglContext = eglContext2;
        }

        int width;
        int height;
        String filePath;
        int orientation;
        EGLContext eglContext;
    }

    private static final int MSG_SET_SURFACE_TEXTURE = 0;
    private static final int MSG_RELEASE = 1;
    private static final int MSG_BEGIN_PREVIEW = 2;
    private static final int MSG_SET_TEXTUREID = 3;
    private static final int MSG_RESET_EGL = 4;
    private static final int MSG_QUIT = 5;

    /**
     * A single array is reused for every request and sent as a message object, so a second request
     * before the first draw would overwrite it.
     */
    private float[] transformMatrix = new float[16];
    private boolean threadReady;
    private boolean threadRunning;
    private EGLCore eglCore;
    private Drawable2d textureDrawer;
    private GlWindowSurface eglSurface;
    /**
     * Set and cleared only under lock by run, and read by requestShot from another thread.
     */
    private volatile PreviewerHandler handler;
    private int textureId;
    private Object lock = new Object();

    /**
     * If a thread is already running, no new config is sent, but the texture id and frame are
     * still posted to that thread's existing EGL setup.
     */
    public void requestShot(EGLContext eglContext, int width, int height,
                            int textureId2, SurfaceTexture texture, String mFilepath, int orie_) {
        TexturePreviewConfig config = new TexturePreviewConfig(width, height,
                eglContext, mFilepath, orie_);
        synchronized (lock) {
            if (threadRunning) {
                Log.w("EglShotView", "Previewer thread already running");
            } else {
                threadRunning = true;
                new Thread(this, "ScreenShot").start();
                // The loop waits until run sets threadReady, which also guards against spurious
                // wakeups; interrupts are ignored, so the caller keeps waiting.
                while (!threadReady) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ignore) {
                    }
                }
                handler.sendMessage(handler.obtainMessage(
                        MSG_SET_SURFACE_TEXTURE, config));
            }
        }
        // threadReady is checked again because the thread may already have quit, in which case the
        // request ends quietly without a callback.
        synchronized (lock) {
            if (threadReady) {
                handler.sendMessage(handler.obtainMessage(
                        MSG_SET_TEXTUREID, textureId2, 0, null));
            } else {
                return;
            }
        }
        synchronized (lock) {
            if (!threadReady) {
                return;
            }
        }
        // The transform and timestamp are read on the caller's thread from the frame that is
        // current at the time of the call.
        texture.getTransformMatrix(transformMatrix);
        long timestamp = texture.getTimestamp();
        // A zero timestamp ends the thread without drawing, so the callback is not called for this
        // request.
        if (timestamp == 0) {
            Log.w("EglShotView",
                    "HEY: got SurfaceTexture with timestamp of zero");
            synchronized (lock) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(MSG_RELEASE));
                    handler.sendMessage(handler.obtainMessage(MSG_QUIT));
                }
            }
            return;
        }
        // The 64-bit timestamp is split because message arguments are ints: arg1 carries the upper
        // 32 bits and arg2 the lower 32 bits.
        synchronized (lock) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(
                        MSG_BEGIN_PREVIEW, (int) (timestamp >> 32),
                        (int) timestamp, transformMatrix));
            }
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void run() {
        // The handler is created after Looper.prepare, so every message runs on this thread;
        // notify wakes the waiting requestShot.
        Looper.prepare();
        synchronized (lock) {
            handler = new PreviewerHandler(this);
            threadReady = true;
            lock.notify();
        }
        Looper.loop();
        // Runs after a MSG_QUIT ends the loop and resets the state, so the next requestShot starts
        // a new thread.
        synchronized (lock) {
            threadRunning = false;
            threadReady = false;
            handler = null;
        }
    }

    private static final class PreviewerHandler extends Handler {
        /**
         * A weak reference means a pending message does not keep the shotter alive; messages that
         * arrive after it is collected are logged and dropped.
         */
        private WeakReference<ScreenShotter> thiz;

        public PreviewerHandler(ScreenShotter thiz) {
            super();
            this.thiz = new WeakReference<ScreenShotter>(thiz);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;
            ScreenShotter previewer = thiz.get();
            if (previewer == null) {
                Log.w("EglShotView",
                        "PreviewerHandler.handleMessage: Previewer is null");
                return;
            }
            switch (what) {
                case MSG_SET_SURFACE_TEXTURE: {
                    previewer.initEgl((TexturePreviewConfig) obj);
                    break;
                }
                case MSG_RELEASE: {
                    previewer.releaseEgl();
                    break;
                }
                case MSG_BEGIN_PREVIEW: {
                    int timestampHi = msg.arg1;
                    int timestampLo = msg.arg2;
                    previewer.captureFrame((float[]) obj);
                    break;
                }
                case MSG_SET_TEXTUREID: {
                    previewer.textureId = msg.arg1;
                    break;
                }
                case MSG_RESET_EGL: {
                    previewer.resetEglContext((android.opengl.EGLContext) msg.obj);
                    break;
                }
                case MSG_QUIT: {
                    Looper.myLooper().quit();
                    break;
                }
                default: {
                    // Any message code outside the six defined ones throws on the shot thread.
                    throw new RuntimeException("Unhandled msg what=" + what);
                }
            }
        }
    }

    /**
     * The file path and orientation are stored here for the callback to read. The EGL core shares
     * the caller's context, so the texture id from the preview context can be drawn, and a window
     * surface of width by height is made current.
     */
    private void initEgl(TexturePreviewConfig config) {
        filePath = config.filePath;
        orientation = config.orientation;
        EGLContext eglContext = config.eglContext;
        int width = config.width;
        int height = config.height;
        eglCore = new EGLCore(eglContext);
        eglSurface = new GlWindowSurface(eglCore, width, height);
        eglSurface.makeCurrent();
        textureDrawer = new Drawable2d(new TextureProgram(
                TextureProgram.ProgramType.TEXTURE_2D));
    }

    /**
     * Draws with the texture id from the earlier MSG_SET_TEXTUREID message, and the callback runs
     * before release and quit are queued.
     */
    private void captureFrame(float[] transformMatrix) {
        textureDrawer.drawFrame(textureId, transformMatrix);
        try {
            Bitmap bitmap = eglSurface.captureBitmap();
            if (callback != null)
                callback.onShot(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null)
                callback.onShot(null);
        }
        // Release and quit are queued after the callback returns, so EGL objects are freed and the
        // thread ends after each shot.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_RELEASE));
            handler.sendMessage(handler.obtainMessage(MSG_QUIT));
        }
    }

    private void releaseEgl() {
        if (textureDrawer != null) {
            textureDrawer.release();
            textureDrawer = null;
        }
        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    /**
     * Frees the drawer, surface and core, then builds a new core against the given shared context
     * and a new texture drawer.
     */
    private void resetEglContext(EGLContext eglContext2) {
        textureDrawer.release();
        eglSurface.release();
        eglCore.release();
        eglCore = new EGLCore(eglContext2);
        eglSurface.makeCurrent();
        textureDrawer = new Drawable2d(new TextureProgram(
                TextureProgram.ProgramType.TEXTURE_2D));
    }
}

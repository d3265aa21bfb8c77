package com.rd.xpk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stand-in for the engine's GL view (EGL setup and a GL render thread). No EGL context is made:
 * the renderer's callbacks run on the UI thread. The surface follows the view's own life (created
 * on attach, changed with its size, destroyed on detach), so it is delivered on any host.
 */
public class GL2ViewBase extends SurfaceView implements SurfaceHolder.Callback {

    /** Frame interval of the continuous render mode. */
    private static final long FRAME_MS = 16;

    public interface Renderer {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();

        void onSurfaceDestroyed();
    }

    private Renderer renderer;
    private boolean glInited;
    private boolean surfaceValid;
    private boolean paused;
    private int renderMode;

    private final Runnable drawFrame = new Runnable() {
        @Override
        public void run() {
            if (renderer == null || !surfaceValid || paused) {
                return;
            }
            renderer.onDrawFrame();
            if (renderMode == 1) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public GL2ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onRenderPause() {
        paused = true;
        removeCallbacks(drawFrame);
    }

    public void onRenderResume() {
        paused = false;
        requestRender();
    }

    /** Called once, before the first surface, to set up EGL and the renderer. */
    protected void onGlInit() {
    }

    protected void initEgl() {
    }

    protected void setColorBits(int red, int green, int blue) {
    }

    protected void setSurfaceRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /** 0: draw on request, 1: draw continuously. */
    public void setRenderMode(int mode) {
        renderMode = mode;
        if (mode == 1) {
            requestRender();
        }
    }

    public void requestRender() {
        removeCallbacks(drawFrame);
        post(drawFrame);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        surfaceCreated(getHolder());
        if (getWidth() > 0 && getHeight() > 0) {
            surfaceChanged(getHolder(), 0, getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (surfaceValid && w > 0 && h > 0) {
            surfaceChanged(getHolder(), 0, w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (surfaceValid) {
            surfaceDestroyed(getHolder());
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!glInited) {
            glInited = true;
            onGlInit();
        }
        surfaceValid = true;
        if (renderer != null) {
            renderer.onSurfaceCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderer != null) {
            renderer.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceValid = false;
        removeCallbacks(drawFrame);
        if (renderer != null) {
            renderer.onSurfaceDestroyed();
        }
    }
}

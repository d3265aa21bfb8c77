/*
 * View callbacks on the UI thread set size, dirty, mode and quit flags under one lock and notify
 * it; the render thread waits on that lock, copies and clears the flags, then calls the renderer
 * outside the lock, pacing drawn frames with a 33 ms sleep.
 */
package com.rd.recorder.gl;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the recorder's GL view (a GLSurfaceView-like view with its own render thread).
 * The thread calls the RendererCallback in GLSurfaceView's order: created once the view is
 * attached, changed with the view's size, a frame continuously (render mode 1) or on request
 * (mode 0), destroyed on detach. It makes no EGL context and shows nothing on screen.
 */
public class GLRenderView extends View {

    public interface RendererCallback {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onSurfaceDestroyed();

        void onDrawFrame();
    }

    private static final long FRAME_MS = 33;

    private final Object lock = new Object();
    private RendererCallback renderer;
    private RenderThread thread;
    private int renderMode = 1;
    private boolean dirty = true;
    private boolean sizeChanged;
    private boolean quit;
    private int surfaceWidth;
    private int surfaceHeight;

    public GLRenderView(Context context) {
        super(context);
    }

    protected final void setRenderer(RendererCallback renderer) {
        this.renderer = renderer;
    }

    /**
     * 1 renders continuously, 0 only when a frame is requested.
     */
    protected final void setRenderMode(int mode) {
        synchronized (lock) {
            renderMode = mode;
            lock.notifyAll();
        }
    }

    protected final void requestRender() {
        synchronized (lock) {
            dirty = true;
            lock.notifyAll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (renderer != null && thread == null) {
            quit = false;
            thread = new RenderThread();
            thread.start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (lock) {
            surfaceWidth = w;
            surfaceHeight = h;
            sizeChanged = true;
            lock.notifyAll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        RenderThread old = thread;
        thread = null;
        if (old != null) {
            synchronized (lock) {
                quit = true;
                lock.notifyAll();
            }
            // Like GLSurfaceView, the surface is destroyed before the view goes.
            try {
                old.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
        super.onDetachedFromWindow();
    }

    private final class RenderThread extends Thread {
        RenderThread() {
            super("GLRenderThread");
        }

        @Override
        public void run() {
            renderer.onSurfaceCreated();
            while (true) {
                boolean changed;
                boolean draw;
                int w;
                int h;
                synchronized (lock) {
                    while (!quit && !sizeChanged
                            && !(surfaceWidth > 0 && (dirty || renderMode == 1))) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            quit = true;
                        }
                    }
                    if (quit) {
                        break;
                    }
                    changed = sizeChanged;
                    sizeChanged = false;
                    w = surfaceWidth;
                    h = surfaceHeight;
                    draw = surfaceWidth > 0 && (dirty || renderMode == 1);
                    dirty = false;
                }
                if (changed) {
                    renderer.onSurfaceChanged(w, h);
                }
                if (draw) {
                    renderer.onDrawFrame();
                    try {
                        Thread.sleep(FRAME_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            renderer.onSurfaceDestroyed();
        }
    }
}

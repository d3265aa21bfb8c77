/*
 * Steps a native renderer through its set-up inside a GL view, then hands each frame to native
 * code. The view calls onSurfaceCreated, onSurfaceChanged, onDrawFrame and onSurfaceDestroyed.
 * Each draw call moves the integer state on by one stage, from INIT through READY, SURFACE_VALID
 * and CONTEXT_VALID to RENDEREDAY, calling native_initRenderer with stages 0, 1 and 2 and
 * native_reset on the way. Native code reports events through postEventFromNative, which either
 * creates a surface texture at once or queues a message for RenderHandler, whose messages can push
 * the state back to an earlier stage. The viewport object is the lock for the state, size and zoom
 * these threads share.
 */
package com.rd.xpk.editor;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.util.NativeLoader;
import com.rd.xpk.view.GL2ViewBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SurfaceRenderer implements GL2ViewBase.Renderer
{
    /**
     * The states are ordered by number, and the code uses > to step back: for example, any state
     * above READY returns to READY when the size or zoom changes. Any new state must keep this
     * order.
     */
    private static final int RENDERER_STATE_STOPPED = 0x0000;
    private static final int RENDERER_STATE_INIT = 0x0001;
    private static final int RENDERER_STATE_READY = 0x0002;
    private static final int RENDERER_STATE_SURFACE_VALID = 0x0003;
    private static final int RENDERER_STATE_CONTEXT_VALID = 0x0004;
    private static final int RENDERER_STATE_RENDEREDAY = 0x0005;

    private static void clearFrame()
    {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    private GL2ViewBase view;
    private int state = RENDERER_STATE_STOPPED;
    /**
     * Set by a recreate message that arrives before the renderer is past SURFACE_VALID; the READY
     * step then runs stage 2 itself instead of jumping to RENDEREDAY.
     */
    private boolean needsReinit;
    private boolean clearOnDraw;
    protected int viewWidth = 0;
    protected int viewHeight = 0;
    private float zoom = 0;
    private Rect viewport = new Rect();
    // 1: centered viewport, 2: fitted viewport, other: whole view
    private int fitMode = 1;
    private ArrayList<ExSurfaceTexture> textures;

    private RenderHandler handler;

    /**
     * Never assigned on the Java side; finalize and the handler treat 0 as no native context.
     */
    private long m_lNativeContext;
    /**
     * Runs once when the class loads, so the libraries and native_init are ready before any
     * constructor calls native_setup.
     */
    static
    {
        NativeLoader.loadLibraries();
        native_init();
    }
    private final native void native_setup(Object renderer_this);

    private final native void native_initRenderer(int state, int width, int height);

    private final native void native_finalize();

    private final native void native_renderFrame();

    private final native void native_viewDestroyed();

    private final native void native_reset();

    private final static native void native_init();

    /**
     * weakThis is the WeakReference passed to native_setup, so native code does not keep the
     * renderer alive; once the renderer is collected, events are dropped and null is returned.
     */
    @SuppressWarnings("all")
    private static Object postEventFromNative(Object weakThis, int what, int arg1, int arg2, Object obj)
    {

        SurfaceRenderer renderer = (SurfaceRenderer) ((WeakReference) weakThis).get();
        if (renderer == null)
            return null;
        Object result = null;
        // Texture creation is handled on the calling thread because the new texture is returned to
        // native code; every other event is queued for the handler and returns null.
        if (what == RENDER_HANDLER_CREATE_TXT)
        {
            ExSurfaceTexture txt = new ExSurfaceTexture(arg1);
            renderer.textures.add(txt);
            result = txt;
        }
        else if (renderer.handler != null)
        {
            Message m = renderer.handler.obtainMessage(what, arg1, arg2, obj);
            renderer.handler.sendMessage(m);
        }
        return result;
    }

    public SurfaceRenderer(GL2ViewBase glview)
    {
        this.view = glview;
        textures = new ArrayList<ExSurfaceTexture>();
        // The handler runs on the constructing thread's looper, or the main looper as a fallback;
        // with neither, native events other than texture creation are dropped.
        Looper looper;
        if ((looper = Looper.myLooper()) != null)
        {
            handler = new RenderHandler(this, looper);
        }
        else if ((looper = Looper.getMainLooper()) != null)
        {
            handler = new RenderHandler(this, looper);
        }
        else
        {
            handler = null;
        }
        native_setup(new WeakReference<SurfaceRenderer>(this));
    }

    final void setClearOnDraw()
    {
        clearOnDraw = true;
    }

    /**
     * Only a different zoom has an effect: it sends the state back to READY, so the next draw
     * recomputes the viewport and reruns stage 1.
     */
    final void setZoom(float newZoom)
    {
        synchronized (viewport)
        {
            if (zoom != newZoom)
            {
                zoom = newZoom;
                if (state > RENDERER_STATE_READY)
                {
                    state = RENDERER_STATE_READY;
                }
                view.setRenderMode(1);
            }
        }
    }

    /**
     * A new size sends any state past READY back to READY, as setZoom does.
     */
    @Override
    public final void onSurfaceChanged(int width, int height)
    {
        synchronized (viewport)
        {
            viewWidth = width;
            viewHeight = height;
            if (state > RENDERER_STATE_READY)
            {
                state = RENDERER_STATE_READY;
            }
            view.setRenderMode(1);
        }
    }

    @Override
    public final void onSurfaceCreated()
    {
        synchronized (viewport)
        {
            state = RENDERER_STATE_INIT;
        }
        view.setRenderMode(1);

    }

    @Override
    public final void onDrawFrame()
    {
        // Each call advances one stage. For example, after onSurfaceCreated with size and zoom set
        // and no reinit pending, the first draw runs stage 0, the second computes the viewport and
        // runs stage 1, and the third and later draws render frames.
        synchronized (viewport)
        {
            switch (state)
            {
                case RENDERER_STATE_INIT:
                    state = RENDERER_STATE_READY;
                    native_initRenderer(0, 0, 0);
                    break;
                case RENDERER_STATE_READY:
                    // Stays in READY until the size is known and zoom is positive; !(zoom > 0)
                    // also rejects NaN.
                    if (viewWidth == 0 || viewHeight == 0 || !(zoom > 0))
                    {
                        break;
                    }
                    if (clearOnDraw)
                    {
                        clearFrame();
                    }
                    switch (fitMode)
                    {
                        case 1:
                            MediaObject.fitRect(viewWidth, viewHeight, zoom, viewport);
                            break;
                        case 2:
                            MediaObject.fitRect(zoom, viewWidth, viewHeight, viewport);
                            break;
                        default:
                            viewport.set(0, 0, viewWidth, viewHeight);
                            break;
                    }

                    GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());
                    native_initRenderer(1, viewport.width(), viewport.height());
                    // A pending recreate is handled here, so stage 2 follows stage 1 in the same
                    // frame.
                    if (needsReinit)
                    {
                        native_initRenderer(2, viewport.width(), viewport.height());
                        needsReinit = false;
                        state = RENDERER_STATE_CONTEXT_VALID;
                    }
                    else
                    {
                        // skip the surface valid state,to render a frame
                        state = RENDERER_STATE_RENDEREDAY;
                        if (clearOnDraw)
                        {
                            clearFrame();
                        }
                    }
                    break;
                // Reached only after a recreate message; reruns stage 2 with the last computed
                // viewport.
                case RENDERER_STATE_SURFACE_VALID:
                    native_initRenderer(2, viewport.width(), viewport.height());
                    needsReinit = false;
                    state = RENDERER_STATE_CONTEXT_VALID;
                    break;
                case RENDERER_STATE_CONTEXT_VALID:
                    native_reset();
                    state = RENDERER_STATE_RENDEREDAY;
                    if (clearOnDraw)
                    {
                        clearFrame();
                    }
                    break;
                // Render mode 0 is set on every rendered frame; messages that step the state back
                // set mode 1 again.
                case RENDERER_STATE_RENDEREDAY:
                    view.setRenderMode(0);
                    native_renderFrame();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Textures are released before native_viewDestroyed; the state is left as it is until
     * onSurfaceCreated sets INIT.
     */
    @Override
    public final void onSurfaceDestroyed()
    {
        for (ExSurfaceTexture texture : textures)
        {
            texture.release();
        }
        textures.clear();
        native_viewDestroyed();
    }

    private native void native_release();

    public final void release()
    {
        native_release();
    }

    protected final void requestRedraw()
    {
        view.requestRender();
    }

    @Override
    protected void finalize()
    {
        if (m_lNativeContext != 0)
        {
            native_finalize();
        }
    }

    private static final int RENDER_HANDLER_INVALIDATE = 1;
    private static final int RENDER_HANDLER_CREATE_TXT = 2;
    private static final int RENDER_HANDLER_RECREATE_RENDER = 3;
    private static final int RENDER_HANDLER_RESET = 4;

    @SuppressLint("HandlerLeak")
    private final class RenderHandler extends Handler
    {
        private SurfaceRenderer renderer;

        // Expects to be created in a thread with a looper
        public RenderHandler(SurfaceRenderer mt, Looper looper)
        {
            super(looper);
            renderer = mt;
        }

        @Override
        public final void handleMessage(Message msg)
        {
            // Messages that arrive while m_lNativeContext is 0 are logged and ignored.
            if (renderer.m_lNativeContext == 0)
            {
                Log.w("Renderer", "mediaplayer went away with unhandled events");
                return;
            }
            switch (msg.what)
            {
                case RENDER_HANDLER_INVALIDATE:
                    // Redraw requests are ignored until set-up has reached RENDEREDAY.
                    if (state == RENDERER_STATE_RENDEREDAY)
                    {
                        renderer.requestRedraw();
                    }
                    break;
                case RENDER_HANDLER_RECREATE_RENDER:
                    synchronized (viewport)
                    {
                        // Past SURFACE_VALID, the state steps back so the next draw reruns stage
                        // 2; in an earlier state, needsReinit makes the READY step run it instead.
                        if (state > RENDERER_STATE_SURFACE_VALID)
                        {
                            state = RENDERER_STATE_SURFACE_VALID;
                            view.setRenderMode(1);
                        }
                        else
                        {
                            needsReinit = true;
                        }
                    }
                    break;
                case RENDER_HANDLER_RESET:
                    synchronized (viewport)
                    {
                        // Steps back to CONTEXT_VALID so the next draw calls native_reset before
                        // rendering again; earlier states are left unchanged.
                        if (state > RENDERER_STATE_CONTEXT_VALID)
                        {
                            state = RENDERER_STATE_CONTEXT_VALID;
                        }
                        view.setRenderMode(1);
                    }
                    break;
                default:
                    Log.e("Renderer", "Unknown message type " + msg.what);
            }
        }
    }
}

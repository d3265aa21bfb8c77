package com.rd.recorder.gl;

import android.content.Context;

/**
 * Stand-in for the camera preview's GL view: the GLRenderView stand-in under the names the
 * recorder calls.
 */
public class PreviewGLView extends GLRenderView {

    public PreviewGLView(Context context) {
        super(context);
    }

    /**
     * GL set-up: starts in continuous rendering, like GLSurfaceView. The stand-in has no EGL
     * config to choose.
     */
    public void initGL() {
        setRenderMode(1);
    }

    public void setPreviewRenderer(RendererCallback renderer) {
        setRenderer(renderer);
    }

    public void requestFrame() {
        requestRender();
    }

    /**
     * The render mode: 1 continuous, 0 when a frame is requested.
     */
    public void setRotation(int mode) {
        setRenderMode(mode);
    }
}

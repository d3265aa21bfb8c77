package com.media.gles;

import android.opengl.EGLContext;

/**
 * Stand-in for the GL helper library's EGL core (display + context sharing the given one). The
 * screenshot code only needs an object to hang its surface on: no EGL display or context is
 * created here, so the calls that follow it work with whatever context the caller's thread has.
 */
public class EGLCore {
    private EGLContext sharedContext;

    public EGLCore(EGLContext sharedContext) {
        this.sharedContext = sharedContext;
    }

    public void release() {
        sharedContext = null;
    }
}

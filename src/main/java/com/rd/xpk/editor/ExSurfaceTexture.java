package com.rd.xpk.editor;

import android.graphics.SurfaceTexture;

/**
 * A SurfaceTexture the renderer makes when the engine asks for one (a decoder's output).
 */
public class ExSurfaceTexture extends SurfaceTexture {

    public ExSurfaceTexture(int texName) {
        super(texName);
    }
}

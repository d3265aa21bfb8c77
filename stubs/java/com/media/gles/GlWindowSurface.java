package com.media.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the GL helper library's offscreen surface of width x height. makeCurrent binds
 * nothing; captureBitmap reads the current framebuffer with glReadPixels into a bitmap of the
 * surface's size (where no GL is present the pixels stay blank).
 */
public class GlWindowSurface {
    private EGLCore core;
    private final int width;
    private final int height;

    public GlWindowSurface(EGLCore core, int width, int height) {
        this.core = core;
        this.width = width;
        this.height = height;
    }

    public void makeCurrent() {
    }

    public Bitmap captureBitmap() throws IOException {
        if (core == null || width <= 0 || height <= 0) {
            throw new IOException("surface released or empty: " + width + "x" + height);
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    public void release() {
        core = null;
    }
}

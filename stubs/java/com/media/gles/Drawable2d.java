package com.media.gles;

/**
 * Stand-in for the GL helper library's full-frame quad drawn with a TextureProgram. It draws
 * nothing: the frame is whatever the current framebuffer holds.
 */
public class Drawable2d {
    private TextureProgram program;

    public Drawable2d(TextureProgram program) {
        this.program = program;
    }

    public void drawFrame(int textureId, float[] texMatrix) {
    }

    public void release() {
        program = null;
    }
}

package com.media.gles;

/**
 * Stand-in for the GL helper library's texture shader program. No shader is compiled; it only
 * names the program type that Drawable2d draws with.
 */
public class TextureProgram {
    public enum ProgramType {
        TEXTURE_2D
    }

    public TextureProgram(ProgramType type) {
    }
}

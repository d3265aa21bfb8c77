package com.rd.xpkuisdk.model;

/** The text a style shows: sample text, its colour and its font file. */
public class FontStyle {
    private final String text;
    private final int color;
    private final String font;

    public FontStyle(String text, int color, String font) {
        this.text = text;
        this.color = color;
        this.font = font;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    /** Path of the ttf file, or null for the default font. */
    public String getFont() {
        return font;
    }
}

package com.rd.xpkuisdk.util;

/**
 * Sizes in pixels shared by the editor's thumbnails and previews.
 */
public final class EditConstants {
    /** Filter thumbnails. */
    public static final int DEFAULT_SIZE = 120;
    /** Theme previews. */
    public static final int PREVIEW_SIZE = 160;
    /** Media grid thumbnails. */
    public static final int THUMBNAIL_SIZE = 200;

    private EditConstants() {
    }
}

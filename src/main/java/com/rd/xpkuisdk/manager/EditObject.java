package com.rd.xpkuisdk.manager;

/**
 * One media file the host hands to XpkSdk.startEditWithObject, with its duration (ms) and size.
 */
public final class EditObject {
    private final String mediaPath;
    private final int duration;
    private final int width;
    private final int height;

    public EditObject(String mediaPath, int duration, int width, int height) {
        this.mediaPath = mediaPath;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public int getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

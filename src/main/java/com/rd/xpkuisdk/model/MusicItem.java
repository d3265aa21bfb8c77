package com.rd.xpkuisdk.model;

/**
 * A row of the music panel: a song with its trim range (ms) and volume (0-100, default 50).
 * An end of 0 means the whole song.
 */
public final class MusicItem {
    private String name;
    private String path;
    private String assetPath;
    private String imagePath;
    private long duration;
    private long start;
    private long end;
    private int volume = 50;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** The checked row carries the button that opens its range and volume panel. */
    public boolean isDeletable() {
        return checked;
    }
}

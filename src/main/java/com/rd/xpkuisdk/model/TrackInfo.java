/*
 * An immutable history entry: a song's path, name and duration, each fixed when the object is
 * built and read back through the getters.
 */
package com.rd.xpkuisdk.model;

/**
 * One song of the music library's history.
 */
public final class TrackInfo {
    private final String path;
    private final String name;
    private final long duration;

    public TrackInfo(String path, String name, long duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }
}

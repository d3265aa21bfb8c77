package com.rd.xpkuisdk.model;

import com.rd.xpkuisdk.util.PathUtil;

import java.io.File;

/**
 * A piece of music downloaded from the web music page: its id there, where it came from, the
 * local file, and what the page says of it (duration in ms).
 */
public final class DownloadMusicInfo {
    private long id;
    private String url;
    private String path;
    private String singer;
    private String name;
    private long duration;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    private boolean downloaded;

    /** Where the song list keeps the file of this url. */
    public String getLocalPath() {
        return new File(PathUtil.getCachePath(), "music_" + Integer.toHexString(url.hashCode()) + ".mp3").getAbsolutePath();
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /** Downloaded once the file of getLocalPath exists. */
    public void updateDownloadState() {
        downloaded = new File(getLocalPath()).exists();
    }
}

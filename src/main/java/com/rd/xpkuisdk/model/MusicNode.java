package com.rd.xpkuisdk.model;

/**
 * A song row of the song list: the song it downloads and plays.
 */
public final class MusicNode {
    private final DownloadMusicInfo info;

    public MusicNode(DownloadMusicInfo info) {
        this.info = info;
    }

    public DownloadMusicInfo getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "MusicNode [name=" + info.getName() + ", url=" + info.getUrl() + "]";
    }
}

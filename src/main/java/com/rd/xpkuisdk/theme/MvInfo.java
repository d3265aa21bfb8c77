package com.rd.xpkuisdk.theme;

import java.io.File;

/** One MV theme of the server list: its zip, picture and names, and the folder it unpacks into. */
public class MvInfo {
    private final String url;
    private final String image;
    private final String name;
    private String path;
    private final String enName;
    private ThemeInfo theme;

    public MvInfo(String url, String image, String name, String path, String enName) {
        this.url = url;
        this.image = image;
        this.name = name;
        this.path = path;
        this.enName = enName;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getEnName() {
        return enName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** True once the zip has been unpacked into the path. */
    public boolean isDownloaded() {
        return path != null && new File(path).isDirectory();
    }

    public ThemeInfo getTheme() {
        return theme;
    }

    public void setTheme(ThemeInfo theme) {
        this.theme = theme;
    }
}

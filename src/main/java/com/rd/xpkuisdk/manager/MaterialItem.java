package com.rd.xpkuisdk.manager;

import java.io.File;

/**
 * One downloadable item of the material server's lists (a theme or a transition): its name, file
 * URL, icon URL and the local file the download is kept as.
 */
public final class MaterialItem {
    private final String name;
    private final String url;
    private final String icon;
    private final String localPath;

    public MaterialItem(String name, String url, String icon, String localPath) {
        this.name = name;
        this.url = url;
        this.icon = icon;
        this.localPath = localPath;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getLocalPath() {
        return localPath;
    }

    public boolean isDownloaded() {
        return new File(localPath).exists();
    }
}

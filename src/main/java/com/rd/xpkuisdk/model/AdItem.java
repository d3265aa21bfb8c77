package com.rd.xpkuisdk.model;

/** One font of the font grid: its code, where it is downloaded from and its ttf file on disk. */
public class AdItem {
    public String code;
    public String url;
    public String path;
}

package com.rd.xpkuisdk.model;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * One caption or effect style: the server's entry (name, zip url, update time), where its zip was
 * unpacked, and what WordSync.loadConfig read from the style's config.
 */
public class IconItem {
    public String name;
    /** The style's zip on the server. */
    public String url;
    /** The hash of the name. */
    public int styleId;
    /** Position in the server list. */
    public int index;
    /** The server's timeunix: a new value means the style must be downloaded again. */
    public long updateTime;
    public boolean downloaded;
    /** The folder the style's zip was unpacked into. */
    public String localPath;
    /** Caption style (0) or WordSync.Kind.special. */
    public int category;
    /** 0: the style carries editable text. */
    public int type;
    public float defaultScale = 1f;
    public int defaultColor = -1;
    /** 1: the view centres itself; otherwise it is placed at centerRatio of the canvas. */
    public int layoutType;
    public float[] centerRatio = new float[]{0.5f, 0.5f};
    /** Animation frames keyed by their time in ms. */
    public SparseArray<WordFrame> frames = new SparseArray<WordFrame>();
    /** Intro and loop, or intro, loop and outro. */
    public List<TimingSegment> segments = new ArrayList<TimingSegment>();
    /** Length of one pass of the animation, ms. */
    public int loopLength;
    /** Passed on from the word shown in this style. */
    public String extra;
    FontStyle fontStyle;

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }
}

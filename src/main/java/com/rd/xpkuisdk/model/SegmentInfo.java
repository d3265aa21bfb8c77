package com.rd.xpkuisdk.model;

import android.graphics.RectF;

/**
 * One recorded crop band: the band from a playback position on.
 */
public class SegmentInfo {
    private final RectF rect;
    private final int type;
    private final double key;

    /**
     * @param rect the band, in the crop view's image units
     * @param type the playback position (ms) the band starts at
     * @param key  the band's offset as a fraction of its free travel
     */
    public SegmentInfo(RectF rect, int type, double key) {
        this.rect = new RectF(rect);
        this.type = type;
        this.key = key;
    }

    public RectF getRect() {
        return rect;
    }

    public int getType() {
        return type;
    }

    public double getKey() {
        return key;
    }
}

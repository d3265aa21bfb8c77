package com.rd.xpkuisdk.model;

/** A part of a style's animation (intro, loop or outro), in ms. */
public class TimingSegment {
    private final int start;
    private final int end;

    public TimingSegment(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getDuration() {
        return end - start;
    }
}

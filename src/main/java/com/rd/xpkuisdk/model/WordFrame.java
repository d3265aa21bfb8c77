package com.rd.xpkuisdk.model;

/** One frame of an animated style. */
public class WordFrame {
    /** When the frame starts, ms from the start of the animation. */
    public int time;
    public int index;
    /** The frame's picture. */
    public String path;
    public String text;
    public String maskPath;
}

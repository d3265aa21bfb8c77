package com.rd.xpkuisdk.model;

import java.util.concurrent.atomic.AtomicInteger;

/** One doodle: the PNG drawn, its size and the time range it shows in. */
public class DoodleEntity {
    private static final AtomicInteger ids = new AtomicInteger();
    private int start;
    private int end;
    private int width;
    private int height;
    private String path;

    /** A new id for each call, never 0. */
    public static int generateId() {
        return ids.incrementAndGet();
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

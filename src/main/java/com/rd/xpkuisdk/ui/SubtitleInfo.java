/*
 * Holds one subtitle's text, id, bounds rectangle and timeline range. The timeline constructors
 * leave the text empty and the bounds all zero. The bounds constructors set left and right, with
 * top 0 and bottom at the given video height, and leave both timeline ends at 0. The copy
 * constructor keeps another entry's horizontal extent, text and id, but takes a new height and
 * does not copy its timeline.
 */
package com.rd.xpkuisdk.ui;

import android.graphics.Rect;

import com.rd.xpkuisdk.model.WordInfo;

/**
 * 字幕数据
 */
public final class SubtitleInfo {
    private String text = "";
    private int id;// 标识
    private Rect bounds = new Rect();// 基本信息
    private int timelineFrom = 0;// 时间线开始
    private int timelineTo = 0;// 时间线结束

    /**
     * assign always puts the top edge at 0, so the rectangle spans the whole height passed in.
     */
    private void assign(int left, int right, int maxVideoHeight, String str, int id) {
        this.text = str;
        this.id = id;
        bounds.set(left, 0, right, maxVideoHeight);
    }

    public SubtitleInfo(int start, int end, int id) {
        setTimeline(start, end);
        this.id = id;
    }

    /**
     * 根据字幕构造
     *
     * @param wordInfo
     */
    public SubtitleInfo(WordInfo wordInfo) {
        // The WordInfo start and end are narrowed to int by the casts.
        setTimeline((int) wordInfo.getStart(), (int) wordInfo.getEnd());
        id = wordInfo.getId();
    }

    public SubtitleInfo(int left, int right, int maxVideoHeight, String str, int id) {
        assign(left, right, maxVideoHeight, str, id);
    }

    /**
     * 动态高
     *
     * @param config
     * @param maxVideoHeight
     */
    public SubtitleInfo(SubtitleInfo config, int maxVideoHeight) {
        assign(config.bounds.left, config.bounds.right, maxVideoHeight, config.text, config.id);
    }

    public int getRight() {
        return bounds.right;
    }

    public int getLeft() {
        return bounds.left;
    }

    /**
     * Only one edge changes; nothing keeps left below right.
     */
    public void setRight(int r) {
        bounds.right = r;
    }

    public void setLeft(int l) {
        bounds.left = l;
    }

    public void setText(String newStr) {
        this.text = newStr;
    }

    @Override
    public String toString() {
        return "SubInfo [str=" + text + ", id=" + id + ", rect=" + bounds.toShortString()
                + ", timelinefrom=" + timelineFrom + ", timelineTo=" + timelineTo + "]";
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the live Rect, not a copy, so changes made through it alter this entry.
     */
    public Rect getBounds() {
        return bounds;
    }

    /**
     * 设置时间
     *
     * @param start
     * @param end
     */
    public void setTimeline(int start, int end) {
        // There is no ordering check, so start may be greater than end.
        this.timelineFrom = start;// 时间线开始
        this.timelineTo = end;// 时间线结束
    }

    public int getTimelineFrom() {
        return timelineFrom;
    }

    public int getTimelineTo() {
        return timelineTo;
    }

}

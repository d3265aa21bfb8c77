package com.rd.xpkuisdk.videoeditor.widgets;

/** The user's touch on a timeline: down, up, and the end of the scroll that followed. */
public interface TimelineScrollListener {
    void onTouchDown();

    void onTouchUp();

    void onScrollStopped();
}

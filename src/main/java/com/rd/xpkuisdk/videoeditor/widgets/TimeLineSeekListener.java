package com.rd.xpkuisdk.videoeditor.widgets;

/**
 * Follows a timeline or ruler: the value is its scroll position (or index); byCode is set when the
 * program moved it (playback), not the user.
 */
public interface TimeLineSeekListener {
    void onProgressChanged(int value, boolean byCode);

    void onStopTracking(int value, boolean byCode);

    void onStartTracking(int value, boolean byCode);
}

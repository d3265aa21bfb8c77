/*
 * Describes one theme video or image clip and converts it into an editor image object placed on
 * the timeline.
 */
package com.rd.xpkuisdk.theme;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;

final class ThemeVideoInfo {
    private String path;
    private String musicPath;
    private int beginTime;
    private int duration;
    private boolean stretch;

    /**
     * ThemeInfo gives stretch clips negative sort weights.
     */
    public final boolean isStretch() {
        return stretch;
    }

    public final void setStretch(boolean stretch) {
        this.stretch = stretch;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public final int getDuration() {
        return duration;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    @Override
    public final String toString() {
        return "ThemeVideoInfo [src=" + path + ", begintime=" + beginTime
                + ", duration=" + duration
                + ", music=" + musicPath + "]";
    }

    public final MediaObject toMediaObject() {
        // The cast requires the editor to make an ImageObject for path.
        ImageObject io = (ImageObject) EnhanceVideoEditor.createMediaObject(path);
        io.setFlagEnabled(true);
        io.setMode(2);
        // The range runs from beginTime for duration: 1000 and 3000 give 1000 to 4000.
        io.setTimelineRange(beginTime, beginTime + duration);
        return io;
    }
}

/*
 * Builds an audio object for one theme music file after probing its length, and returns null when
 * the probe yields zero or less.
 */
package com.rd.xpkuisdk.theme;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoEncodeConfig;

final class ThemeMusicInfo {

    private String path;
    private int beginTime;
    private int duration;

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public final String toString() {
        return "ThemeMusicInfo [path=" + path + ", begintime=" + beginTime
                + ", duration=" + duration + "]";
    }

    public final MediaObject toMediaObject() {
        AudioObject mo = null;
        VideoEncodeConfig para = new VideoEncodeConfig();
        int du = EnhanceVideoEditor.probe(path, para, null);
        if (du > 0) {
            mo = new AudioObject(path, du);
            // Duration -1 plays the whole probed length: beginTime 2000 and a 30000 clip give 2000
            // to 32000. A positive duration ends at beginTime plus that duration, and any other
            // value passes 0 as the end.
            if (duration == -1)
                mo.setTimelineRange(beginTime, du + beginTime);
            else
                mo.setTimelineRange(beginTime, duration > 0 ? (beginTime + duration)
                        : 0);
            mo.setFactor(50);
        }
        return mo;
    }
}

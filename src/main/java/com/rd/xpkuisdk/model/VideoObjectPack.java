package com.rd.xpkuisdk.model;

import com.rd.xpk.editor.modal.VideoObject;

/**
 * Attached to a clip that the clip editor rendered anew from another: the clip it came from, that
 * clip's VideoOb, and where the new clip sits (start and end in ms on the VideoOb's layer).
 */
public final class VideoObjectPack {
    public final VideoObject source;
    public final VideoOb sourceOb;
    public final boolean rendered;
    public final int start, end;

    public VideoObjectPack(VideoObject source, VideoOb sourceOb, boolean rendered, int start, int end) {
        this.source = source;
        this.sourceOb = sourceOb;
        this.rendered = rendered;
        this.start = start;
        this.end = end;
    }
}

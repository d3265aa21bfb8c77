package com.rd.xpkuisdk.manager;

import android.content.Context;

import com.rd.recorder.OsdOverlay;

/**
 * Base of the host's OSD class (XpkSdk.setOsdBuilderClass), created by reflection with
 * (Context, Boolean mirror). The camera screen moves mState from header to recording to end and
 * keeps recorderTime (ms recorded) current, for the host's view to show.
 */
public abstract class OsdBuilder extends OsdOverlay {

    public enum RecordState {
        header, recording, end
    }

    public RecordState mState = RecordState.header;
    public int recorderTime;

    public OsdBuilder(Context context, Boolean mirror) {
        super(context);
    }

    public void setOSDState(RecordState state) {
        mState = state;
    }
}

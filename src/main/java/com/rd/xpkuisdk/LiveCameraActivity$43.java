/*
 * Branches one button on recordStatus: states 0 and 1 slide the bottom panel, state 2 deletes the
 * last clip, and any other value does nothing.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$43
        implements View.OnClickListener {

    final LiveCameraActivity activity;

    LiveCameraActivity$43(LiveCameraActivity livecameraactivity) {
        activity = livecameraactivity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.recordStatus == 0)
            activity.slideBottomPanel();
        else
            if (activity.recordStatus == 1)
                activity.slideBottomPanel();
            else
                if (activity.recordStatus == 2)
                    activity.deleteLastClip();
    }
}

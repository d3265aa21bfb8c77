/*
 * Click handler whose action depends on recordStatus: with status 2 it deletes the last clip, and
 * with 0 or 1 it slides the bottom panel.
 */
package com.rd.xpkuisdk;

import android.view.View;

/** 
 * SlideOrDeleteClickListener 提供 ui 层面的交互与更新.
 */
final class SlideOrDeleteClickListener implements View.OnClickListener {
    final LiveCameraActivity activity;

    SlideOrDeleteClickListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Any other status does nothing.
        if (activity.recordStatus == 0) {
            activity.slideBottomPanel();
        } else if (activity.recordStatus == 1) {
            activity.slideBottomPanel();
        } else if (activity.recordStatus == 2) {
            activity.deleteLastClip();
        }
    }
}

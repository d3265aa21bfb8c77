/*
 * Click handler that acts on recordStatus: status 0 starts recording, while 1 and 2 both call
 * stopOrFinish.
 */
package com.rd.xpkuisdk;

import android.view.View;

/** 
 * RecordClickListener 提供 ui 层面的交互与更新.
 */
final class RecordClickListener implements View.OnClickListener {
    final LiveCameraActivity activity;

    RecordClickListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Values outside 0, 1 and 2 make the click do nothing.
        if (activity.recordStatus == 0) {
            activity.startRecording();
        } else if (activity.recordStatus == 1) {
            activity.stopOrFinish();
        } else if (activity.recordStatus == 2) {
            activity.stopOrFinish();
        }
    }
}

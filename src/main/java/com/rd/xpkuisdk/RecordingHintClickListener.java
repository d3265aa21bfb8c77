/*
 * Click handler that asks the activity to show its recording hint; the clicked view is ignored,
 * and each click repeats the request.
 */
package com.rd.xpkuisdk;

import android.view.View;

/** 
 * RecordingHintClickListener 提供 ui 层面的交互与更新.
 */
final class RecordingHintClickListener implements View.OnClickListener {
    final LiveCameraActivity activity;

    RecordingHintClickListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showRecordingHint();
    }
}

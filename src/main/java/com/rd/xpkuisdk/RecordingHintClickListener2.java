/*
 * Click handler with the same action: every click on its view makes the activity show the
 * recording hint again.
 */
package com.rd.xpkuisdk;

import android.view.View;

/** 
 * RecordingHintClickListener2 提供 ui 层面的交互与更新.
 */
final class RecordingHintClickListener2 implements View.OnClickListener {
    final LiveCameraActivity activity;

    RecordingHintClickListener2(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showRecordingHint();
    }
}

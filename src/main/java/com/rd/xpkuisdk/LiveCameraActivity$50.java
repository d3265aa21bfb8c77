/*
 * Each click shows the activity's recording hint, whichever view it is attached to.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$50 implements View.OnClickListener {

    final LiveCameraActivity activity;

    LiveCameraActivity$50(LiveCameraActivity livecameraactivity) {
        activity = livecameraactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.showRecordingHint();
    }
}

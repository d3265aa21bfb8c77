/*
 * Each click switches the activity's preview mode, whichever view it is attached to.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$54 implements View.OnClickListener {

    final LiveCameraActivity activity;

    LiveCameraActivity$54(LiveCameraActivity livecameraactivity) {
        activity = livecameraactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.switchPreviewMode();
    }
}

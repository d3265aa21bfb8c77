/*
 * A second click handler with the same effect: any click on its view calls the activity's
 * switchCameraFacing.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class CameraSwitchClickListener2 implements View.OnClickListener {
    final LiveCameraActivity activity;

    CameraSwitchClickListener2(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.switchCameraFacing();
    }
}

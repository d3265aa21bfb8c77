/*
 * Click handler that asks the camera activity to switch camera facing; the clicked view is
 * ignored, and only the stored activity is used.
 */
package com.rd.xpkuisdk;

import android.view.View;

/** 
 * CameraSwitchClickListener 提供 ui 层面的交互与更新.
 */
final class CameraSwitchClickListener implements View.OnClickListener {
    final LiveCameraActivity activity;

    CameraSwitchClickListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.switchCameraFacing();
    }
}

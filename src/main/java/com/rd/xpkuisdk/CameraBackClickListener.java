/*
 * Routes any click on its view to the camera activity's back handling, so the button behaves like
 * the system back key.
 */
package com.rd.xpkuisdk;

import android.view.View;

/** 
 * CameraBackClickListener 提供 ui 层面的交互与更新.
 */
final class CameraBackClickListener implements View.OnClickListener {
    final LiveCameraActivity activity;

    CameraBackClickListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}

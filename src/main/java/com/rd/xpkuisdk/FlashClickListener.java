/*
 * Click handler that toggles the camera flash through the activity on every click, ignoring which
 * view was clicked.
 */
package com.rd.xpkuisdk;

import android.view.View;

/** 
 * FlashClickListener 提供 ui 层面的交互与更新.
 */
final class FlashClickListener implements View.OnClickListener {
    final LiveCameraActivity activity;

    FlashClickListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleFlash();
    }
}

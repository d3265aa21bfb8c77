/*
 * Click handler that makes the camera activity clear its recorded clips; the view argument is
 * unused, and every click triggers it.
 */
package com.rd.xpkuisdk;

import android.view.View;

/** 
 * ClipActionClickListener 提供 ui 层面的交互与更新.
 */
final class ClipActionClickListener implements View.OnClickListener {
    final LiveCameraActivity activity;

    ClipActionClickListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.clearClips();
    }
}

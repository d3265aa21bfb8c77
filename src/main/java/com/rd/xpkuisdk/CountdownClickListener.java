/*
 * Click handler that starts the activity's countdown on each click; the view is unused, so any
 * view it is attached to triggers it.
 */
package com.rd.xpkuisdk;

import android.view.View;

/** 
 * CountdownClickListener 提供 ui 层面的交互与更新.
 */
final class CountdownClickListener implements View.OnClickListener {
    final LiveCameraActivity activity;

    CountdownClickListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startCountdown();
    }
}

/*
 * Forwards each click to the activity's onBackPressed, so the view acts like the back key.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$47 implements View.OnClickListener {

    final LiveCameraActivity activity;

    LiveCameraActivity$47(LiveCameraActivity livecameraactivity) {
        activity = livecameraactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}

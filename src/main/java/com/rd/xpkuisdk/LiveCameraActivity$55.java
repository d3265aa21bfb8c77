/*
 * Starts the activity's countdown on each click; which view fired is not checked.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$55 implements View.OnClickListener {

    final LiveCameraActivity activity;

    LiveCameraActivity$55(LiveCameraActivity livecameraactivity) {
        activity = livecameraactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.startCountdown();
    }
}

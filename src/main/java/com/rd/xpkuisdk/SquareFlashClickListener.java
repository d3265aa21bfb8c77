package com.rd.xpkuisdk;

import android.view.View;

final class SquareFlashClickListener implements View.OnClickListener {

    final LiveCameraActivity activity;

    SquareFlashClickListener(LiveCameraActivity livecameraactivity) {
        activity = livecameraactivity;
    }

    /**
     * Every click calls toggleFlashOn; the clicked view is never used.
     */
    @Override
    public final void onClick(View view) {
        activity.toggleFlashOn();
    }
}

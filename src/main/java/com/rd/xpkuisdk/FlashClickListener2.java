/*
 * Another click handler with the same effect: each click calls the activity's toggleFlash,
 * whatever the view.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class FlashClickListener2 implements View.OnClickListener {
    final LiveCameraActivity activity;

    FlashClickListener2(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleFlash();
    }
}

/*
 * Touch listener that feeds every event into the activity's gesture detector and returns its
 * result, so whether the touch is consumed depends on the detector.
 */
package com.rd.xpkuisdk;

import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {
    final LiveCameraActivity activity;

    GestureTouchListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return activity.gestureDetector.onTouchEvent(event);
    }
}

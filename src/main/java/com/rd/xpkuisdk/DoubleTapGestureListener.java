/*
 * Gesture listener that handles only double taps, hiding the activity's overlay; all other
 * gestures keep SimpleOnGestureListener's default handling.
 */
package com.rd.xpkuisdk;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final LiveCameraActivity activity;

    DoubleTapGestureListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // Hide the overlay when the camera screen is double tapped.
        activity.overlayLayout.setVisibility(View.GONE);
        // True marks the double tap as consumed.
        return true;
    }
}

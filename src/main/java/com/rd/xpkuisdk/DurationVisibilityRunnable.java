/*
 * Runnable that shows or hides the recording duration label, picking the square-layout or
 * portrait-layout label by whether the square panel is visible.
 */
package com.rd.xpkuisdk;

import android.view.View;

/** 
 * DurationVisibilityRunnable 提供 ui 层面的交互与更新.
 */
final class DurationVisibilityRunnable implements Runnable {
    final LiveCameraActivity activity;

    final Boolean visible;

    DurationVisibilityRunnable(LiveCameraActivity activity, Boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public final void run() {
        // A square panel that is INVISIBLE or GONE falls through to the portrait label.
        if (activity.squarePanel.getVisibility() == View.VISIBLE) {
            // Unboxing a null visible throws NullPointerException.
            if (!visible) {
                activity.durationTextSquare.setVisibility(View.INVISIBLE);
            } else {
                activity.durationTextSquare.setVisibility(View.VISIBLE);
            }
        } else {
            if (!visible) {
                activity.durationTextPortrait.setVisibility(View.INVISIBLE);
            } else {
                activity.durationTextPortrait.setVisibility(View.VISIBLE);
            }
        }
    }
}

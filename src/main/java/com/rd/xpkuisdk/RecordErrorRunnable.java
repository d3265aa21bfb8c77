/*
 * When run, backs out of the activity through onBackPressed, the same path as the back key.
 */
package com.rd.xpkuisdk;

final class RecordErrorRunnable implements Runnable {

    final LiveCameraActivity activity;

    RecordErrorRunnable(LiveCameraActivity livecameraactivity) {
        activity = livecameraactivity;
    }

    @Override
    public final void run() {
        activity.onBackPressed();
    }
}

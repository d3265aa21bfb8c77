package com.rd.xpkuisdk;

final class LiveCameraActivity$60 implements Runnable {

    final LiveCameraActivity activity;

    LiveCameraActivity$60(LiveCameraActivity livecameraactivity) {
        activity = livecameraactivity;
    }

    /**
     * Calls onBackPressed, so this must be run on the UI thread.
     */
    @Override
    public final void run() {
        activity.onBackPressed();
    }
}

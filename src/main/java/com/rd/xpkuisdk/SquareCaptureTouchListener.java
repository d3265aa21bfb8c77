/*
 * Touch listener for press-and-hold capture on the square layout. In video mode a press starts
 * recording, and a release or cancel schedules the stop while recording. In photo mode a release
 * saves a screenshot. It always returns false, so the view still processes the event.
 */
package com.rd.xpkuisdk;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rd.recorder.RecorderManager;
import com.rd.xpkuisdk.util.PathUtil;

/** 
 * SquareCaptureTouchListener 提供 ui 层面的交互与更新.
 */
final class SquareCaptureTouchListener implements View.OnTouchListener {
    final LiveCameraActivity activity;

    /**
     * Uptime of the last press that started recording; starting at 0 lets the first press pass.
     */
    private long lastTouchTime;

    SquareCaptureTouchListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Presses within 1000 ms of the last accepted one are ignored: accepted at 5000,
            // ignored at 5600, accepted at 6100.
            if ((!activity.photoMode) && (SystemClock.uptimeMillis() - lastTouchTime >= 1000)) {
                // Recording starts only while totalClipsWidth is below displayWidth; a rejected
                // press leaves lastTouchTime unchanged.
                if (activity.totalClipsWidth < activity.displayWidth) {
                    lastTouchTime = SystemClock.uptimeMillis();
                    activity.cancelCountdown();
                    activity.startRecording();
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            if (activity.photoMode) {
                // The square layout passes 480, 480 where the portrait listener passes 360, 640.
                RecorderManager.takeScreenshot(PathUtil.createFilePath(PathUtil.getDefaultDir(), "PIC", "jpg"), 480, 480, 50);
            } else {
                if (activity.recording) {
                    activity.scheduleStopRecord(false);
                }
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            if (!activity.photoMode && activity.recording) {
                activity.scheduleStopRecord(false);
            }
            break;
        }
        return false;
    }
}

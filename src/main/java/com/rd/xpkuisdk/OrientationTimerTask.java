/*
 * Counts runs in the activity's shared tickCount and, when the count reaches exactly 4, sets the
 * orientation from VideoEditActivity.orientationMode: 1 portrait, 2 sensor landscape, anything
 * else follows the activity behind.
 */
package com.rd.xpkuisdk;

import android.content.pm.ActivityInfo;

import java.util.TimerTask;

/** Timer task that applies the configured orientation on its fourth run. */
final class OrientationTimerTask extends TimerTask {
  final EditPreviewActivity activity;

  OrientationTimerTask(EditPreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.tickCount = activity.tickCount + 1;
    // Because this checks equality, a count already past 4 never triggers.
    if (activity.tickCount == 4) {
      if (VideoEditActivity.orientationMode == 1) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else if (VideoEditActivity.orientationMode == 2) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      } else {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
      }
    }
  }
}

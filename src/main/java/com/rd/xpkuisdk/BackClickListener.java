/*
 * Decides what the back button does on the edit preview screen: pending settings changes or a
 * modified edit each open a prompt dialog, and otherwise the screen closes as cancelled.
 */
package com.rd.xpkuisdk;

import android.app.Activity;
import android.view.View;

/** Handles back navigation: shows a dialog or cancels and finishes. */
final class BackClickListener implements View.OnClickListener {
  final EditPreviewActivity activity;

  BackClickListener(EditPreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // Settings changes are checked first, so they win when both flags are set.
    if (activity.settings.hasChanges) {
      activity.onCreateDialog(5).show();
    } else if (activity.modified) {
      activity.onCreateDialog(1).show();
    } else {
      activity.setResult(Activity.RESULT_CANCELED);
      activity.finish();
      // Passing 0, 0 turns off the closing animation.
      activity.overridePendingTransition(0, 0);
    }
  }
}

/*
 * Click handler that asks the activity to switch its preview mode each time its view is clicked.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class PreviewModeClickListener implements View.OnClickListener {
    final LiveCameraActivity activity;

    PreviewModeClickListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.switchPreviewMode();
    }
}

/*
 * Second click handler for the same action: every click calls switchPreviewMode on the activity,
 * whatever view fired it.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class PreviewModeClickListener2 implements View.OnClickListener {
    final LiveCameraActivity activity;

    PreviewModeClickListener2(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.switchPreviewMode();
    }
}

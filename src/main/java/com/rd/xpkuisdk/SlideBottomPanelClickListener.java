/*
 * Click handler that tells the activity to slide its bottom panel on every click, regardless of
 * the view.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class SlideBottomPanelClickListener implements View.OnClickListener {
    final LiveCameraActivity activity;

    SlideBottomPanelClickListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.slideBottomPanel();
    }
}

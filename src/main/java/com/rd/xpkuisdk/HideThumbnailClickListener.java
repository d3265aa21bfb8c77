/*
 * Click handler that removes the thumbnail image from layout with GONE and records through
 * ContextHolder that the thumbnail is no longer shown.
 */
package com.rd.xpkuisdk;

import android.view.View;

import com.rd.xpkuisdk.util.ContextHolder;

final class HideThumbnailClickListener implements View.OnClickListener {
    final LiveCameraActivity activity;

    HideThumbnailClickListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.thumbnailImage.setVisibility(View.GONE);
        ContextHolder.setThumbnailShown(false);
    }
}

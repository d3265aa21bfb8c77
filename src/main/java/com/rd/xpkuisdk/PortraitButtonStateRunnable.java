/*
 * Runnable that syncs the portrait record, stop and delete buttons and recordStatus with whether
 * clips exist: status 2 with clips, 0 with none.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class PortraitButtonStateRunnable implements Runnable {
    final LiveCameraActivity activity;

    PortraitButtonStateRunnable(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only the clip count matters; one or more clips give the buttons their clips-present and
        // active-stop backgrounds.
        if (activity.clips.size() > 0) {
            activity.recordStatus = 2;
            activity.recordButtonPortrait.setBackgroundResource(ResourceIds.DrawableRes.clipsPresentBg);
            activity.stopButtonPortrait.setBackgroundResource(ResourceIds.DrawableRes.stopActiveBg);
            activity.deleteButtonPortrait.setBackgroundResource(ResourceIds.DrawableRes.clipsPresentBg);
        } else {
            // hideDeleteButtons removes the record and delete buttons from layout when no clips
            // remain; nothing in this runnable makes them visible again.
            if (activity.hideDeleteButtons) {
                activity.recordButtonPortrait.setVisibility(View.GONE);
                activity.deleteButtonPortrait.setVisibility(View.GONE);
            }
            activity.recordButtonPortrait.setBackgroundResource(ResourceIds.DrawableRes.emptyBg);
            activity.stopButtonPortrait.setBackgroundResource(ResourceIds.DrawableRes.stopIdleBg);
            activity.deleteButtonPortrait.setBackgroundResource(ResourceIds.DrawableRes.emptyBg);
            activity.recordStatus = 0;
        }
    }
}

/*
 * Runnable that sets recordStatus and the portrait record, stop and delete button backgrounds from
 * the clip count: 2 when clips exist, 0 when the list is empty.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class PortraitButtonStateRunnable2 implements Runnable {
    final LiveCameraActivity activity;

    PortraitButtonStateRunnable2(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A single clip is enough for the clips-present state and the active stop background.
        if (activity.clips.size() > 0) {
            activity.recordStatus = 2;
            activity.recordButtonPortrait.setBackgroundResource(ResourceIds.DrawableRes.clipsPresentBg);
            activity.stopButtonPortrait.setBackgroundResource(ResourceIds.DrawableRes.stopActiveBg);
            activity.deleteButtonPortrait.setBackgroundResource(ResourceIds.DrawableRes.clipsPresentBg);
        } else {
            // With no clips and hideDeleteButtons set, record and delete go GONE; the clips branch
            // changes only backgrounds, so they stay hidden here.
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

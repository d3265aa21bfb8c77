/*
 * Runnable that sets recordStatus and the square record and stop button backgrounds from whether
 * clips exist: 2 with clips, 0 without.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class SquareButtonStateRunnable2 implements Runnable {
    final LiveCameraActivity activity;

    SquareButtonStateRunnable2(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.clips.size() > 0) {
            // A single clip switches to the clips-present and active-stop backgrounds.
            activity.recordStatus = 2;
            activity.recordButtonSquareMain.setBackgroundResource(ResourceIds.DrawableRes.clipsPresentBg);
            activity.stopButtonSquare.setBackgroundResource(ResourceIds.DrawableRes.stopActiveBg);
        } else {
            // When empty and hideDeleteButtons is set, the record button becomes INVISIBLE rather
            // than GONE, so the layout keeps its space.
            if (activity.hideDeleteButtons) {
                activity.recordButtonSquareMain.setVisibility(View.INVISIBLE);
            }
            activity.recordButtonSquareMain.setBackgroundResource(ResourceIds.DrawableRes.emptyBg);
            activity.stopButtonSquare.setBackgroundResource(ResourceIds.DrawableRes.stopIdleBg);
            activity.recordStatus = 0;
        }
    }
}

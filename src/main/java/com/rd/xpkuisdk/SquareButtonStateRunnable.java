/*
 * Runnable that syncs the square layout's main record and stop buttons and recordStatus with the
 * clip count: 2 when clips exist, 0 when the list is empty.
 */
package com.rd.xpkuisdk;

import android.view.View;

/** 
 * SquareButtonStateRunnable 提供 ui 层面的交互与更新.
 */
final class SquareButtonStateRunnable implements Runnable {
    final LiveCameraActivity activity;

    SquareButtonStateRunnable(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.clips.size() > 0) {
            // One clip is enough for status 2.
            activity.recordStatus = 2;
            activity.recordButtonSquareMain.setBackgroundResource(ResourceIds.DrawableRes.clipsPresentBg);
            activity.stopButtonSquare.setBackgroundResource(ResourceIds.DrawableRes.stopActiveBg);
        } else {
            // With hideDeleteButtons set, the record button turns INVISIBLE and keeps its layout
            // space; the clips branch never restores its visibility.
            if (activity.hideDeleteButtons) {
                activity.recordButtonSquareMain.setVisibility(View.INVISIBLE);
            }
            activity.recordButtonSquareMain.setBackgroundResource(ResourceIds.DrawableRes.emptyBg);
            activity.stopButtonSquare.setBackgroundResource(ResourceIds.DrawableRes.stopIdleBg);
            activity.recordStatus = 0;
        }
    }
}

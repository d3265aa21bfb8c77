/*
 * Click handler that does nothing; the activity reference it stores is never read.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class NoopClickListener implements View.OnClickListener {
    final LiveCameraActivity activity;

    NoopClickListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
    }
}

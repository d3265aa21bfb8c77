/*
 * Applies the chosen list item as the recorder's watermark text, unless ToastUtil reports busy, in
 * which case the choice is only logged and dropped.
 */
package com.rd.xpkuisdk;

import com.rd.recorder.RecorderManager;
import com.rd.xpk.editor.util.Logger;
import com.rd.xpkuisdk.utils.ToastUtil;
import com.rd.xpkuisdk.ui.HorizontalListViewCamera;

final class EffectItemListener
        implements HorizontalListViewCamera.OnItemSelectedListener {

    final LiveCameraActivity activity;

    EffectItemListener(LiveCameraActivity livecameraactivity) {
        activity = livecameraactivity;
    }

    @Override
    public final void onItemSelected(int i) {
        if (ToastUtil.isBusy()) {
            Logger.debug(activity.tag, activity.getString(R.string.operation_unavailable));
            return;
        } else {
            // Position i indexes cameraListAdapter, and that item is passed on as the text.
            RecorderManager.setWatermarkText(activity.cameraListAdapter.getItemAt(i));
            return;
        }
    }
}

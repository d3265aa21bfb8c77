package com.rd.xpkuisdk;

import android.content.Context;

import com.rd.xpkuisdk.ui.HorizontalListViewCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the camera's colour-effect list with the effects the camera supports, one item each.
 */
final class CameraListAdapter {
    private Context context;
    private final List<String> effects = new ArrayList<>();

    CameraListAdapter(Context context) {
        this.context = context;
    }

    void bind(HorizontalListViewCamera list, List<String> supported) {
        effects.clear();
        if (supported != null) {
            effects.addAll(supported);
        }
        list.removeAllItems();
        for (int i = 0; i < effects.size(); i++) {
            list.updateItem(i, ResourceIds.DrawableRes.cameraEffectIcon, effects.get(i));
        }
    }

    /** The camera's name of the effect at index, as RecorderManager.setWatermarkText takes it. */
    String getItemAt(int index) {
        return index >= 0 && index < effects.size() ? effects.get(index) : null;
    }

    void recycle() {
        effects.clear();
        context = null;
    }
}

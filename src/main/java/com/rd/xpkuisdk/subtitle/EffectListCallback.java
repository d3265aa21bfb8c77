package com.rd.xpkuisdk.subtitle;

import com.rd.xpk.editor.modal.SubtitleEffectsObject;

import java.util.ArrayList;

/**
 * Callback used when subtitle effects are rendered.
 *
 * @see SubtitleEffectBuilder#renderEffects(int, int, EffectListCallback)
 */
public interface EffectListCallback {
    /**
     * Called when rendering completes.
     *
     * @param result list of generated subtitle effects
     */
    void onResult(ArrayList<SubtitleEffectsObject> result);
}

package com.rd.xpkuisdk.subtitle;

import com.rd.xpkuisdk.model.Sticker;

import java.util.ArrayList;

/**
 * Callback used when Sticker models are rendered.
 *
 * @see WordImageBuilder#renderWords(int, int, ModelListCallback)
 */
public interface ModelListCallback {
    /**
     * Called when rendering completes.
     *
     * @param result list of generated Sticker models
     */
    void onResult(ArrayList<Sticker> result);
}

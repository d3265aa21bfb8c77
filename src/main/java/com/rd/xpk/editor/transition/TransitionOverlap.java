/*
 * Uses kind 0 on the shared kind-based base, whose prepare hands that kind to the engine as
 * parameter 0 and always returns true.
 */
package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * Transition that cross-fades the first clip into the second.
 */
public class TransitionOverlap extends KindTransition {

    public TransitionOverlap(ImageObject from, ImageObject to, int durationMs) {
        super(from, to, durationMs, 0);
    }

    @Override
    public Transition create(ImageObject from, ImageObject to) {
        // Gives the new pair of clips the same duration as this transition.
        return new TransitionOverlap(from, to, duration);
    }
}

/*
 * Passes kind 1 to the shared kind-based base, which sends it as engine parameter 0 when the
 * transition is prepared.
 */
package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * Transition that flashes to white between the clips.
 */
public class TransitionBlinkWhite extends KindTransition {

    public TransitionBlinkWhite(ImageObject from, ImageObject to, int durationMs) {
        super(from, to, durationMs, 1);
    }

    @Override
    public Transition create(ImageObject from, ImageObject to) {
        // Makes a new copy between other clips that reuses this duration.
        return new TransitionBlinkWhite(from, to, duration);
    }
}

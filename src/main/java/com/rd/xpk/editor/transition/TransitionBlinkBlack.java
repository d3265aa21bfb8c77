/*
 * Binds kind 2 to the shared kind-based base, whose prepare writes that kind to engine parameter 0
 * before the overlap is drawn.
 */
package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * Transition that dips to black between the clips.
 */
public class TransitionBlinkBlack extends KindTransition {

    public TransitionBlinkBlack(ImageObject from, ImageObject to, int durationMs) {
        super(from, to, durationMs, 2);
    }

    @Override
    public Transition create(ImageObject from, ImageObject to) {
        // Builds a fresh copy for another pair of clips, keeping this transition's duration.
        return new TransitionBlinkBlack(from, to, duration);
    }
}

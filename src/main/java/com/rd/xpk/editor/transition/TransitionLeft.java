package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * Transition that slides the second clip in from the right, moving left.
 */
public class TransitionLeft extends KindTransition {

    public TransitionLeft(ImageObject from, ImageObject to, int durationMs) {
        super(from, to, durationMs, 3);
    }

    @Override
    public Transition create(ImageObject from, ImageObject to) {
        return new TransitionLeft(from, to, duration);
    }
}

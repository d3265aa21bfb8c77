package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * Transition that slides the second clip in from the left, moving right.
 */
public class TransitionRight extends KindTransition {

    public TransitionRight(ImageObject from, ImageObject to, int durationMs) {
        super(from, to, durationMs, 4);
    }

    @Override
    public Transition create(ImageObject from, ImageObject to) {
        return new TransitionRight(from, to, duration);
    }
}

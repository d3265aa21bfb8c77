package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * Transition that slides the second clip in from the bottom, moving up.
 */
public class TransitionUp extends KindTransition {

    public TransitionUp(ImageObject from, ImageObject to, int durationMs) {
        super(from, to, durationMs, 5);
    }

    @Override
    public Transition create(ImageObject from, ImageObject to) {
        return new TransitionUp(from, to, duration);
    }
}

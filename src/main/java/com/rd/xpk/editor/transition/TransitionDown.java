package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * Transition that slides the second clip in from the top, moving down.
 */
public class TransitionDown extends KindTransition {

    public TransitionDown(ImageObject from, ImageObject to, int durationMs) {
        super(from, to, durationMs, 6);
    }

    @Override
    public Transition create(ImageObject from, ImageObject to) {
        return new TransitionDown(from, to, duration);
    }
}

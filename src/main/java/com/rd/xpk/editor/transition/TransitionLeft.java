package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * Transition that slides the second clip in from the right, moving left. The engine draws it from the overlap window of the two clips.
 */
public class TransitionLeft extends Transition {

    /** Kind of transition, engine parameter 0. */
    private static final int KIND = 3;

    public TransitionLeft(ImageObject from, ImageObject to, int durationMs) {
        super(from, to);
        duration = durationMs;
        setImages(from, to);
        linkImages(from, to);
    }

    @Override
    public Transition create(ImageObject from, ImageObject to) {
        return new TransitionLeft(from, to, duration);
    }

    @Override
    protected boolean prepare(EnhanceVideoEditor videoEditor) {
        setParam(0, KIND);
        return true;
    }
}

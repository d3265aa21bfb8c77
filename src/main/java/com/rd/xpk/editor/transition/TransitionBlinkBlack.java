package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * Transition that dips to black between the clips. The engine draws it from the overlap window of the two clips.
 */
public class TransitionBlinkBlack extends Transition {

    /** Kind of transition, engine parameter 0. */
    private static final int KIND = 2;

    public TransitionBlinkBlack(ImageObject from, ImageObject to, int durationMs) {
        super(from, to);
        duration = durationMs;
        setImages(from, to);
        linkImages(from, to);
    }

    @Override
    public Transition create(ImageObject from, ImageObject to) {
        return new TransitionBlinkBlack(from, to, duration);
    }

    @Override
    protected boolean prepare(EnhanceVideoEditor videoEditor) {
        setParam(0, KIND);
        return true;
    }
}

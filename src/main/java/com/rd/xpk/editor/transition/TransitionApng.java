package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * Transition whose mask is an animated PNG: the engine reveals the second clip through the
 * frames of the file over the overlap window.
 */
public class TransitionApng extends Transition {

    /** Kind of transition, engine parameter 0. */
    private static final int KIND = 7;

    private final String apngPath;

    public TransitionApng(ImageObject from, ImageObject to, String apngPath, int durationMs) {
        super(from, to);
        this.apngPath = apngPath;
        duration = durationMs;
        setImages(from, to);
        linkImages(from, to);
    }

    @Override
    public Transition create(ImageObject from, ImageObject to) {
        return new TransitionApng(from, to, apngPath, duration);
    }

    @Override
    protected boolean prepare(EnhanceVideoEditor videoEditor) {
        setParam(0, KIND);
        setTimedPath(0, 0, apngPath);
        return true;
    }
}

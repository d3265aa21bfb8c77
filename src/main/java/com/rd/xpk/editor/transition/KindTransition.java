package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * A transition the engine draws from the overlap window of the two clips, told apart only by its
 * kind, engine parameter 0.
 */
abstract class KindTransition extends Transition {
    private final int kind;

    KindTransition(ImageObject from, ImageObject to, int durationMs, int kind) {
        super(from, to);
        this.kind = kind;
        duration = durationMs;
        setImages(from, to);
        linkImages(from, to);
    }

    @Override
    protected boolean prepare(EnhanceVideoEditor videoEditor) {
        setParam(0, kind);
        return true;
    }
}

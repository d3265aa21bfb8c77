package com.rd.xpkuisdk.model;

import android.content.res.AssetManager;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * One kind of transition the picker offers; subclasses build the engine's transition between two
 * clips.
 */
public abstract class TransitionType {

    /** How long a transition plays, in ms. */
    public static final int DURATION = 1000;

    private final int id;
    private final TransitionInfo info;

    /** A built-in type: its title and icon are resources. */
    public TransitionType(int id, int drawableRes, int stringRes) {
        this.id = id;
        this.info = new TransitionInfo("#" + id, stringRes, drawableRes);
    }

    /** A downloaded type: its icon is a file and its title a text. */
    public TransitionType(int id, String iconPath, String title) {
        this.id = id;
        this.info = new TransitionInfo(title, title, iconPath, null);
    }

    public final int getId() {
        return id;
    }

    public final TransitionInfo getInfo() {
        return info;
    }

    /**
     * The transition from obj1 to obj2, or null for a type that builds none. The built-in and
     * downloaded animations are read from files, so the assets are not read here.
     */
    public final Transition createTransition(ImageObject obj1, ImageObject obj2, AssetManager assets) {
        return buildTransition(obj1, obj2, DURATION);
    }

    protected abstract Transition buildTransition(ImageObject obj1, ImageObject obj2, int duration);
}

package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The title bar's text-and-icon button.
 */
public class ExtButton extends Button implements RotateListener {
    public ExtButton(Context context) {
        super(context);
    }

    public ExtButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts upright: the camera screen calls this once after finding the button. */
    public void init() {
        setRotation(0);
    }

    /** Turns the button's face to the device angle (quarter turns, normalized to 0..359). */
    @Override
    public void setRotation(int degree) {
        int degrees = degree >= 0 ? degree % 360 : degree % 360 + 360;
        super.setRotation((float) -degrees);
    }
}

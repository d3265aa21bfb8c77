/*
 * Shows a disabled view at 40% opacity and an enabled one fully opaque, setting alpha after the
 * superclass records the state.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that is drawn dimmed while it is disabled.
 */
public class TwoStateImageView extends ImageView {
    private static final float DISABLED_ALPHA = 0.4f;

    public TwoStateImageView(Context context) {
        super(context);
    }

    public TwoStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Set on every call, so it overrides any alpha given to the view earlier.
        setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
    }
}

/*
 * Once inflation is done, gives every radio button nested at any depth inside this layout a shared
 * click listener, and each click calls check with the button's id. check walks the whole tree
 * again, checking the matching button and unchecking all others. It notifies the listener only
 * when the id differs from the last one checked. Buttons added after inflation get no listener.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit in several rows (nested layouts): one button is checked at
 * a time, and each change of the checked button is reported.
 */
public class MultiLineRadioGroup extends LinearLayout {
    public interface OnOptionSelectedListener {
        void onOptionSelected(int checkedId);
    }

    private OnOptionSelectedListener listener;
    /**
     * NO_ID until the first check, so the first real id counts as a change.
     */
    private int checkedId = View.NO_ID;
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            check(v.getId());
        }
    };

    public MultiLineRadioGroup(Context context) {
        super(context);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children declared in the layout exist, so the walk can reach them.
        hook(this);
    }

    private void hook(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                child.setOnClickListener(clickListener);
            } else if (child instanceof ViewGroup) {
                hook((ViewGroup) child);
            }
        }
    }

    private void setChecked(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(child.getId() == id);
            } else if (child instanceof ViewGroup) {
                setChecked((ViewGroup) child, id);
            }
        }
    }

    /**
     * Checks the button with this id and unchecks the others.
     */
    public void check(int id) {
        setChecked(this, id);
        // Clicking the button that is already checked re-applies the marks but sends no event.
        if (id != checkedId) {
            checkedId = id;
            if (listener != null) {
                listener.onOptionSelected(id);
            }
        }
    }
}

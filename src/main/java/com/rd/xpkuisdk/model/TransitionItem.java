/*
 * A transition slot in the clip row: taps go to the secondary listener rather than the primary
 * one, selection shows through the icon's selected state and the title colour, and the slot keeps
 * a type name for its caller.
 */
package com.rd.xpkuisdk.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.xpkuisdk.R;

/**
 * The slot between two clips in the picker's clip row: shows the name of the transition it holds.
 * A tap makes it the slot being edited.
 */
public final class TransitionItem extends EffectModel {

    private ImageView iconView;
    private TextView titleView;
    private String typeName;

    /**
     * The views come from createView, called inside super(), so they are ready here; the icon and
     * title given are the slot's starting look.
     */
    public TransitionItem(Context context, int drawableRes, int id, int stringRes) {
        super(context, id);
        iconView.setImageResource(drawableRes);
        titleView.setText(stringRes);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondaryListener != null) {
                    secondaryListener.onItemActivated(getId());
                }
            }
        });
    }

    @Override
    public void createView() {
        view = inflater.inflate(R.layout.item_transition_slot, null);
        iconView = (ImageView) view.findViewById(R.id.transition_slot_icon);
        titleView = (TextView) view.findViewById(R.id.transition_slot_title);
    }

    /**
     * Only stored; nothing here shows it, and the visible title is set separately.
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * A 0 resource leaves the current text, so a plain title set with setTitle survives.
     */
    public void setTitleRes(int titleRes) {
        if (titleRes != 0) {
            titleView.setText(titleRes);
        }
    }

    @Override
    public void select(int position) {
        // Drives the icon drawable's selected state.
        iconView.setSelected(true);
        titleView.setTextColor(context.getResources().getColor(R.color.item_text_selected));
    }

    @Override
    public void deselect() {
        iconView.setSelected(false);
        titleView.setTextColor(context.getResources().getColor(R.color.item_text_normal));
    }

    /** Shows the slot as not being edited. */
    public void resetSelection() {
        setSelected(false);
    }
}

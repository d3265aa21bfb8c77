package com.rd.xpkuisdk.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One item of a horizontal pick list (theme, option, transition, clip thumbnail) with its view.
 * Its id is the position it was made with; a SelectableItemList selects items by id.
 */
public abstract class EffectModel {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected View view;
    protected final int position;
    protected PrimaryListener itemListener;
    protected SecondaryListener secondaryListener;
    protected int typeId;
    protected int value;
    private boolean selected;

    public EffectModel(Context context, int position) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.position = position;
        createView();
    }

    /** Inflates the item's view into view. */
    public abstract void createView();

    public void select(int position) {
    }

    public void deselect() {
    }

    public void reset() {
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            select(position);
        } else {
            deselect();
        }
    }

    public final boolean isSelected() {
        return selected;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public final int getId() {
        return position;
    }

    public final View getView() {
        return view;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public final int getTypeId() {
        return typeId;
    }

    public final void setPrimaryListener(PrimaryListener listener) {
        this.itemListener = listener;
    }

    public final void setSecondaryListener(SecondaryListener listener) {
        this.secondaryListener = listener;
    }

    /** Told when the item is picked (its id). */
    public interface PrimaryListener {
        void onItemSelected(int index);
    }

    /** Told when the item is activated as a slot (its id). */
    public interface SecondaryListener {
        void onItemActivated(int index);
    }

    /** Told which effect value an item picked. */
    public interface EffectSelectListener {
        void selectEffect(int value, EffectModel effectModel);
    }
}

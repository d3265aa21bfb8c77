/*
 * A transition type in the type row: the constructor fills the icon from a resource or an image
 * file and the title from a resource or plain text, and a tap reports the item id first to the
 * pick list's primary listener, then to the callback.
 */
package com.rd.xpkuisdk.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.xpkuisdk.R;

/**
 * One transition type in the picker's type row: its icon and title. A tap selects it in the row
 * and tells the callback the type id.
 */
public final class TransitionTypeItem extends EffectModel {

    /** Told which type was tapped. */
    public interface Callback {
        void onTypeSelected(int typeId);
    }

    private final TransitionInfo info;
    private ImageView iconView;
    private TextView titleView;

    public TransitionTypeItem(Context context, TransitionInfo info, int id, final Callback callback) {
        super(context, id);
        this.info = info;
        // A resource icon wins over a file; with neither, the layout's default icon stays.
        if (info.getIconRes() != 0) {
            iconView.setImageResource(info.getIconRes());
        } else if (!TextUtils.isEmpty(info.getIconPath())) {
            DataStore.getInstance(context).displayImage(info.getIconPath(), new DataStore.ImageOptions(), iconView);
        }
        // A built-in type gets its string resource; a downloaded type, built with titleRes 0,
        // falls through to its text.
        if (info.getTitleRes() != 0) {
            titleView.setText(info.getTitleRes());
        } else {
            titleView.setText(info.getTitle());
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick list's listener is told before the callback; both get the same id.
                if (itemListener != null) {
                    itemListener.onItemSelected(getId());
                }
                if (callback != null) {
                    callback.onTypeSelected(getId());
                }
            }
        });
    }

    @Override
    public void createView() {
        view = inflater.inflate(R.layout.item_transition_type, null);
        iconView = (ImageView) view.findViewById(R.id.transition_type_icon);
        titleView = (TextView) view.findViewById(R.id.transition_type_title);
    }

    public TransitionInfo getInfo() {
        return info;
    }

    /**
     * Only the title colour marks the selection; the icon stays the same.
     */
    @Override
    public void select(int position) {
        titleView.setTextColor(context.getResources().getColor(R.color.item_text_selected));
    }

    @Override
    public void deselect() {
        titleView.setTextColor(context.getResources().getColor(R.color.item_text_normal));
    }
}

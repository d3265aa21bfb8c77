/*
 * A fixed pick-list entry whose layout is inflated during the base constructor and then filled;
 * select and deselect swap the icon and the label background.
 */
package com.rd.xpkuisdk.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.xpkuisdk.R;

/**
 * A fixed entry of a pick list (such as "more" and "none"): an icon and a label; a tap picks it.
 */
public final class OptionItem extends EffectModel {

    private final IconLabel iconLabel;
    /**
     * Assigned inside createView, which runs during super(); giving these fields an initializer
     * would overwrite the views once the base constructor returns.
     */
    private ImageView iconView;
    private TextView labelView;

    /**
     * iconLabel is set only after super() returns, so createView must not read it.
     */
    public OptionItem(Context context, IconLabel iconLabel, int position) {
        super(context, position);
        this.iconLabel = iconLabel;
        iconView.setImageResource(iconLabel.icon);
        labelView.setText(iconLabel.label);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemSelected(OptionItem.this.position);
                }
            }
        });
    }

    @Override
    public void createView() {
        view = inflater.inflate(R.layout.item_theme, null);
        iconView = (ImageView) view.findViewById(R.id.iv_theme_icon);
        labelView = (TextView) view.findViewById(R.id.tv_theme_name);
        // The layout's own selected mark is hidden; selection shows through the icon and the label
        // colour instead.
        view.findViewById(R.id.iv_theme_selected).setVisibility(View.INVISIBLE);
    }

    @Override
    public void select(int position) {
        iconView.setImageResource(iconLabel.selectedIcon);
        labelView.setBackgroundColor(context.getResources().getColor(R.color.theme_name_selected_bg));
    }

    @Override
    public void deselect() {
        iconView.setImageResource(iconLabel.icon);
        labelView.setBackgroundColor(context.getResources().getColor(R.color.theme_name_normal_bg));
    }
}

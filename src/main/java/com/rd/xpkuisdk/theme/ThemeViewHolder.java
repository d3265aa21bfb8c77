/*
 * Shows one theme as a selectable list item with its icon and name, and forwards taps on the icon
 * to the item listener and the effect select listener.
 */
package com.rd.xpkuisdk.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.model.DataStore;
import com.rd.xpkuisdk.model.EffectModel;

public final class ThemeViewHolder extends EffectModel {


    private ThemeInfo info;
    private EffectModel.EffectSelectListener listener;

    public ThemeViewHolder(Context context, ThemeInfo info, int position) {
        super(context, position);
        this.info = info;
        this.listener = null;
        // imageView and titleView must already be set here; in the shown code only createView
        // assigns them.
        DataStore.getInstance(this.context).displayImage(this.info.getIconPath(),
                new DataStore.ImageOptions(),
                imageView);
        titleView.setText(this.info.getName());

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The item listener is told first and the effect listener second, each only if
                // non-null.
                if (itemListener != null)
                    itemListener.onItemSelected(ThemeViewHolder.this.position);

                if (listener != null) {
                    listener.selectEffect(ThemeViewHolder.this.position, ThemeViewHolder.this);
                }
            }
        });

    }

    @SuppressLint("InflateParams")
    @Override
    public final void createView() {
        view = inflater.inflate(R.layout.item_theme, null);
        imageView = (ImageView) view.findViewById(R.id.iv_theme_icon);
        titleView = (TextView) view.findViewById(R.id.tv_theme_name);
        selectedMark = (ImageView) view.findViewById(R.id.iv_theme_selected);
    }


    /**
     * These fields have no initializers, so values assigned before the constructor body runs are
     * kept.
     */
    private ImageView imageView;
    private TextView titleView;
    private ImageView selectedMark;


    @Override
    public final void select(int position) {
        // The position argument is ignored; select and deselect only toggle the mark and the name
        // background.
        selectedMark.setVisibility(View.VISIBLE);
        titleView.setBackgroundColor(context.getResources().getColor(R.color.theme_name_selected_bg));
    }

    @Override
    public final void deselect() {
        selectedMark.setVisibility(View.INVISIBLE);
        titleView.setBackgroundColor(context.getResources().getColor(R.color.theme_name_normal_bg));
    }


}

/*
 * Shows a fixed panel of ten filter options. A tap checks exactly one icon, highlights its label,
 * and sends its code (40–49) through selectValue to the static currentValue and host.applyFilter.
 * The inflated root view and its twenty cached child views are reused across onCreateView calls
 * until onDestroyView clears rootView, which forces a fresh inflate and rebinding. The last
 * clicked view is kept across view rebuilds, and onActivityCreated replays the click to restore
 * the highlight and resend its code. onAttach must run before any click, because selectValue calls
 * the host.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rd.xpkuisdk.EditorCallback2;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.ui.ExtCircleImageView;

public final class FilterOptionFragment extends BaseFragment {

    /**
     * Static and shared by all instances. It starts at 40, the code of option_1, and holds the
     * last code passed to selectValue.
     */
    public static int currentValue = 40;
    /**
     * The last clicked view. It is not cleared in onDestroyView, so it outlives a view rebuild.
     * Only its id is read on replay, so the new icon and label fields are the ones that get
     * updated.
     */
    private View selectedView;
    private EditorCallback2 host;
    private ExtCircleImageView optionIcon1;
    private ExtCircleImageView optionIcon2;
    private ExtCircleImageView optionIcon3;
    private ExtCircleImageView optionIcon4;
    private ExtCircleImageView optionIcon5;
    private ExtCircleImageView optionIcon6;
    private ExtCircleImageView optionIcon7;
    private ExtCircleImageView optionIcon8;
    private ExtCircleImageView optionIcon9;
    private ExtCircleImageView optionIcon10;
    private TextView optionLabel1;
    private TextView optionLabel2;
    private TextView optionLabel3;
    private TextView optionLabel4;
    private TextView optionLabel5;
    private TextView optionLabel6;
    private TextView optionLabel7;
    private TextView optionLabel8;
    private TextView optionLabel9;
    private TextView optionLabel10;
    /**
     * Both colours stay 0 until onCreateView reads them, and they stay 0 if getResources returns
     * null.
     */
    private int normalColor = 0;
    private int highlightColor = 0;
    /**
     * Clears all ten options, then checks the clicked one. option_1..option_10 report 40, 41, 42,
     * 43, 44, 45, 46, 47, 48 and 49. Unlike the category grid, 40 and 41 are sent unchanged.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
            // If the view's id matches none of the ten options, -1 is still passed to selectValue.
            int value = -1;
            int id = view.getId();
            // Saved before anything else so onActivityCreated can replay this same click.
            FilterOptionFragment.this.selectedView = view;
            // Clearing all ten icons and labels first means exactly one option ends up checked for
            // a matched id. For an unmatched id, none does.
            FilterOptionFragment.this.optionIcon1.setChecked(false);
            FilterOptionFragment.this.optionIcon2.setChecked(false);
            FilterOptionFragment.this.optionIcon3.setChecked(false);
            FilterOptionFragment.this.optionIcon4.setChecked(false);
            FilterOptionFragment.this.optionIcon5.setChecked(false);
            FilterOptionFragment.this.optionIcon6.setChecked(false);
            FilterOptionFragment.this.optionIcon7.setChecked(false);
            FilterOptionFragment.this.optionIcon8.setChecked(false);
            FilterOptionFragment.this.optionIcon9.setChecked(false);
            FilterOptionFragment.this.optionIcon10.setChecked(false);
            FilterOptionFragment.this.optionLabel1.setTextColor(normalColor);
            FilterOptionFragment.this.optionLabel2.setTextColor(normalColor);
            FilterOptionFragment.this.optionLabel3.setTextColor(normalColor);
            FilterOptionFragment.this.optionLabel4.setTextColor(normalColor);
            FilterOptionFragment.this.optionLabel5.setTextColor(normalColor);
            FilterOptionFragment.this.optionLabel6.setTextColor(normalColor);
            FilterOptionFragment.this.optionLabel7.setTextColor(normalColor);
            FilterOptionFragment.this.optionLabel8.setTextColor(normalColor);
            FilterOptionFragment.this.optionLabel9.setTextColor(normalColor);
            FilterOptionFragment.this.optionLabel10.setTextColor(normalColor);
            // option_N maps to 39 + N. For example, option_3 gives 42 and option_10 gives 49.
            if (id == ResourceIds.IdRes.option_1) {
                value = 40;
                FilterOptionFragment.this.optionIcon1.setChecked(true);
                FilterOptionFragment.this.optionLabel1.setTextColor(highlightColor);
            } else if (id == ResourceIds.IdRes.option_2) {
                value = 41;
                FilterOptionFragment.this.optionIcon2.setChecked(true);
                FilterOptionFragment.this.optionLabel2.setTextColor(highlightColor);
            } else if (id == ResourceIds.IdRes.option_3) {
                FilterOptionFragment.this.optionIcon3.setChecked(true);
                FilterOptionFragment.this.optionLabel3.setTextColor(highlightColor);
                value = 42;
            } else if (id == ResourceIds.IdRes.option_4) {
                value = 43;
                FilterOptionFragment.this.optionIcon4.setChecked(true);
                FilterOptionFragment.this.optionLabel4.setTextColor(highlightColor);
            } else if (id == ResourceIds.IdRes.option_5) {
                value = 44;
                FilterOptionFragment.this.optionIcon5.setChecked(true);
                FilterOptionFragment.this.optionLabel5.setTextColor(highlightColor);
            } else if (id == ResourceIds.IdRes.option_6) {
                value = 45;
                FilterOptionFragment.this.optionIcon6.setChecked(true);
                FilterOptionFragment.this.optionLabel6.setTextColor(highlightColor);
            } else if (id == ResourceIds.IdRes.option_7) {
                value = 46;
                FilterOptionFragment.this.optionIcon7.setChecked(true);
                FilterOptionFragment.this.optionLabel7.setTextColor(highlightColor);
            } else if (id == ResourceIds.IdRes.option_8) {
                value = 47;
                FilterOptionFragment.this.optionIcon8.setChecked(true);
                FilterOptionFragment.this.optionLabel8.setTextColor(highlightColor);
            } else if (id == ResourceIds.IdRes.option_9) {
                value = 48;
                FilterOptionFragment.this.optionIcon9.setChecked(true);
                FilterOptionFragment.this.optionLabel9.setTextColor(highlightColor);
            } else if (id == ResourceIds.IdRes.option_10) {
                value = 49;
                FilterOptionFragment.this.optionIcon10.setChecked(true);
                FilterOptionFragment.this.optionLabel10.setTextColor(highlightColor);
            }
            // Sends the code without the 40→1 and 41→2 mapping that the category grid applies.
            FilterOptionFragment.this.selectValue(value);
        }
    };

    public FilterOptionFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.host = (EditorCallback2) activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained rootView is returned as is, with its bound fields and listeners. It is null
        // only on first creation or after onDestroyView.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(ResourceIds.LayoutRes.fragment_filter_option, null);
            // All twenty fields must be bound before any click or replay, because the listener
            // writes to every one of them.
            this.optionIcon1 = (ExtCircleImageView) this.findView(ResourceIds.IdRes.option_icon_1);
            this.optionIcon2 = (ExtCircleImageView) this.findView(ResourceIds.IdRes.option_icon_2);
            this.optionIcon3 = (ExtCircleImageView) this.findView(ResourceIds.IdRes.option_icon_3);
            this.optionIcon4 = (ExtCircleImageView) this.findView(ResourceIds.IdRes.option_icon_4);
            this.optionIcon5 = (ExtCircleImageView) this.findView(ResourceIds.IdRes.option_icon_5);
            this.optionIcon6 = (ExtCircleImageView) this.findView(ResourceIds.IdRes.option_icon_6);
            this.optionIcon7 = (ExtCircleImageView) this.findView(ResourceIds.IdRes.option_icon_7);
            this.optionIcon8 = (ExtCircleImageView) this.findView(ResourceIds.IdRes.option_icon_8);
            this.optionIcon9 = (ExtCircleImageView) this.findView(ResourceIds.IdRes.option_icon_9);
            this.optionIcon10 = (ExtCircleImageView) this.findView(ResourceIds.IdRes.option_icon_10);
            this.optionLabel1 = (TextView) this.findView(ResourceIds.IdRes.option_label_1);
            this.optionLabel2 = (TextView) this.findView(ResourceIds.IdRes.option_label_2);
            this.optionLabel3 = (TextView) this.findView(ResourceIds.IdRes.option_label_3);
            this.optionLabel4 = (TextView) this.findView(ResourceIds.IdRes.option_label_4);
            this.optionLabel5 = (TextView) this.findView(ResourceIds.IdRes.option_label_5);
            this.optionLabel6 = (TextView) this.findView(ResourceIds.IdRes.option_label_6);
            this.optionLabel7 = (TextView) this.findView(ResourceIds.IdRes.option_label_7);
            this.optionLabel8 = (TextView) this.findView(ResourceIds.IdRes.option_label_8);
            this.optionLabel9 = (TextView) this.findView(ResourceIds.IdRes.option_label_9);
            this.optionLabel10 = (TextView) this.findView(ResourceIds.IdRes.option_label_10);
            Resources resources = getResources();
            // Without resources the colours stay 0, and labels are then set to that colour value
            // on click.
            if (resources != null) {
                this.normalColor = resources.getColor(ResourceIds.ColorRes.option_text_normal);
                this.highlightColor = resources.getColor(ResourceIds.ColorRes.item_text_selected);
            }
            // The click targets are the option_N containers, not the icon views. The listener
            // switches on these ids.
            this.findView(ResourceIds.IdRes.option_1).setOnClickListener(this.optionClickListener);
            this.findView(ResourceIds.IdRes.option_2).setOnClickListener(this.optionClickListener);
            this.findView(ResourceIds.IdRes.option_3).setOnClickListener(this.optionClickListener);
            this.findView(ResourceIds.IdRes.option_4).setOnClickListener(this.optionClickListener);
            this.findView(ResourceIds.IdRes.option_5).setOnClickListener(this.optionClickListener);
            this.findView(ResourceIds.IdRes.option_6).setOnClickListener(this.optionClickListener);
            this.findView(ResourceIds.IdRes.option_7).setOnClickListener(this.optionClickListener);
            this.findView(ResourceIds.IdRes.option_8).setOnClickListener(this.optionClickListener);
            this.findView(ResourceIds.IdRes.option_9).setOnClickListener(this.optionClickListener);
            this.findView(ResourceIds.IdRes.option_10).setOnClickListener(this.optionClickListener);
        }
        return this.rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restore a non-default selection after the view is recreated
        if (this.selectedView != null && this.selectedView.getId() != ResourceIds.IdRes.option_1) {
            // Replaying runs the whole click path, so applyFilter is called again with the stored
            // option's code. Nothing is replayed when there was no click yet or when the last
            // click was option_1.
            this.optionClickListener.onClick(this.selectedView);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes the next onCreateView inflate a new layout and rebind every
        // field and listener.
        this.rootView = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requires host to be set by onAttach. Each call overwrites the shared currentValue before
     * notifying the host.
     */
    public final void selectValue(int value) {
        currentValue = value;
        this.host.applyFilter(currentValue);
    }
}

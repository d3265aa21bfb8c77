/*
 * Builds a catalog of filter effects grouped into tabs and shows the active group as a single
 * horizontal row of icons in a GridView. onAttach stores the host editor and context, onCreate
 * fills the groups (a single group in edit mode), and onCreateView binds the grid, tabs and
 * adapter, so that order is required. A tap on an icon, or a selectEffect callback, marks the
 * matching item in every group, maps codes 40 and 41 to 1 and 2, stores the result in the static
 * selectedValue and sends it to host.applyFilter. Instances made with the no-argument constructor
 * skip both setup steps and show only the bare layout.
 */
package com.rd.xpkuisdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rd.lib.utils.DeviceInfo;
import com.rd.xpkuisdk.EditorCallback2;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.VideoEditActivity;
import com.rd.xpkuisdk.model.DataStore;
import com.rd.xpkuisdk.model.EffectModel;
import com.rd.xpkuisdk.ui.ExtCircleImageView;
import com.rd.xpkuisdk.util.EditConstants;

import java.util.ArrayList;
import java.util.Iterator;

public final class FilterCategoryFragment extends BaseFragment implements EffectModel.EffectSelectListener {

    /**
     * Static, so it is shared by every instance and keeps the last code sent to the host after the
     * 40→1 and 41→2 mapping.
     */
    public static int selectedValue = 0;
    /**
     * Maps the checked tab to a group index: category_tab_1 is group 0 through category_tab_7 as
     * group 6. An unmatched id leaves position at 0, so the first group is shown.
     */
    private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public final void onCheckedChanged(RadioGroup group, int checkedId) {
            int position = 0;
            if (checkedId == ResourceIds.IdRes.category_tab_1) {
                position = 0;
            } else if (checkedId == ResourceIds.IdRes.category_tab_2) {
                position = 1;
            } else if (checkedId == ResourceIds.IdRes.category_tab_3) {
                position = 2;
            } else if (checkedId == ResourceIds.IdRes.category_tab_4) {
                position = 3;
            } else if (checkedId == ResourceIds.IdRes.category_tab_5) {
                position = 4;
            } else if (checkedId == ResourceIds.IdRes.category_tab_6) {
                position = 5;
            } else if (checkedId == ResourceIds.IdRes.category_tab_7) {
                position = 6;
            }
            // Records the id of the checked tab on the fragment itself.
            FilterCategoryFragment.this.checkedId = checkedId;
            categoryAdapter.setItems(categories.get(position));
            // Resizes the grid for the new group, since a row's width depends on how many items it
            // has.
            updateColumns(categories.get(position).size());
        }
    };
    /**
     * One inner list per tab. Every group starts with a value-0 entry, so the "none" option is
     * reachable from any tab.
     */
    private ArrayList<ArrayList<CategoryItem>> categories = new ArrayList<ArrayList<FilterCategoryFragment.CategoryItem>>();
    private CategoryAdapter categoryAdapter;
    private GridView grid;
    private RadioGroup tabGroup;
    /**
     * The EffectModel from the latest selectEffect call. It is told to deselect whenever a newer
     * choice is made here.
     */
    private EffectModel effectCallback;
    /**
     * Set to true only by the two argument constructors. With false, onCreate and onCreateView
     * build no data or adapter.
     */
    private boolean initialized = false;
    /**
     * When true, the GridView given to the constructor is used. Otherwise onCreateView takes the
     * layout's own effect_grid.
     */
    private boolean hasGridArg;
    /**
     * When true, the grid shows one flattened list built from all groups instead of one tab's
     * group.
     */
    private boolean showAllItems;
    private boolean editMode;
    private ArrayList<CategoryItem> allItems;
    private EditorCallback2 host;
    private int checkedId = 0;


    /**
     * Context used by the adapter to inflate item views. It is set in onAttach, so rows can only
     * be built after attach.
     */
    private Context context2;

    public FilterCategoryFragment() {
    }

    /**
     * The grid given here is kept only if hasGridArg is true. Otherwise onCreateView overwrites it
     * with the layout's grid.
     */
    public FilterCategoryFragment(GridView grid, boolean hasGridArg) {
        this.hasGridArg = hasGridArg;
        this.grid = grid;
        initialized = true;
    }

    public FilterCategoryFragment(boolean showAllItems) {
        this.showAllItems = showAllItems;
        initialized = true;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context2 = activity;
        // This cast throws ClassCastException if the activity does not implement EditorCallback2.
        this.host = (EditorCallback2) activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initialized) {
            int position;
            // Seven groups: codes 5–10, 11–14, 15–21, 22–26, 27–32, 33–37 and 38–39. Each group is
            // preceded by the shared code 0.
            if (!this.editMode) {
                ArrayList<CategoryItem> group = new ArrayList<CategoryItem>();
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_none, getString(ResourceIds.StringRes.effect_name_none), 0));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_5, getString(ResourceIds.StringRes.effect_name_5), 5));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_6, getString(ResourceIds.StringRes.effect_name_6), 6));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_7, getString(ResourceIds.StringRes.effect_name_7), 7));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_8, getString(ResourceIds.StringRes.effect_name_8), 8));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_9, getString(ResourceIds.StringRes.effect_name_9), 9));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_10, getString(ResourceIds.StringRes.effect_name_10), 10));
                categories.add(group);
                group = new ArrayList<CategoryItem>();
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_none, getString(ResourceIds.StringRes.effect_name_none), 0));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_11, getString(ResourceIds.StringRes.effect_name_11), 11));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_12, getString(ResourceIds.StringRes.effect_name_12), 12));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_13, getString(ResourceIds.StringRes.effect_name_13), 13));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_14, getString(ResourceIds.StringRes.effect_name_14), 14));
                categories.add(group);
                group = new ArrayList<CategoryItem>();
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_none, getString(ResourceIds.StringRes.effect_name_none), 0));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_15, getString(ResourceIds.StringRes.effect_name_15), 15));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_16, getString(ResourceIds.StringRes.effect_name_16), 16));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_17, getString(ResourceIds.StringRes.effect_name_17), 17));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_18, getString(ResourceIds.StringRes.effect_name_18), 18));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_19, getString(ResourceIds.StringRes.effect_name_19), 19));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_20, getString(ResourceIds.StringRes.effect_name_20), 20));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_21, getString(ResourceIds.StringRes.effect_name_21), 21));
                categories.add(group);
                group = new ArrayList<CategoryItem>();
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_none, getString(ResourceIds.StringRes.effect_name_none), 0));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_22, getString(ResourceIds.StringRes.effect_name_22), 22));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_23, getString(ResourceIds.StringRes.effect_name_23), 23));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_24, getString(ResourceIds.StringRes.effect_name_24), 24));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_25, getString(ResourceIds.StringRes.effect_name_25), 25));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_26, getString(ResourceIds.StringRes.effect_name_26), 26));
                categories.add(group);
                group = new ArrayList<CategoryItem>();
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_none, getString(ResourceIds.StringRes.effect_name_none), 0));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_27, getString(ResourceIds.StringRes.effect_name_27), 27));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_28, getString(ResourceIds.StringRes.effect_name_28), 28));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_29, getString(ResourceIds.StringRes.effect_name_29), 29));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_30, getString(ResourceIds.StringRes.effect_name_30), 30));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_31, getString(ResourceIds.StringRes.effect_name_31), 31));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_32, getString(ResourceIds.StringRes.effect_name_32), 32));
                categories.add(group);
                group = new ArrayList<CategoryItem>();
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_none, getString(ResourceIds.StringRes.effect_name_none), 0));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_33, getString(ResourceIds.StringRes.effect_name_33), 33));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_34, getString(ResourceIds.StringRes.effect_name_34), 34));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_35, getString(ResourceIds.StringRes.effect_name_35), 35));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_36, getString(ResourceIds.StringRes.effect_name_36), 36));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_37, getString(ResourceIds.StringRes.effect_name_37), 37));
                categories.add(group);
                group = new ArrayList<CategoryItem>();
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_none, getString(ResourceIds.StringRes.effect_name_none), 0));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_38, getString(ResourceIds.StringRes.effect_name_38), 38));
                group.add(new CategoryItem(ResourceIds.DrawableRes.effect_39, getString(ResourceIds.StringRes.effect_name_39), 39));
                categories.add(group);
            } else {
                // Edit mode uses one group, codes 40–47, with its own "none" icon and label.
                ArrayList<CategoryItem> group2 = new ArrayList<CategoryItem>();
                group2.add(new CategoryItem(ResourceIds.DrawableRes.edit_effect_none, getString(ResourceIds.StringRes.edit_effect_name_none), 0));
                group2.add(new CategoryItem(ResourceIds.DrawableRes.effect_40, getString(ResourceIds.StringRes.effect_name_40), 40));
                group2.add(new CategoryItem(ResourceIds.DrawableRes.effect_41, getString(ResourceIds.StringRes.effect_name_41), 41));
                group2.add(new CategoryItem(ResourceIds.DrawableRes.effect_42, getString(ResourceIds.StringRes.effect_name_42), 42));
                group2.add(new CategoryItem(ResourceIds.DrawableRes.effect_43, getString(ResourceIds.StringRes.effect_name_43), 43));
                group2.add(new CategoryItem(ResourceIds.DrawableRes.effect_44, getString(ResourceIds.StringRes.effect_name_44), 44));
                group2.add(new CategoryItem(ResourceIds.DrawableRes.effect_45, getString(ResourceIds.StringRes.effect_name_45), 45));
                group2.add(new CategoryItem(ResourceIds.DrawableRes.effect_46, getString(ResourceIds.StringRes.effect_name_46), 46));
                group2.add(new CategoryItem(ResourceIds.DrawableRes.effect_47, getString(ResourceIds.StringRes.effect_name_47), 47));
                categories.add(group2);
            }
            // The flattened list is one "none" entry followed by every group's items after index
            // 0. Outside edit mode that is 1 + 6 + 4 + 7 + 5 + 6 + 5 + 2 = 36 items. The same
            // CategoryItem objects are added, so selectValue's flags over categories also show in
            // this list.
            if (this.showAllItems) {
                this.allItems = new ArrayList();
                this.allItems.add(new CategoryItem(ResourceIds.DrawableRes.effect_none, getString(ResourceIds.StringRes.effect_name_none), 0));
                Iterator it = this.categories.iterator();
                while (it.hasNext()) {
                    ArrayList<CategoryItem> categoryitems = (ArrayList) it.next();
                    // Skip each category's leading "none" entry
                    for (position = 1; position < categoryitems.size(); position++) {
                        this.allItems.add(categoryitems.get(position));
                    }
                }
            }
            this.pageTag = getString(ResourceIds.StringRes.filter_title);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.LayoutRes.fragment_filter_category, null);
        if (initialized) {
            DataStore.init(getActivity());
            DataStore.setThumbnailSize(EditConstants.DEFAULT_SIZE, EditConstants.DEFAULT_SIZE);
            if (!this.hasGridArg) {
                this.grid = (GridView) view.findViewById(ResourceIds.IdRes.effect_grid);
                // The 15 dp top padding is added only when the fragment owns the grid and shows
                // one group at a time.
                if (!this.showAllItems) {
                    view.findViewById(ResourceIds.IdRes.effect_grid_container).setPadding(0, DeviceInfo.dpToPx(15.0f), 0, 0);
                }
            }
            this.tabGroup = (RadioGroup) view.findViewById(ResourceIds.IdRes.category_tabs);
            // INVISIBLE keeps the tab bar's space in the layout. Disabling it and not attaching
            // checkListener stops tab switches, which matters because edit mode has only group 0.
            if (this.editMode) {
                this.tabGroup.setVisibility(View.INVISIBLE);
                this.tabGroup.setEnabled(false);
                View tabInfo = view.findViewById(ResourceIds.IdRes.category_tabs_frame);
                if (tabInfo != null) {
                    tabInfo.setVisibility(View.INVISIBLE);
                }
            } else {
                this.tabGroup.setOnCheckedChangeListener(this.checkListener);
                this.tabGroup.setVisibility(View.VISIBLE);
            }
            this.categoryAdapter = new CategoryAdapter();
            // The grid starts on the flattened list or on group 0. It never starts on another tab.
            ArrayList<CategoryItem> initialItems = this.showAllItems ? this.allItems : this.categories.get(0);
            this.categoryAdapter.setItems(initialItems);
            // Column count and width must be set from the list size before the adapter draws rows.
            this.updateColumns(initialItems.size());
            this.grid.setAdapter(this.categoryAdapter);
            // Marks the item matching the activity's current filter. This only sets flags and does
            // not call host.applyFilter.
            this.selectValue(VideoEditActivity.filterType);
        }
        return view;
    }

    // Sizes the grid so that all items fit in a single row
    private void updateColumns(int i) {
        // The row width in pixels is i·65·density + i·5 + 10·density. For example, 7 items at
        // density 2 gives 910 + 35 + 20 = 965 px. The grid's height is MATCH_PARENT (-1).
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (i * 65 * density + i * 5 + 10.0f * density), -1);
        grid.setLayoutParams(layoutParams);
        // Each column is 65 dp. The 5 px horizontal spacing is not scaled by density, which
        // matches the i·5 term above.
        grid.setColumnWidth((int) (65.0f * density));
        grid.setHorizontalSpacing(5);
        // 0 is GridView's NO_STRETCH, so columns keep their fixed width. With numColumns equal to
        // the item count, everything stays in one row.
        grid.setStretchMode(0);
        grid.setNumColumns(i);
    }

    /**
     * Sets selected on every item of every group: true where value matches, false otherwise.
     * Choosing 0 therefore marks the "none" entry in all groups, and a value found nowhere clears
     * them all. It does not redraw, so callers must notify the adapter.
     */
    public final void selectValue(int value) {
        Iterator categoryIterator = this.categories.iterator();

        while (categoryIterator.hasNext()) {
            ArrayList categoryItems = (ArrayList) categoryIterator.next();
            Iterator itemIterator = categoryItems.iterator();

            while (itemIterator.hasNext()) {
                CategoryItem categoryItem = (CategoryItem) itemIterator.next();
                if (categoryItem.value == value) {
                    categoryItem.selected = true;
                } else {
                    categoryItem.selected = false;
                }
            }
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called through EffectModel.EffectSelectListener. The adapter may still be null if the
     * callback arrives before onCreateView, hence the check.
     */
    @Override
    public final void selectEffect(int value, EffectModel effectModel) {
        selectValue(value);
        if (this.categoryAdapter != null) {
            this.categoryAdapter.notifyDataSetChanged();
        }
        // Values 40 and 41 are reported as 1 and 2
        if (value == 40) {
            value = 1;
        } else if (value == 41) {
            value = 2;
        }
        selectedValue = value;
        this.host.applyFilter(selectedValue);
        if (this.effectCallback != null) {
            // The previous EffectModel is deselected before the new one is stored, so at most one
            // model is held as active here.
            this.effectCallback.deselect();
        }
        this.effectCallback = effectModel;
    }

    /**
     * Binds the current item list to the grid. setItems must be called before the grid asks for
     * getCount.
     */
    private final class CategoryAdapter extends BaseAdapter {

        private int normalColor;
        private int highlightColor;
        ArrayList<CategoryItem> items;

        public CategoryAdapter() {
            Resources resources = FilterCategoryFragment.this.getResources();
            // Both colours are read once, when the adapter is created in onCreateView.
            this.normalColor = resources.getColor(ResourceIds.ColorRes.item_text_normal);
            this.highlightColor = resources.getColor(ResourceIds.ColorRes.item_text_selected);
        }

        public final void setItems(ArrayList<CategoryItem> items) {
            this.items = items;
            // Swapping the list always triggers a redraw, so tab switches show at once.
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0L;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep their old click listener, so a new one is attached on every
            // bind. This keeps the tapped item matching the row's current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context2).inflate(ResourceIds.LayoutRes.item_filter_effect, null);
            }
            final CategoryItem categoryItem = this.items.get(position);
            ExtCircleImageView circleImageView = (ExtCircleImageView) convertView.findViewById(ResourceIds.IdRes.item_icon);
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // This follows the same path as selectEffect, but the stored EffectModel is
                    // only deselected and not replaced.
                    selectValue(categoryItem.value);
                    int value = categoryItem.value;
                    if (value == 40) {
                        value = 1;
                    } else if (value == 41) {
                        value = 2;
                    }
                    selectedValue = value;
                    host.applyFilter(selectedValue);
                    if (effectCallback != null) {
                        effectCallback.deselect();
                    }
                    // Redraws so that the checked ring and label colour move to the tapped item.
                    notifyDataSetChanged();
                }
            });
            TextView textView = (TextView) convertView.findViewById(ResourceIds.IdRes.item_label);
            // The checked ring and the label colour both come from the selected flag that
            // selectValue maintains.
            circleImageView.setChecked(categoryItem.selected);
            if (categoryItem.selected) {
                textView.setTextColor(this.highlightColor);
            } else {
                textView.setTextColor(this.normalColor);
            }
            circleImageView.setImageResource(categoryItem.iconRes);
            textView.setText(categoryItem.label);
            return convertView;
        }
    }

    /**
     * One grid entry: icon resource, label text and the filter code sent to the host. selected is
     * mutable and shared, because the same objects sit in both categories and allItems.
     */
    private final class CategoryItem {

        boolean selected = false;
        int iconRes;
        String label;
        int value;

        CategoryItem(int iconRes, String label, int value) {
            this.iconRes = iconRes;
            this.label = label;
            this.value = value;
        }
    }
}

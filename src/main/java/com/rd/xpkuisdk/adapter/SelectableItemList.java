/*
 * Holds EffectModel items and selects them by item id rather than by list index. After the attach
 * methods register the list as each item's listener, the onItemSelected and onItemActivated
 * callbacks, like select, go through selectAt and then notifySelected, which tells the
 * SelectionListener and asks the attached list view to scroll to the item.
 */
package com.rd.xpkuisdk.adapter;

import android.annotation.SuppressLint;

import com.rd.xpkuisdk.model.EffectModel;
import com.rd.xpkuisdk.ui.HorizontalListViewEx;

import java.util.ArrayList;

public final class SelectableItemList extends ArrayList<EffectModel> implements
        EffectModel.PrimaryListener, EffectModel.SecondaryListener {

    /**
     * Stores the selected item's id as returned by getId, not its place in the list; -1 until
     * something is selected.
     */
    private int selectedIndex = -1;

    private SelectionListener selectionListener;

    private HorizontalListViewEx listView;

    @SuppressLint("NewApi")
    public SelectableItemList() {
        super();
    }

    /**
     * Only items present at the time of the call get the listener, so items added later need
     * another call.
     */
    public final void attachPrimaryListeners() {
        for (EffectModel item : this) {
            item.setPrimaryListener((EffectModel.PrimaryListener) this);
        }
    }

    public final void attachSecondaryListeners() {
        for (EffectModel item : this) {
            item.setSecondaryListener((EffectModel.SecondaryListener) this);
        }
    }

    @Override
    public final void onItemSelected(int index) {
        notifySelected(selectAt(index));
    }

    public final void select(int index) {
        notifySelected(selectAt(index));
    }

    public final EffectModel getSelectedItem() {
        for (EffectModel item : this) {
            if (item.getId() == selectedIndex) {
                return item;
            }
        }
        return null;
    }

    public final ArrayList<EffectModel> getItems() {
        // Returns this list itself, not a copy.
        return this;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public final void setListView(HorizontalListViewEx listView) {
        this.listView = listView;
    }

    @Override
    public final void onItemActivated(int index) {
        notifySelected(selectAt(index));
    }

    /**
     * Notified with the selected index
     *
     */
    public static interface SelectionListener {
        public void onSelected(int index);
    }

    /**
     * Selects the item with the given id and deselects all others
     */
    public final EffectModel selectAt(int index) {
        // Example: with items of ids 5, 7 and 9, selectAt(7) selects id 7 and sets its value to 0,
        // and resets and deselects the other two. An id that matches no item leaves every item
        // reset and returns null, yet selectedIndex still holds that id.
        selectedIndex = index;
        EffectModel selectedItem = null;

        for (EffectModel item : this) {

            if (item.getId() == index) {
                selectedItem = item;
                item.setSelected(true);
                item.setValue(0);
                continue;
            }

            item.reset();
            item.setSelected(false);
        }

        return selectedItem;
    }

    /**
     * Hands the given item to the list view
     */
    public final void scrollToItem(EffectModel item) {
        if (item != null && listView != null) {
            listView.scrollToItem(item);
        }
    }

    private void notifySelected(EffectModel item) {
        if (selectionListener != null) {
            // The listener gets the stored id even when selectAt found no item; scrolling is
            // skipped for null.
            selectionListener.onSelected(selectedIndex);
        }
        scrollToItem(item);
    }
}

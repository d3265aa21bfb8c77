/*
 * Checks that SelectableItemList keeps a single selection across mixed entries, two OptionItems
 * and a ThemeViewHolder, and reports each pick by index to its SelectionListener. The list is set
 * as the adapter of a HorizontalListViewEx whose container receives one child view per entry. One
 * call to select and two taps are then traced through the selected index, the selected item, the
 * theme's selected-marker visibility and the listener's record.
 */
package com.rd.xpkuisdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.model.IconLabel;
import com.rd.xpkuisdk.model.OptionItem;
import com.rd.xpkuisdk.theme.ThemeInfo;
import com.rd.xpkuisdk.theme.ThemeViewHolder;
import com.rd.xpkuisdk.ui.HorizontalListViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectableItemListTest {

    @Test
    public void aTappedItemIsTheOnlyOneSelectedAndIsReportedById() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectableItemList list = new SelectableItemList();
        list.add(new OptionItem(activity, new IconLabel(R.drawable.theme_more, "more", R.drawable.theme_more), 0));
        list.add(new OptionItem(activity, new IconLabel(R.drawable.theme_none, "none", R.drawable.theme_none), 1));
        ThemeInfo theme = new ThemeInfo();
        theme.setName("城市");
        theme.setFolder(activity.getCacheDir().getPath());
        ThemeViewHolder holder = new ThemeViewHolder(activity, theme, 2);
        list.add(holder);
        final List<Integer> picked = new ArrayList<Integer>();
        list.setSelectionListener(new SelectableItemList.SelectionListener() {
            @Override
            public void onSelected(int index) {
                picked.add(index);
            }
        });
        list.attachPrimaryListeners();
        HorizontalListViewEx listView = new HorizontalListViewEx(activity, null);
        LinearLayout container = new LinearLayout(activity);
        // The container is both a child of listView and registered through setContainer, so
        // setAdapter fills it with one view per entry; three entries give the count of 3.
        listView.addView(container);
        listView.setContainer(container);
        listView.setAdapter(list);
        assertEquals(3, container.getChildCount());

        // A programmatic select is reported to the listener as well, which is why the record
        // starts with 1 before any tap.
        list.select(1);
        // The theme is tapped on its icon view rather than its root. That tap must still select
        // index 2, make the holder itself the selected item and show its selected marker.
        holder.getView().findViewById(R.id.iv_theme_icon).performClick();
        assertEquals(2, list.getSelectedIndex());
        assertSame(holder, list.getSelectedItem());
        assertEquals(View.VISIBLE, holder.getView().findViewById(R.id.iv_theme_selected).getVisibility());

        // Tapping entry 0's root moves the selection away, so the theme's marker is expected to
        // turn INVISIBLE rather than GONE.
        list.get(0).getView().performClick();
        assertEquals(View.INVISIBLE, holder.getView().findViewById(R.id.iv_theme_selected).getVisibility());
        // One record per select or tap, in order: select(1), then the theme tap gives 2, then the
        // first entry gives 0.
        assertEquals("[1, 2, 0]", picked.toString());
    }
}

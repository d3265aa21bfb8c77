/*
 * Checks that the filter grid in FilterCategoryFragment sends the chosen value to the host through
 * applyFilter on more than one tab, and that the "none" cell sends 0. The fragment is mounted in
 * PanelHost, whose filter field keeps the last value it was given.
 */
package com.rd.xpkuisdk.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.VideoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterCategoryFragmentTest {

    /**
     * Builds and fully starts a PanelHost, then adds the fragment with commitNow so its view
     * already exists when this returns.
     */
    private static PanelHost host(Fragment fragment) {
        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        host.getFragmentManager().beginTransaction().add(PanelHost.CONTAINER, fragment).commitNow();
        return host;
    }

    @Test
    public void eachTabsFilterAndNoneReachThePlayer() {
        // The field is static and keeps its value between tests in one run, so it is set before
        // the fragment is built.
        VideoEditActivity.filterType = 0;
        FilterCategoryFragment fragment = new FilterCategoryFragment(false);
        PanelHost host = host(fragment);
        View root = fragment.getView();
        GridView grid = (GridView) root.findViewById(R.id.effect_grid);
        // Tab 1 starts with "none" and the values 5..10.
        assertEquals(7, grid.getAdapter().getCount());
        // Position 2 follows "none" and the value 5, so this cell holds 6; both the host and the
        // static selectedValue must then show 6.
        View cell = grid.getAdapter().getView(2, null, grid);
        cell.findViewById(R.id.item_icon).performClick();
        assertEquals(6, host.filter);
        assertEquals(6, FilterCategoryFragment.selectedValue);

        ((RadioGroup) root.findViewById(R.id.category_tabs)).check(R.id.category_tab_3);
        // Switching to tab 3 refills the same adapter, and position 1 is its first real value, 15,
        // so its label is checked before the click.
        cell = grid.getAdapter().getView(1, null, grid);
        assertEquals(host.getString(R.string.effect_name_15), ((TextView) cell.findViewById(R.id.item_label)).getText().toString());
        cell.findViewById(R.id.item_icon).performClick();
        assertEquals(15, host.filter);

        // Position 0 on tab 3 is "none", and tapping it sends 0, not -1, to the host.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_icon).performClick();
        assertEquals(0, host.filter);
    }
}

/*
 * Checks that tapping an option in FilterOptionFragment sends its filter value to PanelHost. It
 * also checks that the tapped label takes the selected colour while the others keep the normal
 * one, and that the value is held in the static currentValue. Detaching and reattaching the
 * fragment destroys and rebuilds its view while the instance and the static value remain. The test
 * expects the rebuilt view to send that value to the host again without a tap.
 */
package com.rd.xpkuisdk.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.rd.xpkuisdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterOptionFragmentTest {

    private static PanelHost host(Fragment fragment) {
        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        host.getFragmentManager().beginTransaction().add(PanelHost.CONTAINER, fragment).commitNow();
        return host;
    }

    @Test
    public void anOptionReachesThePlayerAndIsReplayedWhenTheViewIsMadeAgain() {
        FilterOptionFragment fragment = new FilterOptionFragment();
        PanelHost host = host(fragment);
        View root = fragment.getView();
        // Here option 3 gives 42 and option 7 gives 46, which is 39 plus the option number in both
        // cases.
        root.findViewById(R.id.option_3).performClick();
        assertEquals(42, host.filter);
        root.findViewById(R.id.option_7).performClick();
        assertEquals(46, host.filter);
        assertEquals(46, FilterOptionFragment.currentValue);
        assertEquals(host.getResources().getColor(R.color.item_text_selected),
                ((TextView) root.findViewById(R.id.option_label_7)).getCurrentTextColor());
        assertEquals(host.getResources().getColor(R.color.option_text_normal),
                ((TextView) root.findViewById(R.id.option_label_3)).getCurrentTextColor());

        // The panel is closed and opened again: a fresh view shows and re-applies the choice.
        host.filter = -1;
        // The filter was set to -1 just before, so a 46 after the attach can only come from the
        // new view applying the stored choice again.
        host.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(46, host.filter);
        assertEquals(host.getResources().getColor(R.color.item_text_selected),
                ((TextView) fragment.getView().findViewById(R.id.option_label_7)).getCurrentTextColor());
    }
}

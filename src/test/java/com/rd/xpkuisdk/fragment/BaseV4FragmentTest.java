/*
 * Drives a BaseV4Fragment subclass under a FragmentActivity in two setups: placed in a plain
 * container, and shown as pages of a ViewPager. PageFragment appends a name to calls from each
 * callback it overrides and builds a TextView showing text as its view, so the tests can read the
 * call order and which page is on screen. The first test checks the recorded order, that context
 * and rootView are set, and the state after pause, resume and handleBack. The second checks which
 * page shows after moving to position 2, and that the listener saw only that position.
 */
package com.rd.xpkuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.e;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseV4FragmentTest {

    public static class PageFragment extends BaseV4Fragment {
        /**
         * Names appended by the overridden callbacks, in the order they ran.
         */
        final List<String> calls = new ArrayList<String>();
        String text = "page";

        @Override
        public void a(Bundle savedInstanceState) {
            super.a(savedInstanceState);
            calls.add("create");
        }

        /**
         * Builds the page's TextView from context and text and also stores it in rootView, which
         * the first test compares with the container's child.
         */
        @Override
        public View a(LayoutInflater inflater, ViewGroup container) {
            calls.add("createView");
            TextView view = new TextView(context);
            view.setText(text);
            rootView = view;
            return view;
        }

        @Override
        public void m() {
            super.m();
            calls.add("resume");
        }

        @Override
        public void n() {
            super.n();
            calls.add("pause");
        }
    }

    @Test
    public void fragmentAddedThroughTheManagerGoesThroughItsLifecycle() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);

        PageFragment fragment = new PageFragment();
        activity.f().a().b(container.getId(), fragment, "page").a("page").a();
        // Assertions wait until the main looper has run its queued work; by then the recorded
        // order must be create, createView, resume.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[create, createView, resume]", fragment.calls.toString());
        assertSame(activity, fragment.context);
        assertSame(fragment, activity.f().a("page"));
        assertSame(fragment.rootView, container.getChildAt(0));
        assertEquals(1, activity.f().d());

        // Pausing the activity must append pause as the fragment's last recorded call.
        controller.pause();
        assertEquals("pause", fragment.calls.get(fragment.calls.size() - 1));
        controller.resume();
        // After resume, handleBack must return true and leave the container with no child.
        assertTrue(activity.f().handleBack());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void viewPagerShowsThePageItsAdapterGives() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        // Each page gets its own label, "page 0" to "page 2", so visiblePage can tell them apart.
        final PageFragment[] pages = {new PageFragment(), new PageFragment(), new PageFragment()};
        for (int i = 0; i < pages.length; i++) {
            pages[i].text = "page " + i;
        }
        final List<Integer> selected = new ArrayList<Integer>();
        // Only the a(int) callback does anything: it records the position it is given; the other
        // two are empty.
        pager.a(new ViewPager.e() {
            @Override
            public void a(int position, float offset) {
            }

            @Override
            public void a(int position) {
                selected.add(position);
            }

            @Override
            public void b(int state) {
            }
        });
        // The adapter returns pages[position] from a(int) and the page count, 3, from b().
        pager.a(new e(activity.f()) {
            @Override
            public Fragment a(int position) {
                return pages[position];
            }

            @Override
            public int b() {
                return pages.length;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("page 0", visiblePage(pager));

        // After pager.a(2, true) and an idle, pager.b() must be 2, page 2 must be the visible
        // child, and the listener must have recorded 2 alone, with no 1 on the way.
        pager.a(2, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.b());
        assertEquals("page 2", visiblePage(pager));
        assertEquals("[2]", selected.toString());
        // Page 0 is beyond the offscreen limit of one page: its fragment loses its view.
        assertEquals(null, pages[0].getView());
    }

    /**
     * Returns the text of the one VISIBLE child, or null if none is visible. A second visible
     * child fails the assertion. Every child must be a TextView, as PageFragment builds.
     */
    private static String visiblePage(ViewGroup pager) {
        String shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                assertEquals(null, shown);
                shown = ((TextView) child).getText().toString();
            }
        }
        return shown;
    }
}

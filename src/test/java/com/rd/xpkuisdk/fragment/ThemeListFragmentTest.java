/*
 * Drives ThemeListFragment with themes unpacked from stub zips into the theme root. A stored theme
 * is applied to the host's clips, "none" removes it, and "more" starts MoreThemeActivity, whose
 * result brings in a new theme. Themes load off the main thread, so waitForRow sleeps and idles
 * the main looper until the row has the expected count. The row lists "more", "none" and then the
 * stored themes.
 */
package com.rd.xpkuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.rd.xpkuisdk.MoreThemeActivity;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.TimelineState;
import com.rd.xpkuisdk.theme.MatrixHolder;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeListFragmentTest {

    /**
     * Puts a stub theme archive into the theme root, where MatrixHolder finds stored themes.
     */
    private static void store(String zip) throws Exception {
        FileUtil.unzip(new File("stubs/material/theme/" + zip).getAbsolutePath(), MatrixHolder.getThemeRoot());
    }

    /**
     * Waits up to 500 rounds of 10 ms, about five seconds, then asserts the exact count, so an
     * extra child also fails.
     */
    private static LinearLayout waitForRow(ThemeListFragment fragment, int count) throws InterruptedException {
        LinearLayout row = (LinearLayout) fragment.getView().findViewById(R.id.ll_theme_container);
        for (int i = 0; i < 500 && row.getChildCount() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, row.getChildCount());
        return row;
    }

    /**
     * A theme reacts to a tap on its icon, while "more" and "none" are tapped on the item itself.
     */
    private static void tapTheme(LinearLayout row, int position) {
        row.getChildAt(position).findViewById(R.id.iv_theme_icon).performClick();
    }

    @Test
    public void aStoredThemeCoversTheClipsNoneRemovesItMoreBringsANewOne() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        // Clearing the theme root first leaves the city theme as the only stored one, so the row
        // holds three children.
        FileUtil.deleteDir(new File(MatrixHolder.getThemeRoot()));
        store("city.zip");
        MatrixHolder.reload();
        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        ThemeListFragment fragment = new ThemeListFragment();
        host.getFragmentManager().beginTransaction().add(PanelHost.CONTAINER, fragment).commitNow();
        // "more", "none" and the stored theme
        LinearLayout row = waitForRow(fragment, 3);
        assertNull(fragment.getMediaList());

        // Position 2 is the first stored theme. Applying it gives five media items, one of them an
        // effect, the padding values 500 and 1000 on the timeline, a reload and playback.
        tapTheme(row, 2);
        assertEquals(5, fragment.getMediaList().size());
        assertEquals(1, fragment.getEffectMedia().size());
        assertEquals(500, TimelineState.getInstance().getPosition());
        assertEquals(1000, TimelineState.getInstance().getOffset());
        assertTrue(host.calls.contains("reload false"));
        assertTrue(host.playing);

        // While paused, the title under the play position is marked on the preview.
        host.playing = false;
        // The listener at index 0 is the one the fragment registered. With playing false, progress
        // at 1000 of 10000 makes the fragment highlight the title on the preview, and
        // getEffectAt(1000) finds it.
        host.listeners.get(0).onProgress(1000, 10000);
        assertTrue(host.highlighted);
        assertNotNull(fragment.getEffectAt(1000));

        row.getChildAt(1).performClick();
        assertNull(fragment.getMediaList());
        assertEquals(0, TimelineState.getInstance().getPosition());

        row.getChildAt(0).performClick();
        // "More" must start MoreThemeActivity for a result with request code 156.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MoreThemeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(156, started.requestCode);
        // The new theme is stored before the result arrives, and checkTransDes names it. The
        // fragment then lists it as a fourth item at position 2, marks it selected and applies it.
        store("holiday.zip");
        fragment.onActivityResult(156, Activity.RESULT_OK, new Intent().putExtra("checkTransDes", "假日"));
        row = waitForRow(fragment, 4);
        assertEquals(View.VISIBLE, row.getChildAt(2).findViewById(R.id.iv_theme_selected).getVisibility());
        assertEquals(5, fragment.getMediaList().size());
        assertEquals("假日", fragment.selectedTheme.getName());
    }
}

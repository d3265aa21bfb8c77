/*
 * Drives the theme and transition browsers against a MaterialServer built over the stubs/material
 * directory. Each test points the activity's static listUrl at one of the server's lists and lets
 * the main looper run until the pager's first GridView appears. It then taps a cell's download
 * mark, waits for the activity to finish, and checks the returned Intent and what MatrixHolder or
 * TransitionRepository read back from disk. setUp empties both download roots and tearDown clears
 * both static listUrl fields, so no test sees another's downloads or list.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.rd.materialserver.MaterialServer;
import com.rd.xpkuisdk.data.TransitionRepository;
import com.rd.xpkuisdk.model.TransitionInfo;
import com.rd.xpkuisdk.theme.MatrixHolder;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreMaterialActivityTest {

    private MaterialServer server;

    @Before
    public void setUp() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        server = new MaterialServer(new File("stubs/material"));
        // Emptying both roots means the only theme or transition found later is the one the test
        // downloads; the transition test's count of 1 relies on this.
        FileUtil.deleteDir(new File(MatrixHolder.getThemeRoot()));
        FileUtil.deleteDir(new File(TransitionRepository.getRoot()));
    }

    @After
    public void tearDown() {
        server.close();
        // listUrl is static, so a value left here would carry into the next test;
        // withoutAListThereIsNothingToChoose needs it to be null.
        MoreThemeActivity.listUrl = null;
        MoreTransitionActivity.listUrl = null;
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), running queued main-looper work each time,
     * because the list arrives from background work. Once the pager has a child, the decor view is
     * measured and laid out at 720x1280 so the grid creates its cell views and getChildAt works in
     * download().
     */
    private static GridView waitForGrid(MoreMaterialActivity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.pager.getChildCount() > 0) {
                GridView grid = (GridView) activity.pager.getChildAt(0);
                View decor = activity.getWindow().getDecorView();
                decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 720, 1280);
                return grid;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the list did not load");
    }

    /**
     * Up to 1000 rounds of 10 ms (about 10 s): the sleep gives the download thread time, then
     * idling runs what it posted to the main thread.
     */
    private static void waitForFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the screen did not return", activity.isFinishing());
    }

    /** Taps the download mark of the cell, then waits for the screen to return. */
    private static Intent download(MoreMaterialActivity activity, int position) throws InterruptedException {
        GridView grid = waitForGrid(activity);
        grid.getChildAt(position).findViewById(R.id.progressLayer).performClick();
        waitForFinish(activity);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void moreThemesListsTheServersThemesAndReturnsTheDownloadedOne() throws Exception {
        MoreThemeActivity.listUrl = server.url("/theme/list");
        MoreThemeActivity activity = Robolectric.buildActivity(MoreThemeActivity.class).setup().get();
        // The list at /theme/list is expected to hold three themes, one per cell.
        assertEquals(3, waitForGrid(activity).getAdapter().getCount());
        // Position 1 is the second cell, whose theme carries the name checked below.
        Intent result = download(activity, 1);
        assertEquals("假日", result.getStringExtra("checkTransDes"));
        // The theme list reads it from where it was unpacked.
        MatrixHolder.reload();
        // Because setUp emptied the theme root, the downloaded theme is expected first in the
        // reloaded list.
        assertEquals("假日", MatrixHolder.getThemes().get(0).getName());
    }

    @Test
    public void moreTransitionsReturnsTheDownloadedOneForThePicker() throws Exception {
        MoreTransitionActivity.listUrl = server.url("/transition/list");
        MoreTransitionActivity activity = Robolectric.buildActivity(MoreTransitionActivity.class).setup().get();
        Intent result = download(activity, 0);
        assertEquals("心形", result.getStringExtra("checkTransDes"));
        List<TransitionInfo> infos = TransitionRepository.getInstance().getInfos();
        // Exactly one, since setUp emptied the transition root before this download.
        assertEquals(1, infos.size());
        assertTrue(new File(infos.get(0).getAnimPath()).isFile());
    }

    @Test
    public void withoutAListThereIsNothingToChoose() throws Exception {
        // listUrl is still null here, so there is no list to load.
        MoreThemeActivity activity = Robolectric.buildActivity(MoreThemeActivity.class).setup().get();
        // About 1 s of sleeping and idling lets any background work settle before the empty view
        // is checked.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more_material_empty).getVisibility());
    }
}

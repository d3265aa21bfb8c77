/*
 * Runs MvListFragment against a local MaterialServer that serves the stub material files. It
 * follows one MV from the list through download, unpacking and applying, then checks "none",
 * activity recreation and offline use. The fragment loads the list and the MV off the main thread,
 * so waitUntil polls a condition while draining the main looper. setUp deletes the MV folder and
 * starts the store and the server, and tearDown closes both, so every run starts with no MV on
 * disk.
 */
package com.rd.xpkuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.materialserver.MaterialServer;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.TimelineState;
import com.rd.xpkuisdk.database.MvInfoStore;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MvListFragmentTest {

    /**
     * Serves files from stubs/material; its url method gives the list address handed to each
     * fragment.
     */
    private MaterialServer server;

    @Before
    public void setUp() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        MvInfoStore.getInstance().init(RuntimeEnvironment.getApplication());
        // With the MV folder gone, the first tap has to download; the offline step later depends
        // only on what this test itself fetched.
        FileUtil.deleteDir(new File(PathUtil.getMvPath()));
        server = new MaterialServer(new File("stubs/material"));
    }

    @After
    public void tearDown() {
        server.close();
        MvInfoStore.getInstance().release();
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about ten seconds, and idles the main looper each
     * round so posted UI updates run. The final call fails with the given message if the condition
     * is still false.
     */
    private static void waitUntil(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, done.call());
    }

    /**
     * Adds a new fragment aimed at the server's list path and waits for three children in the row:
     * "none" at position 0 and the entries of the stub list.
     */
    private MvListFragment open(PanelHost host) throws Exception {
        final MvListFragment fragment = new MvListFragment(server.url("/mv/list"));
        host.getFragmentManager().beginTransaction().add(PanelHost.CONTAINER, fragment).commitNow();
        final LinearLayout row = (LinearLayout) fragment.getView().findViewById(R.id.itemContainer);
        waitUntil("the MV list did not load", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return row.getChildCount() == 3;
            }
        });
        return fragment;
    }

    /**
     * Counts only exact class matches, so subclasses of the given type are not counted.
     */
    private static int count(List<MediaObject> list, Class<?> type) {
        int n = 0;
        for (MediaObject object : list) {
            n += object.getClass() == type ? 1 : 0;
        }
        return n;
    }

    @Test
    public void anMvDownloadsUnpacksAndIsApplied_theCacheServesOffline_noneRemovesIt() throws Exception {
        ActivityController<PanelHost> controller = Robolectric.buildActivity(PanelHost.class).setup();
        PanelHost host = controller.get();
        final MvListFragment fragment = open(host);
        final LinearLayout row = (LinearLayout) fragment.getView().findViewById(R.id.itemContainer);
        assertEquals("夏日", ((TextView) row.getChildAt(1).findViewById(R.id.itemText)).getText().toString());
        // Nothing is applied until an MV is chosen, so the media objects start as null.
        assertNull(fragment.getMediaObjects());

        // The tap downloads and unpacks the MV in the background, so the test waits until the
        // fragment has media objects.
        row.getChildAt(1).performClick();
        waitUntil("the MV was not applied", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return fragment.getMediaObjects() != null;
            }
        });
        List<MediaObject> objects = fragment.getMediaObjects();
        assertEquals(1, count(objects, AudioObject.class));
        // Applying the MV sets the timeline position to 500 and the offset to 1000, and asks the
        // host to reload with audioOnly false.
        assertEquals(500, TimelineState.getInstance().getPosition());
        assertEquals(1000, TimelineState.getInstance().getOffset());
        assertEquals(1, fragment.getMediaObjectsForEdit().size());
        assertTrue(host.calls.contains("reload false"));

        // none
        row.getChildAt(0).performClick();
        // "none" clears the media objects and puts the timeline position back to 0.
        assertNull(fragment.getMediaObjects());
        assertEquals(0, TimelineState.getInstance().getPosition());

        // The panel the system makes again for a new host still loads the list.
        controller.recreate();
        // recreate yields a new PanelHost, and the fragment is looked up by container id because
        // the system rebuilt it, not the test.
        host = controller.get();
        final MvListFragment restored = (MvListFragment) host.getFragmentManager().findFragmentById(PanelHost.CONTAINER);
        waitUntil("the restored MV list did not load", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return ((LinearLayout) restored.getView().findViewById(R.id.itemContainer)).getChildCount() == 3;
            }
        });
        // The restored fragment is removed before the offline step, so only the new panel works
        // with the store.
        host.getFragmentManager().beginTransaction().remove(restored).commitNow();

        // Offline, the list comes from the last reply, and the downloaded MV applies at once.
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the server closed, no reply can come. The list must come from
        // the stored last reply, and the MV from the folder already unpacked.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.close();
        final MvListFragment offline = open(Robolectric.buildActivity(PanelHost.class).setup().get());
        ((LinearLayout) offline.getView().findViewById(R.id.itemContainer)).getChildAt(1).performClick();
        // No wait is used here, so the MV must be applied within the click itself.
        assertEquals(1, count(offline.getMediaObjects(), AudioObject.class));
    }
}

/*
 * Exercises SubtitleAdapter.startDownload end to end against a MaterialServer serving files from
 * the stubs/material folder, with IconRepository as the store. Each test calls setData, starts a
 * download for one position, then uses awaitBroadcast to run the main looper until a completion
 * broadcast naming that position goes out. Success is checked on the IconItem itself (downloaded
 * flag, unpacked folder, parsed style, frames, animation timing) and on what IconRepository holds
 * afterwards. Failure is checked by the absence of the completion broadcast. setUp initialises
 * ContextHolder and the repository before any adapter is built, and tearDown closes the server and
 * releases the repository.
 */
package com.rd.xpkuisdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.rd.materialserver.MaterialServer;
import com.rd.xpkuisdk.database.IconRepository;
import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.ui.CircleProgressBarView;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.util.WordSync;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Style cells that download their style from the stand-in material server. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MaterialServer server;

    @Before
    public void setUp() throws Exception {
        ContextHolder.init(app);
        IconRepository.getInstance().init(app);
        // Served files come from stubs/material; server.url turns a path such as
        // /caption/bubble.zip into a full URL on this server.
        server = new MaterialServer(new File("stubs/material"));
    }

    @After
    public void tearDown() {
        server.close();
        IconRepository.getInstance().release();
    }

    private static IconItem style(String name, String url, int category) {
        IconItem item = new IconItem();
        item.name = name;
        item.url = url;
        // The id is the name's hashCode, so two styles with the same name would share an id.
        item.styleId = name.hashCode();
        item.category = category;
        return item;
    }

    /** Runs the main looper until a broadcast other than the busy flag went out, or gives up. */
    private Intent awaitBroadcast(String action) throws InterruptedException {
        // Each round sleeps 20 ms of real time, which lets work on other threads advance, then
        // runs main-looper tasks due within 50 ms. After 500 rounds, about 10 s of real sleep, the
        // wait gives up.
        for (int i = 0; i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            // getBooleanExtra defaults to true, so a broadcast without the flag counts as busy.
            // Once the latest broadcast says item_is_downloading is false and the wanted action
            // was not among those sent, the download has ended without it, and null is returned at
            // once.
            if (!sent.isEmpty() && !sent.get(sent.size() - 1).getBooleanExtra("item_is_downloading", true)) {
                return null;
            }
        }
        return null;
    }

    @Test
    public void aCaptionStyleIsDownloadedUnpackedReadAndStored() throws Exception {
        SubtitleAdapter adapter = new SubtitleAdapter(app, true);
        IconItem bubble = style("bubble", server.url("/caption/bubble.zip"), 0);
        // Two styles are set so the downloaded one sits at position 1, which the completion
        // broadcast must echo in downloaded_item_position.
        adapter.setData(Arrays.asList(style("banner", server.url("/caption/banner.zip"), 0), bubble));
        CircleProgressBarView progress = new CircleProgressBarView(app);
        adapter.startDownload(1, new ImageView(app), progress);

        Intent done = awaitBroadcast("sub_downLoaded");
        assertEquals(1, done.getIntExtra("downloaded_item_position", -1));
        assertTrue(bubble.downloaded);
        // The archive has been unpacked into localPath, which must now contain config.json.
        assertTrue(new File(bubble.localPath, "config.json").isFile());
        assertEquals("字幕", bubble.getFontStyle().getText());
        assertEquals(1, bubble.frames.size());
        assertTrue(new File(bubble.frames.valueAt(0).path).isFile());
        // The progress view passed to startDownload is hidden once the download completes.
        assertEquals(View.GONE, progress.getVisibility());
        // the list is stored with the style marked downloaded, the other one not
        List<IconItem> stored = IconRepository.getInstance().getAll();
        // Both styles are stored in setData order: banner at 0 still not downloaded, bubble at 1
        // with the same local folder as the in-memory item.
        assertEquals(2, stored.size());
        assertFalse(stored.get(0).downloaded);
        assertTrue(stored.get(1).downloaded);
        assertEquals(bubble.localPath, stored.get(1).localPath);
    }

    @Test
    public void anEffectStyleReadsItsAnimationAndAFailedDownloadLeavesTheStyleOut() throws Exception {
        // Built with false, the adapter reports completion under special_downLoaded instead of
        // sub_downLoaded.
        SubtitleAdapter adapter = new SubtitleAdapter(app, false);
        IconItem sparkle = style("sparkle", server.url("/effect/sparkle.zip"), WordSync.Kind.special);
        adapter.setData(Arrays.asList(sparkle));
        adapter.startDownload(0, new ImageView(app), new CircleProgressBarView(app));
        assertEquals(0, awaitBroadcast("special_downLoaded").getIntExtra("downloaded_item_position", -1));
        // Taken from the sparkle archive's config: 6 frames, 3 segments and a loop length of 600.
        assertEquals(6, sparkle.frames.size());
        assertEquals(3, sparkle.segments.size());
        assertEquals(600, sparkle.loopLength);

        // Clearing the sent broadcasts keeps the earlier success from satisfying the next wait.
        shadowOf(app).clearBroadcastIntents();
        IconItem missing = style("gone", server.url("/effect/gone.zip"), WordSync.Kind.special);
        adapter.setData(Arrays.asList(missing));
        adapter.startDownload(0, new ImageView(app), new CircleProgressBarView(app));
        // This download is expected to fail: no completion broadcast arrives, and the style stays
        // marked as not downloaded.
        assertEquals(null, awaitBroadcast("special_downLoaded"));
        assertFalse(missing.downloaded);
    }
}

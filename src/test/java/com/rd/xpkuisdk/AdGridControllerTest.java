/*
 * Runs AdGridController against a MaterialServer that serves files from stubs/material, with
 * LocalAdLoader pointed at the server's font list URL. setUp initialises ContextHolder,
 * HttpClientUtil and AppConfigManager with the activity before any loading starts. tearDown closes
 * the server and resets LocalAdLoader so later tests start without its state. The test polls until
 * the adapter holds the list, then taps grid cells. It waits for the broadcast that follows a
 * download, and checks the downloaded bytes against the served file.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.rd.materialserver.MaterialServer;
import com.rd.util.HttpClientUtil;
import com.rd.xpkuisdk.config.AppConfigManager;
import com.rd.xpkuisdk.data.LocalAdLoader;
import com.rd.xpkuisdk.util.ContextHolder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The caption editor's font grid over the stand-in material server. */
@RunWith(RobolectricTestRunner.class)
public class AdGridControllerTest {
    private MaterialServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextHolder.init(activity);
        HttpClientUtil.init("k", "s");
        AppConfigManager.getInstance().init(activity);
        server = new MaterialServer(new File("stubs/material"));
        // The URL comes from the server itself, so it matches whatever port it listens on.
        LocalAdLoader.setFontUrl(server.url("/font/list"));
    }

    @After
    public void tearDown() {
        server.close();
        LocalAdLoader.clear();
        LocalAdLoader.setFontUrl("");
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aTappedFontIsDownloadedAndSentToTheCaptionEditor() throws Exception {
        GridView grid = new GridView(activity);
        grid.setNumColumns(4);
        activity.setContentView(grid);
        final String[] chosen = new String[1];
        AdGridController controller = new AdGridController(grid, new AdGridController.ItemActionListener() {
            @Override
            public void onItemSelected(String path, int pos) {
                chosen[0] = path;
            }
        });
        // Up to 100 rounds. The sleep gives background loading real time, and idle delivers its
        // posted results; the loop stops once the default entry and the server's font are both
        // listed.
        for (int i = 0; i < 100 && controller.adapter.getCount() < 2; i++) {
            Thread.sleep(20);
            idle(400);
        }
        // the default entry first, then the server's font
        assertEquals(2, controller.adapter.getCount());
        assertEquals(activity.getString(R.string.default_font), controller.adapter.getAdItem(0).path);
        String path = controller.adapter.getAdItem(1).path;
        // The font is stored under a fonts directory. Deleting it here makes the first tap below
        // take the download path instead of finding the file already present.
        assertTrue(path, path.endsWith("/fonts/mono.ttf"));
        new File(path).delete();

        // the default font is chosen at once
        grid.measure(480, 480);
        // The grid needs measuring and layout before getChildAt returns cells that can be clicked.
        grid.layout(0, 0, 480, 480);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(activity.getString(R.string.default_font), chosen[0]);

        // a font not on the device downloads first, then goes out as action_ttf
        chosen[0] = null;
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        List<Intent> sent = null;
        // Up to 200 rounds of sleep and idle, stopping as soon as any broadcast has been sent.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(20);
            idle(50);
            sent = shadowOf(activity.getApplication()).getBroadcastIntents();
            if (!sent.isEmpty()) {
                break;
            }
        }
        assertNotNull(sent);
        // The newest broadcast is the one checked, carrying the stored font path under ttf_item.
        Intent ttf = sent.get(sent.size() - 1);
        assertEquals("action_ttf", ttf.getAction());
        assertEquals(path, ttf.getStringExtra("ttf_item"));
        // The downloaded file must match the served font byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/material/font/mono.ttf").toPath()),
                Files.readAllBytes(new File(path).toPath()));
        // a second tap on the stored font selects it without a download
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(path, chosen[0]);
    }
}

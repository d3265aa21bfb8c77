/*
 * Checks how RenderBridge and LegacyRenderBridge split the styles stored in IconRepository by
 * category, and how RenderBridge fetches its style list over HTTP. In the first test a caption
 * style of category 0 and a special-effect style with a config.json on disk are stored, then the
 * bridge is reset. Only the effect, with its parsed frame, must appear in RenderBridge, and the
 * caption must appear in LegacyRenderBridge. After clear, an added style takes the stored one's
 * place under the same id. The second test expects requestStyles to return null while no URL is
 * set, and the raw reply body once one is.
 */
package com.rd.xpkuisdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.rd.TestServer;
import com.rd.util.HttpClientUtil;
import com.rd.xpkuisdk.database.IconRepository;
import com.rd.xpkuisdk.manager.LegacyRenderBridge;
import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.util.WordSync;
import com.rd.xpkuisdk.utils.FileUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenderBridgeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static IconItem style(String name, int category, String path) {
        IconItem item = new IconItem();
        item.name = name;
        item.url = "http://127.0.0.1/" + name + ".zip";
        item.styleId = name.hashCode();
        item.category = category;
        // A style counts as downloaded exactly when a local path is given.
        item.downloaded = path != null;
        item.localPath = path;
        return item;
    }

    @After
    public void tearDown() {
        RenderBridge.release();
        LegacyRenderBridge.release();
        IconRepository.getInstance().release();
        RenderBridge.setStyleUrl("");
    }

    @Test
    public void storedStylesOfItsKindStandInUntilTheServerListIsMerged() throws Exception {
        File fx = tmp.newFolder("fx");
        // The effect's config lists one frame at time 0, which the style read after reset must
        // contain.
        FileUtil.writeFile("{\"frames\":[{\"time\":0,\"pic\":\"1.png\"}]}", new File(fx, "config.json").getAbsolutePath());
        IconRepository.getInstance().init(RuntimeEnvironment.getApplication());
        // Saved in two calls, one per kind; a save of one kind keeps the styles of the other, so
        // both end up stored.
        IconRepository.getInstance().saveAll(Arrays.asList(style("caption", 0, null)));
        IconRepository.getInstance().saveAll(Arrays.asList(style("fx", WordSync.Kind.special, fx.getAbsolutePath())));

        RenderBridge.reset();
        ArrayList<IconItem> local = RenderBridge.getLocalStyles();
        assertEquals(1, local.size());
        assertEquals(1, RenderBridge.getStyle("fx".hashCode()).frames.size());
        // The caption has category 0, so RenderBridge does not hold it; LegacyRenderBridge does.
        assertNull(RenderBridge.getStyle("caption".hashCode()));
        assertEquals("caption", LegacyRenderBridge.getLocalStyles().get(0).name);

        // clear empties RenderBridge; the fresh, undownloaded fx object added next must be the
        // very instance returned by both getStyle and getLocalStyles.
        RenderBridge.clear();
        IconItem fresh = style("fx", WordSync.Kind.special, null);
        RenderBridge.addStyle(fresh);
        assertSame(fresh, RenderBridge.getStyle("fx".hashCode()));
        assertSame(fresh, RenderBridge.getLocalStyles().get(0));
    }

    @Test
    public void theStyleListIsFetchedFromTheSetUrlAndNotWithoutOne() throws IOException {
        // No style URL is set yet, so requestStyles gives null.
        assertNull(RenderBridge.requestStyles());
        TestServer server = new TestServer(new TestServer.Responder() {
            @Override
            public void respond(TestServer.Request r, HttpExchange ex) throws IOException {
                TestServer.send(ex, 200, "{\"code\":200,\"data\":[]}".getBytes("UTF-8"));
            }
        });
        try {
            HttpClientUtil.init("k", "s");
            RenderBridge.setStyleUrl(server.url("/effects"));
            assertEquals("{\"code\":200,\"data\":[]}", RenderBridge.requestStyles());
            // The request goes to exactly the path given in the style URL.
            assertEquals("/effects", server.requests.get(0).path);
        } finally {
            server.close();
        }
    }
}

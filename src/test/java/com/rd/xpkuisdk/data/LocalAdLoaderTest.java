/*
 * Checks LocalAdLoader's font-list fetch against a TestServer whose reply body can be swapped
 * mid-test. A successful result is cached until clear is called, so a second loadItems makes no
 * request. After clear, a reply whose code is not 200 makes loadItems return null. tearDown clears
 * the cache and blanks the font URL, since both are static and would carry over to other tests.
 */
package com.rd.xpkuisdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rd.TestServer;
import com.rd.util.HttpClientUtil;
import com.rd.xpkuisdk.model.AdItem;
import com.rd.xpkuisdk.util.ContextHolder;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalAdLoaderTest {

    @After
    public void tearDown() {
        LocalAdLoader.clear();
        LocalAdLoader.setFontUrl("");
    }

    @Test
    public void theFontListIsFetchedOncePerSessionAndAFailedReplyGivesNone() throws IOException {
        // An AtomicReference lets the responder, which runs on the server's own threads, see the
        // reply swapped in later by the test thread.
        final AtomicReference<String> reply = new AtomicReference<String>(
                "{\"code\":200,\"data\":[{\"code\":\"kai\",\"url\":\"http://127.0.0.1/kai.ttf\"}]}");
        TestServer server = new TestServer(new TestServer.Responder() {
            @Override
            public void respond(TestServer.Request r, HttpExchange ex) throws IOException {
                TestServer.send(ex, 200, reply.get().getBytes("UTF-8"));
            }
        });
        try {
            ContextHolder.init(RuntimeEnvironment.getApplication());
            HttpClientUtil.init("k", "s");
            LocalAdLoader.setFontUrl(server.url("/fonts"));
            ArrayList<AdItem> items = LocalAdLoader.loadItems();
            assertEquals(1, items.size());
            assertEquals("http://127.0.0.1/kai.ttf", items.get(0).url);
            // The item gets a local path ending in /fonts/kai.ttf besides the URL from the reply.
            assertTrue(items.get(0).path.endsWith("/fonts/kai.ttf"));
            // Clearing the returned list does not empty the cached one: the next load still yields
            // one item, and the request count staying at 1 shows it came without a request.
            items.clear();
            assertEquals(1, LocalAdLoader.loadItems().size());
            assertEquals(1, server.requests.size());

            reply.set("{\"code\":500}");
            LocalAdLoader.clear();
            // A body with code 500 gives null, not an empty list; the count of 2 shows a request
            // was made after clear.
            assertNull(LocalAdLoader.loadItems());
            assertEquals(2, server.requests.size());
        } finally {
            server.close();
        }
    }
}

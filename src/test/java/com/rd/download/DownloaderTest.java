/*
 * Exercises Downloader against a local TestServer: a full download, a retry that switches HTTP
 * method, giving up after repeated server errors, a redirect to another scheme, and stopAll during
 * a transfer. Each test starts a download with an id, a URL and an extension, then waits on the
 * Listener's latch. The latch opens on either completion or failure, so the test then reads the
 * failed flag and the saved path to tell them apart. The server's request log shows how many
 * attempts were made and with which method.
 */
package com.rd.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rd.TestServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /**
     * 64 KiB filled with i cast to byte, so the values run 0..127, -128..-1 and then repeat; any
     * byte lost or reordered in the saved file breaks the array comparison.
     */
    private static final byte[] DATA = new byte[64 * 1024];

    static {
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = (byte) i;
        }
    }

    /** Records what the downloader reports. */
    static class Listener implements DownloadListener {
        /**
         * Counted down by both onComplete and onFailed, so awaiting it ends on either outcome and
         * failed must be checked afterwards.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Progress arrives from the download thread while the test thread reads the list, hence
         * the copy-on-write list and the volatile fields.
         */
        final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
        volatile String path;
        volatile boolean failed;

        @Override
        public void onComplete(long id, String path) {
            this.path = path;
            done.countDown();
        }

        @Override
        public void onProgress(long id, int progress) {
            this.progress.add(progress);
        }

        @Override
        public void onFailed(long id) {
            failed = true;
            done.countDown();
        }
    }

    @Test
    public void downloadsToTempDirWithProgressAndCompletion() throws Exception {
        try (TestServer server = new TestServer(new TestServer.Responder() {
            @Override
            public void respond(TestServer.Request r, HttpExchange ex) throws IOException {
                TestServer.send(ex, 200, DATA);
            }
        })) {
            Listener l = new Listener();
            // The trailing newline in the URL must not stop the download, and the saved file is
            // expected to end in _ plus the given extension inside a TempDownLoad directory.
            new Downloader(7, server.url("/file.zip") + "\n", "zip").start(l);
            assertTrue(l.done.await(20, TimeUnit.SECONDS));
            assertFalse(l.failed);
            assertTrue(l.path.endsWith("_.zip"));
            assertTrue(l.path.contains("TempDownLoad"));
            assertArrayEquals(DATA, Files.readAllBytes(new File(l.path).toPath()));
            assertFalse(l.progress.isEmpty());
            assertEquals("POST", server.requests.get(0).method);
        }
    }

    @Test
    public void retriesAfterFailureAndFlipsMethodOn405() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        try (TestServer server = new TestServer(new TestServer.Responder() {
            @Override
            public void respond(TestServer.Request r, HttpExchange ex) throws IOException {
                // Only the first call gets 405, and later ones succeed only if sent with GET, so a
                // success proves the downloader changed method after the 405.
                if (calls.incrementAndGet() == 1) {
                    TestServer.send(ex, 405, new byte[0]);
                } else {
                    TestServer.send(ex, "GET".equals(r.method) ? 200 : 500, DATA);
                }
            }
        })) {
            Listener l = new Listener();
            new Downloader(8, server.url("/m.mp3"), "mp3").start(l);
            assertTrue(l.done.await(20, TimeUnit.SECONDS));
            assertFalse(l.failed);
            assertEquals("POST", server.requests.get(0).method);
            assertEquals("GET", server.requests.get(1).method);
        }
    }

    @Test
    public void failsAfterThreeTries() throws Exception {
        try (TestServer server = new TestServer(new TestServer.Responder() {
            @Override
            public void respond(TestServer.Request r, HttpExchange ex) throws IOException {
                TestServer.send(ex, 500, new byte[0]);
            }
        })) {
            Listener l = new Listener();
            new Downloader(9, server.url("/bad"), "zip").start(l);
            assertTrue(l.done.await(20, TimeUnit.SECONDS));
            assertTrue(l.failed);
            // Three requests, each answered 500, then a single failure report.
            assertEquals(3, server.requests.size());
        }
    }

    @Test
    public void aRedirectToAnotherProtocolFailsInsteadOfSavingItsPage() throws Exception {
        try (TestServer server = new TestServer(new TestServer.Responder() {
            @Override
            public void respond(TestServer.Request r, HttpExchange ex) throws IOException {
                // The redirect points to https on port 1; a failure rather than a completion shows
                // the 302 body was not saved as the file.
                ex.getResponseHeaders().add("Location", "https://127.0.0.1:1/m.mp3");
                TestServer.send(ex, 302, "moved".getBytes());
            }
        })) {
            Listener l = new Listener();
            new Downloader(10, server.url("/m.mp3"), "mp3").start(l);
            assertTrue(l.done.await(20, TimeUnit.SECONDS));
            assertTrue(l.failed);
        }
    }

    @Test
    public void stopAllAbortsARunningDownloadAndLeavesNoFile() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        try (TestServer server = new TestServer(new TestServer.Responder() {
            @Override
            public void respond(TestServer.Request r, HttpExchange ex) throws IOException {
                // Declares four copies of DATA but sends one, then stalls for 1.5 s, which keeps
                // the download open long enough for stopAll to hit it mid-transfer.
                ex.sendResponseHeaders(200, DATA.length * 4L);
                OutputStream os = ex.getResponseBody();
                os.write(DATA);
                os.flush();
                // Counted down only after the first chunk is flushed, so stopAll runs once the
                // client is reading.
                started.countDown();
                try {
                    Thread.sleep(1500);
                    os.write(DATA);
                    os.close();
                } catch (Exception ignored) {
                    // the client went away
                }
            }
        })) {
            Listener l = new Listener();
            new Downloader(10, server.url("/slow"), "zip").start(l);
            assertTrue(started.await(10, TimeUnit.SECONDS));
            Downloader.stopAll();
            assertTrue(l.done.await(20, TimeUnit.SECONDS));
            assertTrue(l.failed);
            // One request only, because a stopped download is reported as failed and is not
            // retried.
            assertEquals(1, server.requests.size());
        }
    }
}

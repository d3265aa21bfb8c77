/*
 * Drives LiveApi against a local TestServer that answers every request with JSON naming the path
 * it was sent to, so each reply shows where the call went. The single test makes its calls in a
 * fixed order and reads server.requests by index. It runs the asynchronous upload-path query, then
 * a synchronous file upload, then the start and finish notices, and finally a start with an empty
 * id that must send nothing.
 */
package com.rd.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rd.TestServer;
import com.rd.http.ResultHandler;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveApiTest {
    /**
     * Polls every 20 ms for up to 10 s until the server has logged count requests; it returns
     * quietly on timeout and leaves the failure to the assertions that follow.
     */
    private static void waitFor(TestServer server, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (server.requests.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void uploadPathUploadStartAndFinishReachTheServer() throws Exception {
        try (TestServer server = new TestServer(new TestServer.Responder() {
            @Override
            public void respond(TestServer.Request r, HttpExchange ex) throws IOException {
                TestServer.send(ex, 200, ("{\"path\":\"" + r.path + "\"}").getBytes());
            }
        })) {
            // The API base must be set before the calls below, which build their URLs from it;
            // getuploadpath, for example, goes to /api/live/getuploadpath.
            LiveApi.setApiBase(server.url("/api/live/"));
            LiveApi.init(RuntimeEnvironment.getApplication(), "k", "s");
            assertTrue(LiveApi.getDeviceInfo().startsWith("Model="));

            final CountDownLatch answered = new CountDownLatch(1);
            final String[] body = new String[1];
            LiveApi.getUploadPath(new ResultHandler(null) {
                @Override
                public void onSuccess(String content) {
                    body[0] = content;
                    answered.countDown();
                }
            }, "live1");
            assertTrue(answered.await(10, TimeUnit.SECONDS));
            assertEquals("{\"path\":\"/api/live/getuploadpath\"}", body[0]);
            assertEquals("{\"liveid\":\"live1\"}", server.requests.get(0).body);

            File file = File.createTempFile("segment", ".mp4");
            FileOutputStream out = new FileOutputStream(file);
            out.write(1);
            out.close();
            String uploaded = LiveApi.uploadFile(server.url("/upload"), file.getAbsolutePath(), "live1");
            assertEquals("{\"path\":\"/upload\"}", uploaded);
            assertTrue(server.requests.get(1).body.contains("name=\"upfile\""));

            // startLive and finishLive return before their requests arrive, so each is followed by
            // a wait for the request count to grow.
            LiveApi.startLive("live1");
            waitFor(server, 3);
            LiveApi.finishLive("live1");
            waitFor(server, 4);
            LiveApi.startLive("");
            assertEquals("/api/live/setliveid", server.requests.get(2).path);
            assertTrue(server.requests.get(2).body.contains("\"status\":\"2\""));
            assertTrue(server.requests.get(3).body.contains("\"status\":\"4\""));
            // The pause gives the empty-id start time to reach the server; the count staying at 4
            // shows it sent nothing.
            Thread.sleep(300);
            assertEquals(4, server.requests.size());
        }
    }
}

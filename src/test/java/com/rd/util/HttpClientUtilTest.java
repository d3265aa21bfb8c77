/*
 * Tests the blocking get, post and upload calls of HttpClientUtil and its asynchronous getAsync
 * queue against local TestServers. The shared server echoes each request body behind "echo:", so a
 * return value proves which body was sent. After init with key1 and secret1, assertSigned checks
 * the headers each call is expected to carry. Failing servers, a closed port and a server that
 * holds its replies cover the error, callback-thread and cancellation paths.
 */
package com.rd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rd.TestServer;
import com.rd.http.NameValuePair;
import com.rd.http.ResultHandler;
import com.sun.net.httpserver.HttpExchange;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilTest {
    private TestServer server;

    @Before
    public void setUp() throws IOException {
        // Created before each test and closed after it, so server.requests starts empty and
        // indices 0 and 1 name the first and second calls.
        server = new TestServer(new TestServer.Responder() {
            @Override
            public void respond(TestServer.Request r, HttpExchange ex) throws IOException {
                TestServer.send(ex, 200, ("echo:" + r.body).getBytes("UTF-8"));
            }
        });
        // Sets the key and secret that assertSigned expects in the request headers.
        HttpClientUtil.init("key1", "secret1");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static void assertSigned(TestServer.Request r) {
        assertEquals("key1", r.header("Appkey"));
        // The signature is the SHA-1 of the secret, nonce and timestamp joined in that order. The
        // nonce and timestamp come from the request itself, so the check works whatever values
        // were generated.
        String expected = Sha1Util.sha1("secret1" + r.header("Nonce") + r.header("Timestamp"));
        assertEquals(expected, r.header("Signature"));
    }

    @Test
    public void getSendsSignedFormAndPostSendsSignedJson() {
        String got = HttpClientUtil.get(server.url("/form"), new NameValuePair("a", "1"));
        String posted = HttpClientUtil.post(server.url("/json"), new NameValuePair("b", "2"));

        TestServer.Request form = server.requests.get(0);
        // get sends its pairs as a form-encoded POST body (a=1); post sends them as JSON
        // ({"b":"2"}).
        assertEquals("POST", form.method);
        assertTrue(form.contentType.startsWith("application/x-www-form-urlencoded"));
        assertEquals("a=1", form.body);
        assertEquals("echo:a=1", got);
        assertSigned(form);

        TestServer.Request json = server.requests.get(1);
        assertTrue(json.contentType.startsWith("application/json"));
        assertEquals("{\"b\":\"2\"}", json.body);
        assertEquals("echo:{\"b\":\"2\"}", posted);
        assertSigned(json);
    }

    @Test
    public void getReturnsEmptyTextWhenServerFails() throws IOException {
        try (TestServer failing = new TestServer(new TestServer.Responder() {
            @Override
            public void respond(TestServer.Request r, HttpExchange ex) throws IOException {
                TestServer.send(ex, 500, "no".getBytes());
            }
        })) {
            // A 500 answer gives an empty string rather than the body "no" or an exception.
            assertEquals("", HttpClientUtil.get(failing.url("/x")));
        }
    }

    @Test
    public void getAsyncDeliversSuccessOnlyForAnAnswer() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> results = new ArrayList<String>();
        HttpClientUtil.getAsync(server.url("/async"), new ResultHandler(null) {
            @Override
            public void onSuccess(String content) {
                results.add(content);
                done.countDown();
            }
        }, new NameValuePair("c", "3"));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // getAsync sends its pairs as JSON, like post, and hands the echoed body to onSuccess.
        assertEquals("echo:{\"c\":\"3\"}", results.get(0));
        assertSigned(server.requests.get(0));

        final AtomicInteger successes = new AtomicInteger();
        // A request to port 1 that gets no answer must not reach onSuccess within 1.5 s.
        HttpClientUtil.getAsync("http://127.0.0.1:1/closed", new ResultHandler(null) {
            @Override
            public void onSuccess(String content) {
                successes.incrementAndGet();
            }
        });
        Thread.sleep(1500);
        assertEquals(0, successes.get());

        final CountDownLatch failed = new CountDownLatch(1);
        try (TestServer failing = new TestServer(new TestServer.Responder() {
            @Override
            public void respond(TestServer.Request r, HttpExchange ex) throws IOException {
                TestServer.send(ex, 404, "missing".getBytes());
            }
        })) {
            // A 404 must go to onFailure and never to onSuccess, so successes stays at 0 across
            // both failing cases.
            HttpClientUtil.getAsync(failing.url("/gone"), new ResultHandler(null) {
                @Override
                public void onSuccess(String content) {
                    successes.incrementAndGet();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    failed.countDown();
                }
            });
            assertTrue(failed.await(10, TimeUnit.SECONDS));
        }
        assertEquals(0, successes.get());

        final List<Thread> threads = new ArrayList<Thread>();
        // With the main looper given, the result is delivered there. The loop idles that looper
        // every 100 ms for up to 10 s, until onSuccess has run on the main thread.
        HttpClientUtil.getAsync(server.url("/looper"), new ResultHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(String content) {
                threads.add(Thread.currentThread());
            }
        });
        for (int i = 0; i < 100 && threads.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void uploadSendsSignedMultipartWithFileAndFields() throws IOException {
        File file = File.createTempFile("upload", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("file-bytes".getBytes());
        out.close();
        List<NameValuePair> files = new ArrayList<NameValuePair>();
        files.add(new NameValuePair("upfile", file.getAbsolutePath()));

        // Each NameValuePair in files names a form field and a local path. The request must be
        // signed multipart carrying the liveid field, the file's name and its bytes.
        String result = HttpClientUtil.upload(server.url("/up"), files, new NameValuePair("liveid", "L1"));

        TestServer.Request r = server.requests.get(0);
        assertTrue(r.contentType.startsWith("multipart/form-data"));
        assertTrue(r.body.contains("name=\"liveid\""));
        assertTrue(r.body.contains("filename=\"" + file.getName() + "\""));
        assertTrue(r.body.contains("file-bytes"));
        assertSigned(r);
        assertTrue(result.startsWith("echo:"));
    }

    @Test
    public void cancelAllStopsQueuedRequests() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger successes = new AtomicInteger();
        try (TestServer slow = new TestServer(new TestServer.Responder() {
            @Override
            public void respond(TestServer.Request r, HttpExchange ex) throws IOException {
                try {
                    // Holds every reply until release or 10 s; the InterruptedException is wrapped
                    // because respond may only throw IOException.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                TestServer.send(ex, 200, "late".getBytes());
            }
        })) {
            for (int i = 0; i < 8; i++) {
                HttpClientUtil.getAsync(slow.url("/q" + i), new ResultHandler(null) {
                    @Override
                    public void onSuccess(String content) {
                        successes.incrementAndGet();
                    }
                });
            }
            long end = System.currentTimeMillis() + 10000;
            // Waits until five requests have reached the server; the test expects the other three
            // to stay queued.
            while (slow.requests.size() < 5 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // Cancelling before release means the five held replies arrive after cancelAll. None
            // may count as a success, and the three queued requests are never sent.
            HttpClientUtil.cancelAll();
            release.countDown();
            Thread.sleep(1500);
            assertEquals(5, slow.requests.size());
            assertEquals(0, successes.get());
        }
    }
}

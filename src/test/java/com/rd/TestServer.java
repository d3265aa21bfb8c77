/*
 * Starts an HTTP server on a free loopback port that reads each request's whole body as UTF-8,
 * records it in requests, and then hands it to the Responder, which writes the answer. Tests build
 * addresses with url, reply with send, and stop the server with close. requests is a copy-on-write
 * list because handler threads add to it while the test thread reads it.
 */
package com.rd;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/** A local HTTP server on 127.0.0.1 for tests: records each request and answers through a handler. */
public final class TestServer implements AutoCloseable {
    /** One request as the server saw it. */
    public static final class Request {
        public final String method, path, contentType, body;
        public final Map<String, List<String>> headers;

        Request(HttpExchange ex, String body) {
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            this.headers = ex.getRequestHeaders();
            this.body = body;
        }

        public String header(String name) {
            List<String> v = headers.get(name);
            // Gives the first value sent under the name, or null when the header is absent.
            return v == null ? null : v.get(0);
        }
    }

    /** Answers one request. */
    public interface Responder {
        void respond(Request request, HttpExchange exchange) throws IOException;
    }

    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    private final HttpServer server;

    public TestServer(final Responder responder) throws IOException {
        // Port 0 lets the system choose a free port; url reads back the real one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool runs each request on its own thread, so a responder that blocks does not
        // hold up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // The body is read in full before respond, so the recorded body is complete even
                // when the responder never reads it.
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                Request r = new Request(ex, out.toString("UTF-8"));
                requests.add(r);
                responder.respond(r, ex);
                // Closing here ends the exchange even when the responder left the stream open.
                ex.close();
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        // A length of -1 announces no body; 0 would mean a chunked body of unknown length.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

package com.rd.materialserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Stand-in for the vendor's material server (MV list, music, caption styles, effects, fonts,
 * themes, transitions). It runs on 127.0.0.1 and serves the files under a data folder
 * (stubs/material): a request for /a/b answers the file a/b, or a/b.json, whatever the method.
 * In JSON files the text ${base} becomes this server's base URL, so the lists can name the zips
 * and fonts that the same server serves. The SDK's URL settings are pointed at url(...).
 */
public final class MaterialServer implements AutoCloseable {
    private final HttpServer server;
    private final File root;

    public MaterialServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    answer(ex);
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    /** The base URL of a path on this server, e.g. url("/mv") for the MV list. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void answer(HttpExchange ex) throws IOException {
        drain(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        File file = new File(root, path);
        if (!file.isFile()) {
            file = new File(root, path + ".json");
        }
        if (path.contains("..") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = read(new FileInputStream(file));
        if (file.getName().endsWith(".json")) {
            body = new String(body, "UTF-8").replace("${base}", url("")).getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static void drain(InputStream in) throws IOException {
        read(in);
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

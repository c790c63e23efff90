// Part of the Firebase Storage stand-in: the stored objects and the loopback HTTP server (JDK
// HttpServer on 127.0.0.1, any free port, daemon thread) that serves them at their download URLs.
package com.google.firebase.storage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class Blobs {

    static final String BUCKET = "standin.appspot.com";

    private static final Map<String, byte[]> OBJECTS = new HashMap<>();
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static HttpServer sServer;

    private Blobs() {
    }

    static synchronized void put(String path, byte[] bytes) {
        OBJECTS.put(path, bytes);
        TOKENS.put(path, UUID.randomUUID().toString());
    }

    static synchronized byte[] get(String path) {
        return OBJECTS.get(path);
    }

    static synchronized void reset() {
        OBJECTS.clear();
        TOKENS.clear();
    }

    /** http URL of a stored object, or null when there is none. */
    static synchronized String downloadUrl(String path) {
        if (!OBJECTS.containsKey(path)) {
            return null;
        }
        try {
            // These are plain http URLs on a local port, whereas Firebase Storage hands out https
            // URLs on its own host.
            return "http://127.0.0.1:" + server().getAddress().getPort() + "/v0/b/" + BUCKET + "/o/"
                    + URLEncoder.encode(path, "UTF-8").replace("+", "%20") + "?alt=media&token=" + TOKENS.get(path);
        } catch (IOException e) {
            throw new IllegalStateException("Storage stand-in server did not start: " + e, e);
        }
    }

    private static HttpServer server() throws IOException {
        if (sServer == null) {
            final HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/v0/b/" + BUCKET + "/o/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            // The dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            }, "storage-standin-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            sServer = server;
        }
        return sServer;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawPath();
        String prefix = "/v0/b/" + BUCKET + "/o/";
        byte[] bytes = null;
        String path = null;
        // The token query parameter is never checked, so a URL with any token, or none, fetches
        // the object; Firebase Storage refuses a download URL whose token does not match.
        if (raw.startsWith(prefix)) {
            try {
                path = URLDecoder.decode(raw.substring(prefix.length()), "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                path = null;
            }
            bytes = path == null ? null : get(path);
        }
        try {
            if (bytes == null) {
                byte[] msg = "{\"error\":{\"code\":404,\"message\":\"Not Found.\"}}".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(404, msg.length);
                exchange.getResponseBody().write(msg);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(path);
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        } finally {
            exchange.close();
        }
    }
}

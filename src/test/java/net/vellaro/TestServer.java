/*
 * Gives tests a throwaway HTTP server. start binds it to a free port, url builds its base address,
 * and reply sends a status with a UTF-8 body.
 */
package net.vellaro;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

// A small HTTP server on 127.0.0.1 that each test fills with the answers it needs
final class TestServer {
    static HttpServer start() throws IOException {
        // Port 0 lets the system choose a free port, and url reads the chosen one back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool runs each request on its own thread, so a handler that sleeps does not
        // hold up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is the byte count, so é counts as two. Closing the body stream ends the
        // exchange.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}

// Stand-in for the outside servers that the program talks to : the betting platform, the ticker
// and the update site. Started with `java stubs/StubServer.java [port]` from the project's root,
// it listens on 127.0.0.1 (port 8089 by default) and answers from stubs/stub.properties, read
// again on each request, and from the files in stubs/updates/.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class StubServer {
    static final Path dir = Path.of("stubs");
    static final long started = System.currentTimeMillis();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/network/56/block-time", ex -> send(ex, 200, data().getProperty("blockTime")));
        server.createContext("/network/56/get-block", ex -> send(ex, 200, String.valueOf(block(data()))));
        server.createContext("/pools/_actual", ex -> {
            Properties data = data();
            int first = num(data, "firstBlock");
            send(ex, 200, "{\"bullsQuote\": " + data.getProperty("bullsQuote")
                    + ", \"bearsQuote\": " + data.getProperty("bearsQuote")
                    + ", \"price\": " + data.getProperty("price")
                    + ", \"start\": " + (first + num(data, "start"))
                    + ", \"startPeriod\": " + num(data, "startPeriod")
                    + ", \"end\": " + (first + num(data, "end"))
                    + ", \"endPeriod\": " + num(data, "endPeriod") + "}");
        });
        server.createContext("/api/v3/ticker/price", ex -> {
            String query = ex.getRequestURI().getQuery();
            // A query without symbol= gets the 400 invalid-symbol answer here. The public Binance
            // ticker endpoint instead lists the prices of all symbols when no symbol is given.
            String symbol = query != null && query.startsWith("symbol=") ? query.substring(7) : "";
            String price = data().getProperty("ticker." + symbol);
            if (price == null)
                send(ex, 400, "{\"code\": -1121, \"msg\": \"Invalid symbol.\"}");
            else
                send(ex, 200, "{\"symbol\": \"" + symbol + "\", \"price\": \"" + price + "\"}");
        });
        server.createContext("/updates/", ex -> {
            Path updates = dir.resolve("updates").toAbsolutePath().normalize();
            Path file = updates.resolve(ex.getRequestURI().getPath().substring(9)).normalize();
            if (!file.startsWith(updates) || !Files.isRegularFile(file)) {
                send(ex, 404, "Not found");
                return;
            }
            send(ex, 200, Files.readAllBytes(file));
        });
        server.start();
        System.out.println("Stub servers on http://127.0.0.1:" + port);
    }

    // The block grows by one every block time from the first block of the data file
    static int block(Properties data) {
        long seconds = (System.currentTimeMillis() - started) / 1000;
        return num(data, "firstBlock") + (int) (seconds / num(data, "blockTime"));
    }

    static int num(Properties data, String key) {
        return Integer.parseInt(data.getProperty(key).trim());
    }

    static Properties data() throws IOException {
        Properties data = new Properties();
        try (Reader in = Files.newBufferedReader(dir.resolve("stub.properties"))) {
            data.load(in);
        }
        return data;
    }

    static void send(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}

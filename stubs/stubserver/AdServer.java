// Stand-in for the ad server behind the SDK's own preroll partner: a JDK HTTP server on 127.0.0.1
// that serves the VAST files kept in stubs/stubserver/vast/ under /vast/ and answers every other
// GET as a tracking hit: 200, printed, and kept in a list tests can read.
// Run from the project root: java stubs/stubserver/AdServer.java [port]   (default 8089; the SDK's
// settings and the VAST files name 8089), or java -cp target/classes stubserver.AdServer [port]
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {
    public static final int DEFAULT_PORT = 8089;
    private static final Path VAST_DIR = Paths.get("stubs", "stubserver", "vast");

    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public static AdServer start(int port) throws IOException {
        AdServer adServer = new AdServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = new byte[0];
            int status = 200;
            if (path.startsWith("/vast/")) {
                Path file = VAST_DIR.resolve(path.substring("/vast/".length()));
                if (Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                    exchange.getResponseHeaders().set("Content-Type", "application/xml");
                } else {
                    status = 404;
                }
                System.out.println("VAST " + status + ": " + path);
            } else {
                String hit = exchange.getRequestURI().toString();
                adServer.hits.add(hit);
                System.out.println("tracking hit: " + hit);
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        adServer.server = server;
        return adServer;
    }

    /** The tracking hits so far (path and query), oldest first. */
    public List<String> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AdServer adServer = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("ad server stand-in on http://127.0.0.1:" + adServer.server.getAddress().getPort()
                + "/ (VAST under /vast/)");
    }
}

// Stand-in for the app's backend (https://api.service.example/), which can't be reached here: a small
// in-memory HTTP server for local runs and Robolectric tests. Point the app at it with the system
// property ideal.url.base=baseUrl() set before dev.valnotra.ideal.utils.Names is loaded.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The HTTP side: binds 127.0.0.1 only, hands every request to {@link Backend} and serves the
 * placeholder images and video under files/ (no token needed, as Picasso and the SVG loader send
 * none). Start it with {@link #start(int)}; port 0 takes any free port.
 */
public final class StubServer {
    private static final String FILES = "/stub/server/files/";

    private final HttpServer http;
    private final Backend backend;
    private volatile boolean verbose;

    private StubServer(HttpServer http, Backend backend) {
        this.http = http;
        this.backend = backend;
    }

    /** Starts a server with fresh seed data on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            StubServer server = new StubServer(http, Backend.fromSeed());
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the value for the ideal.url.base property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        server.verbose = true;
        System.out.println("Stub backend listening at " + server.baseUrl());
        System.out.println("Run the app with -Dideal.url.base=" + server.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("files/")) {
                code = sendFile(ex, path.substring("files/".length()));
            } else {
                String host = ex.getRequestHeaders().getFirst("Host");
                String origin = "http://" + (host != null ? host : "127.0.0.1:" + port());
                byte[] in = ex.getRequestBody().readAllBytes();
                Backend.Reply r = backend.handle(ex.getRequestMethod(), path,
                        query(ex.getRequestURI().getRawQuery()), new String(in, StandardCharsets.UTF_8),
                        ex.getRequestHeaders().getFirst("Authorization"), origin);
                code = r.code();
                send(ex, code, "application/json; charset=utf-8",
                        r.body().toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            send(ex, code, "application/json; charset=utf-8",
                    "{\"detail\":\"stub server error\"}".getBytes(StandardCharsets.UTF_8));
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
    }

    private int sendFile(HttpExchange ex, String name) throws IOException {
        InputStream in = name.matches("[\\w-]+\\.\\w+") ? StubServer.class.getResourceAsStream(FILES + name) : null;
        if (in == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return 404;
        }
        byte[] data;
        try (in) {
            data = in.readAllBytes();
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".svg") ? "image/svg+xml"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, 200, type, data);
        return 200;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}

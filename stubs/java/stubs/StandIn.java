package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers that the app and its ad SDK reach on port 80, which can't be had here:
 * the bus data server (wap.busditu.com, see BusData), the update server (updates.example) and the ad
 * server (adserver.example and ads.example, see AdData). It listens on 127.0.0.1:80; stubs/hosts
 * points those hosts here. Its data is in stubs/. It records the ad requests and tracks it receives.
 */
public final class StandIn {
    static final Path DIR = Paths.get("stubs");
    private static HttpServer server;
    private static final List<String> requests = new ArrayList<String>();

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in servers listening on 127.0.0.1:80");
    }

    /** Starts the stand-in unless it is running. */
    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        BusData bus = new BusData(DIR.resolve("bus.txt"));
        AdData ads = new AdData(DIR.resolve("ads.txt"));
        Map<String, String> update = readPairs(DIR.resolve("update.txt"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", exchange -> {
            try {
                answer(exchange, bus, ads, update);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", new byte[0]);
            }
        });
        server.start();
    }

    /** Stops answering, as a server out of reach. */
    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    /** The ad requests (with their form after "?") and tracks received so far, as host and path with query. */
    public static synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    private static synchronized void record(String request) {
        requests.add(request);
    }

    private static void answer(HttpExchange exchange, BusData bus, AdData ads, Map<String, String> update)
            throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        if (host.equals("wap.busditu.com")) {
            String page = bus.page(path, query);
            send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8", page);
        } else if (host.equals("updates.example")) {
            byte[] apk = Files.readAllBytes(Paths.get(update.get("apk")));
            if (path.equals("/ApkUpdateService/PelteRex/ver/ver.json"))
                send(exchange, 200, "application/json", "[{\"verCode\":\"" + update.get("verCode") + "\",\"verName\":\""
                        + update.get("verName") + "\",\"fileSize\":\"" + apk.length + "\"}]\n");
            else if (path.equals("/ApkUpdateService/PelteRex/zhanghangtong.apk"))
                send(exchange, 200, "application/vnd.android.package-archive", apk);
            else
                send(exchange, 404, "text/plain", "");
        } else if (host.equals("adserver.example") || host.equals("ads.example")) {
            if (path.equals("/a.htm")) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                record(host + path + "?" + body);
                Map<String, String> form = parseForm(body);
                send(exchange, 200, "text/xml; charset=utf-8", ads.response(form.get("type"), form.get("sid")));
            } else if (path.startsWith("/material/")) {
                Path file = DIR.resolve("material").resolve(path.substring("/material/".length())).normalize();
                boolean found = file.startsWith(DIR.resolve("material")) && Files.isRegularFile(file);
                send(exchange, found ? 200 : 404, "application/octet-stream", found ? Files.readAllBytes(file) : new byte[0]);
            } else if (path.equals("/track.htm") || path.equals("/thd.htm")) {
                record(host + exchange.getRequestURI());
                send(exchange, 200, "text/plain", "");
            } else {
                send(exchange, 404, "text/plain", "");
            }
        } else {
            send(exchange, 404, "text/plain", "");
        }
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<String, String>();
        if (form == null)
            return values;
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    /** The "name value" rows of a data file, without its comments. */
    static Map<String, String> readPairs(Path file) throws IOException {
        Map<String, String> pairs = new HashMap<String, String>();
        for (String row : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] parts = row.trim().split(" ", 2);
            if (!row.startsWith("#") && parts.length == 2)
                pairs.put(parts[0], parts[1]);
        }
        return pairs;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

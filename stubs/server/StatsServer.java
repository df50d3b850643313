package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Replacement, on this machine, for the three servers the statistics module talks to, which
 * can't be reached from here. One local HTTP port:
 * <ul>
 * <li>POST /report: the gzip JSON batch of DNSQLManager.queryAndSend. A batch it can read (a JSON
 * object with an "events" array) is kept and printed, and the answer is {"errCode":"200"}; any
 * other body gets errCode "400".</li>
 * <li>GET /black?value=...: the Base64 JSON of DNEventBlackManager; the answer {"names":[...]}
 * lists the names blacklist.json gives for the request's appid and for "*".</li>
 * <li>GET /ip: the caller's address as "ip" and its city from ip_table.json under
 * location.city.</li>
 * <li>GET /received: the batches kept so far, as a JSON array.</li>
 * </ul>
 * blacklist.json and ip_table.json are read from the config folder on every request.
 * Run: java stubs/server/StatsServer.java [port, 8765] [config folder, stubs/server]
 */
public class StatsServer {
    private final List<String> received = new ArrayList<>();
    private final Path config;
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StatsServer server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server"));
        System.out.println("StatsServer on 127.0.0.1:" + server.port());
    }

    public static StatsServer start(int port, Path config) throws IOException {
        return new StatsServer(port, config);
    }

    private StatsServer(int port, Path config) throws IOException {
        this.config = config;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/report", this::report);
        http.createContext("/black", this::black);
        http.createContext("/ip", this::ip);
        http.createContext("/received", exchange -> {
            synchronized (received) {
                answer(exchange, 200, "[" + String.join(",", received) + "]");
            }
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void report(HttpExchange exchange) throws IOException {
        String batch;
        try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
            batch = new String(readAll(in), StandardCharsets.UTF_8);
            Object parsed = new Json(batch).value();
            if (!(parsed instanceof Map) || !(((Map<?, ?>) parsed).get("events") instanceof List)) {
                throw new IOException("no events array");
            }
        } catch (IOException | RuntimeException e) {
            answer(exchange, 200, "{\"errCode\":\"400\",\"errMsg\":" + Json.quote(String.valueOf(e.getMessage())) + "}");
            return;
        }
        synchronized (received) {
            received.add(batch);
        }
        System.out.println("report: " + batch);
        answer(exchange, 200, "{\"errCode\":\"200\",\"errMsg\":\"ok\"}");
    }

    private void black(HttpExchange exchange) throws IOException {
        String appid = "";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null && query.startsWith("value=")) {
            try {
                Object request = new Json(new String(Base64.getDecoder().decode(query.substring(6)), StandardCharsets.UTF_8)).value();
                appid = String.valueOf(((Map<?, ?>) request).get("appid"));
            } catch (RuntimeException e) {
                answer(exchange, 400, "{\"error\":\"bad value\"}");
                return;
            }
        }
        Map<?, ?> lists = (Map<?, ?>) readConfig("blacklist.json");
        List<String> names = new ArrayList<>();
        for (Object key : new Object[]{"*", appid}) {
            Object list = lists.get(key);
            if (list instanceof List) {
                for (Object name : (List<?>) list) {
                    names.add(Json.quote(String.valueOf(name)));
                }
            }
        }
        answer(exchange, 200, "{\"names\":[" + String.join(",", names) + "]}");
    }

    private void ip(HttpExchange exchange) throws IOException {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        Object city = ((Map<?, ?>) readConfig("ip_table.json")).get(ip);
        answer(exchange, 200, "{\"ip\":" + Json.quote(ip) + ",\"location\":{\"city\":"
                + Json.quote(city == null ? "" : city.toString()) + "}}");
    }

    private Object readConfig(String name) throws IOException {
        Path file = config.resolve(name);
        return Files.exists(file) ? new Json(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).value() : new LinkedHashMap<>();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small JSON reader: objects, arrays, strings, numbers, true, false and null. */
    static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            Object value = next();
            skip();
            if (at != text.length()) {
                throw new IllegalArgumentException("trailing text at " + at);
            }
            return value;
        }

        private Object next() {
            skip();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                skip();
                if (text.charAt(at) == '}') {
                    at++;
                    return map;
                }
                do {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, next());
                    skip();
                } while (text.charAt(at++) == ',');
                if (text.charAt(at - 1) != '}') {
                    throw new IllegalArgumentException("bad object at " + at);
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                skip();
                if (text.charAt(at) == ']') {
                    at++;
                    return list;
                }
                do {
                    list.add(next());
                    skip();
                } while (text.charAt(at++) == ',');
                if (text.charAt(at - 1) != ']') {
                    throw new IllegalArgumentException("bad array at " + at);
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            return Double.valueOf(text.substring(start, at));
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c; (c = text.charAt(at++)) != '"'; ) {
                if (c == '\\') {
                    char e = text.charAt(at++);
                    if (e == 'u') {
                        out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                        at += 4;
                    } else {
                        out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    }
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }

        private void expect(char c) {
            if (text.charAt(at++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (at - 1));
            }
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        static String quote(String s) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            return out.append('"').toString();
        }
    }
}

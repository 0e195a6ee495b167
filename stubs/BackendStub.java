/*
 * Stand-in for the app's backend (api.langapp.example and api.backend.example, port 8765),
 * which can't be had here. JDK only. It answers the four list requests of the app with
 * {"rows": [...]} built from the TSV files in stubs/data (filtered and paged as the app asks),
 * and serves any other path as a file from stubs/data (pictures, audio, lyrics), or 404.
 * Run it alone with `java stubs/BackendStub.java`; tests call BackendStub.start().
 * The host names reach it through stubs/hosts, given to the JVM as -Djdk.net.hosts.file.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendStub {
    static final Path DATA = Paths.get("stubs", "data").toAbsolutePath().normalize();
    // list request -> its data file, the query parameter that filters it and the column it filters on
    static final Map<String, String[]> LISTS = Map.of(
            "/app/article_grid.json", new String[] {"articles.tsv", "type", "type"},
            "/app/dialog_grid.json", new String[] {"dialogues.tsv", "type", "study_id"},
            "/app/dialog_lb_grid.json", new String[] {"categories.tsv", null, null},
            "/app/duihua_grid.json", new String[] {"lines.tsv", "contentId", "content_id"});

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", BackendStub::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend stand-in on http://127.0.0.1:8765, data in " + DATA);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (LISTS.containsKey(path)) {
            body = list(LISTS.get(path), query(exchange.getRequestURI().getRawQuery()))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            Path file = DATA.resolve(path.substring(1)).normalize();
            if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    // The rows of a TSV file (first line: column names) that match the filter, one page of them
    static String list(String[] spec, Map<String, String> params) throws IOException {
        List<String> lines = Files.readAllLines(DATA.resolve(spec[0]), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\t");
        int rows = Integer.parseInt(params.getOrDefault("rows", "20"));
        int first = (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * rows;
        StringBuilder json = new StringBuilder("{\"rows\": [");
        int matched = 0;
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], values[i]);
            }
            if (spec[1] != null && !row.get(spec[2]).equals(params.get(spec[1]))) {
                continue;
            }
            if (matched++ < first || matched > first + rows) {
                continue;
            }
            json.append(json.charAt(json.length() - 1) == '[' ? "{" : ", {");
            for (int i = 0; i < columns.length; i++) {
                json.append(i == 0 ? "" : ", ").append(quote(columns[i])).append(": ").append(quote(values[i]));
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}

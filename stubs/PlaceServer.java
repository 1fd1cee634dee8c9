// Stand-in for the place search server (outside, unreachable here): a small working server, run with the
// JDK alone, that answers POST /search {"query": "..."} with {"places": [...]}: the places of places.csv
// (beside this file) whose name contains the query, ignoring case. A body without a query gets 400.
// Start from the project root: java stubs/PlaceServer.java [port]   (port 8080 by default)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceServer {

    private static final Pattern QUERY = Pattern.compile("\"query\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");

    public static void main(String[] args) throws IOException {
        List<String> places = Files.readAllLines(Path.of("stubs", "places.csv"));
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", exchange -> search(exchange, places.subList(1, places.size())));
        server.start();
        System.out.println("Place server on http://localhost:" + port + "/");
    }

    private static void search(HttpExchange exchange, List<String> places) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher query = QUERY.matcher(body);
        if (!"POST".equals(exchange.getRequestMethod()) || !query.find()) {
            send(exchange, 400, "{\"error\": \"a POST with a query is needed\"}");
            return;
        }
        String wanted = unescape(query.group(1)).toLowerCase(Locale.ROOT);
        StringBuilder json = new StringBuilder();
        for (String line : places) {
            String[] place = line.split(",");
            if (place[0].toLowerCase(Locale.ROOT).contains(wanted)) {
                json.append(json.length() == 0 ? "" : ", ").append(String.format(
                        "{\"name\": \"%s\", \"latitude\": \"%s\", \"longitude\": \"%s\"}", place[0], place[1], place[2]));
            }
        }
        send(exchange, 200, "{\"places\": [" + json + "]}");
    }

    /** The text of a JSON string's body. */
    private static String unescape(String text) {
        Matcher escape = ESCAPE.matcher(text);
        StringBuilder out = new StringBuilder();
        while (escape.find()) {
            String code = escape.group(1);
            char c = code.length() == 5 ? (char) Integer.parseInt(code.substring(1), 16)
                    : "btnfr".indexOf(code.charAt(0)) >= 0 ? "\b\t\n\f\r".charAt("btnfr".indexOf(code.charAt(0)))
                    : code.charAt(0);
            escape.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(c)));
        }
        return escape.appendTail(out).toString();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

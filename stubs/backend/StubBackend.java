// Stub backend: a small working replacement of the app's backend, on the JDK's built-in HTTP
// server. get_settings.php answers settings.json; get_channels.php answers the channels of the
// POSTed "category" from channels.json, an object of channel lists by category; an unknown or
// missing category is an HTTP error.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StubBackend {
    private static final File DATA = new File("stubs/backend");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/get_settings.php", exchange ->
                send(exchange, 200, Files.readString(new File(DATA, "settings.json").toPath())));
        server.createContext("/get_channels.php", exchange -> {
            String category = form(exchange).get("category");
            String channels = category == null ? null : channels(category);
            send(exchange, channels == null ? 404 : 200, channels == null ? "unknown category" : channels);
        });
        server.start();
        return server;
    }

    private static String channels(String category) throws IOException {
        JsonObject all = JsonParser.parseString(Files.readString(new File(DATA, "channels.json").toPath())).getAsJsonObject();
        JsonElement channels = all.get(category);
        return channels == null ? null : channels.toString();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

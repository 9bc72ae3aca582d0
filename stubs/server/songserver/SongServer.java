/*
 * Stand-in for the song server, which cannot be had here (see README). A small HTTP server on the
 * JDK's HttpServer, on this machine's loopback address, that answers the app's two requests from a
 * JSON array of songs (stubs/songs.json), read again on every request:
 *   /islamicsongs/getallsongs.php                      {"<category>": [its songs], ...}
 *   /islamicsongs/getnewsongs.php?category=C&index=N   {"C": [the songs of C past the first N]}
 * A category that no song has is left out of the reply; an unreadable file answers 500.
 * The app's own URLs stay: useAsProxy() points the JVM's http.proxyHost/http.proxyPort at this
 * server, which then sees absolute URLs and matches on their path.
 */
package songserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class SongServer {

    private final Path songsFile;
    private final HttpServer server;

    public SongServer(Path songsFile) throws IOException {
        this.songsFile = songsFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        int status = 200;
        JsonObject reply = new JsonObject();
        try {
            Map<String, JsonArray> categories = readCategories();
            if (uri.getPath().equals("/islamicsongs/getallsongs.php")) {
                categories.forEach(reply::add);
            } else if (uri.getPath().equals("/islamicsongs/getnewsongs.php")) {
                Map<String, String> query = new LinkedHashMap<>();
                for (String pair : uri.getQuery().split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
                String category = query.get("category");
                int index = Integer.parseInt(query.get("index"));
                JsonArray songs = categories.get(category);
                if (songs != null) {
                    JsonArray newSongs = new JsonArray();
                    for (int i = Math.max(index, 0); i < songs.size(); i++) {
                        newSongs.add(songs.get(i));
                    }
                    reply.add(category, newSongs);
                }
            } else {
                status = 404;
            }
        } catch (IOException | RuntimeException e) {
            status = 500;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The file's songs grouped by their category, in file order. */
    private Map<String, JsonArray> readCategories() throws IOException {
        Map<String, JsonArray> categories = new LinkedHashMap<>();
        String json = new String(Files.readAllBytes(songsFile), StandardCharsets.UTF_8);
        for (JsonElement song : JsonParser.parseString(json).getAsJsonArray()) {
            String category = song.getAsJsonObject().get("category").getAsString();
            categories.computeIfAbsent(category, name -> new JsonArray()).add(song);
        }
        return categories;
    }
}

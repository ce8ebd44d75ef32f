// Stand-in for the app's content server (the WebAPI paths under Constants.websiteUrl and the
// category zips), which can't be had here: a loopback HTTP server that answers from a content
// folder (by default the shipped stubs/content). Its layout is the unpacked one: suit/small,
// suit/large, background/small, background/large, emoji and font, plus <category>.version files.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ContentServer {
    private static final String BASE = "/Suit_App/ManShirtPhotoSuitEditor/";
    private static final String[] CATEGORIES = {"suit", "background", "emoji", "font"};

    private final HttpServer server;
    private final File dir;
    /** "METHOD path" of each request, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The one Authorization value accepted (the app's signature hash); null accepts any. */
    public volatile String acceptedHash;

    private ContentServer(File dir) throws IOException {
        this.dir = dir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the shipped content folder, stubs/content under the project folder. */
    public static ContentServer start() throws IOException {
        return start(new File(System.getProperty("content.dir", "stubs/content")));
    }

    public static ContentServer start(File contentDir) throws IOException {
        return new ContentServer(contentDir);
    }

    /** The value for Constants.websiteUrl, e.g. "http://127.0.0.1:40123". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        try {
            if (path.startsWith(BASE + "apiTest/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth == null || acceptedHash != null && !acceptedHash.equals(auth)) {
                    json(exchange, "{\"response_code\":\"0\",\"response_msg\":\"Unauthorized request\"}");
                } else if (name.equals("CheckUpdatedRecords.php")) {
                    StringBuilder versions = new StringBuilder();
                    for (String category : CATEGORIES) {
                        String version = new String(Files.readAllBytes(new File(dir, category + ".version").toPath()), StandardCharsets.UTF_8).trim();
                        versions.append(versions.length() == 0 ? "" : ",").append('"').append(category).append("\":\"").append(version).append('"');
                    }
                    json(exchange, ok("check_updated_records", "{" + versions + "}"));
                } else if (name.equals("GetSuit.php") || name.equals("GetBackGround.php")) {
                    String category = name.equals("GetSuit.php") ? "suit" : "background";
                    json(exchange, ok("get_" + category, "{\"small\":" + urls(category + "/small") + ",\"large\":" + urls(category + "/large") + "}"));
                } else if (name.equals("GetEmoji.php")) {
                    json(exchange, ok("get_emoji", urls("emoji")));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            } else if (path.startsWith(BASE) && path.endsWith(".zip")) {
                String category = path.substring(BASE.length(), path.indexOf('/', BASE.length()));
                send(exchange, 200, "application/zip", zip(category));
            } else {
                File file = new File(dir, path.startsWith(BASE) ? path.substring(BASE.length()) : "").getCanonicalFile();
                if (file.isFile() && file.getPath().startsWith(dir.getPath() + File.separator)) {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String ok(String key, String value) {
        return "{\"response_code\":\"1\",\"response_msg\":\"Success\",\"" + key + "\":" + value + "}";
    }

    /** The URLs of a content folder's files, as a JSON array in name order. */
    private String urls(String folder) {
        StringBuilder list = new StringBuilder();
        for (File file : sorted(new File(dir, folder))) {
            list.append(list.length() == 0 ? "" : ",").append('"').append(url()).append(BASE).append(folder).append('/').append(file.getName()).append('"');
        }
        return "[" + list + "]";
    }

    /** <category>/, then its files; suits and backgrounds as <category>/small/ and <category>/large/ with their files. */
    private byte[] zip(String category) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(category + "/"));
            for (File file : sorted(new File(dir, category))) {
                String name = category + "/" + file.getName();
                if (file.isDirectory()) {
                    zip.putNextEntry(new ZipEntry(name + "/"));
                    for (File inner : sorted(file)) {
                        zip.putNextEntry(new ZipEntry(name + "/" + inner.getName()));
                        zip.write(Files.readAllBytes(inner.toPath()));
                    }
                } else {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(file.toPath()));
                }
            }
        }
        return bytes.toByteArray();
    }

    private static File[] sorted(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * Stand-in for the app's content server (its real addresses stay encrypted in the code; AppHelper.serverUrl points
 * here). Serves, from the catalog file catalog.json beside this file:
 *   GET /                      {"Liry":[categories]}            (cat_name, cat_icon)
 *   GET /?cat=C&page=N         {"Liry":[videos]}                page N (from 1) of category C, ten a page
 *   GET /key=Q&page=N          {"Liry":[videos]}                titles holding Q (any case), paged the same way
 *   POST|GET /apps             {"Apps":[apps]}                  (app_name, app_logo, app_link)
 *   GET /count?id=ID&type=view|down                             raises is_view / is_download of that video
 *   GET /media/NAME            the placeholder media, made with the machine's ffmpeg into target/stub-media/
 * Only the JDK is used (com.sun.net.httpserver). Alone: java stubs/java/contentserver/ContentServer.java [port]
 * Paths: system properties contentserver.catalog and contentserver.media, else relative to the working directory.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ContentServer {
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final Path mediaDir;
    private final List<Map<String, Object>> categories = new ArrayList<>();
    private final List<Map<String, Object>> videos = new ArrayList<>();
    private final List<Map<String, Object>> apps = new ArrayList<>();

    private ContentServer(HttpServer server, Path mediaDir) {
        this.server = server;
        this.mediaDir = mediaDir;
    }

    /** Loads the catalog, makes any missing media and starts serving on 127.0.0.1 (port 0 = a free port). */
    @SuppressWarnings("unchecked")
    public static ContentServer start(int port) {
        try {
            Path catalogFile = Paths.get(System.getProperty("contentserver.catalog", "stubs/java/contentserver/catalog.json"));
            Map<String, Object> catalog = (Map<String, Object>) parse(Files.readString(catalogFile), new int[]{0});
            List<Map<String, Object>> cats = (List<Map<String, Object>>) catalog.get("categories");
            List<Map<String, Object>> appList = (List<Map<String, Object>>) catalog.get("apps");
            Path media = Paths.get(System.getProperty("contentserver.media", "target/stub-media"));
            makeMedia(media, cats, appList);

            ContentServer cs = new ContentServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), media);
            String m = cs.url() + "media/";
            int id = 0;
            for (Map<String, Object> c : cats) {
                String name = (String) c.get("name"), key = name.toLowerCase();
                cs.categories.add(obj("cat_name", name, "cat_icon", m + "icon_" + key + ".png"));
                for (Map<String, Object> v : (List<Map<String, Object>>) c.get("videos")) {
                    id++;
                    cs.videos.add(obj("id", "" + id, "cat_name", name, "vid_title", v.get("title"),
                            "vid_second", "" + c.get("seconds"), "is_download", "0", "is_view", "0",
                            "cat_icon", m + "icon_" + key + ".png", "vid_original", m + "orig_" + id + ".mp4",
                            "vid_blkscr", m + "blk_" + id + ".mp4", "vid_thumb", m + "thumbv_" + key + ".jpg",
                            "thumb_hori", m + "thumbh_" + key + ".jpg", "img_count", v.get("images"),
                            "original_video_size", Files.size(media.resolve("orig_" + id + ".mp4")),
                            "black_screen_video_size", Files.size(media.resolve("blk_" + id + ".mp4")),
                            "isAds", 0, "isNew", v.getOrDefault("new", 0L)));
                }
            }
            for (int i = 0; i < appList.size(); i++) {
                Map<String, Object> a = appList.get(i);
                cs.apps.add(obj("app_name", a.get("name"), "app_logo", m + "app_" + (i + 1) + ".png", "app_link", a.get("link")));
            }
            cs.server.createContext("/", cs::handle);
            cs.server.start();
            return cs;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ContentServer cs = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Content server stand-in at " + cs.url() + " (Ctrl+C stops it)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/media/")) {
                String name = path.substring(7);
                Path file = mediaDir.resolve(name);
                if (name.contains("/") || name.contains("\\") || name.startsWith(".") || !Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", "not found");
                    return;
                }
                String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg";
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, Files.size(file));
                Files.copy(file, ex.getResponseBody());
                return;
            }
            // A search appends "key=Q&page=N" straight after the '/', so its parameters are in the path.
            Map<String, String> q = params(path.startsWith("/key=") ? path.substring(1) : ex.getRequestURI().getRawQuery());
            String body;
            synchronized (this) {
                if (path.equals("/apps")) {
                    body = json(obj("Apps", apps));
                } else if (path.equals("/count")) {
                    Map<String, Object> v = videos.stream().filter(x -> x.get("id").equals(q.get("id"))).findFirst().orElse(null);
                    String field = "view".equals(q.get("type")) ? "is_view" : "down".equals(q.get("type")) ? "is_download" : null;
                    if (v == null || field == null) {
                        send(ex, 404, "application/json", "{\"error\":\"unknown id or type\"}");
                        return;
                    }
                    v.put(field, "" + (Integer.parseInt((String) v.get(field)) + 1));
                    body = json(obj("id", v.get("id"), "is_view", v.get("is_view"), "is_download", v.get("is_download")));
                } else if (q.containsKey("key")) {
                    String k = q.get("key").toLowerCase();
                    body = page(videos.stream().filter(v -> ((String) v.get("vid_title")).toLowerCase().contains(k)), q);
                } else if (path.equals("/") && q.containsKey("cat")) {
                    body = page(videos.stream().filter(v -> ((String) v.get("cat_name")).equalsIgnoreCase(q.get("cat"))), q);
                } else if (path.equals("/")) {
                    body = json(obj("Liry", categories));
                } else {
                    send(ex, 404, "application/json", "{\"error\":\"not found\"}");
                    return;
                }
            }
            send(ex, 200, "application/json; charset=utf-8", body);
        } catch (RuntimeException e) {
            send(ex, 400, "application/json", "{\"error\":" + json(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
    }

    private static String page(Stream<Map<String, Object>> matches, Map<String, String> q) {
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        return json(obj("Liry", matches.skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).collect(Collectors.toList())));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static Map<String, String> params(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    // ---- media: one ffmpeg run makes whatever is missing, into a temporary folder first, then moved in place ----

    @SuppressWarnings("unchecked")
    private static void makeMedia(Path dir, List<Map<String, Object>> cats, List<Map<String, Object>> appList) throws IOException {
        Files.createDirectories(dir);
        Path tmp = Files.createTempDirectory(dir, ".gen");
        try {
            List<String> in = new ArrayList<>(), out = new ArrayList<>(), made = new ArrayList<>();
            String clip = "-c:v libx264 -preset ultrafast -pix_fmt yuv420p -c:a aac -b:a 48k -shortest";
            for (Map<String, Object> c : cats) {
                String key = ((String) c.get("name")).toLowerCase(), color = (String) c.get("color");
                Object tone = c.get("tone"), secs = c.get("seconds");
                media(dir, tmp, in, out, made, "icon_" + key + ".png", "-frames:v 1", "color=c=" + color + ":s=128x128:d=1");
                media(dir, tmp, in, out, made, "thumbh_" + key + ".jpg", "-frames:v 1", "color=c=" + color + ":s=320x180:d=1");
                media(dir, tmp, in, out, made, "thumbv_" + key + ".jpg", "-frames:v 1", "color=c=" + color + ":s=180x320:d=1");
                media(dir, tmp, in, out, made, "orig_" + key + ".mp4", clip,
                        "color=c=" + color + ":s=160x284:r=10:d=2", "sine=f=" + tone + ":d=2");
                // The template: black around one coloured shape (VideoGenerateServices keys out 0x000000 and lays it
                // unscaled over its 720x1280 frames), with a tone for its "-map 1:a".
                media(dir, tmp, in, out, made, "blk_" + key + ".mp4", clip,
                        "color=c=black:s=720x1280:r=10:d=" + secs + ",drawbox=x=160:y=440:w=400:h=400:color=" + color + ":t=fill",
                        "sine=f=" + tone + ":d=" + secs);
            }
            for (int i = 0; i < appList.size(); i++) {
                media(dir, tmp, in, out, made, "app_" + (i + 1) + ".png", "-frames:v 1", "color=c=" + appList.get(i).get("color") + ":s=96x96:d=1");
            }
            if (!made.isEmpty()) {
                List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-nostdin", "-loglevel", "error"));
                cmd.addAll(in);
                cmd.addAll(out);
                int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
                if (rc != 0) {
                    throw new IOException("ffmpeg failed (" + rc + "): " + String.join(" ", cmd));
                }
                for (String name : made) {
                    Files.move(tmp.resolve(name), dir.resolve(name), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                }
            }
            // Each video gets its own clip and template file (the app tells downloads apart by file name).
            int id = 0;
            for (Map<String, Object> c : cats) {
                String key = ((String) c.get("name")).toLowerCase();
                for (Object v : (List<Object>) c.get("videos")) {
                    id++;
                    for (String kind : new String[]{"orig_", "blk_"}) {
                        Path target = dir.resolve(kind + id + ".mp4");
                        if (!Files.exists(target)) {
                            Files.copy(dir.resolve(kind + key + ".mp4"), tmp.resolve(target.getFileName()));
                            Files.move(tmp.resolve(target.getFileName()), target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            try (Stream<Path> s = Files.walk(tmp)) {
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** Adds one output (its lavfi inputs and options) to the ffmpeg run when the file is missing. */
    private static void media(Path dir, Path tmp, List<String> in, List<String> out, List<String> made, String name, String opts, String... inputs) {
        if (Files.exists(dir.resolve(name))) {
            return;
        }
        for (String spec : inputs) {
            out.addAll(List.of("-map", in.size() / 4 + ""));
            in.addAll(List.of("-f", "lavfi", "-i", spec));
        }
        out.addAll(Arrays.asList(opts.split(" ")));
        out.add(tmp.resolve(name).toString());
        made.add(name);
    }

    // ---- a tiny JSON reader (for the catalog) and writer (for the answers) ----

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Object parse(String s, int[] p) {
        while (Character.isWhitespace(s.charAt(p[0]))) p[0]++;
        char c = s.charAt(p[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            p[0]++;
            while (true) {
                while (Character.isWhitespace(s.charAt(p[0]))) p[0]++;
                char d = s.charAt(p[0]);
                if (d == '}' || d == ']') {
                    p[0]++;
                    return c == '{' ? m : l;
                } else if (d == ',') {
                    p[0]++;
                } else if (c == '{') {
                    String k = (String) parse(s, p);
                    while (s.charAt(p[0]) != ':') p[0]++;
                    p[0]++;
                    m.put(k, parse(s, p));
                } else {
                    l.add(parse(s, p));
                }
            }
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            p[0]++;
            while ((c = s.charAt(p[0]++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(p[0]++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(p[0], p[0] += 4), 16);
                    } else {
                        c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                    }
                }
                b.append(c);
            }
            return b.toString();
        }
        int start = p[0];
        while (p[0] < s.length() && "+-.eE0123456789truefalsn".indexOf(s.charAt(p[0])) >= 0) p[0]++;
        String t = s.substring(start, p[0]);
        return t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : t.equals("null") ? null
                : t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
    }

    private static String json(Object o) {
        if (o instanceof Map) {
            return ((Map<?, ?>) o).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        } else if (o instanceof List) {
            return ((List<?>) o).stream().map(ContentServer::json).collect(Collectors.joining(",", "[", "]"));
        } else if (o instanceof String) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            return b.append('"').toString();
        }
        return String.valueOf(o);
    }
}

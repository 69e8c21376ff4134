/*
 * Stand-in for the comic server, which cannot be had: a small HTTP server on the JDK's com.sun.net.httpserver
 * that answers every endpoint of com.cytedex.comic.api.RestClient's service, and the YouTube Data API v3
 * search, computing its answers from one data file (stubs/catalog.json, or the file named by the system
 * property comicserver.catalog). Covers and pages are generated one-colour PNGs.
 */
package comicserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ComicServer {
    private final JsonObject catalog;
    private HttpServer server;
    /** Path and Referer of every request, in arrival order, e.g. "/images/pages/1/1/1.png http://host/comics/1/chapters/1". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** For tests: a path that the feature pages then name as their notification (the address + path); null for none. */
    public volatile String notification;

    public ComicServer() throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(System.getProperty("comicserver.catalog", "stubs/catalog.json")), "UTF-8");
        try {
            catalog = new Gson().fromJson(in, JsonObject.class);
        } finally {
            in.close();
        }
    }

    /** Starts the server on the port given as the first argument, 8080 by default. */
    public static void main(String[] args) throws IOException {
        ComicServer server = new ComicServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Comic server stand-in at " + server.getUrl());
    }

    /** Port 0 takes a free port; getUrl() then tells which. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getRawPath() + " " + exchange.getRequestHeaders().getFirst("Referer"));
        // Every URL it hands out starts with the address the client used.
        String root = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        List<String> path = new ArrayList<>();
        for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
            if (!segment.isEmpty()) {
                path.add(URLDecoder.decode(segment, "UTF-8"));
            }
        }
        Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String first = path.isEmpty() ? "" : path.get(0);
        int size = path.size();
        JsonElement body = null;
        if (first.equals("comics") && size == 1) {
            body = comicPage(select(query), intParam(query, "page", 1), root);
        } else if (first.equals("comics") && size == 2 && path.get(1).equals("batch")) {
            JsonArray comics = new JsonArray();
            for (String id : list(query, "ids")) {
                JsonObject comic = comic(id);
                if (comic != null) {
                    comics.add(summary(comic, root));
                }
            }
            body = comics;
        } else if (first.equals("comics") && size == 2 && comic(path.get(1)) != null) {
            body = detail(comic(path.get(1)), root);
        } else if (first.equals("comics") && size == 4 && path.get(2).equals("chapters") && comic(path.get(1)) != null) {
            body = pages(comic(path.get(1)), path.get(3), root);
        } else if (first.equals("categories") && size == 1) {
            JsonArray categories = new JsonArray();
            int i = 0;
            for (JsonElement element : catalog.getAsJsonArray("categories")) {
                JsonObject category = element.getAsJsonObject().deepCopy();
                category.addProperty("cover", root + "images/categories/" + i++ + ".png");
                if (category.has("actionUrl")) {
                    category.addProperty("actionUrl", root + category.get("actionUrl").getAsString());
                }
                categories.add(category);
            }
            body = categories;
        } else if (first.equals("features") && size == 2 && catalog.getAsJsonObject("features").has(path.get(1))) {
            body = feature(catalog.getAsJsonObject("features").getAsJsonObject(path.get(1)), list(query, "language"), root);
        } else if (first.equals("youtube") && size == 3 && path.get(2).equals("search")) {
            body = videos(query, root);
        } else if (first.equals("images") && path.get(size - 1).endsWith(".png")) {
            send(exchange, 200, "image/png", png(240, 320, colour(exchange.getRequestURI().getRawPath())));
            return;
        } else if (first.equals("store") && size == 1) {
            StringBuilder html = new StringBuilder("<html><body><h1>Store</h1><ul>");
            for (JsonElement ad : catalog.getAsJsonArray("ads")) {
                html.append("<li>").append(ad.getAsJsonObject().get("title").getAsString()).append("</li>");
            }
            send(exchange, 200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes("UTF-8"));
            return;
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, List<String>> parseQuery(String raw) throws IOException {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int cut = pair.indexOf('=');
                String key = URLDecoder.decode(cut < 0 ? pair : pair.substring(0, cut), "UTF-8");
                if (!query.containsKey(key)) {
                    query.put(key, new ArrayList<String>());
                }
                query.get(key).add(cut < 0 ? "" : URLDecoder.decode(pair.substring(cut + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static List<String> list(Map<String, List<String>> query, String key) {
        return query.containsKey(key) ? query.get(key) : Collections.<String>emptyList();
    }

    private static int intParam(Map<String, List<String>> query, String key, int fallback) {
        return query.containsKey(key) ? Integer.parseInt(query.get(key).get(0)) : fallback;
    }

    private List<JsonObject> comics() {
        List<JsonObject> comics = new ArrayList<>();
        for (JsonElement element : catalog.getAsJsonArray("comics")) {
            comics.add(element.getAsJsonObject());
        }
        return comics;
    }

    private JsonObject comic(String id) {
        for (JsonObject comic : comics()) {
            if (comic.get("comicId").getAsString().equals(id)) {
                return comic;
            }
        }
        return null;
    }

    /** Comics with the same work are mirrors of one another; a comic without one has only itself. */
    private static String work(JsonObject comic) {
        return comic.has("work") ? comic.get("work").getAsString() : "#" + comic.get("comicId").getAsString();
    }

    /**
     * The comics that every q[field_eq] / q[field_cont] condition holds for (case-insensitive; a list field
     * such as tags matches when one element does), sorted by q[s] ("hot desc", "name asc", ...). With a
     * language, only the comics of that language and those that name none.
     */
    private List<JsonObject> select(Map<String, List<String>> query) {
        List<JsonObject> selected = new ArrayList<>();
        List<String> language = list(query, "language");
        for (JsonObject comic : comics()) {
            boolean matches = language.isEmpty() || !comic.has("language") || language.contains(comic.get("language").getAsString());
            for (Map.Entry<String, List<String>> entry : query.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith("q[") && key.endsWith("]") && !key.equals("q[s]")) {
                    String condition = key.substring(2, key.length() - 1);
                    String field = condition.substring(0, Math.max(condition.lastIndexOf('_'), 0));
                    boolean contains = condition.endsWith("_cont");
                    String wanted = entry.getValue().get(0).toLowerCase(Locale.ROOT);
                    boolean any = false;
                    JsonElement value = comic.get(field);
                    JsonArray values = new JsonArray();
                    if (value != null && value.isJsonArray()) {
                        values = value.getAsJsonArray();
                    } else if (value != null) {
                        values.add(value);
                    }
                    for (JsonElement v : values) {
                        String s = v.getAsString().toLowerCase(Locale.ROOT);
                        any |= contains ? s.contains(wanted) : s.equals(wanted);
                    }
                    matches &= any;
                }
            }
            if (matches) {
                selected.add(comic);
            }
        }
        if (query.containsKey("q[s]")) {
            final String[] sort = query.get("q[s]").get(0).split(" ");
            final int direction = sort.length > 1 && sort[1].equals("desc") ? -1 : 1;
            Collections.sort(selected, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    JsonElement x = a.get(sort[0]);
                    JsonElement y = b.get(sort[0]);
                    if (x.getAsJsonPrimitive().isNumber()) {
                        return direction * Double.compare(x.getAsDouble(), y.getAsDouble());
                    }
                    return direction * x.getAsString().compareToIgnoreCase(y.getAsString());
                }
            });
        }
        return selected;
    }

    /** One page of comics with currentPage and totalPage; the first page also carries the ads. */
    private JsonObject comicPage(List<JsonObject> comics, int page, String root) {
        int pageSize = catalog.get("pageSize").getAsInt();
        JsonArray entries = new JsonArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(page * pageSize, comics.size()); i++) {
            entries.add(summary(comics.get(i), root));
        }
        JsonObject comicPage = new JsonObject();
        comicPage.add("entries", entries);
        comicPage.addProperty("currentPage", page);
        comicPage.addProperty("totalPage", Math.max(1, (comics.size() + pageSize - 1) / pageSize));
        if (page == 1) {
            JsonArray ads = new JsonArray();
            for (int i = 0; i < catalog.getAsJsonArray("ads").size(); i++) {
                ads.add(ad(i, root));
            }
            comicPage.add("ads", ads);
        }
        return comicPage;
    }

    /** A comic as lists show it: its data with cover, trackUrl and chaptersCount, without chapters. */
    private static JsonObject summary(JsonObject comic, String root) {
        JsonObject summary = comic.deepCopy();
        summary.remove("work");
        summary.remove("chapters");
        String id = comic.get("comicId").getAsString();
        summary.addProperty("cover", root + "images/covers/" + id + ".png");
        summary.addProperty("trackUrl", root + "comics/" + id);
        summary.addProperty("chaptersCount", comic.getAsJsonArray("chapters").size());
        return summary;
    }

    /** A comic with its chapters, newest first (the chapter tab turns them over), and its mirrors. */
    private JsonObject detail(JsonObject comic, String root) {
        JsonObject detail = summary(comic, root);
        JsonArray chapters = new JsonArray();
        for (int index = comic.getAsJsonArray("chapters").size(); index >= 1; index--) {
            JsonObject chapter = new JsonObject();
            chapter.addProperty("index", index);
            chapter.addProperty("title", comic.get("name").getAsString() + " " + index);
            chapter.addProperty("comicId", comic.get("comicId").getAsInt());
            chapter.addProperty("trackUrl", root + "comics/" + comic.get("comicId").getAsString() + "/chapters/" + index);
            chapters.add(chapter);
        }
        detail.add("chapters", chapters);
        JsonArray mirrors = new JsonArray();
        for (JsonObject other : comics()) {
            if (work(other).equals(work(comic))) {
                mirrors.add(summary(other, root));
            }
        }
        detail.add("mirrors", mirrors);
        return detail;
    }

    /** The pages of chapter index (1-based) of a comic, or null (404) for a chapter it does not have. */
    private static JsonArray pages(JsonObject comic, String index, String root) {
        JsonArray counts = comic.getAsJsonArray("chapters");
        int chapter = index.matches("\\d+") ? Integer.parseInt(index) : 0;
        if (chapter < 1 || chapter > counts.size()) {
            return null;
        }
        JsonArray pages = new JsonArray();
        for (int num = 1; num <= counts.get(chapter - 1).getAsInt(); num++) {
            JsonObject page = new JsonObject();
            page.addProperty("num", num);
            JsonArray urls = new JsonArray();
            urls.add(root + "images/pages/" + comic.get("comicId").getAsString() + "/" + chapter + "/" + num + ".png");
            page.add("urls", urls);
            page.addProperty("chapterIndex", chapter);
            page.addProperty("size", 240 * 320);
            pages.add(page);
        }
        return pages;
    }

    private JsonObject ad(int i, String root) {
        JsonObject ad = catalog.getAsJsonArray("ads").get(i).getAsJsonObject().deepCopy();
        JsonArray images = new JsonArray();
        images.add(root + "images/ads/" + i + "/v.png");
        images.add(root + "images/ads/" + i + "/h.png");
        ad.add("images", images);
        ad.addProperty("trackUrl", root + "store?ad=" + i);
        return ad;
    }

    /** A feature page: header subjects, subjects filled with the first page of their query (in the language, if any), ad subjects. */
    private JsonObject feature(JsonObject feature, List<String> language, String root) throws IOException {
        JsonObject page = new JsonObject();
        JsonArray header = new JsonArray();
        for (JsonElement element : feature.getAsJsonArray("header")) {
            JsonObject subject = element.getAsJsonObject().deepCopy();
            String id = subject.remove("comic").getAsString();
            subject.addProperty("cover", root + "images/header/" + id + ".png");
            JsonArray comics = new JsonArray();
            comics.add(summary(comic(id), root));
            subject.add("comics", comics);
            header.add(subject);
        }
        page.add("header", header);
        JsonArray subjects = new JsonArray();
        for (JsonElement element : feature.getAsJsonArray("subjects")) {
            JsonObject subject = element.getAsJsonObject().deepCopy();
            String query = subject.get("query").getAsString();
            Map<String, List<String>> conditions = parseQuery(query.substring(query.indexOf('?') + 1));
            conditions.put("language", language);
            List<JsonObject> comics = select(conditions);
            subject.add("comics", comicPage(comics, 1, root).get("entries"));
            subjects.add(subject);
        }
        page.add("subjects", subjects);
        JsonArray adSubjects = new JsonArray();
        for (JsonElement element : feature.getAsJsonArray("adSubjects")) {
            JsonObject subject = element.getAsJsonObject().deepCopy();
            JsonArray ads = new JsonArray();
            for (JsonElement i : subject.remove("ads").getAsJsonArray()) {
                ads.add(ad(i.getAsInt(), root));
            }
            subject.add("ads", ads);
            adSubjects.add(subject);
        }
        page.add("adSubjects", adSubjects);
        page.add("languages", catalog.get("languages"));
        page.addProperty("store", root + "store");
        if (notification != null) {
            page.addProperty("notification", root + notification);
        }
        return page;
    }

    /**
     * YouTube Data API v3 search, shaped as SearchListResponse: one video per chapter of each work whose name
     * contains q or is contained in it, up to maxResults (5 by default), with the fields the video tab reads alone.
     */
    private JsonObject videos(Map<String, List<String>> query, String root) {
        // Neither part nor key is read, whereas the YouTube Data API requires part plus an API key
        // or OAuth token and rejects a request without them.
        String q = list(query, "q").isEmpty() ? "" : query.get("q").get(0).toLowerCase(Locale.ROOT);
        // Any integer is taken, whereas YouTube accepts maxResults only from 0 to 50 and answers
        // other values with an error; the default of 5 is the same.
        int max = intParam(query, "maxResults", 5);
        JsonArray items = new JsonArray();
        Set<String> works = new HashSet<>();
        for (JsonObject comic : comics()) {
            String name = comic.get("name").getAsString();
            // Results come only from catalog names that contain q or are contained in it, with one
            // work at a time, whereas YouTube ranks videos from its whole index by relevance to q.
            if ((name.toLowerCase(Locale.ROOT).contains(q) || q.contains(name.toLowerCase(Locale.ROOT))) && works.add(work(comic))) {
                for (int index = 1; index <= comic.getAsJsonArray("chapters").size() && items.size() < max; index++) {
                    // Video ids are built from comic id and chapter, so comic 7 chapter 2 gives
                    // c7e2, unlike the opaque ids YouTube returns.
                    String videoId = "c" + comic.get("comicId").getAsString() + "e" + index;
                    JsonObject id = new JsonObject();
                    id.addProperty("videoId", videoId);
                    JsonObject thumbnail = new JsonObject();
                    thumbnail.addProperty("url", root + "images/videos/" + videoId + "/high.png");
                    JsonObject thumbnails = new JsonObject();
                    // Only the high thumbnail is given, whereas YouTube search results also carry
                    // default and medium ones.
                    thumbnails.add("high", thumbnail);
                    JsonObject snippet = new JsonObject();
                    snippet.addProperty("title", name + " - Episode " + index);
                    snippet.add("thumbnails", thumbnails);
                    JsonObject item = new JsonObject();
                    item.add("id", id);
                    item.add("snippet", snippet);
                    items.add(item);
                }
            }
        }
        // The response holds only items, with no kind, etag, pageInfo or nextPageToken, so a
        // client cannot page past the first maxResults as it can with YouTube.
        JsonObject response = new JsonObject();
        response.add("items", items);
        return response;
    }

    /** One colour per image path, so that every page and cover differs from its neighbours. */
    private static int colour(String path) {
        CRC32 crc = new CRC32();
        crc.update(path.getBytes());
        return (int) crc.getValue() & 0xFFFFFF;
    }

    /** A one-colour RGB PNG. */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflater.write(row);
        }
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}

// Replacement for the servers the app talks to and that cannot be had here: the songs API, the app
// center, the MP3 converter with its token page, the video search, the radio streams with ICY
// metadata, the icon images and the files to download. It serves on 127.0.0.1 from the catalogue
// in stubs/server/catalogue.json and does the real work on that data.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the catalogue once and counts radios per artist and genre. It then serves two loopback
 * listeners on ports the system picks: an HttpServer whose handle method routes by the first path
 * segment, and a raw socket thread for radio streams. Radio JSON points its stream at the socket
 * port and its image at the HTTP base, so both are bound before any request is answered. pointApp
 * must run before the app's first request. Conversion progress and app-center bodies are kept for
 * the server's lifetime.
 */
public class ReplacementServer {
    public static final int PAGE = 10;
    /**
     * Audio bytes between ICY metadata blocks; it is sent as icy-metaint and also sets the layout
     * built by icy().
     */
    public static final int METAINT = 8192;
    /**
     * Length of every body that file() returns: 49152 bytes.
     */
    public static final int FILE_SIZE = 48 * 1024;

    private final HttpServer server;
    private final ServerSocket streams;
    private final JSONObject catalogue;
    private final String base;
    /**
     * A new random value for each server, so a conversion succeeds only with the token read from
     * this server's own page.
     */
    public final String token = UUID.randomUUID().toString();
    /**
     * Progress per video id. It is never reset, so converting the same video again starts at 100.
     */
    private final Map<String, Integer> conversions = new ConcurrentHashMap<>();
    /**
     * Concurrent types, because the server thread adds bodies while callers of recorded() read
     * them.
     */
    private final Map<String, List<JSONObject>> recorded = new ConcurrentHashMap<>();
    /** For "artist" and "genre": the number of radios of each name, by name. */
    private final Map<String, Map<String, Integer>> counts = new HashMap<>();

    public ReplacementServer() throws IOException, JSONException {
        // A relative path, so the working directory must be the folder that holds stubs.
        catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalogue.json")), StandardCharsets.UTF_8));
        for (String type : new String[]{"artist", "genre"}) {
            Map<String, Integer> names = new TreeMap<>();
            // A TreeMap keeps names sorted, which fixes the IDs that the categories controller
            // assigns.
            for (JSONObject r : list(catalogue.getJSONArray("radios")))
                if (r.has(type)) names.merge(r.getString(type), 1, Integer::sum);
            counts.put(type, names);
        }
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
        streams = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::streams, "radio streams");
        // A daemon thread, so the accept loop does not keep the JVM alive after the run.
        thread.setDaemon(true);
        thread.start();
    }

    public String base() { return base; }

    /** The app-center settings; changes apply to the next appsettings request. */
    public JSONObject settings() { return catalogue.optJSONObject("appsettings"); }

    /** The bodies of the app-center requests of one api (applog, fcm, option, ...), oldest first. */
    public List<JSONObject> recorded(String api) {
        // An api with no requests yet gives a fresh empty list that is not stored, so adding to it
        // changes nothing.
        return recorded.getOrDefault(api, new ArrayList<>());
    }

    /** Points the app's server settings at this server; the defaults in the code stay as they are. */
    public void pointApp() {
        // These are static fields, so every later request in this JVM comes here until they are
        // set again.
        radios.selvedex.com.radios.Helpers.API.BASE_URL = base + "/songs/";
        com.selvedex.appcenter.Selvedex.Api.URL = base + "/appcenter/";
        radios.selvedex.com.radios.VALUES.CONVERTER_PAGE = base + "/converter/page";
        radios.selvedex.com.radios.Youtube.YoutubeVideoItem.CONVERTER_URL = base + "/converter/";
        radios.selvedex.com.radios.Youtube.YoutubeApi.BASE_URL = base + "/youtube/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Drops the leading slash and splits once: /songs/category gives songs and category,
            // and /image/radio3.png gives image and radio3.png.
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 2);
            String rest = path.length > 1 ? path[1] : "";
            switch (path[0]) {
                // body() parses the request as JSON, so a body that is not JSON throws and ends in
                // the 500 below.
                case "songs": songs(exchange, rest, body(exchange)); break;
                case "appcenter": appCenter(exchange, rest, body(exchange)); break;
                case "converter": converter(exchange, rest, query(exchange)); break;
                case "youtube": search(exchange, query(exchange)); break;
                case "image": send(exchange, 200, "image/png", png(rest)); break;
                case "mp3": send(exchange, 200, "audio/mpeg", file(rest)); break;
                default: send(exchange, 404, "text/plain", "not found".getBytes()); break;
            }
        } catch (Exception e) {
            // Any failure, such as a missing catalogue field or a bad number, becomes a 500 whose
            // text is the exception.
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing in finally ends the exchange on every path, including the error path.
            exchange.close();
        }
    }

    // ---- songs API ----

    private void songs(HttpExchange exchange, String controller, JSONObject body) throws Exception {
        List<JSONObject> radios = list(catalogue.getJSONArray("radios"));
        Object answer;
        switch (controller) {
            case "song":
                answer = null;
                // There is no break, so with duplicate IDs the last match wins; an unknown id
                // gives a 404.
                for (JSONObject r : radios)
                    if (r.getString("ID").equals(body.optString("id"))) answer = radio(r);
                if (answer == null) { json(exchange, 404, new JSONObject().put("error", "no such radio")); return; }
                break;
            case "songs":
                if (body.has("ids")) {
                    // ids is a comma-separated string such as "2,5". Matches come in catalogue
                    // order, not in the order of ids, and no paging applies.
                    List<String> ids = List.of(body.getString("ids").split(","));
                    answer = radios(radios, r -> ids.contains(r.getString("ID")), 0, Integer.MAX_VALUE);
                } else {
                    // Plain paging: skip 10 with PAGE 10 gives the radios at indexes 10 to 19.
                    answer = radios(radios, r -> true, body.optInt("skip"), PAGE);
                }
                break;
            case "search":
                String text = body.optString("text").toLowerCase(Locale.ROOT);
                // A case-insensitive substring match over name and artist joined by a space; an
                // empty text matches every radio.
                answer = radios(radios, r -> (r.getString("name") + " " + r.optString("artist")).toLowerCase(Locale.ROOT).contains(text), 0, Integer.MAX_VALUE);
                break;
            case "categories":
                String type = body.optString("type");
                JSONArray categories = new JSONArray();
                int id = 1;
                // An unknown or empty type gives an empty array.
                for (Map.Entry<String, Integer> c : counts.getOrDefault(type, new TreeMap<>()).entrySet())
                    categories.put(category(type, c.getKey(), c.getValue(), id++));
                answer = categories;
                break;
            case "category":
                String term = body.optString("term"), kind = body.optString("type");
                // optString(kind, null) gives null for a radio lacking that field, and
                // term.equals(null) is false, so such radios are left out.
                answer = radios(radios, r -> term.equals(r.optString(kind, null)), body.optInt("skip"), PAGE);
                break;
            default:
                json(exchange, 404, new JSONObject().put("error", "no such controller"));
                return;
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Like a Predicate, but it may throw JSONException from the JSON getters.
     */
    private interface Filter { boolean keep(JSONObject radio) throws JSONException; }

    /** Radios in ID order that pass the filter, skipping skip of them and giving at most count. */
    private JSONArray radios(List<JSONObject> all, Filter filter, int skip, int count) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : all) {
            if (!filter.keep(r)) continue;
            // Post-decrement: with skip 2, the first two passing radios are dropped, and after
            // that skip stays below zero.
            if (skip-- > 0) continue;
            // Checked before put, so the loop stops at the first passing radio after count have
            // been taken. Integer.MAX_VALUE means no limit.
            if (out.length() == count) break;
            out.put(radio(r));
        }
        return out;
    }

    /** A radio in the shape Radio's JSON constructor reads, its stream and image on this server. */
    private JSONObject radio(JSONObject r) throws JSONException {
        String id = r.getString("ID");
        // Stream URLs use the raw socket's port; the image uses the HTTP base.
        JSONObject radio = new JSONObject().put("ID", id).put("name", r.getString("name"))
                .put("url", "http://127.0.0.1:" + streams.getLocalPort() + "/stream/" + id).put("image", base + "/image/radio" + id + ".png");
        if (r.has("artist"))
            radio.put("artist", category("artist", r.getString("artist"), counts.get("artist").get(r.getString("artist")), 0));
        if (r.has("spotify")) radio.put("spotify", r.getString("spotify"));
        return radio;
    }

    private JSONObject category(String type, String name, int count, int id) throws JSONException {
        // optBoolean gives false for a name missing from categoryImages, and image is then the
        // string "null", not JSON null.
        boolean image = catalogue.getJSONObject("categoryImages").optBoolean(name);
        return new JSONObject().put("ID", String.valueOf(id)).put("name", name).put("count", String.valueOf(count))
                .put("type", type).put("image", image ? base + "/image/" + name.replace(' ', '_') + ".png" : "null");
    }

    // ---- app center ----

    private void appCenter(HttpExchange exchange, String api, JSONObject body) throws Exception {
        // Only the presence of both fields is checked, not their values; a rejected request is not
        // recorded.
        if (!body.has("package") || !body.has("apiPass")) {
            json(exchange, 403, new JSONObject().put("error", "unknown app"));
            return;
        }
        // Recorded before dispatch, so a request to an unknown api is still kept.
        recorded.computeIfAbsent(api, k -> new CopyOnWriteArrayList<>()).add(body);
        switch (api) {
            case "appsettings": json(exchange, 200, settings()); break;
            case "privacy": send(exchange, 200, "text/plain", catalogue.getString("privacy").getBytes(StandardCharsets.UTF_8)); break;
            case "otherapps":
                JSONArray apps = new JSONArray();
                for (JSONObject o : list(catalogue.getJSONArray("otherapps"))) {
                    // Copied through its text, so prefixing the base to the relative icon and
                    // background paths leaves the catalogue unchanged.
                    JSONObject app = new JSONObject(o.toString());
                    app.put("icon", base + app.getString("icon")).put("background", base + app.getString("background"));
                    apps.put(app);
                }
                send(exchange, 200, "application/json", apps.toString().getBytes(StandardCharsets.UTF_8));
                break;
            case "applog": case "fcm": case "option": json(exchange, 200, new JSONObject().put("saved", true)); break;
            default: json(exchange, 404, new JSONObject().put("error", "no such api"));
        }
    }

    // ---- MP3 converter and video search ----

    /** The page holds the token; a conversion accepts only that token and needs four polls. */
    private void converter(HttpExchange exchange, String call, Map<String, String> query) throws Exception {
        if (call.equals("page")) {
            // The token is a script variable on the page, so the app has to extract it from the
            // HTML before converting.
            String page = "<html><head><script>var token = '" + token + "';</script></head><body>Converter</body></html>";
            send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        // A missing token gives null and fails this same check.
        if (!token.equals(query.get("token"))) {
            json(exchange, 403, new JSONObject().put("error", "bad token"));
            return;
        }
        // A missing v is the empty video id, which still converts and has its own progress.
        String video = query.getOrDefault("v", "");
        // Each poll adds 25, capped at 100. Polls give 25, 50, 75 and 100, and only the fourth
        // carries the url.
        int progress = conversions.merge(video, 25, (a, b) -> Math.min(100, a + b));
        JSONObject answer = new JSONObject().put("progress", progress);
        if (progress == 100) answer.put("url", base + "/mp3/" + video + ".mp3");
        json(exchange, 200, answer);
    }

    /** Videos whose title or description holds every word of q, PAGE at a time by page tokens. */
    private void search(HttpExchange exchange, Map<String, String> query) throws Exception {
        // An empty q splits into one empty word that every text contains, so all videos match.
        String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\s+");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject v : list(catalogue.getJSONArray("videos"))) {
            String text = (v.getString("title") + " " + v.getString("description")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= text.contains(w);
            if (all) found.add(v);
        }
        // A token such as page2 loses its first four characters and leaves 2; a token of another
        // shape throws and becomes a 500.
        int page = Integer.parseInt(query.getOrDefault("pageToken", "page0").substring(4));
        JSONArray items = new JSONArray();
        // Page 2 with 25 matches covers indexes 20 to 24.
        for (int i = page * PAGE; i < Math.min(found.size(), (page + 1) * PAGE); i++) {
            JSONObject v = found.get(i);
            items.put(new JSONObject().put("id", new JSONObject().put("kind", "video").put("videoId", v.getString("id")))
                    .put("snippet", new JSONObject().put("title", v.getString("title")).put("description", v.getString("description"))
                            .put("thumbnails", new JSONObject().put("default", new JSONObject().put("url", base + "/image/" + v.getString("id") + ".png")))));
        }
        JSONObject answer = new JSONObject().put("items", items);
        // With 25 matches, page 1 gives 20 < 25 and so nextPageToken page2; page 2 gives 30, which
        // is not below 25, so it has no next token.
        if ((page + 1) * PAGE < found.size()) answer.put("nextPageToken", "page" + (page + 1));
        if (page > 0) answer.put("prevPageToken", "page" + (page - 1));
        json(exchange, 200, answer);
    }

    // ---- streams, images, files ----

    /** The song a radio plays now: it changes every 3 seconds, in catalogue order. */
    public String currentTitle(String radioId) {
        JSONArray songs = catalogue.optJSONArray("songs");
        // Radio id plus whole 3-second intervals since the epoch, modulo the song count. Radio 2
        // at interval 10 with 4 songs gives index 0, and neighbouring radios are one song apart. A
        // radio id that is not a number throws.
        return songs.optString((int) ((Integer.parseInt(radioId) + System.currentTimeMillis() / 3000) % songs.length()));
    }

    /**
     * Radio streams, on a socket of their own so that the ICY headers keep their lower case. With
     * Icy-MetaData: 1, three blocks of METAINT audio bytes each followed by a metadata block with the
     * current StreamTitle; otherwise the radio's recording as a file of known length.
     */
    private void streams() {
        while (!streams.isClosed()) {
            try (Socket socket = streams.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                // From a request line like GET /stream/3 HTTP/1.1 this keeps 3; a null first line
                // throws and ends only that connection.
                String id = in.readLine().split(" ")[1].replace("/stream/", "");
                boolean icy = false;
                // Headers are read up to the blank line; each line is compared whole, ignoring
                // case.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
                    icy |= line.equalsIgnoreCase("Icy-MetaData: 1");
                // The plain body is the same bytes that /mp3/radio plus the id serves.
                byte[] body = icy ? icy(id) : file("radio" + id);
                // HTTP/1.0 with Content-Length, so the client knows where the body ends; the
                // socket closes after the flush, when the try block ends.
                String head = "HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: " + body.length + "\r\n"
                        + (icy ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n";
                OutputStream out = socket.getOutputStream();
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
            } catch (Exception e) {
                // a broken connection ends only that request
            }
        }
    }

    private byte[] icy(String id) throws IOException {
        // The metadata is padded with zeros to whole 16-byte units, and the length byte counts
        // units: a 40-byte string gives 3 units and 8 pad bytes.
        byte[] meta = ("StreamTitle='" + currentTitle(id) + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (meta.length + 15) / 16;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            // The audio part is METAINT zero bytes.
            out.write(new byte[METAINT]);
            out.write(blocks);
            out.write(meta);
            out.write(new byte[blocks * 16 - meta.length]);
        }
        return out.toByteArray();
    }

    /** The bytes of a downloadable file: FILE_SIZE bytes that depend on its name. */
    public static byte[] file(String name) {
        byte[] data = new byte[FILE_SIZE];
        // String.hashCode is defined by the language, so a name gives the same bytes on every run.
        int seed = name.hashCode();
        // The cast keeps the low 8 bits; since 7 is odd, i * 7 runs through all 256 values, so the
        // pattern repeats every 256 bytes.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (seed * 31 + i * 7);
        return data;
    }

    /** A solid square whose colour follows its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        // The low 24 bits of the name's hash become the RGB colour, so equal names give equal
        // images.
        Color color = new Color(name.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 32; x++)
            for (int y = 0; y < 32; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- plumbing ----

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static JSONObject body(HttpExchange exchange) throws Exception {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        // An empty or blank body gives an empty object, so the opt lookups fall back to their
        // defaults.
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            // Splits at the first = only, so a value may contain =. A key without = maps to the
            // empty string, and a repeated key keeps its last value.
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // For HttpExchange a length of 0 means chunked encoding, so an empty body goes out chunked
        // rather than with Content-Length 0.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

// Stand-in for the app's backend (test tooling, not app code): the in-memory state, seeded from seed.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The whole state: the seed file's top-level object, where every array of objects is a table
 * whose rows are JsonObjects with a numeric "id", "settings" is an object of knobs, and other
 * keys are kept as they are. A table that the seed lacks is created empty on first use, so a new
 * area only has to add its key to seed.json (or not). Also the server clock (shiftable by a
 * control, for expiry tests), uploaded files, and absolute URLs of this server.
 */
public final class Store {
    public final JsonObject root;
    private final String publicBase;
    private long clockShiftMillis;
    private final Map<String, Media> media = new LinkedHashMap<>();

    /** An uploaded file kept in memory and served back under /media/. */
    public static final class Media {
        public final String contentType;
        public final byte[] bytes;

        Media(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    Store(JsonObject root, String publicBase) {
        this.root = root;
        this.publicBase = publicBase.endsWith("/") ? publicBase : publicBase + "/";
        if (!root.has("settings") || !root.get("settings").isJsonObject()) root.add("settings", new JsonObject());
    }

    static Store load(Path seed, String publicBase) throws IOException {
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
        return new Store(J.parseObject(text), publicBase);
    }

    /** Replaces the whole state by a fresh seed (used by POST /control/reset). */
    void replace(JsonObject fresh) {
        for (String k : new ArrayList<>(root.keySet())) root.remove(k);
        for (String k : fresh.keySet()) root.add(k, fresh.get(k));
        if (!root.has("settings") || !root.get("settings").isJsonObject()) root.add("settings", new JsonObject());
        media.clear();
        clockShiftMillis = 0;
    }

    // ---- tables ----------------------------------------------------------------------------

    public JsonArray table(String name) {
        if (!root.has(name) || !root.get(name).isJsonArray()) root.add(name, new JsonArray());
        return root.getAsJsonArray(name);
    }

    public List<JsonObject> rows(String name) { return J.objects(table(name)); }

    public List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows(name)) if (test.test(o)) out.add(o);
        return out;
    }

    public JsonObject first(String name, Predicate<JsonObject> test) {
        for (JsonObject o : rows(name)) if (test.test(o)) return o;
        return null;
    }

    public JsonObject find(String name, long id) {
        return first(name, o -> J.num(o, "id") == id);
    }

    /** The row, or a 404 answer with the message. */
    public JsonObject need(String name, long id, String message) {
        JsonObject o = find(name, id);
        if (o == null) throw ApiError.notFound(message);
        return o;
    }

    /** Adds the row with the next free id (and created_at when absent); returns it. */
    public JsonObject insert(String name, JsonObject row) {
        long max = 0;
        for (JsonObject o : rows(name)) max = Math.max(max, J.num(o, "id"));
        row.addProperty("id", max + 1);
        if (!row.has("created_at")) row.addProperty("created_at", now());
        table(name).add(row);
        return row;
    }

    public boolean remove(String name, JsonObject row) {
        JsonArray t = table(name);
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i) == row) {
                t.remove(i);
                return true;
            }
        }
        return false;
    }

    // ---- settings --------------------------------------------------------------------------

    public JsonObject settings() { return root.getAsJsonObject("settings"); }

    public long setting(String key, long fallback) {
        return J.has(settings(), key) ? J.num(settings(), key) : fallback;
    }

    public String setting(String key, String fallback) {
        return J.has(settings(), key) ? J.str(settings(), key) : fallback;
    }

    // ---- clock -----------------------------------------------------------------------------

    public long nowMillis() { return System.currentTimeMillis() + clockShiftMillis; }

    /** The server time as "yyyy-MM-dd HH:mm:ss" (the format the app parses). */
    public String now() { return format(nowMillis()); }

    public void shiftClock(long seconds) { clockShiftMillis += seconds * 1000L; }

    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** Millis of a "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") text; 0 when unparseable. */
    public static long parse(String text) {
        if (text == null) return 0;
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try { return new SimpleDateFormat(f, Locale.US).parse(text).getTime(); } catch (ParseException e) { /* next */ }
        }
        return 0;
    }

    // ---- URLs and files --------------------------------------------------------------------

    public String base() { return publicBase; }

    /** An absolute URL on this server for a relative path ("img/ac.png"); absolute ones stay. */
    public String url(String path) {
        if (path == null || path.isEmpty()) return null;
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return publicBase + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The {lg, md, sm, xs} image object (ModelIcon) for an image path, or JSON null. */
    public JsonElement icon(String path) {
        String u = url(path);
        if (u == null) return com.google.gson.JsonNull.INSTANCE;
        boolean own = u.startsWith(publicBase + "img/");
        String sep = u.contains("?") ? "&" : "?";
        JsonObject o = new JsonObject();
        for (String s : new String[]{"lg", "md", "sm", "xs"}) o.addProperty(s, own ? u + sep + "s=" + s : u);
        return o;
    }

    /** Keeps an uploaded file; returns its path relative to the server root. */
    public String putMedia(String contentType, byte[] bytes, String filename) {
        String safe = filename == null ? "file" : filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = (media.size() + 1) + "/" + safe;
        media.put(key, new Media(contentType, bytes));
        return "media/" + key;
    }

    public Media media(String key) { return media.get(key); }
}

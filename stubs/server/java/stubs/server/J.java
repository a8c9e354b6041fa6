// Stand-in for the app's backend (test tooling, not app code): small JSON helpers over Gson's tree.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Rows of the in-memory state are Gson JsonObjects; these helpers keep handler code short. */
public final class J {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    public static final Gson PRETTY = new GsonBuilder().serializeNulls().disableHtmlEscaping().setPrettyPrinting().create();

    private J() { }

    /** o("id", 1, "name", "x") builds {"id":1,"name":"x"}; values go through {@link #el}. */
    public static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    /** A JSON array of the given values (a single Collection argument is spread). */
    public static JsonArray a(Object... values) {
        JsonArray a = new JsonArray();
        if (values.length == 1 && values[0] instanceof Collection) {
            for (Object v : (Collection<?>) values[0]) a.add(el(v));
        } else {
            for (Object v : values) a.add(el(v));
        }
        return a;
    }

    public static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) return a(v);
        return GSON.toJsonTree(v);
    }

    public static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    /** The value as text ("" when absent or null; numbers and booleans as their text). */
    public static String str(JsonObject o, String k) {
        if (!has(o, k)) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The value as text, or null when absent or JSON null. */
    public static String strOrNull(JsonObject o, String k) {
        return has(o, k) ? str(o, k) : null;
    }

    public static long num(JsonObject o, String k) {
        if (!has(o, k)) return 0;
        try { return o.get(k).getAsLong(); } catch (RuntimeException e) { return (long) dbl(o, k); }
    }

    public static double dbl(JsonObject o, String k) {
        if (!has(o, k)) return 0;
        try { return o.get(k).getAsDouble(); } catch (RuntimeException e) { return 0; }
    }

    public static boolean bool(JsonObject o, String k) {
        if (!has(o, k)) return false;
        JsonElement e = o.get(k);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        String s = e.getAsString();
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    public static JsonObject obj(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    public static JsonArray arr(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    /** The objects of an array, as a list (non-objects are skipped). */
    public static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    /** A copy of o holding only the given keys (absent keys become null). */
    public static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.add(k, o.has(k) ? o.get(k) : JsonNull.INSTANCE);
        return r;
    }

    public static JsonObject parseObject(String text) {
        JsonElement e = com.google.gson.JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}

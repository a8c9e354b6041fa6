// Stand-in for the app's backend (test tooling, not app code): one parsed HTTP request.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A request with everything a handler reads: path parameters ({id} in the route pattern), query
 * parameters, form fields (url-encoded or multipart, with file parts) and a JSON object body.
 * {@link #param} looks in that order, so a handler need not care how the app sent a field.
 */
public final class Req {
    public final Store store;
    public final String rawMethod;
    public final String path;
    /** Effective method: POST with a _method field (Laravel style) becomes that method. */
    public String method;
    public final Map<String, String> pathParams = new LinkedHashMap<>();
    public final Map<String, List<String>> query = new LinkedHashMap<>();
    public final Map<String, List<String>> form = new LinkedHashMap<>();
    /** Every file part of a multipart body, in order. */
    public final List<Upload> files = new ArrayList<>();
    public final JsonObject json;
    public final byte[] body;
    private final HttpExchange exchange;

    /** A file part of a multipart body. */
    public static final class Upload {
        public final String field, filename, contentType;
        public final byte[] bytes;

        Upload(String field, String filename, String contentType, byte[] bytes) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    Req(Store store, HttpExchange ex) throws IOException {
        this.store = store;
        this.exchange = ex;
        this.rawMethod = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        this.path = ex.getRequestURI().getRawPath();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
        this.body = readAll(ex.getRequestBody());
        String type = header("Content-Type").toLowerCase(Locale.ROOT);
        JsonObject parsed = new JsonObject();
        if (type.startsWith("multipart/")) {
            parseMultipart(header("Content-Type"), body);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        } else if (body.length > 0 && (type.contains("json") || body[0] == '{')) {
            try {
                parsed = J.parseObject(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw ApiError.bad("Body JSON tidak valid");
            }
        }
        this.json = parsed;
        String override = first(form, "_method");
        if (override == null && J.has(json, "_method")) override = J.str(json, "_method");
        this.method = rawMethod.equals("POST") && override != null && !override.isEmpty()
                ? override.toUpperCase(Locale.ROOT) : rawMethod;
    }

    public String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    /** The named value from the path, query, form or JSON body (in that order), or null. */
    public String param(String name) {
        if (pathParams.containsKey(name)) return pathParams.get(name);
        String v = first(query, name);
        if (v == null) v = first(form, name);
        if (v == null && J.has(json, name)) {
            JsonElement e = json.get(name);
            v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return v;
    }

    /** The named value trimmed, "" when absent. */
    public String str(String name) {
        String v = param(name);
        return v == null ? "" : v.trim();
    }

    /** The named value, or a 400 answer with the given message when it is absent or blank. */
    public String need(String name, String message) {
        String v = str(name);
        if (v.isEmpty()) throw ApiError.bad(message);
        return v;
    }

    public int intParam(String name, int fallback) {
        try { return Integer.parseInt(str(name)); } catch (NumberFormatException e) { return fallback; }
    }

    /** A numeric id, or a 400 answer with the message when absent or not a number. */
    public long id(String name, String message) {
        try { return Long.parseLong(str(name)); } catch (NumberFormatException e) { throw ApiError.bad(message); }
    }

    public boolean bool(String name) {
        String v = str(name).toLowerCase(Locale.ROOT);
        return v.equals("true") || v.equals("1") || v.equals("on") || v.equals("yes");
    }

    /** All values of a repeated field; "id" also finds "id[]" (and the elements of a JSON array). */
    public List<String> list(String name) {
        List<String> out = new ArrayList<>();
        for (String key : new String[]{name, name + "[]"}) {
            out.addAll(query.getOrDefault(key, Collections.emptyList()));
            out.addAll(form.getOrDefault(key, Collections.emptyList()));
        }
        if (J.has(json, name) && json.get(name).isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray(name)) out.add(e.getAsString());
        }
        return out;
    }

    /** The last file part with that name, or null. */
    public Upload file(String name) {
        Upload last = null;
        for (Upload u : files) if (u.field.equals(name)) last = u;
        return last;
    }

    /** The signed-in user (from the bearer token), or a 401 answer. */
    public JsonObject user() { return Auth.requireUser(this); }

    /** The signed-in user, or null for a guest / an invalid token. */
    public JsonObject userOrNull() { return Auth.currentUser(this); }

    // ---- parsing ---------------------------------------------------------------------------

    private static String first(Map<String, List<String>> m, String k) {
        List<String> v = m.get(k);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseUrlEncoded(String text, Map<String, List<String>> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private void parseMultipart(String contentType, byte[] data) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) throw ApiError.bad("Multipart tanpa boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            start = skipLineBreak(data, start);
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int next = indexOf(data, delim, headerEnd + 4);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && data[end - 2] == '\r' && data[end - 1] == '\n') end -= 2;
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(data, headerEnd + 4, Math.max(headerEnd + 4, end));
            addPart(headers, content);
            pos = next;
        }
    }

    private void addPart(String headers, byte[] content) {
        String name = null, filename = null, type = "application/octet-stream";
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                filename = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        if (name == null) return;
        if (filename != null) {
            files.add(new Upload(name, filename, type, content));
        } else {
            form.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String line, String attr) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith(attr + "=")) {
                String v = p.substring(attr.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int skipLineBreak(byte[] d, int i) {
        if (i < d.length && d[i] == '\r') i++;
        if (i < d.length && d[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}

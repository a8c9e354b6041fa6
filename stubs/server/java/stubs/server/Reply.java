// Stand-in for the app's backend (test tooling, not app code): an answer built by a handler.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Status, content type, body bytes and extra headers of one HTTP answer. */
public final class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** 200 {"data": value}: the envelope of entity.Response / entity.ResponseArray / TokenModel. */
    public static Reply data(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("data", value);
        return json(200, o);
    }

    /** 200 {"data": {"message": message}}, for calls whose answer carries no object. */
    public static Reply message(String message) {
        return data(J.o("message", message));
    }

    /** Any JSON value as it is (no envelope): control answers, Pusher auth, ... */
    public static Reply json(int status, JsonElement value) {
        return new Reply(status, "application/json; charset=utf-8", J.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    /** The error shapes read by Engine.getErrorFromJSON (see ApiError). */
    public static Reply error(int status, String message) {
        if (status == 401) return json(401, J.o("message", message));
        return json(status, J.o("data", J.o("message", message)));
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}

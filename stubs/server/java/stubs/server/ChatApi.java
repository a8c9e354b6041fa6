// Stand-in for the app's backend and for SendBird's server (test tooling, not app code): order chats.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Chat between the user and the handyman of an order. The app sends through
 * POST {USER}order/chat/send and reads through SendBird, whose app-side stand-in talks to
 * {baseUrl}sendbird/... here. The channel of an order is "CHANNEL" + orderId + userId + artisanId
 * (as ChatActivity builds it); its members are "user-&lt;userId&gt;" and "artisan-&lt;artisanId&gt;".
 * Tables: "chat_channels" {url, order_id, user_id, artisan_id, read {memberId: millis}} and
 * "chats" (the messages: {channel_url, order_id, sender_id, message, datetime, created_at_ms}).
 * A message's time is the datetime the app posted (its own clock), so the app finds its "sending"
 * row again by that second.
 *
 * <p>SendBird API: GET sendbird/channels/{url} → {url, name, members [{user_id, nickname}], read
 * {userId: lastReadMillis}}; GET .../messages?before=&lt;millis&gt;&amp;limit=&lt;n&gt; (the n newest
 * before, oldest first) or ?after=&lt;millis&gt; → {messages [{message_id, message, created_at,
 * sender {user_id, nickname}}]}; POST .../read (form user_id); POST sendbird/users/{userId}/connect.
 */
public final class ChatApi implements Area {
    public static final String USER_PREFIX = "user-", ARTISAN_PREFIX = "artisan-";

    @Override
    public void init(Store s) {
        for (JsonObject o : s.rows("orders")) if (J.has(o, "artisan_id")) ensureChannel(s, o);
        for (JsonObject m : s.rows("chats")) {
            if (J.has(m, "channel_url")) continue;
            JsonObject o = s.find("orders", J.num(m, "order_id"));
            if (o == null || !J.has(o, "artisan_id")) continue;
            m.addProperty("channel_url", channelUrl(o));
            m.addProperty("sender_id", J.str(m, "from").equals("artisan") ? ARTISAN_PREFIX + J.num(o, "artisan_id") : USER_PREFIX + J.num(o, "user_id"));
            long at = J.has(m, "minutes_ago") ? System.currentTimeMillis() - J.num(m, "minutes_ago") * 60000L : Store.parse(J.str(m, "datetime"));
            at = at / 1000L * 1000L;
            m.addProperty("datetime", Store.format(at));
            m.addProperty("created_at", Store.format(at));
            m.addProperty("created_at_ms", at);
            m.remove("minutes_ago");
            m.remove("from");
        }
        // Seeded messages count as read by their sender up to the last one each wrote.
        for (JsonObject m : s.rows("chats")) {
            JsonObject c = s.first("chat_channels", x -> J.str(x, "url").equals(J.str(m, "channel_url")));
            if (c == null) continue;
            JsonObject read = c.getAsJsonObject("read");
            String who = J.str(m, "sender_id");
            if (J.num(read, who) < J.num(m, "created_at_ms")) read.addProperty(who, J.num(m, "created_at_ms"));
        }
    }

    @Override
    public void routes(Router r) {
        r.user("POST", "order/chat/send", this::send);
        r.add("GET", "/sendbird/channels/{url}", false, q -> Reply.json(200, channelJson(q.store, channel(q))));
        r.add("GET", "/sendbird/channels/{url}/messages", false, this::messages);
        r.add("POST", "/sendbird/channels/{url}/read", false, this::read);
        r.add("POST", "/sendbird/users/{userId}/connect", false, this::connect);
        r.control("POST", "chat/send", this::artisanSends);
        r.control("POST", "chat/read", q -> {
            JsonObject o = OrderApi.byId(q.store, q);
            JsonObject c = needChannel(q.store, o);
            c.getAsJsonObject("read").addProperty(ARTISAN_PREFIX + J.num(o, "artisan_id"), System.currentTimeMillis());
            return Reply.json(200, channelJson(q.store, c));
        });
        r.control("GET", "chat", q -> {
            JsonObject o = OrderApi.byId(q.store, q);
            JsonObject c = needChannel(q.store, o);
            JsonObject out = channelJson(q.store, c);
            out.add("messages", messagesJson(q.store, messagesOf(q.store, J.str(c, "url"))));
            return Reply.json(200, out);
        });
    }

    // ---- channels --------------------------------------------------------------------------

    static String channelUrl(JsonObject o) {
        return "CHANNEL" + J.num(o, "id") + J.num(o, "user_id") + J.num(o, "artisan_id");
    }

    /** The order's channel, made when a handyman takes the order. */
    static JsonObject ensureChannel(Store s, JsonObject o) {
        String url = channelUrl(o);
        JsonObject c = s.first("chat_channels", x -> J.num(x, "order_id") == J.num(o, "id") && J.str(x, "url").equals(url));
        if (c == null) {
            c = s.insert("chat_channels", J.o("url", url, "order_id", J.num(o, "id"), "user_id", J.num(o, "user_id"),
                    "artisan_id", J.num(o, "artisan_id"), "read", new JsonObject()));
        }
        return c;
    }

    private static JsonObject needChannel(Store s, JsonObject o) {
        if (!J.has(o, "artisan_id")) throw ApiError.bad("Belum ada tukang untuk pesanan ini.");
        return ensureChannel(s, o);
    }

    private static String decode(String v) {
        return URLDecoder.decode(v == null ? "" : v, StandardCharsets.UTF_8);
    }

    private static JsonObject channel(Req q) {
        String url = decode(q.param("url"));
        JsonObject c = q.store.first("chat_channels", x -> J.str(x, "url").equals(url));
        if (c == null) throw ApiError.notFound("Channel tidak ditemukan: " + url);
        return c;
    }

    static String nickname(Store s, String memberId) {
        try {
            if (memberId.startsWith(USER_PREFIX)) {
                JsonObject u = s.find("users", Long.parseLong(memberId.substring(USER_PREFIX.length())));
                if (u != null) return J.str(u, "name");
            } else if (memberId.startsWith(ARTISAN_PREFIX)) {
                JsonObject a = s.find("artisans", Long.parseLong(memberId.substring(ARTISAN_PREFIX.length())));
                if (a != null) return J.str(a, "name");
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    static JsonObject channelJson(Store s, JsonObject c) {
        JsonObject o = s.find("orders", J.num(c, "order_id"));
        String user = USER_PREFIX + J.num(c, "user_id"), artisan = ARTISAN_PREFIX + J.num(c, "artisan_id");
        JsonArray members = J.a(J.o("user_id", user, "nickname", nickname(s, user)),
                J.o("user_id", artisan, "nickname", nickname(s, artisan)));
        return J.o("url", J.str(c, "url"), "name", o == null ? J.str(c, "url") : "Pesanan #" + J.str(o, "number"),
                "order_id", J.num(c, "order_id"), "members", members, "read", J.obj(c, "read") == null ? new JsonObject() : J.obj(c, "read"));
    }

    private static boolean member(JsonObject c, String id) {
        return id.equals(USER_PREFIX + J.num(c, "user_id")) || id.equals(ARTISAN_PREFIX + J.num(c, "artisan_id"));
    }

    // ---- messages --------------------------------------------------------------------------

    static List<JsonObject> messagesOf(Store s, String url) {
        List<JsonObject> rows = s.where("chats", m -> J.str(m, "channel_url").equals(url));
        rows.sort(Comparator.comparingLong((JsonObject m) -> J.num(m, "created_at_ms")).thenComparingLong(m -> J.num(m, "id")));
        return rows;
    }

    static JsonArray messagesJson(Store s, List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject m : rows) {
            String sender = J.str(m, "sender_id");
            out.add(J.o("message_id", J.num(m, "id"), "message", J.str(m, "message"), "created_at", J.num(m, "created_at_ms"),
                    "datetime", J.str(m, "datetime"), "sender", J.o("user_id", sender, "nickname", nickname(s, sender))));
        }
        return out;
    }

    /** ?before=&limit= (the limit newest before that time) or ?after= (all after it, up to limit), oldest first. */
    private Reply messages(Req q) {
        Store s = q.store;
        JsonObject c = channel(q);
        List<JsonObject> rows = messagesOf(s, J.str(c, "url"));
        int limit = Math.max(1, Math.min(200, q.intParam("limit", q.str("after").isEmpty() ? 20 : 200)));
        List<JsonObject> picked;
        if (!q.str("after").isEmpty()) {
            long after = parseMillis(q.str("after"));
            rows.removeIf(m -> J.num(m, "created_at_ms") <= after);
            picked = rows.subList(0, Math.min(limit, rows.size()));
        } else {
            long before = q.str("before").isEmpty() ? Long.MAX_VALUE : parseMillis(q.str("before"));
            rows.removeIf(m -> J.num(m, "created_at_ms") >= before);
            picked = rows.subList(Math.max(0, rows.size() - limit), rows.size());
        }
        return Reply.json(200, J.o("messages", messagesJson(s, picked)));
    }

    private static long parseMillis(String v) {
        try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { throw ApiError.bad("Waktu tidak valid: " + v); }
    }

    /** Form user_id → that member has read everything up to now. */
    private Reply read(Req q) {
        JsonObject c = channel(q);
        String id = q.need("user_id", "user_id wajib diisi.");
        if (!member(c, id)) throw new ApiError(403, id + " bukan anggota channel ini.");
        if (J.obj(c, "read") == null) c.add("read", new JsonObject());
        c.getAsJsonObject("read").addProperty(id, System.currentTimeMillis());
        return Reply.json(200, channelJson(q.store, c));
    }

    /** → {user_id, nickname} of a known user-/artisan- id. */
    private Reply connect(Req q) {
        String id = decode(q.param("userId"));
        String nick = nickname(q.store, id);
        if (nick == null) throw ApiError.notFound("User SendBird tidak dikenal: " + id);
        return Reply.json(200, J.o("user_id", id, "nickname", nick));
    }

    private static long parseDatetime(String text) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setLenient(false);
        try {
            return f.parse(text).getTime();
        } catch (ParseException e) {
            throw ApiError.bad("datetime tidak valid (yyyy-MM-dd HH:mm:ss).");
        }
    }

    static JsonObject post(Store s, JsonObject o, String senderId, String message, String datetime) {
        if (J.str(o, "status").equals("cancel")) throw ApiError.bad("Pesanan sudah dibatalkan, chat ditutup.");
        JsonObject c = needChannel(s, o);
        String text = message == null ? "" : message.trim();
        if (text.isEmpty()) throw ApiError.bad("Pesan wajib diisi.");
        if (text.length() > 2000) throw ApiError.bad("Pesan maksimal 2000 karakter.");
        long at = datetime == null || datetime.isEmpty() ? System.currentTimeMillis() / 1000L * 1000L : parseDatetime(datetime);
        return s.insert("chats", J.o("channel_url", J.str(c, "url"), "order_id", J.num(o, "id"), "sender_id", senderId,
                "message", text, "datetime", Store.format(at), "created_at", Store.format(at), "created_at_ms", at));
    }

    /** Form order, message, datetime ("yyyy-MM-dd HH:mm:ss", the app's clock) → {"data": {message, send_at}}. */
    private Reply send(Req q) {
        Store s = q.store;
        JsonObject o = OrderApi.own(q);
        JsonObject m = post(s, o, USER_PREFIX + J.num(o, "user_id"), q.param("message"), q.str("datetime"));
        return Reply.data(J.o("message", J.str(m, "message"), "send_at", J.str(m, "datetime"),
                "message_id", J.num(m, "id"), "channel_url", J.str(m, "channel_url")));
    }

    /** ?order=&message=[&datetime=] → the handyman writes in the order's channel (and has read it). */
    private Reply artisanSends(Req q) {
        Store s = q.store;
        JsonObject o = OrderApi.byId(s, q);
        JsonObject m = post(s, o, ARTISAN_PREFIX + J.num(o, "artisan_id"), q.param("message"), q.str("datetime"));
        JsonObject c = needChannel(s, o);
        c.getAsJsonObject("read").addProperty(ARTISAN_PREFIX + J.num(o, "artisan_id"), Math.max(System.currentTimeMillis(), J.num(m, "created_at_ms")));
        return Reply.json(200, messagesJson(s, List.of(m)).get(0));
    }
}

// Stand-in for the Pusher service (test tooling, not app code): channel auth, triggering events, the event log.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the backend does with Pusher: signs private-channel subscriptions for the signed-in user
 * (POST {USER}channel/auth, the HttpAuthorizer URL of the app) and triggers events on channels;
 * {@link PusherServer} delivers them to the WebSocket clients subscribed there. Every event is
 * also kept in a short log (GET /control/pusher). The app key is R.string.pusher_key.
 */
public final class Pusher implements Area {
    public static final String KEY = System.getProperty("pusher.key", "standin-pusher-key");
    public static final String SECRET = System.getProperty("pusher.secret", "standin-pusher-secret");
    /** The channel of one user's orders, as the app names it: private-order_user.&lt;userId&gt;. */
    public static final String USER_CHANNEL = "private-order_user.";

    private static final int LOG_SIZE = 200;
    private static final Deque<JsonObject> LOG = new ArrayDeque<>();
    private static volatile PusherServer server;
    private static final List<ScheduledFuture<?>> PENDING = new CopyOnWriteArrayList<>();
    private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pusher-later");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void init(Store store) {
        synchronized (LOG) {
            LOG.clear();
        }
        cancelPending();
    }

    @Override
    public void routes(Router r) {
        r.user("POST", "channel/auth", this::auth);
        r.control("GET", "pusher", this::state);
        r.control("POST", "pusher/trigger", q -> {
            String channel = q.need("channel", "channel wajib diisi.");
            String event = q.need("event", "event wajib diisi.");
            String data = q.str("data").isEmpty() ? "{}" : q.str("data");
            JsonElement payload;
            try {
                payload = com.google.gson.JsonParser.parseString(data);
            } catch (RuntimeException e) {
                throw ApiError.bad("data bukan JSON.");
            }
            return Reply.json(200, J.o("delivered", trigger(channel, event, payload)));
        });
    }

    static void attach(PusherServer s) { server = s; }

    static void detach(PusherServer s) {
        if (server == s) server = null;
        cancelPending();
    }

    /** hex HMAC-SHA256 of "socketId:channel" with the app secret, as Pusher signs private channels. */
    public static String signature(String socketId, String channel) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] d = mac.doFinal((socketId + ":" + channel).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The "auth" value a subscription to the channel from that socket must carry. */
    public static String auth(String socketId, String channel) {
        return KEY + ":" + signature(socketId, channel);
    }

    /**
     * Form socket_id, channel_name (sent by the app's HttpAuthorizer with the bearer token) →
     * {"auth": "key:signature"}; a user may only subscribe to their own private-order_user channel.
     */
    private Reply auth(Req q) {
        JsonObject u = q.user();
        String socketId = q.need("socket_id", "socket_id wajib diisi.");
        String channel = q.need("channel_name", "channel_name wajib diisi.");
        if (!socketId.matches("\\d+\\.\\d+")) throw ApiError.bad("socket_id tidak valid.");
        if (!channel.equals(USER_CHANNEL + J.num(u, "id"))) {
            throw new ApiError(403, "Anda tidak berhak mengakses channel " + channel + ".");
        }
        return Reply.json(200, J.o("auth", auth(socketId, channel)));
    }

    /** The channel of the user's orders. */
    public static String userChannel(long userId) { return USER_CHANNEL + userId; }

    /**
     * Sends the event to every connection subscribed to the channel, with the payload as its data
     * (a JSON text, as Pusher carries it); returns how many connections got it.
     */
    public static int trigger(String channel, String event, JsonElement payload) {
        String data = J.GSON.toJson(payload);
        PusherServer s = server;
        int n = s == null ? 0 : s.publish(channel, event, data);
        synchronized (LOG) {
            LOG.addLast(J.o("channel", channel, "event", event, "data", payload, "delivered", n,
                    "at", Store.format(System.currentTimeMillis())));
            while (LOG.size() > LOG_SIZE) LOG.removeFirst();
        }
        if (!Boolean.getBoolean("backend.quiet")) {
            System.out.println("[pusher] " + event + " on " + channel + " -> " + n + " connection(s)");
        }
        return n;
    }

    /** Runs the task after the delay under the store's lock, as a handler runs (payment outcomes). */
    public static void later(Store store, long delayMillis, Runnable task) {
        ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        self[0] = LATER.schedule(() -> {
            try {
                synchronized (store) {
                    task.run();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                PENDING.remove(self[0]);
            }
        }, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
        PENDING.add(self[0]);
    }

    private static void cancelPending() {
        for (ScheduledFuture<?> f : PENDING) f.cancel(false);
        PENDING.clear();
    }

    /** GET /control/pusher?channel=&event= → {running, port, connections, events: [...]} (newest last). */
    private Reply state(Req q) {
        String channel = q.str("channel");
        String event = q.str("event");
        JsonArray events = new JsonArray();
        synchronized (LOG) {
            for (JsonObject e : LOG) {
                if (!channel.isEmpty() && !channel.equals(J.str(e, "channel"))) continue;
                if (!event.isEmpty() && !event.equals(J.str(e, "event"))) continue;
                events.add(e);
            }
        }
        PusherServer s = server;
        return Reply.json(200, J.o("running", s != null, "port", s == null ? null : s.port(),
                "key", KEY, "connections", s == null ? new JsonArray() : s.connectionsJson(), "events", events));
    }
}

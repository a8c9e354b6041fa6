// Stand-in for the SendBird Android SDK v3 (com.sendbird.android), which is not served here.
// Channels and messages are kept by the stand-in backend; this class talks to it over HTTP at
// {baseUrl}sendbird/..., baseUrl being the app's string resource "baseUrl".
package com.sendbird.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in: init reads the backend's base URL, connect registers the user, and while connected a
 * background thread polls every channel fetched through GroupChannel.getChannel about once a
 * second, handing new messages and read-receipt changes to the registered channel handlers on the
 * main looper.
 */
public class SendBird {
    private static final String TAG = "SendBirdStandIn";
    private static final long POLL_MILLIS = 1000;

    private static volatile String apiUrl;
    private static volatile User currentUser;
    private static volatile Thread poller;
    private static final Map<String, ChannelHandler> handlers = new LinkedHashMap<>();
    static final Map<String, GroupChannel> channels = new ConcurrentHashMap<>();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SendBird-standin");
        t.setDaemon(true);
        return t;
    });
    private static Handler mainHandler;

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public abstract static class ChannelHandler {
        public abstract void onMessageReceived(BaseChannel channel, BaseMessage message);

        public void onReadReceiptUpdated(GroupChannel channel) {
        }
    }

    /** Starts afresh: no user, no handlers, no channels. */
    public static boolean init(String appId, Context context) {
        int id = context.getResources().getIdentifier("baseUrl", "string", context.getPackageName());
        apiUrl = context.getString(id) + "sendbird/";
        stopPolling();
        currentUser = null;
        synchronized (handlers) {
            handlers.clear();
        }
        channels.clear();
        return true;
    }

    /** POST users/{userId}/connect → {"user_id","nickname"}. */
    public static void connect(final String userId, final ConnectHandler handler) {
        // Connecting here is a single HTTP POST followed by a polling thread, whereas the real SDK
        // keeps a live connection that pushes events; a failed POST leaves currentUser unchanged
        // and starts no polling.
        async(() -> {
            JSONObject json = request("POST", "users/" + encode(userId) + "/connect", "");
            User user = new User(json.optString("user_id", userId), json.optString("nickname", userId));
            currentUser = user;
            startPolling();
            return user;
        }, handler::onConnected);
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void addChannelHandler(String identifier, ChannelHandler handler) {
        synchronized (handlers) {
            handlers.put(identifier, handler);
        }
    }

    public static ChannelHandler removeChannelHandler(String identifier) {
        synchronized (handlers) {
            return handlers.remove(identifier);
        }
    }

    private static synchronized void startPolling() {
        if (poller != null) {
            return;
        }
        Thread t = new Thread(() -> {
            while (poller == Thread.currentThread()) {
                try {
                    // New messages and read receipts reach the handlers only on the next poll, at
                    // least POLL_MILLIS later plus the request time. Real push delivery has no
                    // such fixed delay.
                    Thread.sleep(POLL_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
                pollOnce();
            }
        }, "SendBird-standin-poll");
        t.setDaemon(true);
        poller = t;
        t.start();
    }

    private static synchronized void stopPolling() {
        Thread t = poller;
        poller = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private static void pollOnce() {
        synchronized (handlers) {
            if (handlers.isEmpty()) {
                return;
            }
        }
        for (final GroupChannel channel : channels.values()) {
            try {
                final List<UserMessage> messages = channel.fetchNewMessages();
                final boolean readChanged = channel.refresh();
                if (messages.isEmpty() && !readChanged) {
                    continue;
                }
                main().post(() -> {
                    List<ChannelHandler> targets;
                    synchronized (handlers) {
                        targets = new ArrayList<>(handlers.values());
                    }
                    for (UserMessage message : messages) {
                        for (ChannelHandler h : targets) {
                            h.onMessageReceived(channel, message);
                        }
                    }
                    if (readChanged) {
                        for (ChannelHandler h : targets) {
                            h.onReadReceiptUpdated(channel);
                        }
                    }
                });
            } catch (SendBirdException e) {
                Log.w(TAG, "poll " + channel.getUrl() + ": " + e.getMessage());
            }
        }
    }

    // ---- plumbing shared by the stand-in classes ----

    interface Call<T> {
        T run() throws SendBirdException;
    }

    interface Result<T> {
        void deliver(T value, SendBirdException e);
    }

    /** Runs the call on the background thread and hands its outcome to the main looper. */
    static <T> void async(final Call<T> call, final Result<T> result) {
        executor.execute(() -> {
            T value = null;
            SendBirdException error = null;
            try {
                value = call.run();
            } catch (SendBirdException e) {
                error = e;
            } catch (RuntimeException e) {
                // Runtime failures inside a call, such as a JSON field of the wrong type, also
                // reach the handler as a SendBirdException instead of crashing the background
                // thread.
                error = new SendBirdException(e.toString(), e);
            }
            final T v = value;
            final SendBirdException err = error;
            main().post(() -> result.deliver(v, err));
        });
    }

    private static synchronized Handler main() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One HTTP call to {baseUrl}sendbird/{path}; form is a url-encoded body (POST) or null. */
    static JSONObject request(String method, String path, String form) throws SendBirdException {
        String base = apiUrl;
        if (base == null) {
            throw new SendBirdException("SendBird.init was not called");
        }
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(base + path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Accept", "application/json");
            if (form != null) {
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            String text = read(in);
            if (code >= 400) {
                throw new SendBirdException("HTTP " + code + " " + method + " " + path + ": " + text);
            }
            return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (IOException | JSONException e) {
            throw new SendBirdException(method + " " + path + ": " + e, e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

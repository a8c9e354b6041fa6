// Stand-in for the Pusher service (test tooling, not app code): the Pusher-protocol WebSocket endpoint over TLS.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.SSLParametersWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedSelectorException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * The WebSocket side of Pusher (protocol 5-7, as pusher-java-client speaks it) at
 * wss://ws-&lt;cluster&gt;.pusher.com:&lt;pusher.port&gt;/app/&lt;key&gt;: on connect it sends
 * pusher:connection_established with a socket_id; pusher:subscribe to a private- channel must
 * carry the auth that {@link Pusher#auth} gives for that socket (else pusher:error), and is answered
 * pusher_internal:subscription_succeeded; pusher:ping gets pusher:pong; pusher:unsubscribe leaves.
 * Events from {@link Pusher#trigger} go to the subscribers of their channel as
 * {"event","channel","data":"&lt;JSON text&gt;"}.
 *
 * <p>TLS: at start a self-signed certificate for ws-standin.pusher.com (and localhost) is made once
 * with the JDK's keytool into &lt;backend.dir&gt;/keystore.jks and exported into
 * &lt;backend.dir&gt;/truststore.jks (password "standin"); the app's JVM trusts it through
 * -Djavax.net.ssl.trustStore and reaches this machine through a hosts file
 * (stubs/server/hosts, -Djdk.net.hosts.file).
 */
public final class PusherServer extends WebSocketServer {
    public static final String HOST = "ws-standin.pusher.com";
    public static final String PASSWORD = "standin";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;
    private volatile Thread selectorThread;

    /** What one connection holds: its socket id and the channels it is subscribed to. */
    private static final class Conn {
        final String socketId;
        final Set<String> channels = new LinkedHashSet<>();

        Conn(String socketId) { this.socketId = socketId; }
    }

    private PusherServer(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
    }

    /** The folder of the keystore and truststore: -Dbackend.dir, default target/standin. */
    public static Path dir() {
        return Paths.get(System.getProperty("backend.dir", "target/standin"));
    }

    /**
     * Starts on the port (0 picks a free one) and waits until it listens; returns null (with a
     * warning) when it cannot, so that the HTTP backend still runs.
     */
    public static PusherServer start(int port) {
        PusherServer s = null;
        try {
            SSLContext ssl = sslContext(dir());
            s = new PusherServer(port);
            // TLS 1.2 only: Java-WebSocket's server channel (SSLSocketChannel2) now and then stalls in
            // a TLS 1.3 handshake, leaving the client waiting for connection_established.
            SSLParameters params = ssl.getDefaultSSLParameters();
            params.setProtocols(new String[]{"TLSv1.2"});
            s.setWebSocketFactory(new SSLParametersWebSocketServerFactory(ssl, params));
            s.start();
            if (!s.started.await(15, TimeUnit.SECONDS)) throw new IOException("timed out");
            if (s.startError != null) throw s.startError;
            Pusher.attach(s);
            System.out.println("pusher listening on wss://" + HOST + ":" + s.port() + "/app/" + Pusher.KEY
                    + " (truststore " + dir().resolve("truststore.jks").toAbsolutePath() + ")");
            return s;
        } catch (Exception e) {
            System.err.println("WARNING: the Pusher stand-in could not start on port " + port + ": " + e
                    + " (the app gets no live events; HTTP works)");
            if (s != null) {
                try { s.stop(100); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
            }
            return null;
        }
    }

    public void shutdown() {
        Pusher.detach(this);
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ClosedSelectorException e) {
            // the selector thread was already closing while stop() told a socket to close: let it finish
            try { selectorThread.join(1000); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
        }
    }

    public int port() { return getAddress().getPort(); }

    // ---- TLS --------------------------------------------------------------------------------

    static SSLContext sslContext(Path dir) throws Exception {
        Path keystore = ensureKeystore(dir);
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Makes keystore.jks and truststore.jks in the folder unless both are there; returns the keystore. */
    static synchronized Path ensureKeystore(Path dir) throws IOException, InterruptedException {
        Path keystore = dir.resolve("keystore.jks");
        Path truststore = dir.resolve("truststore.jks");
        if (Files.isRegularFile(keystore) && Files.isRegularFile(truststore)) return keystore;
        Files.createDirectories(dir);
        Path tmp = Files.createTempDirectory(dir, "keys");
        Path ks = tmp.resolve("keystore.jks");
        Path cert = tmp.resolve("standin.crt");
        Path ts = tmp.resolve("truststore.jks");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        keytool(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=" + HOST + ", O=Stand-in",
                "-ext", "SAN=dns:" + HOST + ",dns:localhost,ip:127.0.0.1",
                "-keystore", ks.toString(), "-storetype", "JKS", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool(keytool, "-exportcert", "-rfc", "-alias", "standin", "-keystore", ks.toString(),
                "-storepass", PASSWORD, "-file", cert.toString());
        keytool(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.toString(),
                "-keystore", ts.toString(), "-storetype", "JKS", "-storepass", PASSWORD);
        Files.move(ks, keystore, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        Files.move(cert, dir.resolve("standin.crt"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        Files.move(ts, truststore, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        Files.deleteIfExists(tmp);
        return keystore;
    }

    private static void keytool(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + Arrays.toString(cmd) + "\n" + out);
    }

    // ---- the protocol ----------------------------------------------------------------------

    private static String message(String event, String channel, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        if (channel != null) o.addProperty("channel", channel);
        o.addProperty("data", data);
        return J.GSON.toJson(o);
    }

    private static void error(WebSocket ws, Integer code, String text) {
        send(ws, message("pusher:error", null, J.GSON.toJson(J.o("code", code, "message", text))));
    }

    private static void send(WebSocket ws, String text) {
        if (ws.isOpen()) ws.send(text);
    }

    @Override
    public void onStart() {
        selectorThread = Thread.currentThread();
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket ws, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        String path = resource.contains("?") ? resource.substring(0, resource.indexOf('?')) : resource;
        if (!path.equals("/app/" + Pusher.KEY)) {
            error(ws, 4001, "App key " + path.replaceFirst("^/app/", "") + " not in this cluster. Did you forget to specify the cluster?");
            ws.close(4001, "Unknown app key");
            return;
        }
        Conn c = new Conn(RANDOM.nextInt(1_000_000_000) + "." + RANDOM.nextInt(1_000_000_000));
        ws.setAttachment(c);
        send(ws, message("pusher:connection_established", null,
                J.GSON.toJson(J.o("socket_id", c.socketId, "activity_timeout", 120))));
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        Conn c = ws.getAttachment();
        if (c == null) return;
        JsonObject msg;
        try {
            msg = J.parseObject(text);
        } catch (RuntimeException e) {
            error(ws, null, "Invalid JSON");
            return;
        }
        String event = J.str(msg, "event");
        JsonObject data = dataOf(msg);
        switch (event) {
            case "pusher:ping":
                send(ws, message("pusher:pong", null, "{}"));
                break;
            case "pusher:pong":
                break;
            case "pusher:subscribe":
                subscribe(ws, c, J.str(data, "channel"), J.str(data, "auth"));
                break;
            case "pusher:unsubscribe":
                synchronized (c) {
                    c.channels.remove(J.str(data, "channel"));
                }
                break;
            default:
                if (event.startsWith("client-")) {
                    error(ws, null, "Client events are not enabled for this app");
                } else {
                    error(ws, null, "Unsupported event " + event);
                }
        }
    }

    /** The data of a client message, sent as an object or as its JSON text. */
    private static JsonObject dataOf(JsonObject msg) {
        if (!J.has(msg, "data")) return new JsonObject();
        JsonElement d = msg.get("data");
        if (d.isJsonObject()) return d.getAsJsonObject();
        try {
            return J.parseObject(d.getAsString());
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private void subscribe(WebSocket ws, Conn c, String channel, String auth) {
        if (channel.isEmpty()) {
            error(ws, null, "Subscription without a channel");
            return;
        }
        if (channel.startsWith("presence-") || channel.startsWith("private-encrypted-")) {
            error(ws, null, "Channel type not supported by the stand-in: " + channel);
            return;
        }
        if (channel.startsWith("private-") && !Pusher.auth(c.socketId, channel).equals(auth)) {
            error(ws, null, "Invalid signature: Expected HMAC SHA256 hex digest of " + c.socketId + ":" + channel
                    + ", but got " + auth.replaceFirst("^[^:]*:", ""));
            return;
        }
        synchronized (c) {
            c.channels.add(channel);
        }
        send(ws, message("pusher_internal:subscription_succeeded", channel, "{}"));
    }

    @Override
    public void onClose(WebSocket ws, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket ws, Exception e) {
        if (ws == null) {
            startError = e;
            started.countDown();
        }
    }

    /** Sends the event to the connections subscribed to the channel; returns how many. */
    int publish(String channel, String event, String data) {
        String text = message(event, channel, data);
        int n = 0;
        for (WebSocket ws : new ArrayList<>(getConnections())) {
            Conn c = ws.getAttachment();
            if (c == null) continue;
            boolean subscribed;
            synchronized (c) {
                subscribed = c.channels.contains(channel);
            }
            if (subscribed && ws.isOpen()) {
                ws.send(text);
                n++;
            }
        }
        return n;
    }

    JsonArray connectionsJson() {
        JsonArray out = new JsonArray();
        for (WebSocket ws : new ArrayList<>(getConnections())) {
            Conn c = ws.getAttachment();
            if (c == null || !ws.isOpen()) continue;
            List<String> channels;
            synchronized (c) {
                channels = new ArrayList<>(c.channels);
            }
            out.add(J.o("socket_id", c.socketId, "channels", channels));
        }
        return out;
    }

    /** The truststore the app's JVM needs (-Djavax.net.ssl.trustStore). */
    public static File truststore() { return dir().resolve("truststore.jks").toFile(); }
}

// Stand-in for the app's backend (test tooling, not app code): the HTTP server that the app's
// settings (baseUrl, baseURLAPI) point at, with in-memory state seeded from stubs/server/seed.json.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the stand-in backend.
 *
 * <p>Helper API for adding an area (see AccountApi for a full example):
 * <ul>
 * <li>Write {@code class XyzApi implements Area}; in {@code routes(Router r)} register handlers:
 *     {@code r.user("GET", "order/list", this::list)} serves {baseURLAPI}v1/user/order/list,
 *     {@code r.general(...)} serves v1/general/..., {@code r.control(...)} serves /control/...
 *     (no api key), {@code r.add(method, "/full/{id}/path", checkApiKey, h)} anything else.
 *     A POST carrying a {@code _method} field (form or JSON) is routed as that method, so
 *     register {@code "PUT"} for the app's {@code _method=PUT} calls.</li>
 * <li>A handler is {@code Reply h(Req q)}: {@code q.param/str/need/intParam/bool/list("id")}
 *     read path {x}, query, form, multipart and JSON fields alike; {@code q.file("image")} a file
 *     part; {@code q.user()} the signed-in user row (or a 401 {"message":"Unauthenticated."}).</li>
 * <li>Answer with {@code Reply.data(json)} ({"data": ...}), {@code Reply.message(text)},
 *     {@code Reply.json(status, any)}, {@code Reply.html(...)}; fail with
 *     {@code throw ApiError.bad("...")} (400 {"data":{"message"}}), {@code ApiError.notFound},
 *     {@code ApiError.unauthorized} (401 {"message"}).</li>
 * <li>State: {@code q.store} holds seed.json's tables ({@code rows/where/first/find/need/insert/
 *     remove("orders", ...)}, rows are Gson JsonObjects, read them with {@code J.str/num/bool}),
 *     {@code settings()}, the clock ({@code now()}), {@code url("img/x.png")} and
 *     {@code icon(path)} ({lg,md,sm,xs}). Lists page with {@code Paging.page(rows, page, show, view)}.
 *     Codes sent to an address go through {@code Otp.send}; tokens through {@code Auth}.</li>
 * <li>Add the new area to {@link #areas()} below. Handlers run one at a time under the store's lock.</li>
 * </ul>
 */
public final class Backend {
    /** Every area of the API, in one list: add new ones here. */
    static List<Area> areas() {
        return Arrays.asList(
                new AccountApi(),
                new BrowseApi(),
                new ProfileApi(),
                new AddressApi(),
                new MediaApi(),
                new OrderApi(),
                new JobApi(),
                new ReviewApi(),
                new ChatApi(),
                new Pusher(),
                new ControlApi());
    }

    public static final String API_KEY = System.getProperty("backend.apiKey", "standin-x-api-key");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Router router;
    /** The Pusher stand-in (null when it could not start or -Dpusher.port=-1). */
    private PusherServer pusher;

    private Backend(HttpServer server, ExecutorService executor, Store store, Router router) {
        this.server = server;
        this.executor = executor;
        this.store = store;
        this.router = router;
    }

    /** Starts on the port (0 picks a free one) with state fresh from seed.json. */
    public static Backend start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            int actual = server.getAddress().getPort();
            String base = System.getProperty("backend.publicUrl", "http://localhost:" + actual + "/");
            Store store = Store.load(seedPath(), base);
            Router router = new Router(store, API_KEY);
            for (Area a : areas()) a.init(store);
            for (Area a : areas()) a.routes(router);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.createContext("/", router::handle);
            server.start();
            System.out.println("backend listening on http://localhost:" + actual + "/");
            Backend b = new Backend(server, executor, store, router);
            int pusherPort = Integer.getInteger("pusher.port", 443);
            if (pusherPort >= 0) b.pusher = PusherServer.start(pusherPort);
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Path seedPath() {
        Path p = Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"));
        if (!Files.isRegularFile(p)) {
            throw new IllegalStateException("seed file not found: " + p.toAbsolutePath()
                    + " (run from the project root or set -Dbackend.seed=...)");
        }
        return p;
    }

    public int port() { return server.getAddress().getPort(); }

    /** The server's root URL, e.g. http://localhost:18080/ */
    public String url() { return store.base(); }

    public Store store() { return store; }

    /** The Pusher stand-in's port, or -1 when it is not running. */
    public int pusherPort() { return pusher == null ? -1 : pusher.port(); }

    public void stop() {
        try {
            if (pusher != null) pusher.shutdown();
        } finally {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(Integer.getInteger("backend.port", 18080));
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        Thread.currentThread().join();
    }
}

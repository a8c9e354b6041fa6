// Stand-in for the app's backend (test tooling, not app code): routes requests to handlers.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Method + path-pattern routing. Patterns are full paths whose segments may be {name} captures
 * (read back with req.param("name")). Routes under /api/ and the token path check the x-api-key
 * header; everything runs under the store's lock, so handlers see consistent state.
 */
public final class Router {
    /** Prefix of {baseURLAPI}v1/user/ and {baseURLAPI}v1/general/ on this server. */
    public static final String USER = "/api/v1/user/";
    public static final String GENERAL = "/api/v1/general/";
    public static final String CONTROL = "/control/";

    /** Does the work of one route. Return a Reply or throw an ApiError. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean apiKey;
        final Handler handler;

        Route(String method, String pattern, boolean apiKey, Handler handler) {
            this.method = method.toUpperCase(Locale.ROOT);
            this.segments = split(pattern);
            this.apiKey = apiKey;
            this.handler = handler;
        }

        boolean match(String[] path, Req req) {
            if (path.length != segments.length) return false;
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) continue;
                if (!s.equals(path[i])) return false;
            }
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) req.pathParams.put(s.substring(1, s.length() - 1), path[i]);
            }
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private final String apiKey;
    private final boolean quiet = Boolean.getBoolean("backend.quiet");

    Router(Store store, String apiKey) {
        this.store = store;
        this.apiKey = apiKey;
    }

    /** An app endpoint under {baseURLAPI}v1/user/ (x-api-key checked). */
    public void user(String method, String path, Handler h) { add(method, USER + path, true, h); }

    /** An app endpoint under {baseURLAPI}v1/general/ (x-api-key checked). */
    public void general(String method, String path, Handler h) { add(method, GENERAL + path, true, h); }

    /** A test/handyman-side control under /control/ (plain JSON, no api key). */
    public void control(String method, String path, Handler h) { add(method, CONTROL + path, false, h); }

    /** Any full path, with or without the api-key check. */
    public void add(String method, String fullPattern, boolean checkApiKey, Handler h) {
        routes.add(new Route(method, fullPattern, checkApiKey, h));
    }

    private static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String label = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            synchronized (store) {
                reply = dispatch(ex);
            }
        } catch (ApiError e) {
            reply = Reply.error(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "Server error: " + e);
        }
        if (!quiet) System.out.println("[backend] " + label + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        Req req = new Req(store, ex);
        String[] path = split(req.path);
        Route found = null;
        boolean pathKnown = false;
        for (String method : new String[]{req.method, req.rawMethod}) {
            for (Route r : routes) {
                req.pathParams.clear();
                if (!r.match(path, req)) continue;
                pathKnown = true;
                if (r.method.equals(method) || (method.equals("HEAD") && r.method.equals("GET"))) {
                    found = r;
                    break;
                }
            }
            if (found != null) break;
        }
        if (found == null) {
            if (pathKnown) throw new ApiError(405, "Metode " + req.method + " tidak didukung untuk " + req.path);
            throw ApiError.notFound("Tidak ditemukan: " + req.path);
        }
        if (found.apiKey && !apiKey.equals(req.header("x-api-key"))) {
            throw ApiError.unauthorized("Invalid API key.");
        }
        return found.handler.handle(req);
    }
}

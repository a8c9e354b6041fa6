package indev.initukang.user;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.rules.ExternalResource;

import stubs.server.Backend;

/**
 * Runs the stand-in backend (stubs/server) in the test's process, fresh from its seed data for each
 * test, on the port the app's settings name, and grants the app's permissions as a user would.
 */
public class BackendRule extends ExternalResource {

    private Backend backend;

    @Override
    protected void before() throws Throwable {
        backend = Backend.start(Integer.getInteger("backend.port", 18080));
        Driver.grantPermissions();
    }

    @Override
    protected void after() {
        backend.stop();
    }

    public Backend backend() {
        return backend;
    }

    /** Calls a control endpoint of the stand-in (the handyman's side, test controls); returns the body. */
    public String control(String method, String pathAndQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:"
                + Integer.getInteger("backend.port", 18080) + "/control/" + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

package indev.initukang.user;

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
}

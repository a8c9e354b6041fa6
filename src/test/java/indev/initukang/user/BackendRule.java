package indev.initukang.user;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.content.Context;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import indev.initukang.user.activity.signin.TokenModel;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Converter;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import stubs.server.Backend;

import static org.junit.Assert.assertNotNull;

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

    /** Signs in through the app's own API calls and stores the tokens and profile as the sign-in screen does. */
    public static void signIn(String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TokenModel token = ApiUtils.postService().signIn(Engine.accessToken(email, password)).execute().body();
        assertNotNull("sign-in refused", token);
        Function.writeToken(context, token.getData().getAccess_token(), token.getData().getRefresh_token());
        Response profile = ApiUtils.getService().getProfile().execute().body();
        assertNotNull("no profile", profile);
        Function.saveUserProfile(context, Converter.getProfile(profile.getData()));
    }

    /** Budi, the seed's user with orders. */
    public static void signInBudi() throws Exception {
        signIn("budi@example.com", "rahasia123");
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

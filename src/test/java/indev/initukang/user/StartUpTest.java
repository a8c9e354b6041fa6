/*
 * Drives the app from a cold launch against a local backend and checks which screen it lands on
 * and which session it keeps. A test may first change the backend through its control endpoints or
 * seed tokens in the app's storage. It then launches with a new Driver and inspects the resulting
 * activity, the stored profile and the stored token. The private post helper sends those control
 * and sign-in calls straight over HTTP, outside the app.
 */
package indev.initukang.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import indev.initukang.user.activity.ForceUpdateActivity;
import indev.initukang.user.fragment.FragmentActivity;
import indev.initukang.user.library.shimmer.ShimmerRecyclerViewWidth;
import indev.initukang.user.utils.Function;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start-up from the launcher (version check, session restore, dashboard) and its forced-update branch. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * JUnit builds a new test object for each test, so each test gets its own rule instance and
     * backend handle.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void guestStartShowsHomeWithFeaturedCategoriesAndPosts() throws Exception {
        Driver driver = new Driver();
        Activity home = driver.launch();

        assertTrue(home instanceof FragmentActivity);
        List<String> texts = driver.texts();
        // Passing the whole text list as the message makes a failure print everything that was on
        // screen.
        assertTrue(texts.toString(), texts.contains("Perbaikan AC"));
        assertTrue(texts.toString(), texts.contains("Lainnya"));
        ShimmerRecyclerViewWidth categories = home.findViewById(R.id.recyclerKategori);
        // The count is exact: the home grid must hold eight category entries, no more and no
        // fewer.
        assertEquals(8, categories.getActualAdapter().getItemCount());
        RecyclerView posts = home.findViewById(R.id.recyclerPost);
        // This is a lower bound only, so the backend may serve more posts without breaking the
        // test.
        assertTrue(posts.getAdapter().getItemCount() >= 3);
    }

    @Test
    public void forcedUpdateShowsTheUpdateScreen() throws Exception {
        // Announces 1.6 as the latest user version, with force set, before the launch runs its
        // version check.
        post("/control/version?type=user&latest=1.6&force=true", null);

        Activity screen = new Driver().launch();

        assertTrue(String.valueOf(screen), screen instanceof ForceUpdateActivity);
    }

    @Test
    public void storedSessionIsRestoredAndAnExpiredTokenRenewed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Signs in directly against the backend to get a real access and refresh token pair for
        // the seeded account.
        JsonObject token = post("/api/v1/user/authenticate/signin", "email=budi%40example.com&password=rahasia123").getAsJsonObject("data");
        Function.writeToken(app, token.get("access_token").getAsString(), token.get("refresh_token").getAsString());
        // Expiring the account's tokens on the server after storing them forces the launch to
        // renew the session rather than reuse the stored access token.
        post("/control/tokens/expire?email=budi%40example.com", null);

        Activity home = new Driver().launch();

        assertTrue(home instanceof FragmentActivity);
        assertNotNull(Function.readUserProfile(app));
        assertEquals("budi@example.com", Function.readUserProfile(app).getEmail());
        // A renewed session must have replaced the stored access token with a different one.
        assertTrue(!Function.readAccessToken(app).equals(token.get("access_token").getAsString()));
    }

    @Test
    public void revokedSessionGoesOnAsGuest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // These are tokens the backend never issued, so restoring the session fails and the app
        // must clear it.
        Function.writeToken(app, "no-such-token", "no-such-refresh");

        Activity home = new Driver().launch();

        assertTrue(home instanceof FragmentActivity);
        assertNull(Function.readUserProfile(app));
        assertEquals("", Function.readAccessToken(app));
    }

    private JsonObject post(String path, String form) throws Exception {
        // The backend URL ends in a slash, as the about test appends "faq" to it directly, so the
        // path's leading slash is dropped: "/control/version" becomes the URL plus
        // "control/version".
        HttpURLConnection c = (HttpURLConnection) new URL(backend.backend().url() + path.substring(1)).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("x-api-key", "standin-x-api-key");
        c.setRequestProperty("Accept", "application/json");
        // Output must be enabled before getOutputStream, and a POST with no form still writes an
        // empty body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write((form == null ? "" : form).getBytes(StandardCharsets.UTF_8));
        }
        // Error statuses carry their body on the error stream, which is read here so the failing
        // assertion can show it.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Any status of 400 or above fails the test, with the path, status and body in the
            // message.
            assertTrue(path + " -> " + c.getResponseCode() + " " + body, c.getResponseCode() < 400);
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }
}

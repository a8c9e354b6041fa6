/*
 * Signs in from the profile tab in three attempts on one screen. A missing password must be caught
 * before any request is sent, which shows as an error label, no toast and no token rows on the
 * backend. A wrong password shows the backend's message. The right password opens the dashboard
 * with the profile stored.
 */
package indev.initukang.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.signin.SignInActivity;
import indev.initukang.user.fragment.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the profile tab, sign in: an empty field is caught on the phone, a wrong password shows the backend's message, the right one lands on the dashboard signed in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void signInFromTheProfileTab() throws Exception {
        Driver driver = new Driver();
        driver.launch();
        driver.tap("Profil");
        driver.tap("Masuk");
        assertTrue(driver.describe(), driver.current() instanceof SignInActivity);

        driver.type("Alamat email", "budi@example.com");
        driver.tap("tvMasuk");
        assertTrue(AccountSupport.shown(driver.current(), R.id.tvErrorPassword));
        assertNull("no request may go out", driver.newToast());
        // An empty token table proves that no sign-in reached the backend.
        assertEquals(0, backend.backend().store().rows("oauth_tokens").size());

        driver.type("Kata sandi", "salah12345");
        driver.tap("tvMasuk");
        // The toast text comes from the backend's error response.
        assertEquals("Email atau kata sandi salah.", driver.newToast());
        assertTrue(driver.current() instanceof SignInActivity);

        // The e-mail field keeps its value, and only the password is replaced.
        driver.type("Kata sandi", "rahasia123");
        driver.tap("tvMasuk");
        assertTrue(driver.describe(), driver.current() instanceof FragmentActivity);
        assertEquals("budi@example.com", AccountSupport.storedUser().getEmail());
    }
}

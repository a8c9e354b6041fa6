/*
 * Signs out from the account screen and checks both the app and the backend. The app must hold no
 * profile, an empty access token and the guest layout. The backend must mark every token revoked,
 * and its count of live subscribers must fall from one to zero.
 */
package indev.initukang.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.aturprofil.AturProfilActivity;
import indev.initukang.user.fragment.FragmentActivity;
import indev.initukang.user.live.LiveSupport;
import indev.initukang.user.utils.Function;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signing out from the account screen returns the app to guest, the backend drops the token and job requests stop. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void signOutReturnsToGuest() throws Exception {
        Driver driver = AccountSupport.profileTab("budi@example.com", "rahasia123");
        // Waits until the signed-in app holds one live subscription before signing out.
        LiveSupport.awaitSubscribers(backend, 1);
        driver.tap("ivEdit");
        assertTrue(driver.describe(), driver.current() instanceof AturProfilActivity);

        driver.tap("Keluar");
        // The label is tapped twice, since signing out here takes a second, confirming tap.
        driver.tap("Keluar");

        assertTrue(driver.describe(), driver.current() instanceof FragmentActivity);
        assertNull(AccountSupport.storedUser());
        assertEquals("", Function.readAccessToken(RuntimeEnvironment.getApplication()));
        assertTrue(AccountSupport.shown(driver.current(), R.id.llBeforeLogin));
        // Every token row, not just the latest, must be revoked.
        assertTrue(backend.backend().store().rows("oauth_tokens").stream().allMatch(t -> t.get("revoked").getAsBoolean()));
        // The subscription count must drop to zero once the user is signed out.
        LiveSupport.awaitSubscribers(backend, 0);
    }
}

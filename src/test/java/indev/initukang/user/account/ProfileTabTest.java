/*
 * Checks which half of the profile tab is visible for a guest and for a signed-in user, and where
 * the rewards entry leads. A guest sees the before-login layout and is sent to sign-in. A
 * signed-in user sees the after-login layout with their name and e-mail, and reaches the rewards
 * screen.
 */
package indev.initukang.user.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.reward.RewardActivity;
import indev.initukang.user.activity.signin.SignInActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile tab offers a guest sign-in and sign-up, and shows a signed-in user's name and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void guestIsAskedToSignIn() throws Exception {
        Driver driver = new Driver();
        driver.launch();
        driver.tap("Profil");
        // Both layouts are checked, so a tab that shows both or neither fails.
        assertTrue(AccountSupport.shown(driver.current(), R.id.llBeforeLogin));
        assertFalse(AccountSupport.shown(driver.current(), R.id.llAfterLogin));

        driver.tap("Hadiah Saya");
        // A guest asking for rewards is sent to sign-in instead.
        assertTrue(driver.describe(), driver.current() instanceof SignInActivity);
    }

    @Test
    public void signedInUserSeesTheirProfile() throws Exception {
        Driver driver = AccountSupport.profileTab("budi@example.com", "rahasia123");
        assertTrue(AccountSupport.shown(driver.current(), R.id.llAfterLogin));
        assertFalse(AccountSupport.shown(driver.current(), R.id.llBeforeLogin));
        assertTrue(driver.texts().toString(), driver.texts().contains("Budi Santoso"));
        assertTrue(driver.texts().contains("budi@example.com"));

        driver.tap("Hadiah Saya");
        // When signed in, the same entry opens the rewards screen.
        assertTrue(driver.describe(), driver.current() instanceof RewardActivity);
    }
}

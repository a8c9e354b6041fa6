/*
 * Resets a forgotten password, starting from the sign-in screen reached through the profile tab.
 * The reset code is read from the backend's record of sent codes and entered on the code screen,
 * and then the new password is set. The test then signs in with the new password and checks the
 * stored profile.
 */
package indev.initukang.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.activity.SuccessActivity;
import indev.initukang.user.activity.changepassword.ChangePasswordActivity;
import indev.initukang.user.activity.signin.SignInActivity;
import indev.initukang.user.fragment.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password from the sign-in screen: code by e-mail, new password, and the new one signs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void resetThenSignInWithTheNewPassword() throws Exception {
        Driver driver = new Driver();
        driver.launch();
        driver.tap("Profil");
        driver.tap("Masuk");
        driver.tap("Lupa kata sandi?");
        driver.type("Alamat email", "budi@example.com");
        driver.tap("Atur Ulang");
        // The code is read only after the reset request, which is what made the backend send it.
        driver.type("pvOTP", AccountSupport.otp(backend, "budi@example.com"));
        driver.tap("Verifikasi");
        assertTrue(driver.describe(), driver.current() instanceof ChangePasswordActivity);

        driver.type("Kata sandi baru", "budibaru2024");
        driver.type("Konfirmasi kata sandi baru", "budibaru2024");
        driver.tap("Perbarui");
        assertTrue(driver.describe(), driver.current() instanceof SuccessActivity);
        // The success screen's text confirms the password update.
        assertTrue(driver.texts().contains("Kata Sandi di perbarui"));

        driver.tap("Mulai");
        // The success screen's button leads back to the sign-in screen.
        assertTrue(driver.describe(), driver.current() instanceof SignInActivity);
        driver.type("Alamat email", "budi@example.com");
        driver.type("Kata sandi", "budibaru2024");
        driver.tap("tvMasuk");
        assertTrue(driver.describe(), driver.current() instanceof FragmentActivity);
        // The profile stored after sign-in belongs to the account that reset its password.
        assertEquals("budi@example.com", AccountSupport.storedUser().getEmail());
    }
}

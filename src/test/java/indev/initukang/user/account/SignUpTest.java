/*
 * Registers a new account with e-mail and password from the profile tab, confirms it with the code
 * the backend sent, then signs in with the same details. The name typed at registration must come
 * back in the stored profile, which shows the account was created as entered.
 */
package indev.initukang.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.activity.SuccessActivity;
import indev.initukang.user.activity.signin.SignInActivity;
import indev.initukang.user.activity.signup.OtpEmailSignUpActivity;
import indev.initukang.user.fragment.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new user registers with e-mail, enters the mailed code, sets a password, then signs in with it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void registerWithEmailThenSignIn() throws Exception {
        Driver driver = new Driver();
        driver.launch();
        driver.tap("Profil");
        driver.tap("Daftar");
        driver.type("Nama lengkap", "Rina Wati");
        driver.type("Alamat email", "rina@example.com");
        driver.type("Kata sandi", "rinaaman99");
        driver.tap("tvDaftar");
        // Submitting the form moves on to the e-mail code screen.
        assertTrue(driver.describe(), driver.current() instanceof OtpEmailSignUpActivity);

        // The code is read from the backend for the address just registered.
        driver.type("pvOTP", AccountSupport.otp(backend, "rina@example.com"));
        driver.tap("Verifikasi");
        assertTrue(driver.describe(), driver.current() instanceof SuccessActivity);
        // The success screen's text confirms the registration.
        assertTrue(driver.texts().contains("Registrasi anda berhasil"));

        driver.tap("Mulai");
        assertTrue(driver.describe(), driver.current() instanceof SignInActivity);
        driver.type("Alamat email", "rina@example.com");
        driver.type("Kata sandi", "rinaaman99");
        driver.tap("tvMasuk");
        assertTrue(driver.describe(), driver.current() instanceof FragmentActivity);
        // After sign-in, the stored name comes from the backend's account record.
        assertEquals("Rina Wati", AccountSupport.storedUser().getName());
    }
}

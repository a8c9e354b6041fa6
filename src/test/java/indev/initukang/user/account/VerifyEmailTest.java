package indev.initukang.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.aturprofil.AturProfilActivity;
import indev.initukang.user.activity.signup.OtpEmailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D3: a user whose e-mail is not verified verifies it with the mailed code; a wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class VerifyEmailTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void verifyEmailWithTheSentCode() throws Exception {
        Driver driver = AccountSupport.profileTab("andi@example.com", "andi12345");
        driver.tap("ivEdit");
        assertTrue(AccountSupport.shown(driver.current(), R.id.llInfoEmail));
        driver.tap("Email belum diverifikasi. Verifikasi sekarang");
        assertTrue(driver.describe(), driver.current() instanceof OtpEmailActivity);

        String code = AccountSupport.otp(backend, "andi@example.com");
        driver.type("pvOTP", code.equals("0000") ? "1111" : "0000");
        driver.tap("Verifikasi");
        assertEquals("Kode OTP salah.", driver.newToast());
        assertTrue(driver.current() instanceof OtpEmailActivity);

        driver.type("pvOTP", code);
        driver.tap("Verifikasi");
        assertTrue(driver.describe(), driver.current() instanceof AturProfilActivity);
        assertTrue(AccountSupport.shown(driver.current(), R.id.ivTickEmail));
        assertFalse(AccountSupport.shown(driver.current(), R.id.llInfoEmail));
        assertTrue(backend.backend().store().find("users", 3).get("email_verified_at").isJsonPrimitive());
    }
}

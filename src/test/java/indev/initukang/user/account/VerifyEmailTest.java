/*
 * Verifies a user's unconfirmed e-mail with the code the backend sent, after a wrong code is
 * refused. A second test checks edge cases of the code screens. A screen started with no extras
 * must still open. A resend for an account with no phone is refused while the countdown stays
 * visible. A code confirmed after its screen is destroyed must still update the stored profile.
 */
package indev.initukang.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.aturprofil.AturProfilActivity;
import indev.initukang.user.activity.signup.OtpEmailActivity;
import indev.initukang.user.activity.signup.OtpPhoneActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user whose e-mail is not verified verifies it with the mailed code; a wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class VerifyEmailTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void verifyEmailWithTheSentCode() throws Exception {
        // The account used here starts with an unverified e-mail.
        Driver driver = AccountSupport.profileTab("andi@example.com", "andi12345");
        driver.tap("ivEdit");
        // The banner about the unverified e-mail shows before verifying.
        assertTrue(AccountSupport.shown(driver.current(), R.id.llInfoEmail));
        driver.tap("Email belum diverifikasi. Verifikasi sekarang");
        assertTrue(driver.describe(), driver.current() instanceof OtpEmailActivity);

        String code = AccountSupport.otp(backend, "andi@example.com");
        // Picks a code that is sure to differ from the sent one: "0000", or "1111" when the real
        // code is "0000".
        driver.type("pvOTP", code.equals("0000") ? "1111" : "0000");
        driver.tap("Verifikasi");
        assertEquals("Kode OTP salah.", driver.newToast());
        assertTrue(driver.current() instanceof OtpEmailActivity);

        driver.type("pvOTP", code);
        driver.tap("Verifikasi");
        // A correct code returns to the account screen.
        assertTrue(driver.describe(), driver.current() instanceof AturProfilActivity);
        // Once the e-mail is verified, the tick replaces the banner.
        assertTrue(AccountSupport.shown(driver.current(), R.id.ivTickEmail));
        assertFalse(AccountSupport.shown(driver.current(), R.id.llInfoEmail));
        // In user row 3, the verified time is now a value rather than JSON null.
        assertTrue(backend.backend().store().find("users", 3).get("email_verified_at").isJsonPrimitive());
    }

    @Test
    public void otpScreensWithoutExtrasAfterRefusedResendAndClosed() throws Exception {
        Driver driver = AccountSupport.profileTab("andi@example.com", "andi12345");
        // A code screen started without extras must still open.
        assertTrue(new Driver().start(new Intent(RuntimeEnvironment.getApplication(), OtpEmailActivity.class)) instanceof OtpEmailActivity);

        // andi has no phone: the server refuses a new code, and resend stays on offer
        Driver phone = new Driver();
        // The countdown extra is a time long past, so the resend link is on offer at once.
        phone.start(new Intent(RuntimeEnvironment.getApplication(), OtpPhoneActivity.class).putExtra("countDownTimer", "2000-01-01 00:00:00"));
        phone.tap("Kirim ulang kode");
        assertTrue(phone.newToast().startsWith("Nomor telepon masih kosong."));
        // After the refused resend, the countdown view is still shown.
        assertTrue(AccountSupport.shown(phone.current(), R.id.tvCountDown));

        // the code is confirmed after the screen was closed: the stored profile still learns it
        driver.tap("ivEdit");
        driver.tap("Email belum diverifikasi. Verifikasi sekarang");
        Activity otp = driver.current();
        driver.type("pvOTP", AccountSupport.otp(backend, "andi@example.com"));
        // Clicks, then finishes and destroys the screen before settle delivers the response.
        driver.find("Verifikasi").performClick();
        otp.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(otp);
        driver.settle();
        // The stored profile's getChangedEmail must read false even though the screen was already
        // gone.
        assertFalse(AccountSupport.storedUser().getChangedEmail());
    }
}

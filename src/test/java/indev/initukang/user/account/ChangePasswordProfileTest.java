/*
 * Changes the password from settings, first with a wrong old password that the backend refuses,
 * then with the right one. The result is confirmed by signing in through the app's own API
 * service. The old password must now fail and the new one must succeed.
 */
package indev.initukang.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.activity.changepasswordprofile.ChangePasswordProfileActivity;
import indev.initukang.user.activity.changepasswordprofile.ChangePasswordProfileSuccessActivity;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Engine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings → change password: a wrong old password is refused, the new one then signs in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordProfileTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void changePasswordFromSettings() throws Exception {
        Driver driver = AccountSupport.profileTab("budi@example.com", "rahasia123");
        driver.tap("Pengaturan");
        driver.tap("Ubah Kata Sandi");
        assertTrue(driver.describe(), driver.current() instanceof ChangePasswordProfileActivity);

        driver.type("Kata sandi lama", "bukanini123");
        driver.type("Kata sandi baru", "budibaru2024");
        driver.type("Konfirmasi kata sandi baru", "budibaru2024");
        driver.tap("Simpan");
        // The toast carries the backend's message, and the screen stays open for another try.
        assertEquals("Kata sandi lama salah.", driver.newToast());
        assertTrue(driver.current() instanceof ChangePasswordProfileActivity);

        // Only the old password is retyped, while the new and confirmation fields keep their
        // earlier values.
        driver.type("Kata sandi lama", "rahasia123");
        driver.tap("Simpan");
        assertTrue(driver.describe(), driver.current() instanceof ChangePasswordProfileSuccessActivity);

        // The old password is now refused with status 400.
        assertEquals(400, ApiUtils.postService().signIn(Engine.accessToken("budi@example.com", "rahasia123")).execute().code());
        // A non-null body means the new password signed in.
        assertNotNull(ApiUtils.postService().signIn(Engine.accessToken("budi@example.com", "budibaru2024")).execute().body());
    }
}

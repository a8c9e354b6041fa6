/*
 * Opens each about page from the profile tab and checks its content against what the backend
 * serves. Pages that receive HTML through loadDataWithBaseURL are read from the WebView shadow.
 * The page that loads a URL is checked by its last loaded URL. The last step starts an update
 * check, destroys the screen before the response is processed, and expects no dialog.
 */
package indev.initukang.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Privacy, terms, FAQ and version pages from the profile tab show what the backend serves. */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void aboutPagesShowTheBackendsText() throws Exception {
        Driver driver = new Driver();
        driver.launch();
        driver.tap("Profil");

        driver.tap("Kebijakan Privasi");
        // The description view shows its surrounding text only once the page reports that it
        // finished loading.
        rendered(driver, R.id.txtDescription);
        assertTrue(driver.texts().toString(), driver.texts().contains("Last modified on: 01 May 2024"));
        // Checks the HTML the app handed to the WebView, since Robolectric renders none of it.
        assertTrue(html(driver, R.id.txtDescription).contains("Data anda tidak dijual kepada pihak lain"));
        driver.back();

        driver.tap("Syarat dan Ketentuan");
        rendered(driver, R.id.txtDescription);
        assertTrue(driver.texts().toString(), driver.texts().contains("Syarat dan Ketentuan"));
        assertTrue(html(driver, R.id.txtDescription).contains("Pengguna wajib memberikan data yang benar."));
        driver.back();

        driver.tap("Bantuan");
        WebView faq = driver.current().findViewById(R.id.webView);
        // The FAQ is loaded by URL from the backend rather than passed in as HTML.
        assertEquals(backend.backend().url() + "faq", shadowOf(faq).getLastLoadedUrl());
        driver.back();

        driver.tap("Versi Aplikasi");
        assertTrue(driver.texts().toString(), driver.texts().contains("Version 1.5"));
        assertTrue(html(driver, R.id.webView).contains("Verifikasi nomor telepon"));
        driver.tap("Periksa Pembaruan");
        // The backend's latest version matches the app's, so the check reports that the app is up
        // to date.
        assertTrue(driver.texts().toString(), driver.texts().contains("Aplikasi kamu sudah versi terbaru"));

        // a check still running when the screen closes opens no dialog on it
        driver.tap("Oke");
        Activity version = driver.current();
        // The click starts a new check, and finishing and destroying the screen before settle
        // means the response arrives after the screen is gone.
        driver.find("cardPembaruan").performClick();
        version.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(version);
        driver.settle();
        // The latest dialog is the dismissed up-to-date one unless a new dialog opened, so it must
        // not be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The WebView has rendered its page, as a device's does after loading (Robolectric's never calls back). */
    private static void rendered(Driver driver, int id) throws Exception {
        WebView page = driver.current().findViewById(id);
        // Calls the client the app registered, as a finished load would on a device.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        driver.settle();
    }

    private static String html(Driver driver, int id) {
        // Reads the data of the most recent loadDataWithBaseURL call on the view with that id.
        return shadowOf((WebView) driver.current().findViewById(id)).getLastLoadDataWithBaseURL().data;
    }
}

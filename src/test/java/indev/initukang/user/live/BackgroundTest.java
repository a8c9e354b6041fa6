/*
 * Tests the background service and two fixed screens. After the app launches, the service it
 * starts is fetched. Visiting the category, terms and privacy screens fills four cached strings in
 * the default shared preferences, and a direct call to the service's task-removed handler clears
 * all four. The crash and lost-connection screens each show their message.
 */
package indev.initukang.user.live;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.MyService;
import indev.initukang.user.activity.CrashActivity;
import indev.initukang.user.activity.LostConnectionActivity;
import indev.initukang.user.activity.servicekategori.ServiceKategoriActivity;
import indev.initukang.user.activity.tentangaplikasi.PrivacyActivity;
import indev.initukang.user.activity.tentangaplikasi.SyaratActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The service started at start-up clears the four caches when the task is removed; the crash and lost-connection screens. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Default shared preference keys filled by the three screens visited below: two by the
     * category screen and one each by the terms and privacy screens.
     */
    private static final String[] CACHES = {"cache_servicekategori", "cache_servicekategorimore", "cache_syarat", "cache_privacy"};

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void removingTheTaskClearsTheCaches() throws Exception {
        Driver driver = new Driver();
        // Launching the app is what starts the service, and the null check reports it if it did
        // not.
        driver.launch();
        MyService service = driver.service(MyService.class);
        assertNotNull("MyService was not started at start-up", service);
        for (Class<?> screen : new Class<?>[] {ServiceKategoriActivity.class, SyaratActivity.class, PrivacyActivity.class}) {
            driver.start(new Intent(RuntimeEnvironment.getApplication(), screen));
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        for (String key : CACHES) {
            // Every key must be set first, or the later null checks would pass without the service
            // doing anything.
            assertNotNull(key + " not cached", prefs.getString(key, null));
        }

        // Called directly, with an intent for the screen on top, in place of a real task removal.
        service.onTaskRemoved(new Intent(RuntimeEnvironment.getApplication(), driver.current().getClass()));

        for (String key : CACHES) {
            assertNull(key + " still cached", prefs.getString(key, null));
        }
    }

    @Test
    public void crashAndLostConnectionScreens() throws Exception {
        Driver driver = new Driver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), CrashActivity.class));
        assertTrue(driver.texts().contains("Terjadi kesalahan"));
        driver.start(new Intent(RuntimeEnvironment.getApplication(), LostConnectionActivity.class));
        assertTrue(driver.texts().contains("Koneksi terputus"));
    }
}

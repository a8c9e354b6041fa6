/*
 * Tests the location pin screen. Saving with nothing pinned leaves it open. Picking a place from
 * the search list sets the pin, and saving then finishes the screen with the place's latitude,
 * longitude and address as string extras.
 */
package indev.initukang.user.browse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.activity.alamat.SematkanLokasiActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen opens without Play services, takes a pin from the place search and returns it. */
@RunWith(RobolectricTestRunner.class)
public class SematkanLokasiTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void pinFromPlaceSearch() throws Exception {
        Driver driver = new Driver();
        Activity map = driver.start(new Intent(RuntimeEnvironment.getApplication(), SematkanLokasiActivity.class));

        // nothing pinned yet: the screen stays
        driver.tap("Simpan lokasi");
        // Still the current screen, so the save was refused rather than finished.
        assertEquals(map, driver.current());

        driver.tap("Cari lokasi");
        // The place search shows its results in a ListView somewhere in the current window, found
        // by walking the decor view.
        Driver.pickInList(BrowseSupport.findList(driver.current().getWindow().getDecorView()), "Monumen Nasional");
        driver.settle();
        // After the pick the search is gone and the map screen is back on top.
        assertEquals(map, driver.current());
        driver.tap("Simpan lokasi");

        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent pin = shadowOf(map).getResultIntent();
        // Coordinates are compared by prefix so extra decimal digits do not matter.
        assertTrue(pin.getStringExtra("latitude").startsWith("-6.17"));
        assertTrue(pin.getStringExtra("longitude").startsWith("106.82"));
        assertTrue(pin.getStringExtra("address").length() > 0);
    }
}

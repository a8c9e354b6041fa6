/*
 * Tests the address book screen on the signed-in user's seeded addresses. Started with a "from"
 * extra naming the order screen, tapping a row finishes the book with that address's id, name and
 * full text as the result. Without that extra, a row's hidden delete action plus the confirm
 * dialog removes the address from both the list and the backend store.
 */
package indev.initukang.user.browse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.alamat.AlamatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address book lists, deletes from the list, and in picker mode returns the chosen address. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class AlamatTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void pickAnAddressForAnOrder() throws Exception {
        BackendRule.signInBudi();
        Driver driver = new Driver();
        Activity book = driver.start(new Intent(RuntimeEnvironment.getApplication(), AlamatActivity.class)
                .putExtra("from", "OrderPrepareActivity"));
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("Rumah", "Utama", "Kantor")));

        driver.tap("Kantor");
        assertTrue(book.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        Intent picked = shadowOf(book).getResultIntent();
        // Kantor is seeded with id 2, the same row the delete test later expects gone from the
        // store.
        assertEquals(2, picked.getIntExtra("id", 0));
        assertEquals("Kantor", picked.getStringExtra("name"));
        assertEquals("Jl. Asia Afrika No. 8, Lantai 3", picked.getStringExtra("alamat"));
    }

    @Test
    public void deleteFromTheList() throws Exception {
        BackendRule.signInBudi();
        Driver driver = new Driver();
        Activity book = driver.start(new Intent(RuntimeEnvironment.getApplication(), AlamatActivity.class));
        RecyclerView list = book.findViewById(R.id.recyclerAlamat);
        View delete = null;
        // Only rows laid out in the RecyclerView are searched. If none is named Kantor, delete
        // stays null and performClick throws, failing the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Kantor".contentEquals(((TextView) row.findViewById(R.id.tvNamaAlamat)).getText())) {
                delete = row.findViewById(R.id.bottom_wrapper);
            }
        }
        // the delete action the row's swipe reveals
        delete.performClick();
        // Lets the confirm dialog appear before its "Hapus" button is looked up.
        Driver.idle();
        driver.tap("Hapus");

        assertTrue(driver.texts().contains("Hapus alamat berhasil"));
        assertFalse(driver.texts().contains("Kantor"));
        // find returns null once the row is gone from the addresses table.
        assertNull(backend.backend().store().find("addresses", 2));
    }
}

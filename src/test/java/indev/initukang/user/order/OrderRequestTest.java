/*
 * Walks the order form from a refused submit to a placed order with two gallery photos. It
 * compares the orders table of the backend store before and after each submit. The row count is
 * taken first, so the first submit can be shown to add no row and the second to add exactly one.
 * That new row is then read at index `before`.
 */
package indev.initukang.user.order;

import android.app.Activity;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.order.OrderDetailActivity;
import indev.initukang.user.activity.order.OrderPrepareActivity;

import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The form checks its fields, takes photos from the picker and places the order, whose detail opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OrderRequestTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void placeAnOrderWithTwoPhotos() throws Exception {
        Store store = backend.backend().store();
        int before = store.rows("orders").size();
        BackendRule.signInBudi();
        Driver driver = new Driver();
        Activity form = driver.start(OrderSupport.prepareIntent(OrderSupport.SERVICE_LISTRIK, "Instalasi Listrik"));

        // Without a job type the order is refused on the form; nothing reaches the backend.
        driver.tap("Pesan");
        assertTrue(driver.current() instanceof OrderPrepareActivity);
        // The validation message must appear while the form stays in front, so the order is
        // refused before any request is sent.
        assertTrue(driver.texts().contains("Jenis pekerjaan belum dipilih"));
        assertEquals(before, store.rows("orders").size());

        driver.tap("etJenisTugas");
        // The caption shows "Perbaikan", while the stored task is the lower-case "perbaikan"
        // asserted below.
        driver.pickInDialog("Perbaikan");
        assertEquals("Perbaikan", OrderSupport.text(form, R.id.tvCaptionJenisTugas));
        driver.type("etDeskripsi", "Dua stop kontak di dapur mati");
        OrderSupport.addPhotoFromGallery(driver, OrderSupport.photo("dapur", Color.RED));
        OrderSupport.addPhotoFromGallery(driver, OrderSupport.photo("stopkontak", Color.BLUE));

        driver.tap("Pesan");
        Activity detail = driver.current();
        assertTrue(driver.describe(), detail instanceof OrderDetailActivity);
        assertEquals(before + 1, store.rows("orders").size());
        // With `before` rows in the table ahead of this submit, the added order is the one at
        // index `before`.
        JsonObject order = store.rows("orders").get(before);
        assertEquals(order.get("id").getAsString(), OrderSupport.text(detail, R.id.tvId));
        assertEquals("perbaikan", order.get("task").getAsString());
        assertEquals("Dua stop kontak di dapur mati", order.get("description").getAsString());
        assertEquals(2, order.getAsJsonArray("images").size());
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("Menunggu Tukang", "Perbaikan", "Batalkan")));
        // Both photos must reach the detail screen's image list as well as the stored row's images
        // array.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recyclerImage)).getAdapter().getItemCount());
    }
}

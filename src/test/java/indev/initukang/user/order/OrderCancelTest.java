/*
 * Drives the cancel flow end to end against the test backend. An order placed through the API is
 * opened from the list, cancelled with a chosen reason and confirmed. The result is then checked
 * both on screen and in the backend's stored row. Each step assumes the activity that the step
 * before left in front: list, detail, cancel screen, detail again, then the list.
 */
package indev.initukang.user.order;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.activity.order.OrderDetailActivity;
import indev.initukang.user.activity.order.OrderListActivity;
import indev.initukang.user.activity.order.cancel.OrderCancelActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An order waiting for a handyman is cancelled with a reason; detail and list then show it cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OrderCancelTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void cancelWithAReason() throws Exception {
        BackendRule.signInBudi();
        int id = OrderSupport.placeOrder("Pasang lampu taman");
        // The list shows the order number rather than the id, so the number is read from the
        // stored row to find and tap the order, and later to check it is gone.
        String number = backend.backend().store().find("orders", id).get("number").getAsString();
        Driver driver = new Driver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class));
        driver.tap(number);
        assertTrue(driver.current() instanceof OrderDetailActivity);

        driver.tap("Batalkan");
        assertTrue(driver.current() instanceof OrderCancelActivity);
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("Saya berubah pikiran", "Alasan lainnya")));
        // This reason must be stored as reason_id 2 and quoted in the detail's cancelled message,
        // both asserted below.
        driver.tap("Jadwal tidak sesuai dengan saya");
        driver.tap("Batalkan Pesanan");
        driver.tap("Ya, Batalkan");

        // Back on the detail, loaded again.
        assertTrue(driver.current() instanceof OrderDetailActivity);
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("Dibatalkan", "Pesanan dibatalkan: Jadwal tidak sesuai dengan saya")));
        // Once the order is cancelled, the detail must no longer offer the cancel action.
        assertFalse(driver.texts().contains("Batalkan"));
        JsonObject order = backend.backend().store().find("orders", id);
        assertEquals("cancel", order.get("status").getAsString());
        // The reason is kept in a nested cancel object of the order row, not on the row itself.
        assertEquals(2, order.getAsJsonObject("cancel").get("reason_id").getAsInt());

        // The list no longer has it among the orders waiting for a handyman.
        driver.back();
        assertTrue(driver.current() instanceof OrderListActivity);
        driver.tap("Proses");
        assertFalse(driver.texts().contains(number));
    }
}

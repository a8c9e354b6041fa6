/*
 * Checks that the order detail screen follows the order's status, using the test backend. A
 * freshly placed order moves to survey through the backend's control endpoint. An order already
 * finished in the store gives the second case. Each case asserts the texts shown and the extras of
 * the intent that the screen's action button starts. A change to the extra keys or status labels
 * of the detail screen therefore breaks these tests.
 */
package indev.initukang.user.order;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.order.OrderDetailActivity;
import indev.initukang.user.activity.order.payment.OvoActivity;
import indev.initukang.user.activity.order.review.ReviewEmptyActivity;
import indev.initukang.user.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The order detail shows the order and runs the action its status allows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OrderDetailTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The detail screen receives the order id as a string extra under "id", not as an int.
     */
    private static Intent detail(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", String.valueOf(id));
    }

    @Test
    public void acceptedOrderShowsItsNewStatusAndAction() throws Exception {
        BackendRule.signInBudi();
        int id = OrderSupport.placeOrder("Pasang lampu teras");
        Driver driver = new Driver();
        driver.start(detail(id));
        assertTrue(Function.isRunningOrderDetail(driver.current()));
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("Menunggu Tukang", "Pasang lampu teras", "Batalkan")));

        // A handyman accepts it; opened again, the order is in survey with its bill to pay.
        String accepted = backend.control("POST", "order/accept?order=" + id);
        // The control response doubles as the failure message, so a refused accept shows what the
        // backend answered.
        assertTrue(accepted, accepted.contains("\"survey\""));
        // The detail is closed and started again so that it loads the order afresh instead of
        // keeping the status it fetched before the accept.
        driver.back();
        driver.start(detail(id));
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("Survei", "Belum dibayar", "Bayar")));
        assertEquals("Bayar", OrderSupport.text(driver.current(), R.id.tvPrimary));

        // Paying opens the payment sheet; OVO pays the survey bill of this order.
        driver.tap("Bayar");
        driver.tap("OVO");
        assertTrue(driver.current() instanceof OvoActivity);
        // The payment screen gets the order id and the bill type as string extras; "survey" marks
        // the survey bill of an order in survey.
        assertEquals(String.valueOf(id), driver.current().getIntent().getStringExtra("orderId"));
        assertEquals("survey", driver.current().getIntent().getStringExtra("type"));
    }

    @Test
    public void finishedOrderAsksForAReview() throws Exception {
        BackendRule.signInBudi();
        Driver driver = new Driver();
        // Order 1 is already in the backend store when the test starts: a finished job by Joko
        // Susilo, whose tukang id is 1.
        driver.start(detail(1));
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("Cuci AC", "Joko Susilo", "Selesai", "Lunas (Cash)")));

        driver.tap("Ulasan");
        // describe() becomes the failure message, showing which screen came up instead of the
        // review screen.
        assertTrue(driver.describe(), driver.current() instanceof ReviewEmptyActivity);
        Intent sent = driver.current().getIntent();
        assertEquals("1", sent.getStringExtra("order_id"));
        assertEquals("Joko Susilo", sent.getStringExtra("tukang_name"));
        assertEquals("1", sent.getStringExtra("tukang_id"));
    }
}

/*
 * Exercises the two filters of the order list, the status chip and the search box, on two orders
 * already in the backend store. Order 1 is finished; order 2 is in survey and is the one matched
 * by the search word "listrik". The test covers both orders of applying chip and search, then
 * opens order 2 and checks its detail.
 */
package indev.initukang.user.order;

import android.content.Intent;
import android.widget.EditText;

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
import indev.initukang.user.activity.order.OrderListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My orders, filtered by status chip and by search, open their detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OrderListTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void filterSearchAndOpen() throws Exception {
        // The numbers are read straight from the store before sign-in, since the list rows show
        // numbers and not ids.
        String done = backend.backend().store().find("orders", 1).get("number").getAsString();
        String surveyed = backend.backend().store().find("orders", 2).get("number").getAsString();
        BackendRule.signInBudi();
        Driver driver = new Driver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("name", "Semua"));
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList(done, surveyed)));

        driver.tap("Selesai");
        assertTrue(driver.texts().contains(done));
        assertFalse(driver.texts().contains(surveyed));

        // a chip tapped while the orders of a search still load: the list follows both
        ((EditText) driver.current().findViewById(R.id.edtSearch)).setText("listrik");
        // "Semua" lets every status through, so only the search text can be what leaves order 1
        // out here.
        driver.tap("Semua");
        assertTrue(driver.texts().contains(surveyed));
        assertFalse(driver.texts().contains(done));

        // This repeats the filter the other way round: the chip is set first and the search is
        // typed afterwards, with the same expected result.
        driver.tap("Semua");
        driver.type("edtSearch", "listrik");
        assertTrue(driver.texts().contains(surveyed));
        assertFalse(driver.texts().contains(done));

        driver.tap(surveyed);
        assertTrue(driver.current() instanceof OrderDetailActivity);
        // tvId shows the order's id, 2, not its number.
        assertEquals("2", OrderSupport.text(driver.current(), R.id.tvId));
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("Instalasi Listrik", "Agus Prasetyo", "Survei")));
    }
}

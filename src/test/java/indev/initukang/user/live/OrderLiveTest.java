/*
 * Checks that a job finished on the backend changes the order's row in a list that is already
 * open, through the live subscription. Both tests approve a job first, then open a list in one of
 * two ways: the list activity started directly, or the dashboard's orders tab. They share one step
 * that checks the row before and after the finish.
 */
package indev.initukang.user.live;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.activity.order.OrderListActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The handyman finishes the job and the order's row changes in the open list, without a reload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OrderLiveTest {

    /**
     * The row text expected only after the backend finishes the job.
     */
    private static final String FINISHED = "Pekerjaan selesai";

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The row is found by the order number read from the store. Asserting the text absent first
     * proves the change came after the finish, and the subscriber wait gives the finish event a
     * listener.
     */
    private void finishJobWhileOpen(Driver driver) throws Exception {
        String number = backend.backend().store().find("orders", LiveSupport.ORDER).get("number").getAsString();
        assertFalse(LiveSupport.rowTexts(driver, number).contains(FINISHED));
        LiveSupport.awaitSubscribers(backend, 1);
        backend.control("POST", "order/finish?order=" + LiveSupport.ORDER);
        LiveSupport.await(driver, "the finished row", () -> LiveSupport.rowTexts(driver, number).contains(FINISHED));
    }

    @Test
    public void orderListRowChangesLive() throws Exception {
        BackendRule.signInBudi();
        LiveSupport.approvedJob(backend);
        Driver driver = new Driver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("name", "Semua"));
        finishJobWhileOpen(driver);
    }

    @Test
    public void ordersTabRowChangesLive() throws Exception {
        BackendRule.signInBudi();
        LiveSupport.approvedJob(backend);
        Driver driver = new Driver();
        driver.launch();
        driver.tap("Pesanan");
        assertTrue(driver.describe(), driver.texts().contains("Instalasi Listrik"));
        finishJobWhileOpen(driver);
    }
}

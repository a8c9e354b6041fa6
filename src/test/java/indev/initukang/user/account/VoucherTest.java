/*
 * Robolectric tests of the voucher screens against the test backend. The list started for an order
 * hands the chosen voucher back as a parcelable result, and the profile tab's own list opens a
 * terms screen. Both detail screens stay unfilled when destroyed before their data arrives, and
 * the own list appends a page when scrolled to its end. Each test drives screens through Driver
 * and reads or seeds rows through the BackendRule store.
 */
package indev.initukang.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.voucher.VoucherDetailActivity;
import indev.initukang.user.activity.voucher.VoucherDetailProfileActivity;
import indev.initukang.user.activity.voucher.VoucherListActivity;
import indev.initukang.user.activity.voucher.VoucherModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A voucher picked for an order goes back to the order screen; my vouchers list and detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class VoucherTest {

    /**
     * Gives each test its own backend. The last test seeds rows into it through backend().store()
     * before any screen loads.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void pickAVoucherForAnOrder() throws Exception {
        BackendRule.signIn("budi@example.com", "rahasia123");
        Driver driver = new Driver();
        Activity list = driver.start(new Intent(RuntimeEnvironment.getApplication(), VoucherListActivity.class));
        // Tapping the voucher's name brings up its value, shown as 25K. The text list is passed as
        // the failure message, so a miss shows what was on screen.
        driver.tap("Hemat Rp25.000 Listrik");
        assertTrue(driver.texts().toString(), driver.texts().contains("25K"));

        driver.tap("Gunakan");

        // The list activity the driver started is the one that finishes and carries the result. Id
        // 2 is the seeded voucher with this name.
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        VoucherModel voucher = shadowOf(list).getResultIntent().getParcelableExtra("voucher");
        assertEquals(2, voucher.getId());
        assertEquals("Hemat Rp25.000 Listrik", voucher.getName());
    }

    @Test
    public void myVouchersAndTheirTerms() throws Exception {
        Driver driver = AccountSupport.profileTab("budi@example.com", "rahasia123");
        driver.tap("Kupon Saya");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList(
                "Diskon 10% Cuci AC", "Hemat Rp25.000 Listrik", "Diskon 20% Listrik", "Voucher sudah berakhir")));

        driver.tap("Diskon 10% Cuci AC");
        // Opened from the profile, a voucher uses a different detail class from the order list's.
        assertTrue(driver.describe(), driver.current() instanceof VoucherDetailProfileActivity);
        assertTrue(driver.texts().toString(), driver.texts().contains("10%"));
        // Matched with contains because the cap sits inside a longer terms text.
        assertTrue(driver.texts().stream().anyMatch(t -> t.contains("Maksimal potongan Rp50.000.")));
    }

    @Test
    public void detailLeftWhileLoadingIsNotFilled() throws Exception {
        BackendRule.signInBudi();
        for (Class<? extends Activity> screen : java.util.Arrays.asList(VoucherDetailActivity.class, VoucherDetailProfileActivity.class)) {
            // Calling create() then destroy() before the looper runs leaves the detail request
            // unanswered until Driver.idle(), so its answer reaches a destroyed screen and the
            // content layout must stay hidden.
            Activity left = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", "1"))
                    .create().destroy().get();
            Driver.idle();
            assertFalse(screen.getSimpleName(), AccountSupport.shown(left, R.id.layKonten));
        }
    }

    @Test
    public void myVouchersPageOnScroll() throws Exception {
        for (int i = 0; i < 10; i++) {
            JsonObject held = new JsonObject();
            held.addProperty("user_id", 1);
            held.addProperty("voucher_id", 1);
            held.addProperty("total", 1);
            // Ten more holdings of voucher 1 for user 1, so the list spans more than one page.
            backend.backend().store().insert("user_vouchers", held);
        }
        Driver driver = AccountSupport.profileTab("budi@example.com", "rahasia123");
        driver.tap("Kupon Saya");
        RecyclerView list = driver.current().findViewById(R.id.recyclerVoucher);
        // A scroll far larger than the list reaches its end and asks for the next page. settle()
        // lets that request and its rows land, and 14 is the seeded holdings plus the ten
        // inserted.
        list.scrollBy(0, 10_000);
        driver.settle();
        assertEquals(14, list.getAdapter().getItemCount());
    }
}

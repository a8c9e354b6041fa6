package indev.initukang.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.activity.voucher.VoucherDetailProfileActivity;
import indev.initukang.user.activity.voucher.VoucherListActivity;
import indev.initukang.user.activity.voucher.VoucherModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** D7: a voucher picked for an order goes back to the order screen; my vouchers list and detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class VoucherTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void pickAVoucherForAnOrder() throws Exception {
        BackendRule.signIn("budi@example.com", "rahasia123");
        Driver driver = new Driver();
        Activity list = driver.start(new Intent(RuntimeEnvironment.getApplication(), VoucherListActivity.class));
        driver.tap("Hemat Rp25.000 Listrik");
        assertTrue(driver.texts().toString(), driver.texts().contains("25K"));

        driver.tap("Gunakan");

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
        assertTrue(driver.describe(), driver.current() instanceof VoucherDetailProfileActivity);
        assertTrue(driver.texts().toString(), driver.texts().contains("10%"));
        assertTrue(driver.texts().stream().anyMatch(t -> t.contains("Maksimal potongan Rp50.000.")));
    }
}

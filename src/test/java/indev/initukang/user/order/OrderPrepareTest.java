package indev.initukang.user.order;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.order.OrderPrepareActivity;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order form quotes the price and the handymen available as the time and the voucher change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OrderPrepareTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void quoteFollowsTimeAndVoucher() throws Exception {
        BackendRule.signInBudi();
        Driver driver = new Driver();
        Activity form = driver.start(OrderSupport.prepareIntent(OrderSupport.SERVICE_LISTRIK, "Instalasi Listrik"));

        // Budi's primary address and tomorrow 09:00-09:30 are filled in and quoted at once.
        assertTrue(driver.texts().contains("Rumah"));
        assertTrue(OrderSupport.text(form, R.id.tvJumlahTukang).matches("\\d+ tukang tersedia"));
        long price = OrderSupport.price(form);
        assertTrue("price " + price, price == 200000 || price == 240000);

        // One hour later on the end-hour wheel, then a new quote for 09:00 - 10:30.
        driver.tap("layEtWaktu");
        OrderSupport.tapWheel(form.findViewById(R.id.hourLoopView1), 1);
        driver.tap("Simpan");
        assertEquals("09:00 - 10:30", OrderSupport.text(form, R.id.tvTime));
        assertEquals(price, OrderSupport.price(form));

        // An end before the start is refused on the panel.
        driver.tap("layEtWaktu");
        OrderSupport.tapWheel(form.findViewById(R.id.hourLoopView1), -2);
        driver.tap("Simpan");
        assertEquals("Jam MULAI harus lebih kecil dari jam SELESAI", driver.newToast());
        driver.tap("tvBatalTime");
        assertEquals("09:00 - 10:30", OrderSupport.text(form, R.id.tvTime));

        // A Rp25.000 voucher from the voucher list lowers the quote; removing it restores it.
        driver.tap("Pakai Voucher");
        driver.tap("Hemat Rp25.000 Listrik");
        driver.tap("Gunakan");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        driver.settle();
        assertTrue(driver.current() instanceof OrderPrepareActivity);
        assertTrue(driver.texts().contains("Hemat Rp25.000 Listrik"));
        assertEquals(price - 25000, OrderSupport.price(form));

        driver.tap("Hapus voucher");
        assertEquals(price, OrderSupport.price(form));
    }
}

/*
 * Opens order 1's detail and its activity timeline, checking the order's headings. It then checks
 * that entries run newest first by comparing where the finish entry and the creation entry sit in
 * the screen's texts. Finally it goes back to the detail and opens the location screen, which must
 * also show the finished state.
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
import indev.initukang.user.activity.order.OrderDetailActivity;
import indev.initukang.user.activity.order.OrderDetailAktivitasActivity;
import indev.initukang.user.activity.order.OrderDetailLokasiActivity;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** An order's activity timeline, newest first, from its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OrderAktivitasTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void timelineNewestFirst() throws Exception {
        BackendRule.signInBudi();
        Driver driver = new Driver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", "1"));

        driver.tap("Lihat semua");
        assertTrue(driver.current() instanceof OrderDetailAktivitasActivity);
        List<String> texts = driver.texts();
        assertTrue(texts.containsAll(java.util.Arrays.asList("Cuci AC", "Perbaikan", "#TKG-20240610-0001")));
        // indexOf returns -1 for a missing text, so the check below requires both entries to be
        // present with the finish listed above the creation.
        int finished = texts.indexOf("Pekerjaan selesai");
        int created = texts.indexOf("Pesanan dibuat, menunggu tukang menerima pesanan");
        assertTrue(texts.toString(), finished >= 0 && created > finished);
        // Timestamps must appear as day, short month and year, then 24-hour time.
        assertTrue(texts.contains("12 Jun 2024 - 16:00"));

        // Back returns to the detail, where the Lokasi tap can open the location screen.
        driver.back();
        driver.tap("Lokasi");
        assertTrue(driver.current() instanceof OrderDetailLokasiActivity);
        assertTrue(driver.texts().contains("Pekerjaan selesai"));
    }
}

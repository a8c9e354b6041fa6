/*
 * Tests the job-quote flow against the backend rule. Quotes are posted through the control
 * endpoint with LiveSupport, and the Driver then walks the app's screens. The first test waits for
 * the live subscription before quoting, so the quote reaches the running app as the request
 * dialog. The second quotes before any screen opens and goes straight to the job detail, reading
 * the stored job after each answer. The stored status shows what the app sent to the backend, not
 * only what it shows.
 */
package indev.initukang.user.live;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.order.job.JobDetailActivity;
import indev.initukang.user.activity.order.job.JobRequestDialog;
import indev.initukang.user.utils.BackgroundServicePusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A job quote reaches a signed-in user as the job request dialog; the quote is declined, a new one approved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class JobTest {

    /**
     * JUnit creates a new instance of the test class for each test method, so each test also gets
     * a new instance of this rule.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void quoteOpensTheJobRequestDialogAndItsDetail() throws Exception {
        BackendRule.signInBudi();
        Driver driver = new Driver();
        driver.launch();
        BackgroundServicePusher service = driver.service(BackgroundServicePusher.class);
        assertNotNull("the Pusher service was not started for a signed-in user", service);
        // A quote sent before anything listens on the user's channel would reach no one, and the
        // dialog would never open; one subscription is enough.
        LiveSupport.awaitSubscribers(backend, 1);

        LiveSupport.quote(backend, LiveSupport.ORDER, "Pasang instalasi dapur",
                "[{\"name\":\"Kabel NYM 3x2.5\",\"value\":15000,\"qty\":10}]");
        // The dialog is opened by the push event, so this wait runs the looper and follows newly
        // started screens until it appears, failing after 20 s.
        LiveSupport.await(driver, "the job request dialog", () -> driver.current() instanceof JobRequestDialog);
        assertTrue(driver.texts().contains("Tukang mengirim rincian pekerjaan"));
        // The countdown text must parse as an int; the check accepts 1 to 59, so a timer that
        // already hit 0 or starts at a full minute fails.
        int left = Integer.parseInt(((TextView) driver.current().findViewById(R.id.countdown)).getText().toString());
        assertTrue("countdown " + left, left > 0 && left < 60);

        driver.tap("Lihat");
        assertTrue(driver.describe(), driver.current() instanceof JobDetailActivity);
        // The order id arrives as a string extra, here "2" for the shared order.
        assertEquals("2", driver.current().getIntent().getStringExtra("order_id"));
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("Pasang instalasi dapur", "Kabel NYM 3x2.5", "Setuju")));
    }

    @Test
    public void declineOneQuoteApproveTheNext() throws Exception {
        BackendRule.signInBudi();
        // The quote is stored before any screen starts, so the detail reads it on load; no
        // subscriber wait is needed.
        LiveSupport.quote(backend, LiveSupport.ORDER, "Pasang instalasi dapur",
                "[{\"name\":\"Kabel NYM 3x2.5\",\"value\":15000,\"qty\":10}]");
        Driver driver = new Driver();
        driver.start(detail());
        driver.tap("Tidak Setuju");
        assertTrue(driver.texts().contains("Tidak Setuju?"));
        driver.tap("Ya");
        // Reading the stored job proves the decline reached the backend as "reject", not just that
        // the confirm panel closed.
        assertEquals("reject", job().get("status").getAsString());
        assertFalse(LiveSupport.shown(driver, R.id.layConfirm));

        LiveSupport.quote(backend, LiveSupport.ORDER, "Pasang instalasi dapur (revisi)",
                "[{\"name\":\"Kabel NYM 3x1.5\",\"value\":12000,\"qty\":10}]");
        // Restarting the detail screen makes it load the revised quote, which must be what it now
        // shows.
        driver.start(detail());
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("Pasang instalasi dapur (revisi)", "Kabel NYM 3x1.5")));
        driver.tap("Setuju");
        assertTrue(driver.texts().contains("Apakah anda setuju?"));
        driver.tap("Ya");
        // Approval moves the job to "progress" and bills its invoice, after which the payment
        // panel replaces the confirm panel.
        assertEquals("progress", job().get("status").getAsString());
        assertEquals("billed", job().getAsJsonObject("invoice").get("status").getAsString());
        assertFalse(LiveSupport.shown(driver, R.id.layConfirm));
        assertTrue(LiveSupport.shown(driver, R.id.layPembayaran));
    }

    /**
     * Order id goes in as a string with isRequest set to true, the extras the detail screen reads
     * here.
     */
    private static Intent detail() {
        return new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class)
                .putExtra("order_id", String.valueOf(LiveSupport.ORDER)).putExtra("isRequest", true);
    }

    /**
     * getAsJsonObject returns null when the order has no job, so callers' get would then throw a
     * NullPointerException.
     */
    private JsonObject job() {
        return backend.backend().store().find("orders", LiveSupport.ORDER).getAsJsonObject("job");
    }
}

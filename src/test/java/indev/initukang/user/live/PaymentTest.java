/*
 * Drives payment of an approved job's bill from the job detail screen. Each test approves a job
 * through the API, opens the detail and taps pay. The OVO tests set a delay for the OVO result
 * through the control endpoint, enter a phone number and wait for the outcome panel, while the
 * card test expects its failure panel at once. Invoice status is read back from the backend store
 * to check what was recorded.
 */
package indev.initukang.user.live;

import android.content.Intent;
import android.widget.TextView;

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
import indev.initukang.user.activity.order.payment.OvoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The approved job's bill paid with OVO and by card; the billing stand-in answers unpaid both times. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class PaymentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The job is approved through the API so its invoice is billed. The detail then starts without
     * isRequest, and tapping pay leaves the payment sheet open for the caller.
     */
    private Driver openApprovedJob() throws Exception {
        BackendRule.signInBudi();
        LiveSupport.approvedJob(backend);
        Driver driver = new Driver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class)
                .putExtra("order_id", String.valueOf(LiveSupport.ORDER)));
        driver.tap("Bayar");
        return driver;
    }

    /**
     * Follows job then invoice; throws if either object is missing from the stored order.
     */
    private String invoiceStatus() {
        return backend.backend().store().find("orders", LiveSupport.ORDER)
                .getAsJsonObject("job").getAsJsonObject("invoice").get("status").getAsString();
    }

    /** OVO from the payment sheet, with the OVO result `ms` after the request; back on the job, waiting. */
    private void payWithOvo(Driver driver, int ms) throws Exception {
        // The OVO result arrives as a push, so one subscriber must listen before paying.
        LiveSupport.awaitSubscribers(backend, 1);
        // Sets how many milliseconds the backend holds the OVO result after the request.
        backend.control("POST", "payment/ovo-delay?ms=" + ms);
        driver.tap("OVO");
        assertTrue(driver.describe(), driver.current() instanceof OvoActivity);
        driver.type("etPhoneNumber", "81234567890");
        driver.tap("Bayar");
        // After submitting, the app returns to the job detail and shows the waiting panel until
        // the result arrives.
        assertTrue(driver.describe(), driver.current() instanceof JobDetailActivity);
        assertTrue(LiveSupport.shown(driver, R.id.layPaymentOvoWaiting));
    }

    @Test
    public void ovoUnpaidShowsTheFailure() throws Exception {
        Driver driver = openApprovedJob();
        // A 5000 ms delay keeps the failure well inside await's 20 s limit.
        payWithOvo(driver, 5000);
        LiveSupport.await(driver, "the OVO result", () -> LiveSupport.shown(driver, R.id.layPaymentOvoFailed));
        assertEquals("Pembayaran tidak dikonfirmasi di aplikasi OVO sampai batas waktu. Tagihan belum dibayar.",
                ((TextView) driver.current().findViewById(R.id.tvOvoError)).getText().toString());
        assertEquals("billed", invoiceStatus());
    }

    /** Fault: the handyman's side confirmed the OVO payment, and the pending one still failed afterwards. */
    @Test
    public void ovoConfirmedShowsSuccessAndStaysPaid() throws Exception {
        Driver driver = openApprovedJob();
        payWithOvo(driver, 4000);
        // The job is marked paid on the backend while the 4000 ms OVO result is still pending, so
        // the success event comes first.
        backend.control("POST", "order/pay?order=" + LiveSupport.ORDER + "&type=job&method=ovo");
        LiveSupport.await(driver, "the OVO success", () -> LiveSupport.shown(driver, R.id.layPaymentOvoSuccess));

        driver.tap("Oke");
        assertEquals("paid", invoiceStatus());
        assertEquals("Ovo", ((TextView) driver.current().findViewById(R.id.paymentMethod)).getText().toString());
        assertFalse(LiveSupport.shown(driver, R.id.layPembayaran));
        // Sleeping for the full 4000 ms delay lets the pending result arrive, and idling runs it.
        // The failure panel must still stay hidden afterwards, so the late result cannot undo the
        // paid state.
        Thread.sleep(4000);
        Driver.idle();
        assertFalse(LiveSupport.shown(driver, R.id.layPaymentOvoFailed));
    }

    @Test
    public void cardUnpaidShowsTheFailureWithItsMessage() throws Exception {
        Driver driver = openApprovedJob();
        // No await: the card failure panel must already show once the tap's work has run.
        driver.tap("Kartu Kredit");

        assertTrue(LiveSupport.shown(driver, R.id.layPaymentCcFailed));
        assertEquals("Pembayaran tidak diproses: layanan pembayaran tidak tersedia, tagihan belum dibayar.",
                ((TextView) driver.current().findViewById(R.id.tvCcError)).getText().toString());
        // A failed card attempt must leave the invoice billed.
        assertEquals("billed", invoiceStatus());
    }
}

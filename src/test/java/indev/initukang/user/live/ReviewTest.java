/*
 * Tests reviews reached from the order detail. One test covers a handyman's review list with its
 * rating summary and paging. Another writes a review for a done order, from the empty screen to
 * the success screen, and checks that a second submission is refused. The last shows an existing
 * review again. Extra reviews are inserted straight into the backend store or submitted through
 * the API before any screen opens, so each screen loads a known set. tapStar sends touch events to
 * the rating bar and asserts the rating it produces.
 */
package indev.initukang.user.live;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.willy.ratingbar.ScaleRatingBar;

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
import indev.initukang.user.activity.order.review.ReviewEmptyActivity;
import indev.initukang.user.activity.order.review.ReviewFormActivity;
import indev.initukang.user.activity.order.review.ReviewListActivity;
import indev.initukang.user.activity.order.review.ReviewShowActivity;
import indev.initukang.user.activity.order.review.ReviewSuccesActivity;
import indev.initukang.user.utils.ApiUtils;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A handyman's reviews, writing one for a finished order, and seeing it again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ReviewTest {

    /** Budi's order 1 (Cuci AC by Joko Susilo, artisan 1): done, not reviewed. */
    private static final int DONE_ORDER = 1;
    /**
     * The same text is written through the form or the API and then looked for on screen.
     */
    private static final String TEXT = "AC dingin lagi, kerjanya rapi.";

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The order id travels as a string extra.
     */
    private static Intent detail(int order) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", String.valueOf(order));
    }

    private static String text(Driver driver, int id) {
        return ((TextView) driver.current().findViewById(id)).getText().toString();
    }

    /**
     * The rating is a float, so callers compare it with a 0.001 tolerance.
     */
    private static float stars(Driver driver) {
        return ((ScaleRatingBar) driver.current().findViewById(R.id.mRatingBar)).getRating();
    }

    @Test
    public void handymanReviewsWithSummaryAndPaging() throws Exception {
        // Agus (artisan 2) has 4 and 3 stars; 11 more reviews of 5 make 13 reviews, 62 stars: 4.8
        for (int day = 1; day <= 11; day++) {
            // Inserted before any screen opens, so the first load already includes them. Dates run
            // from day 11 to day 21, so "Mantap 1" has the earliest date. The 62 stars over 13
            // reviews give 4.769, shown rounded as 4.8.
            backend.backend().store().insert("reviews", LiveSupport.json("{\"artisan_id\":2,\"reviewer_name\":\"Pelanggan " + day
                    + "\",\"rating\":5,\"description\":\"Mantap " + day + "\",\"created_at\":\"2024-02-" + (10 + day) + " 10:00:00\"}"));
        }
        BackendRule.signInBudi();
        Driver driver = new Driver();
        driver.start(detail(LiveSupport.ORDER));
        driver.tap("Lihat ulasan");

        assertTrue(driver.describe(), driver.current() instanceof ReviewListActivity);
        assertEquals("Agus Prasetyo", text(driver, R.id.tvArtisanNama));
        assertEquals("4.8", text(driver, R.id.tvRating));
        assertEquals(4.8f, stars(driver), 0.001f);
        assertTrue(driver.texts().contains("Instalasi rapi, kabel ditata dengan baik."));

        // ten a page: scrolled to its end, the list asks for the next page
        RecyclerView list = driver.current().findViewById(R.id.mRecyclerView);
        // Scrolling to the last loaded row, position 9 of the first ten, must trigger the next
        // page; after settling, all 13 rows are loaded.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        driver.settle();
        assertEquals(13, list.getAdapter().getItemCount());
        // Position 12 is the final row; reaching it must bring "Mantap 1", the insert with the
        // earliest date, into view.
        list.scrollToPosition(12);
        driver.settle();
        assertTrue(driver.texts().contains("Mantap 1"));
    }

    @Test
    public void writeAFourStarReviewThenSeeItListed() throws Exception {
        BackendRule.signInBudi();
        Driver driver = new Driver();
        driver.start(detail(DONE_ORDER));
        // A done order with no review yet must open the empty-review screen.
        driver.tap("Ulasan");
        assertTrue(driver.describe(), driver.current() instanceof ReviewEmptyActivity);
        driver.tap("Beri Ulasan");
        assertTrue(driver.describe(), driver.current() instanceof ReviewFormActivity);

        tapStar(driver.current().findViewById(R.id.mRatingBar), 4);
        driver.type("mDescription", TEXT);
        driver.tap("Kirim");
        assertTrue(driver.describe(), driver.current() instanceof ReviewSuccesActivity);
        driver.tap("Kembali ke Pesanan");
        assertTrue(driver.describe(), driver.current() instanceof OrderDetailActivity);
        // Rows with no order_id, or a null one, are skipped before getAsInt, which would throw on
        // them.
        assertEquals(4, backend.backend().store().first("reviews", r -> r.has("order_id")
                && !r.get("order_id").isJsonNull() && r.get("order_id").getAsInt() == DONE_ORDER).get("rating").getAsInt());

        // Joko had 5 and 4 stars: with this 4 the summary is 4.3, and my review comes first
        driver.tap("Lihat ulasan");
        assertTrue(driver.describe(), driver.current() instanceof ReviewListActivity);
        // Earlier ratings 5 and 4 plus this 4 make 13 over 3 reviews, or 4.33, shown as 4.3.
        assertEquals("4.3", text(driver, R.id.tvRating));
        assertTrue(driver.texts().contains(TEXT));
        assertFalse(LiveSupport.shown(driver, R.id.mBottomAction));

        // the same order reviewed again: the backend refuses it
        driver.start(new Intent(RuntimeEnvironment.getApplication(), ReviewFormActivity.class)
                .putExtra("order_id", String.valueOf(DONE_ORDER)).putExtra("tukang_name", "Joko Susilo"));
        tapStar(driver.current().findViewById(R.id.mRatingBar), 5);
        driver.tap("Kirim");
        // The refusal comes as a toast, and the form stays open instead of moving to the success
        // screen.
        assertEquals("Anda sudah memberi ulasan untuk pesanan ini.", driver.newToast());
        assertTrue(driver.current() instanceof ReviewFormActivity);
    }

    @Test
    public void myReviewIsShownAgain() throws Exception {
        BackendRule.signInBudi();
        HashMap<String, String> form = new HashMap<>();
        form.put("order", String.valueOf(DONE_ORDER));
        form.put("rating", "4");
        form.put("description", TEXT);
        // Submitted through the API before any screen opens, so tapping Ulasan finds an existing
        // review and opens the show screen.
        assertTrue(ApiUtils.postService().reviewSubmit(form).execute().isSuccessful());

        Driver driver = new Driver();
        driver.start(detail(DONE_ORDER));
        driver.tap("Ulasan");
        assertTrue(driver.describe(), driver.current() instanceof ReviewShowActivity);
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("Joko Susilo", "Cuci AC", TEXT)));
        assertEquals(4f, stars(driver), 0.001f);
    }

    /** A finger on the n-th star of the rating bar. */
    private static void tapStar(ScaleRatingBar bar, int n) throws Exception {
        // Five equal star widths put the n-th star's centre at width times (n - 0.5) / 5; for n =
        // 4 on a 500 px bar that is 500 × 3.5 / 5 = 350.
        float x = bar.getWidth() * (n - 0.5f) / 5f;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap. Idling runs the posted work
        // before the rating is read.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Driver.idle();
        assertEquals(n, bar.getRating(), 0.001f);
    }
}

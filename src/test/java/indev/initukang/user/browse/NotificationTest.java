/*
 * Tests the notification inbox against the backend's twelve seeded notifications for the signed-in
 * user. The list appears after the delayed category load, pages in a second batch when scrolled to
 * the end, and shows no picture for notifications without one. Tapping a notification marks it
 * read in the store and starts the post screen, while "Tandai semua dibaca" marks all twelve read.
 */
package indev.initukang.user.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.notification.NotificationActivity;
import indev.initukang.user.activity.post.PostDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inbox lists and pages, a tap marks one read and opens its screen, all get marked read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Reads the readed flag straight from the backend store, so the checks see what the server
     * recorded, not what the screen shows. It throws if no row has this id.
     */
    private boolean readed(long id) {
        JsonObject row = backend.backend().store().find("notifications", id);
        return row.get("readed").getAsBoolean();
    }

    @Test
    public void listPageOpenAndMarkAllRead() throws Exception {
        BackendRule.signInBudi();
        Driver driver = new Driver();
        Activity inbox = driver.start(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
        // the categories come after one second, then the first page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        driver.settle();
        assertTrue(driver.texts().contains("Diskon 10% Cuci AC"));

        RecyclerView list = inbox.findViewById(R.id.recyclerNotifikasi);
        // Scrolling to the last loaded row triggers the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        driver.settle();
        // 12 notifications in pages of 10: the second page is added once
        assertEquals(12, list.getAdapter().getItemCount());
        // rows reused for notifications without a picture show none
        for (JsonObject n : backend.backend().store().rows("notifications")) {
            // Only notifications whose image is JSON null and whose name is currently on screen
            // are checked. The picture lives in the row that holds the name's text view.
            View row = n.get("image").isJsonNull() ? driver.find(n.get("name").getAsString()) : null;
            if (row != null) {
                assertNull(n.toString(), ((ImageView) ((View) row.getParent()).findViewById(R.id.ivNotification)).getDrawable());
            }
        }

        list.scrollToPosition(0);
        driver.settle();
        // Checked before the tap so the later assertion shows the tap itself marked it read.
        assertEquals(false, readed(1));
        Intent opened = BrowseSupport.tapAndPeek(driver, "Diskon 10% Cuci AC");
        assertEquals(PostDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The post id is passed as a string extra, not an int.
        assertEquals("1", opened.getStringExtra("id"));
        assertTrue(readed(1));

        driver.tap("Tandai semua dibaca");
        for (long id = 1; id <= 12; id++) {
            assertTrue("notification " + id, readed(id));
        }
    }
}

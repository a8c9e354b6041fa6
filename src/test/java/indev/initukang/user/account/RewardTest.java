/*
 * Scrolls the rewards list to its end and checks that a second page is appended, once from the
 * profile tab and once from the rewards tab. Each settle lets the scroll callbacks and the page
 * request finish before the items are counted.
 */
package indev.initukang.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rewards screen, and the rewards tab, show the points total and load page 2 when scrolled to the end. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void rewardsPageOnScroll() throws Exception {
        Driver driver = AccountSupport.profileTab("budi@example.com", "rahasia123");
        driver.tap("Hadiah Saya");
        RecyclerView list = driver.current().findViewById(R.id.recyclerReward);
        // The first page holds 10 entries.
        assertEquals(10, list.getAdapter().getItemCount());

        // Scrolls to the last loaded item, then far past it, so the end-of-list check sees the
        // bottom.
        list.scrollToPosition(9);
        driver.settle();
        list.scrollBy(0, 10_000);
        driver.settle();

        // The 10 entries from page 1 plus 3 from page 2 make 13.
        assertEquals(13, list.getAdapter().getItemCount());
        list.scrollToPosition(12);
        driver.settle();
        // The last appended entry must be bound and on screen.
        assertTrue(driver.texts().toString(), driver.texts().contains("Poin selamat datang"));
    }

    @Test
    public void rewardsTabPagesOnScroll() throws Exception {
        // Stores a signed-in session before launch, so the app starts signed in.
        BackendRule.signInBudi();
        Driver driver = new Driver();
        driver.launch();
        // The rewards tab holds a list with the same id as the rewards screen's list.
        driver.tap("menu_pesan");
        RecyclerView list = driver.current().findViewById(R.id.recyclerReward);
        list.scrollToPosition(9);
        driver.settle();
        list.scrollBy(0, 10_000);
        driver.settle();
        assertEquals(13, list.getAdapter().getItemCount());
    }
}

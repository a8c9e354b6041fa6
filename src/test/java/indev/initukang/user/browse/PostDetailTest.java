/*
 * Opens the post screen for post 1 without signing in and checks the category, title and date
 * views filled from the backend.
 */
package indev.initukang.user.browse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.post.PostDetailActivity;

import static org.junit.Assert.assertEquals;

/** A post opens with its category, title and date. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void postOpens() throws Exception {
        Driver driver = new Driver();
        Activity post = driver.start(new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("id", "1"));
        assertEquals("Diskon 10% untuk Cuci AC", ((TextView) post.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Promo", ((TextView) post.findViewById(R.id.tvKategori)).getText().toString());
        // Only checks that a date is shown, not how it is written.
        assertEquals(false, ((TextView) post.findViewById(R.id.tvTanggal)).getText().toString().isEmpty());
    }
}

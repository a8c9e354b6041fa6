/*
 * Tests the service search screen. An empty query shows the suggestions heading. A matching word
 * lists the service and hides the no-result panel, and a word with no match does the reverse. When
 * the text changes again while a search is running, the result settles on the latest text.
 */
package indev.initukang.user.browse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.servicekategorisearch.ServiceKategoriSearchActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Suggestions on an empty query, the matching services for a word, the no-result panel for none. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ServiceKategoriSearchTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void searchListsMatchesAndNoResult() throws Exception {
        Driver driver = new Driver();
        Activity screen = driver.start(new Intent(RuntimeEnvironment.getApplication(), ServiceKategoriSearchActivity.class));
        assertTrue(driver.texts().contains("Paling di cari"));

        // Typing "freon" matches the Isi Freon service, and the no-result panel stays hidden.
        driver.type("etSearch", "freon");
        assertTrue(driver.texts().contains("Isi Freon"));
        assertFalse(BrowseSupport.shown(screen, R.id.layErrorNoResult));

        driver.type("etSearch", "zzzqqq");
        assertFalse(driver.texts().contains("Isi Freon"));
        assertTrue(BrowseSupport.shown(screen, R.id.layErrorNoResult));

        // typed on while a search runs: the later text is searched once the answer is in
        EditText field = screen.findViewById(R.id.etSearch);
        // setText twice with no settle in between, so "freon" arrives while the "zzz" search is
        // still unanswered. After settle the screen must reflect "freon", not the earlier text.
        field.setText("zzz");
        field.setText("freon");
        driver.settle();
        assertTrue(driver.texts().contains("Isi Freon"));
        assertFalse(BrowseSupport.shown(screen, R.id.layErrorNoResult));
    }
}

/*
 * Tests the service category screen. With a category name passed, it lists "Semua" and the
 * sub-categories. A guest tapping a service is sent to sign-in, while a signed-in user is sent to
 * the order screen with the service's title, parent category, id and image. When the backend is
 * stopped before the screen loads, a toast reports the failure.
 */
package indev.initukang.user.browse;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.activity.order.OrderPrepareActivity;
import indev.initukang.user.activity.servicekategori.ServiceKategoriActivity;
import indev.initukang.user.activity.signin.SignInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The category list with its sub-categories; a guest is sent to sign in, a signed-in user on to order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ServiceKategoriTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void subCategoryOpensSignInForGuestAndOrderForUser() throws Exception {
        Driver guest = new Driver();
        guest.start(new Intent(RuntimeEnvironment.getApplication(), ServiceKategoriActivity.class).putExtra("name", "Listrik"));
        assertTrue(guest.texts().containsAll(java.util.Arrays.asList("Semua", "Perbaikan AC", "Cuci AC", "Isi Freon", "Instalasi Listrik")));
        // Only the intent the tap would start is examined. The sign-in screen is not opened.
        Intent toSignIn = BrowseSupport.tapAndPeek(guest, "Cuci AC");
        assertEquals(SignInActivity.class.getName(), toSignIn.getComponent().getClassName());

        // Signing in does not change the guest driver's screen, so a fresh Driver starts the
        // category screen again, this time without a name extra.
        BackendRule.signInBudi();
        Driver user = new Driver();
        user.start(new Intent(RuntimeEnvironment.getApplication(), ServiceKategoriActivity.class));
        Intent toOrder = BrowseSupport.tapAndPeek(user, "Isi Freon");
        assertEquals(OrderPrepareActivity.class.getName(), toOrder.getComponent().getClassName());
        assertEquals("Isi Freon", toOrder.getStringExtra("title"));
        // The subtitle is the category Isi Freon belongs to, and id 2 is the service's seeded id.
        assertEquals("Perbaikan AC", toOrder.getStringExtra("subtitle"));
        assertEquals(2, toOrder.getIntExtra("id", 0));
        assertTrue(toOrder.getStringExtra("ivservice").contains("svc-isi-freon"));
    }

    @Test
    public void unreachableBackendIsShown() throws Exception {
        // Stopped before the screen starts, so its first request fails.
        backend.backend().stop();
        Driver driver = new Driver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), ServiceKategoriActivity.class));
        assertNotNull("the failure is shown", driver.newToast());
    }
}

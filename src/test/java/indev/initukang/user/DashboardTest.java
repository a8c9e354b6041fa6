package indev.initukang.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import indev.initukang.user.activity.signin.SignInActivity;
import indev.initukang.user.fragment.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The dashboard's tabs ask a guest to sign in; the home header follows the connection; the orders
 * tab's categories and search take quick taps and typing.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Before each test the rule also grants permissions and sets a validated network, which the
     * connection test then takes away.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void guestOrdersTabAsksToSignIn() throws Exception {
        Driver driver = new Driver();
        driver.launch();

        driver.tap("Pesanan");

        assertTrue(String.valueOf(driver.current()), driver.current() instanceof SignInActivity);
    }

    @Test
    public void homeHeaderFollowsTheConnection() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Driver driver = new Driver();
        driver.launch();
        assertTrue(driver.current() instanceof FragmentActivity);
        assertTrue(driver.texts().toString(), driver.texts().stream().anyMatch(t -> t.startsWith("Selamat ")));

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Empty capabilities drop the INTERNET and VALIDATED ones that grantPermissions added, so
        // the device no longer looks online.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        // NetworkReceiver answers this broadcast by sending isOnline on the local
        // "connectionReceiver" broadcast that the home header listens to.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Only the main looper is run: no screen change is expected, so settle is not needed.
        Driver.idle();

        assertTrue(driver.texts().toString(), driver.texts().contains("Tidak Terhubung"));
    }

    @Test
    public void ordersTabTakesQuickTapsAndTyping() throws Exception {
        // Signing in before launch means the orders tab shows Budi's orders instead of sending him
        // to sign in.
        BackendRule.signInBudi();
        Driver driver = new Driver();
        driver.launch();
        driver.tap("Pesanan");
        // The chip is taken as the label's parent, and both taps go to it directly, with no settle
        // in between.
        View chip = (View) driver.find("Selesai").getParent();
        chip.performClick();
        // the second tap comes before the list is laid out again
        chip.performClick();
        driver.settle();
        assertTrue(driver.current() instanceof FragmentActivity);

        // typed on while the list loads: the later text is the one searched
        driver.tap("Semua");
        EditText search = driver.current().findViewById(R.id.editSearch);
        search.setText("zzz");
        search.setText("listrik");
        driver.settle();
        assertTrue(driver.texts().toString(), driver.texts().contains("Instalasi Listrik"));
    }
}

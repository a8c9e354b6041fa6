package indev.initukang.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import indev.initukang.user.activity.ForceUpdateActivity;
import indev.initukang.user.fragment.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A1-A3: from the launcher, SplashActivity checks the version and opens the dashboard or the forced update. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void launcherOpensDashboardWithFeaturedCategoriesAndPosts() throws Exception {
        Driver driver = new Driver();
        driver.launch();
        assertEquals(FragmentActivity.class, driver.current().getClass());
        assertTrue(driver.describe(), driver.texts().contains("Perbaikan AC"));
        assertTrue(driver.describe(), driver.texts().contains("Promo"));
    }

    @Test
    public void forcedUpdateOpensUpdateScreenInstead() throws Exception {
        backend.control("POST", "version?force=true");
        Driver driver = new Driver();
        driver.launch();
        assertEquals(ForceUpdateActivity.class, driver.current().getClass());
    }
}

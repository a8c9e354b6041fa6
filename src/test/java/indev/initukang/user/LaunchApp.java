package indev.initukang.user;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app the way a launcher would, with Robolectric as the host, against the stand-in backend
 * that `mvn -q test-compile exec:exec@backend` runs: boots the Application of the manifest, starts the
 * MAIN/LAUNCHER activity, follows the screens it opens and prints their texts (on a tall phone screen,
 * so that long screens show whole). Arguments are steps, one
 * after another: a label to tap, `field=text` to type (field: a view id name, hint or text), `back`,
 * `wait:SECONDS` to let the app run that long (the handyman's side can act through /control/... then).
 *
 * <pre>mvn -q test-compile exec:exec@run-app -Dtaps="Profil,Masuk,etEmail=budi@example.com"</pre>
 *
 * Robolectric's sandbox is only reachable through its JUnit runner, so main() runs this class with
 * JUnitCore; the name does not end in Test, so surefire leaves it alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class LaunchApp {

    public static void main(String[] args) {
        // the sandbox loads this class anew, so hand the arguments over as a system property
        System.setProperty("launchapp.taps", String.join("\n", args));
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Driver.grantPermissions();
        Driver driver = new Driver();
        driver.launch();
        print(driver);
        for (String step : System.getProperty("launchapp.taps", "").split("[\n,]")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println();
            System.out.println("step: " + step);
            int eq = step.indexOf('=');
            if (step.equals("back")) {
                driver.back();
            } else if (step.startsWith("wait:")) {
                long end = System.currentTimeMillis() + Long.parseLong(step.substring(5)) * 1000;
                while (System.currentTimeMillis() < end) {
                    driver.settle();
                }
            } else if (eq > 0) {
                driver.type(step.substring(0, eq), step.substring(eq + 1));
            } else {
                driver.tap(step);
            }
            print(driver);
        }
    }

    private static void print(Driver driver) {
        String toast = driver.newToast();
        if (toast != null) {
            System.out.println("toast: " + toast);
        }
        if (driver.current() == null) {
            System.out.println("screen: (none: the app closed)");
            return;
        }
        System.out.println("screen: " + driver.current().getClass().getName());
        for (String t : driver.texts()) {
            System.out.println("  " + t);
        }
    }
}

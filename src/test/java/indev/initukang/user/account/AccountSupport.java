package indev.initukang.user.account;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.entity.User;
import indev.initukang.user.utils.Function;

/** Small steps shared by the account and profile tests. */
final class AccountSupport {

    private AccountSupport() {
    }

    /** Launches the app signed in and opens the profile tab. */
    static Driver profileTab(String email, String password) throws Exception {
        BackendRule.signIn(email, password);
        Driver driver = new Driver();
        driver.launch();
        driver.tap("Profil");
        return driver;
    }

    /** The last code the backend sent to the address. */
    static String otp(BackendRule backend, String to) throws Exception {
        return JsonParser.parseString(backend.control("GET", "otp?to=" + to)).getAsJsonObject().get("code").getAsString();
    }

    static User storedUser() {
        return Function.readUserProfile(RuntimeEnvironment.getApplication());
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}

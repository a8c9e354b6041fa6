package indev.initukang.user.account;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.activity.signin.TokenModel;
import indev.initukang.user.entity.Response;
import indev.initukang.user.entity.User;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Converter;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import static org.junit.Assert.assertNotNull;

/** Small steps shared by the account and profile tests (issues 3 and 5). */
final class AccountSupport {

    private AccountSupport() {
    }

    /** Signs in through the app's own API calls and stores the tokens and profile as the sign-in screen does. */
    static void signIn(String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TokenModel token = ApiUtils.postService().signIn(Engine.accessToken(email, password)).execute().body();
        assertNotNull("sign-in refused", token);
        Function.writeToken(context, token.getData().getAccess_token(), token.getData().getRefresh_token());
        Response profile = ApiUtils.getService().getProfile().execute().body();
        assertNotNull("no profile", profile);
        Function.saveUserProfile(context, Converter.getProfile(profile.getData()));
    }

    /** Launches the app signed in and opens the profile tab. */
    static Driver profileTab(String email, String password) throws Exception {
        signIn(email, password);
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

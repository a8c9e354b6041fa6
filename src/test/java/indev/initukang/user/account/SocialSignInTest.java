/*
 * Hands a Google token to the sign-up presenter through reflection, the way the sign-in callback
 * would, and waits for the app to finish signing in. The field and method are looked up by name
 * and by exact parameter types. Renaming either, or changing the method's parameters, makes the
 * lookup throw before anything runs.
 */
package indev.initukang.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.activity.signup.SignUpActivity;
import indev.initukang.user.fragment.FragmentActivity;
import indev.initukang.user.utils.Function;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Google and Facebook services can't be had here, so the token they would give is handed to
 * the sign-up screen's presenter as its callbacks do; the app signs in through signin/socmed and
 * opens the dashboard signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void googleTokenSignsIn() throws Exception {
        Driver driver = new Driver();
        // Starts the sign-up screen directly rather than through the profile tab.
        Activity signUp = driver.start(new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class));

        Field field = SignUpActivity.class.getDeclaredField("signUpPresenter");
        field.setAccessible(true);
        // Reads the presenter from the private field the screen holds.
        Object presenter = field.get(signUp);
        Method socmed = presenter.getClass().getDeclaredMethod("checkSignUpSocmed", Context.class, String.class, String.class,
                Function.ErrorHttpCallback.class, Function.FailedHttpCallback.class);
        socmed.setAccessible(true);
        // Passes the provider name and a token the backend maps to an account. Both callbacks
        // throw, so any error or failure fails the test with its message.
        socmed.invoke(presenter, signUp, "google", "google-token-siti",
                (Function.ErrorHttpCallback) (code, message) -> { throw new AssertionError(message); },
                (Function.FailedHttpCallback) message -> { throw new AssertionError(message); });
        // Settling lets the sign-in response arrive and the dashboard open.
        driver.settle();

        assertTrue(driver.describe(), driver.current() instanceof FragmentActivity);
        // The stored profile is the account the backend ties to that token.
        assertEquals("siti@example.com", AccountSupport.storedUser().getEmail());
    }
}

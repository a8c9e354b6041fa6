package indev.initukang.user.library;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Options of the Google sign-in client. The e-mail is asked for, so the signed-in account carries
 * the Account that GoogleAuthUtil.getToken needs for the "email profile" token sent to the server.
 */
public class GoogleLoginOption {

    public static GoogleSignInOptions getGso() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
    }
}

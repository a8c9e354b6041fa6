package indev.initukang.user.activity.signin;

/**
 * Callback from SignInPresenter once the tokens of a sign-in are stored.
 */
public interface SignInView {
    void onSignIn();
}

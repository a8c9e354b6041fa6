package indev.initukang.user.globalmvp;

/**
 * Told once the server has ended the session and the stored one is cleared.
 */
public interface SignOutView {
    void onSignOut();
}

/*
 * Read-only token holder with no setters or constructors; SignInPresenter hands both strings to
 * Function.writeToken.
 */
package indev.initukang.user.activity.signin;

/**
 * Answer of sign-in and token renewal: {"data": {"access_token": ..., "refresh_token": ...}}.
 */
public class TokenModel {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Static nested type that holds only the two token strings.
     */
    public static class Data {

        private String access_token;
        private String refresh_token;

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }
    }
}

/*
 * Callbacks the sign-up presenter invokes on the screen after successful requests.
 */
package indev.initukang.user.activity.signup;

public interface SignUpView {
    void onSignUp(String email,String password,String resend);

    void onSuccessSocmed();
}

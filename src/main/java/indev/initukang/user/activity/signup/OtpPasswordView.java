/*
 * Callbacks the password-reset presenter uses to report successful requests.
 */
package indev.initukang.user.activity.signup;

public interface OtpPasswordView {

    void onVerifyOtp(String email, String token);

    void onForgotPasswordReqOtp(String countDown);
}

/*
 * Callbacks through which the sign-up presenter reports verification, registration and resend
 * success.
 */
package indev.initukang.user.activity.signup;

public interface OtpEmailSignUpView {
    void onVerifyOTPSignUp(String email, String token, String password);
    void onSignUpRegistration();
    void onSignUpReqOtp(String resend);
}

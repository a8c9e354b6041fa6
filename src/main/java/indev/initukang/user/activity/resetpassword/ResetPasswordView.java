/*
 * Callback through which the presenter hands the email and the OTP resend value to the screen.
 */
package indev.initukang.user.activity.resetpassword;

public interface ResetPasswordView {

    void onForgotPasswordReqOTP(String email, String countDownTimer);
}

/*
 * Success callbacks for resending and verifying the email code.
 */
package indev.initukang.user.activity.signup;

public interface OtpEmailView {
    void onVerifyEmail(String resend);
    void onVerifyOtpEmail();
}

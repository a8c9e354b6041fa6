/*
 * Callbacks the phone presenter uses to report successful requests.
 */
package indev.initukang.user.activity.signup;

public interface OtpPhoneView {

    void onVerifyOTPPhone();

    void onVerifyPhone(String countDown);
}

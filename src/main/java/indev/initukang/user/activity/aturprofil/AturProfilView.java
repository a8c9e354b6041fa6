/*
 * Callbacks that return a verification request's resend countdown value to the screen.
 */
package indev.initukang.user.activity.aturprofil;

public interface AturProfilView {
    void onVerifyEmail(String countDownTimer);
    void onVerifyPhone(String countDownTimer);
}

/*
 * Holds the email and resend fields Converter.getOTP builds from a code-request reply; the screens
 * use only resend, as their countdown value.
 */
package indev.initukang.user.activity.signup;

import java.io.Serializable;

public class OtpModel implements Serializable {
    private String email;
    private String resend;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getResend() {
        return resend;
    }

    public void setResend(String resend) {
        this.resend = resend;
    }
}

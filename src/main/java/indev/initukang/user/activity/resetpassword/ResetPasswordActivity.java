/*
 * Collects an email for a password reset, validates it locally and, after a one-second delay with
 * a loading indicator shown, asks ResetPasswordPresenter to request an OTP. A successful request,
 * or an HTTP error whose message passes Function.isValidDate, opens OtpPasswordActivity with the
 * email and that value as the countdown, then finishes this screen. Other HTTP errors show the
 * message as a warning, and a transport failure shows a fixed connection warning. Every outcome
 * first calls loadingMode(false) to restore the form.
 */
package indev.initukang.user.activity.resetpassword;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.wang.avi.AVLoadingIndicatorView;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.R;
import indev.initukang.user.activity.signup.OtpPasswordActivity;
import indev.initukang.user.utils.Function;

import timber.log.Timber;

public class ResetPasswordActivity extends AppCompatActivity implements ResetPasswordView{

    private ResetPasswordPresenter resetPasswordPresenter;

    private TextView tvKembaliMasuk, tvAturUlang, tvErrorEmail;
    private EditText etEmail;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        resetPasswordPresenter = new ResetPasswordPresenter();
        // The presenter keeps this activity as view and context until onDestroy detaches it.
        resetPasswordPresenter.attachView(this, this);

        tvKembaliMasuk = findViewById(R.id.tvKembaliMasuk);
        tvAturUlang = findViewById(R.id.tvAturUlang);
        tvErrorEmail = findViewById(R.id.tvErrorEmail);
        etEmail = findViewById(R.id.etEmail);
        avi = findViewById(R.id.avi);

        tvKembaliMasuk.setOnClickListener(view -> {
            // Making the link unclickable first stops a second tap from firing another back press
            // while the screen is closing.
            tvKembaliMasuk.setClickable(false);
            onBackPressed();
        });

        tvAturUlang.setOnClickListener(view -> checkForgotPass(etEmail.getText().toString()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen always restores the idle form, in case it was left while the
        // indicator was showing.
        loadingMode(false);
    }

    private void checkForgotPass(String email) {
        boolean isEmailValid = false;
        // The handler is tied to the thread running this click, so the delayed request is posted
        // back to that thread's looper.
        Handler handlerForgotPass = new Handler();

        // An invalid email marks the field as an error and shakes it for one second; no request is
        // sent.
        if (!Function.isValidEmail(email)) {
            tvErrorEmail.setVisibility(View.VISIBLE);
            etEmail.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            etEmail.setBackground(getDrawable(R.drawable.edittext_error_background));

            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(etEmail);
        } else {
            // A valid email clears any earlier error styling before the request goes out.
            isEmailValid = true;
            // reset error email view
            tvErrorEmail.setVisibility(View.GONE);
            etEmail.setTextColor(Color.parseColor("#2F2F2F"));
            etEmail.setBackground(getDrawable(R.drawable.edittext_background));
        }

        if (isEmailValid) {
            loadingMode(true);
            // The request starts one second after the loading state appears. Meanwhile the reset
            // button is hidden and the field and back link are disabled, so further taps cannot
            // queue another request.
            handlerForgotPass.postDelayed(() -> resetPasswordPresenter.forgotPasswordReqOTP(
                    email,
                    (code, countDownDate) -> {
                        // http error: the message may still carry a valid resend date
                        if (Function.isValidDate(countDownDate)){

                            Timber.tag("forgotPass").e("True");
                            loadingMode(false);
                            gotoOTPPassword(email, countDownDate);

                        } else {
                            Timber.tag("forgotPass").e("False");
                            loadingMode(false);
                            Toasty.warning(this, countDownDate, Toast.LENGTH_LONG, true).show();
                        }
                    },

                    // failed http
                    error -> {
                        loadingMode(false);
                        Toasty.warning(this, "Maaf koneksi internet tidak ada.", Toast.LENGTH_LONG, true).show();
                    }
            ),1000);
        }
    }

    /**
     * The resend value travels as the countDownTimer extra. Finishing here removes this screen
     * from the back stack, so going back from the OTP screen does not return to it.
     */
    private void gotoOTPPassword(String email, String countDownDate) {
        Intent intent = new Intent(ResetPasswordActivity.this, OtpPasswordActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("countDownTimer", countDownDate);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Loading disables the email field and back link and swaps the reset button for the indicator;
     * the idle state reverses each of these steps.
     */
    private void loadingMode(boolean isLoading) {
        etEmail.setEnabled(!isLoading);
        tvKembaliMasuk.setClickable(!isLoading);

        if (isLoading) {
            tvAturUlang.setVisibility(View.GONE);
            avi.setVisibility(View.VISIBLE);
            avi.smoothToShow();
        } else {
            tvAturUlang.setVisibility(View.VISIBLE);
            avi.smoothToHide();
            avi.setVisibility(View.GONE);
        }
    }

    @Override
    public void onForgotPasswordReqOTP(String email, String countDownTimer) {
        // On the success path, the resend value from the presenter becomes the countdown passed to
        // the OTP screen.
        loadingMode(false);
        gotoOTPPassword(email, countDownTimer);
    }

    @Override
    protected void onDestroy() {
        // Detaching stops a late successful response from calling onForgotPasswordReqOTP after
        // this activity is gone.
        resetPasswordPresenter.detach();
        super.onDestroy();
    }
}

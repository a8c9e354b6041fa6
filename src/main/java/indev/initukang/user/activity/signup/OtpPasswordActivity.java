/*
 * Screen where the user types a four-digit code sent for a password reset, checks it with the
 * server and, on success, opens the change-password screen with the email and the code. The
 * activity owns the views and the countdown. OtpPasswordPresenter runs the network calls and
 * reports success through the OtpPasswordView methods, and errors or failures through the lambdas
 * passed with each call. The presenter is attached in onCreate and detached in onDestroy, so
 * replies that arrive later reach no view. A successful resend request restarts the countdown from
 * the resend value the server returns.
 */
package indev.initukang.user.activity.signup;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.chaos.view.PinView;
import com.wang.avi.AVLoadingIndicatorView;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.R;
import indev.initukang.user.activity.changepassword.ChangePasswordActivity;
import indev.initukang.user.activity.resetpassword.ResetPasswordActivity;
import indev.initukang.user.utils.Function;

public class OtpPasswordActivity extends AppCompatActivity implements OtpPasswordView {

    /**
     * Address the code was sent to, taken from the "email" extra; every verify and resend request
     * sends it.
     */
    private String email;
    private PinView pinView;
    private TextView tvVerifikasi;
    private TextView tvCountDown;
    /**
     * Countdown shown in tvCountDown; it is replaced on each successful resend and cancelled in
     * onDestroy.
     */
    private CountDownTimer timer;
    private OtpPasswordPresenter otpPasswordPresenter;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otppassword);

        otpPasswordPresenter = new OtpPasswordPresenter();
        // The activity serves as both the view and the context, so the presenter can load error
        // strings while it is attached.
        otpPasswordPresenter.attachView(this, this);

        email = getIntent().getStringExtra("email");
        // Resend countdown value from the screen that opened this one, passed to countDownStart
        // unchanged; no default is applied here.
        String countDownTimer = getIntent().getStringExtra("countDownTimer");
        initView();
        countDownStart(countDownTimer);
    }

    @Override
    protected void onDestroy() {
        // Because the presenter is detached first, a reply that lands after this point finds no
        // view to call back.
        otpPasswordPresenter.detach();
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onBackPressed();
    }

    private void initView() {
        pinView = findViewById(R.id.pvOTP);
        tvVerifikasi = findViewById(R.id.tvVerifikasi);
        TextView tvUbahAlamat = findViewById(R.id.tvUbahAlamat);
        tvCountDown = findViewById(R.id.tvCountDown);
        avi = findViewById(R.id.aviLoading);

        ColorStateList colorStateList = ResourcesCompat.getColorStateList(getResources(), R.color.softgray, getTheme());
        if (colorStateList != null) pinView.setLineColor(colorStateList);
        // Four cells, so a complete code is four characters.
        pinView.setItemCount(4);
        pinView.setItemHeight(getResources().getDimensionPixelSize(R.dimen.pv_pin_view_item_size));
        pinView.setItemWidth(getResources().getDimensionPixelSize(R.dimen.pv_pin_view_item_size));
        pinView.setItemRadius(getResources().getDimensionPixelSize(R.dimen.pv_pin_view_item_radius));
        pinView.setItemSpacing(getResources().getDimensionPixelSize(R.dimen.pv_pin_view_item_spacing));
        pinView.setLineWidth(getResources().getDimensionPixelSize(R.dimen.pv_pin_view_item_line_width));
        pinView.setAnimationEnable(true);
        pinView.setCursorVisible(false);
        pinView.setCursorColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, getTheme()));
        pinView.setCursorWidth(getResources().getDimensionPixelSize(R.dimen.pv_pin_view_cursor_width));
        // Each edit disables the verify button while the text changes and enables it again once
        // the change is done, whatever the number of cells filled.
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvVerifikasi.setEnabled(false);
                tvVerifikasi.setBackground(getDrawable(R.drawable.buttonblue_inactive_background));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvVerifikasi.setEnabled(false);
                tvVerifikasi.setBackground(getDrawable(R.drawable.buttonblue_inactive_background));
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvVerifikasi.setEnabled(true);
                tvVerifikasi.setBackground(getDrawable(R.drawable.buttonblue_background));
                // The click listener is set again on every edit, so the latest one submits the
                // text captured from that edit. The pin view stays locked until a reply unlocks
                // it.
                tvVerifikasi.setOnClickListener(v -> {
                    pinView.setEnabled(false);
                    checkOTP(email, String.valueOf(s));
                });
            }
        });
        pinView.setItemBackgroundColor(Color.BLACK);
        pinView.setItemBackground(ContextCompat.getDrawable(this, R.drawable.edittext_background));
        pinView.setItemBackgroundResources(R.drawable.edittext_background);
        pinView.setHideLineWhenFilled(false);

        tvVerifikasi.setBackground(getDrawable(R.drawable.buttonblue_inactive_background));
        // Opens ResetPasswordActivity and finishes this screen, so Back does not return to the old
        // code.
        tvUbahAlamat.setOnClickListener(v -> {
            startActivity(new Intent(OtpPasswordActivity.this, ResetPasswordActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        });
        // Resend: loadingMode(true) locks the input and the resend link. Success lands in
        // onForgotPasswordReqOtp, which unlocks them and restarts the countdown; an error shows a
        // warning toast and a failure an error toast.
        tvCountDown.setOnClickListener(v -> {
            loadingMode(true);
            otpPasswordPresenter.forgotPasswordReqOtp(email, (code, message) -> {
                loadingMode(false);
                Toasty.warning(OtpPasswordActivity.this, message, Toast.LENGTH_LONG, true).show();
            }, (message) -> {
                loadingMode(false);
                Toasty.error(OtpPasswordActivity.this, message, Toast.LENGTH_LONG, true).show();
            });
        });
    }

    private void countDownStart(String countDownTimer) {
        // timer.start() relies on getCountdownTime passing the new timer through the callback
        // before it returns. The running timer is cancelled first, so a resend leaves one timer.
        if (timer != null) timer.cancel();
        Function.getCountdownTime(this, tvCountDown, countDownTimer, timer -> this.timer = timer);
        timer.start();
    }

    private void checkOTP(String email, String otpCode) {
        // The spinner shows at once and the request is posted one second (1000 ms) later on this
        // thread's Handler. Both error paths restore the button and unlock the pin view; success
        // is handled in onVerifyOtp.
        avi.smoothToShow();
        tvVerifikasi.setVisibility(View.GONE);
        new Handler().postDelayed(() -> otpPasswordPresenter.verifyOTP(email, otpCode, (code, message) -> {
            avi.smoothToHide();
            tvVerifikasi.setVisibility(View.VISIBLE);
            Toasty.warning(OtpPasswordActivity.this, message, Toast.LENGTH_LONG, true).show();
            pinView.setEnabled(true);
        }, (message) -> {
            avi.smoothToHide();
            tvVerifikasi.setVisibility(View.VISIBLE);
            Toasty.warning(OtpPasswordActivity.this, message, Toast.LENGTH_LONG, true).show();
            pinView.setEnabled(true);
        }), 1000);
    }

    /**
     * Passes on the email and the code the user typed, which is the token verifyOTP was called
     * with, then finishes so Back skips this screen.
     */
    private void gotoChangePassword(String email, String token) {
        Intent intent = new Intent(OtpPasswordActivity.this, ChangePasswordActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("token", token);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * true hides the verify button, shows the spinner and disables input and resend; false
     * reverses each step.
     */
    private void loadingMode(boolean status) {
        pinView.setEnabled(!status);
        tvCountDown.setEnabled(!status);
        if (status) {
            tvVerifikasi.setVisibility(View.GONE);
            avi.setVisibility(View.VISIBLE);
            avi.smoothToShow();
        } else {
            tvVerifikasi.setVisibility(View.VISIBLE);
            avi.smoothToHide();
            avi.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes the loading state set by checkOTP, then leaves for the change-password screen.
     */
    @Override
    public void onVerifyOtp(String email, String token) {
        avi.smoothToHide();
        tvVerifikasi.setVisibility(View.VISIBLE);
        pinView.setEnabled(true);
        gotoChangePassword(email, token);
    }

    @Override
    public void onForgotPasswordReqOtp(String countDown) {
        loadingMode(false);
        countDownStart(countDown);
    }
}

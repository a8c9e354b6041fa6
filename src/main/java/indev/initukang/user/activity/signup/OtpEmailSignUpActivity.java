/*
 * Finishes email sign-up. The user enters the four-digit code sent to the email from the intent. A
 * successful check starts a registration request that reuses that code and sends the intent's
 * password as both password and confirmation. Control passes from the verify tap through checkOTP
 * and the presenter's verifyOTPEmail to onVerifyOTPSignUp, then gotoSuccess and
 * signUpRegistration, and ends in onSignUpRegistration, which opens SuccessActivity and finishes.
 * Tapping the countdown text requests a new code whose resend value restarts the countdown, and
 * tvUbahAlamat goes back to the previous screen.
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
import indev.initukang.user.activity.SuccessActivity;
import indev.initukang.user.utils.Function;

public class OtpEmailSignUpActivity extends AppCompatActivity implements OtpEmailSignUpView {

    private OtpEmailSignUpPresenter otpEmailSignUpPresenter;

    private PinView pinView;
    private TextView tvVerifikasi, tvUbahAlamat, tvCountDown;
    /**
     * The single countdown in use; countDownStart cancels it before replacing it.
     */
    private CountDownTimer timer;
    /**
     * Resend value from the intent, replaced by each successful resend; onResume restarts the
     * countdown from it.
     */
    private String countDown;
    private AVLoadingIndicatorView avi;

    /**
     * Read from the intent in onCreate and carried through verification into the registration
     * body.
     */
    private String email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpemail_sign_up);

        otpEmailSignUpPresenter = new OtpEmailSignUpPresenter();
        otpEmailSignUpPresenter.attachView(this, this);

        email = getIntent().getStringExtra("email");
        password = getIntent().getStringExtra("password");

        countDown = getIntent().getStringExtra("countDownTimer");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets what taps disabled: tvUbahAlamat turns unclickable when tapped, and the pin view
        // is disabled while a check runs.
        tvVerifikasi.setClickable(true);
        tvUbahAlamat.setClickable(true);

        pinView.setEnabled(true);

        // Runs on every resume, so the countdown restarts from the latest resend value.
        countDownStart(countDown);
    }

    @Override
    protected void onDestroy() {
        otpEmailSignUpPresenter.detach();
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
        tvUbahAlamat = findViewById(R.id.tvUbahAlamat);
        tvCountDown = findViewById(R.id.tvCountDown);

        avi = findViewById(R.id.avi);

        ColorStateList colorStateList = ResourcesCompat.getColorStateList(getResources(), R.color.softgray, getTheme());
        if (colorStateList != null) {
            pinView.setLineColor(colorStateList);
        }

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

        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tvVerifikasi.setEnabled(false);
                tvVerifikasi.setBackground(getDrawable(R.drawable.buttonblue_inactive_background));
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tvVerifikasi.setEnabled(false);
                tvVerifikasi.setBackground(getDrawable(R.drawable.buttonblue_inactive_background));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enabled after any edit, whatever the length; the listener is replaced each time,
                // so one tap sends one check.
                tvVerifikasi.setEnabled(true);
                tvVerifikasi.setBackground(getDrawable(R.drawable.buttonblue_background));

                tvVerifikasi.setOnClickListener(v -> {
                    pinView.setEnabled(false);
                    // Sends the intent's email and password together with the pin text read at tap
                    // time.
                    checkOTP(email, String.valueOf(editable), password);
                });
            }
        });


        pinView.setItemBackgroundColor(Color.BLACK);
        pinView.setItemBackground(ContextCompat.getDrawable(OtpEmailSignUpActivity.this, R.drawable.edittext_background));
        pinView.setItemBackgroundResources(R.drawable.edittext_background);
        pinView.setHideLineWhenFilled(false);

        tvVerifikasi.setEnabled(false);
        tvVerifikasi.setBackground(getDrawable(R.drawable.buttonblue_inactive_background));

        tvUbahAlamat.setClickable(true);

        // Unclickable at once so repeated taps do not call onBackPressed again while the screen
        // closes.
        tvUbahAlamat.setOnClickListener(v -> {
            tvUbahAlamat.setClickable(false);
            onBackPressed();
        });

        tvCountDown.setOnClickListener(v -> {
            // Not clickable until a response arrives; both error outcomes keep the link shown, so
            // it can be tapped again, and show a warning toast.
            tvCountDown.setClickable(false);
            // Asks for a new code for the same email; success comes back through onSignUpReqOtp.
            otpEmailSignUpPresenter.signUpReqOTP(email, (code, message) -> {
                tvCountDown.setVisibility(View.VISIBLE);

                Toasty.warning(OtpEmailSignUpActivity.this, message, Toast.LENGTH_LONG, true).show();
                tvCountDown.setClickable(true);
            }, message -> {
                tvCountDown.setVisibility(View.VISIBLE);

                Toasty.warning(OtpEmailSignUpActivity.this, message, Toast.LENGTH_LONG, true).show();
                tvCountDown.setClickable(true);
            });
        });
    }

    /**
     * start() uses the timer the callback just stored, so this relies on getCountdownTime invoking
     * the callback before it returns. The running timer is cancelled first and the resend value
     * kept, so onResume restarts from the latest one.
     */
    private void countDownStart(String countDown) {
        if (timer != null) timer.cancel();
        this.countDown = countDown;
        Function.getCountdownTime(getApplicationContext(), tvCountDown, countDown, countDownTimer -> timer = countDownTimer);
        timer.start();
    }

    /**
     * Shows the indicator and hides verify, then sends the check one second later. Failures undo
     * both and re-enable the pin view. On success the indicator stays up through registration.
     */
    private void checkOTP(String email, String token, String password) {
        Handler handler = new Handler();

        avi.smoothToShow();
        tvVerifikasi.setVisibility(View.GONE);

        handler.postDelayed(() -> otpEmailSignUpPresenter.verifyOTPEmail(email, token, password, (code, message) -> {
            avi.smoothToHide();
            tvVerifikasi.setVisibility(View.VISIBLE);

            Toasty.warning(OtpEmailSignUpActivity.this, message, Toast.LENGTH_LONG, true).show();
            pinView.setEnabled(true);
        }, message -> {
            avi.smoothToHide();
            tvVerifikasi.setVisibility(View.VISIBLE);

            Toasty.error(OtpEmailSignUpActivity.this, message, Toast.LENGTH_LONG, true).show();
            pinView.setEnabled(true);
        }), 1000);
    }

    /**
     * Sends registration one second after verification succeeds. Both failure lambdas hide the
     * indicator checkOTP showed and bring verify back. The pin view is not re-enabled here because
     * onVerifyOTPSignUp already did that.
     */
    private void gotoSuccess(String email, String token, String password, String passwordConfirmation) {
        new Handler().postDelayed(() -> otpEmailSignUpPresenter.signUpRegistration(email, token, password, passwordConfirmation, (code, message) -> {
            avi.smoothToHide();
            tvVerifikasi.setVisibility(View.VISIBLE);

            Toasty.warning(OtpEmailSignUpActivity.this, message, Toast.LENGTH_LONG, true).show();
        }, message -> {
            avi.smoothToHide();
            tvVerifikasi.setVisibility(View.VISIBLE);

            Toasty.warning(OtpEmailSignUpActivity.this, message, Toast.LENGTH_LONG, true).show();
        }), 1000);
    }

    @Override
    public void onVerifyOTPSignUp(String email, String token, String password) {
        // The password is passed twice, as password and confirmation. pinView is re-enabled right
        // away because gotoSuccess only schedules the request.
        gotoSuccess(email, token, password, password);
        pinView.setEnabled(true);
    }

    @Override
    public void onSignUpRegistration() {
        avi.smoothToHide();
        tvVerifikasi.setVisibility(View.VISIBLE);

        Intent i = new Intent(this, SuccessActivity.class);
        // Tags the launch with a "from" extra naming this screen; finish removes this screen from
        // the back stack.
        i.putExtra("from", "OtpEmailSignUpActivity");
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onSignUpReqOtp(String resend) {
        // Shows the link and restarts the countdown from the new resend value, which
        // countDownStart also saves for later resumes.
        tvCountDown.setVisibility(View.VISIBLE);
        countDownStart(resend);
        tvCountDown.setClickable(true);
    }
}

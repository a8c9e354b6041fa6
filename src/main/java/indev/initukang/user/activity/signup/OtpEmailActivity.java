/*
 * Confirms a changed email address with a four-digit code. The user types the code and taps the
 * verify text, which asks OtpEmailPresenter to check it, and tapping the countdown text asks it to
 * send a new code. Success comes back through the OtpEmailView methods this activity implements,
 * and failures come back through lambdas passed with each call, which show warning or error
 * toasts. A resend value, taken from the intent or from the latest resend reply, drives a
 * CountDownTimer in tvCountDown. The timer restarts on every resume and is cancelled on destroy,
 * and a verified code closes the screen.
 */
package indev.initukang.user.activity.signup;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.chaos.view.PinView;
import com.wang.avi.AVLoadingIndicatorView;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.R;
import indev.initukang.user.utils.Function;

public class OtpEmailActivity extends AppCompatActivity implements OtpEmailView {

    /**
     * Attached in onCreate and detached in onDestroy, so the presenter stops calling this view
     * once the activity is gone.
     */
    private OtpEmailPresenter otpEmailPresenter;
    private PinView pinView;
    private TextView tvVerifikasi, tvCountDown;
    /**
     * The single countdown in use: countDownStart cancels it before replacing it, and onDestroy
     * cancels it.
     */
    private CountDownTimer timer;
    /**
     * Last resend value that started the countdown. It stays null when the intent carried none and
     * no resend has succeeded, and then onResume starts nothing.
     */
    private String countDown;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpemail);

        otpEmailPresenter = new OtpEmailPresenter();
        // The activity is both the view and the context, and the presenter reads the context for
        // its null-body message.
        otpEmailPresenter.attachView(this, this);

        // Lets the window extend past the screen's normal layout bounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Bundle b = getIntent().getExtras();
        // The countdown comes from the intent's extras; without one no countdown runs.
        if (b != null) {
            countDown = b.getString("countDownTimer");
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Undoes what checkOTP and the verify tap disabled, so the pin is editable again when the
        // screen returns.
        tvVerifikasi.setClickable(true);
        pinView.setEnabled(true);
        // Restarts the countdown from the latest resend value each time the screen comes to the
        // foreground.
        if (countDown != null) countDownStart(countDown);
    }

    @Override
    protected void onDestroy() {
        otpEmailPresenter.detach();
        super.onDestroy();

        // Runs after detach so no further ticks reach tvCountDown. timer stays null when no
        // countdown ever started, hence the check.
        if (timer != null) timer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Sets a fade for the closing transition; onVerifyOtpEmail also leaves through here.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onBackPressed();
    }

    private void initView() {
        pinView = findViewById(R.id.pvOTP);
        tvVerifikasi = findViewById(R.id.tvVerifikasi);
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

        // During an edit the verify button is disabled and grey, and after each edit it is
        // enabled, whatever the text length, with a fresh click listener.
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
                tvVerifikasi.setEnabled(true);
                tvVerifikasi.setBackground(getDrawable(R.drawable.buttonblue_background));

                // setOnClickListener replaces the earlier listener, so one tap sends one check.
                // Disabling the pin view freezes the code while the check runs.
                tvVerifikasi.setOnClickListener(v -> {
                    pinView.setEnabled(false);
                    checkOTP(String.valueOf(editable));
                });
            }
        });

        pinView.setItemBackgroundColor(Color.BLACK);
        pinView.setItemBackground(ContextCompat.getDrawable(OtpEmailActivity.this, R.drawable.edittext_background));
        pinView.setItemBackgroundResources(R.drawable.edittext_background);
        pinView.setHideLineWhenFilled(false);

        // Starts disabled because the watcher only enables it after the first edit.
        tvVerifikasi.setEnabled(false);
        tvVerifikasi.setBackground(getDrawable(R.drawable.buttonblue_inactive_background));

        tvCountDown.setOnClickListener(v -> {
            // Not clickable until a response arrives, so repeated taps send one request. Both
            // error paths keep the link shown so it can be tapped again.
            tvCountDown.setClickable(false);
            // Success does not come through these lambdas but through onVerifyEmail, which shows
            // the link and restarts the countdown.
            otpEmailPresenter.verifyEmail((code, message) -> {
                tvCountDown.setVisibility(View.VISIBLE);
                Toasty.warning(OtpEmailActivity.this, message, Toast.LENGTH_LONG, true).show();
                tvCountDown.setClickable(true);
            }, message -> {
                tvCountDown.setVisibility(View.VISIBLE);

                Toasty.error(OtpEmailActivity.this, message, Toast.LENGTH_LONG, true).show();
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
     * Shows the loading indicator and hides verify, then sends the code one second later from the
     * main thread's queue. Each failure lambda reverses both steps and re-enables the pin view,
     * and success runs onVerifyOtpEmail.
     */
    private void checkOTP(String otp) {
        Handler handler = new Handler();

        avi.smoothToShow();
        tvVerifikasi.setVisibility(View.GONE);

        handler.postDelayed(() -> otpEmailPresenter.verifyOTPEmail(otp, (code, message) -> {
            avi.smoothToHide();
            tvVerifikasi.setVisibility(View.VISIBLE);

            Toasty.warning(OtpEmailActivity.this, message, Toast.LENGTH_LONG, true).show();
            pinView.setEnabled(true);
        }, message -> {
            avi.smoothToHide();
            tvVerifikasi.setVisibility(View.VISIBLE);

            Toasty.error(OtpEmailActivity.this, message, Toast.LENGTH_LONG, true).show();
            pinView.setEnabled(true);
        }), 1000);
    }

    @Override
    public void onVerifyEmail(String resend) {
        tvCountDown.setVisibility(View.VISIBLE);
        tvCountDown.setClickable(true);
        countDownStart(resend);
    }

    @Override
    public void onVerifyOtpEmail() {
        // Clears the loading state from checkOTP before leaving, after the presenter has updated
        // the stored profile.
        avi.smoothToHide();
        tvVerifikasi.setVisibility(View.VISIBLE);

        pinView.setEnabled(true);

        onBackPressed();
    }
}

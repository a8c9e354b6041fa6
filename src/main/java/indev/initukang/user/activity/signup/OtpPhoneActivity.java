/*
 * Screen where the user enters a four-digit code sent to confirm a phone number, checks it with
 * the server and goes back to the previous screen on success. OtpPhonePresenter makes the calls
 * and answers through OtpPhoneView on success, or through error and failure lambdas passed with
 * each call. The resend countdown value is kept in a field, so onResume and each successful resend
 * restart the timer from it. The presenter is attached in onCreate and detached in onDestroy.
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

public class OtpPhoneActivity extends AppCompatActivity implements OtpPhoneView {

    /**
     * Latest resend countdown value: set from the extra and by every countDownStart call, and read
     * by onResume.
     */
    private String countDown;
    private PinView pinView;
    private TextView tvCountDown;
    /**
     * Running countdown. It stays null when no countdown value was ever supplied, which is why
     * onDestroy checks it.
     */
    private CountDownTimer timer;
    private OtpPhonePresenter otpPhonePresenter;
    private TextView tvVerifikasi;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpphone);

        otpPhonePresenter = new OtpPhonePresenter();
        otpPhonePresenter.attachView(this, this);
        // "countDownTimer" is kept so onResume can start the countdown from it; without extras
        // no countdown runs.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            countDown = b.getString("countDownTimer");
        }
        initView();
    }

    /**
     * Runs after onCreate and on every return to the screen: re-enables the controls and restarts
     * the countdown from the latest resend value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tvVerifikasi.setClickable(true);
        tvCountDown.setClickable(true);
        pinView.setEnabled(true);
        if (countDown != null) countDownStart(countDown);
    }

    @Override
    protected void onDestroy() {
        // Detached before teardown so that late replies skip the view callbacks.
        otpPhonePresenter.detach();
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onBackPressed();
    }

    private void initView() {
        pinView = findViewById(R.id.pvOTP);
        tvVerifikasi = findViewById(R.id.tvVerifikasi);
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
        // Each edit disables the verify button while the text changes and enables it once the
        // change is done, with any number of cells filled.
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
                // The listener is set again on every edit. A click locks the pin view until the
                // reply arrives and submits the text captured from that edit.
                tvVerifikasi.setOnClickListener(v -> {
                    pinView.setEnabled(false);
                    checkOTP(String.valueOf(s));
                });
            }
        });
        pinView.setItemBackgroundColor(Color.BLACK);
        pinView.setItemBackground(ContextCompat.getDrawable(this, R.drawable.edittext_background));
        pinView.setItemBackgroundResources(R.drawable.edittext_background);
        pinView.setHideLineWhenFilled(false);

        // Starts disabled so nothing can be submitted before the first edit.
        tvVerifikasi.setEnabled(false);
        tvVerifikasi.setBackground(getDrawable(R.drawable.buttonblue_inactive_background));
        // Made unclickable at once, so further taps are ignored until a reply arrives; each
        // outcome makes it clickable again.
        tvCountDown.setOnClickListener(v -> {
            tvCountDown.setClickable(false);
            resendOTP();
        });
    }

    private void countDownStart(String countDownTimer) {
        // timer.start() relies on getCountdownTime passing the new timer through the callback
        // before it returns. The running timer is cancelled first and the resend value kept for
        // onResume.
        if (timer != null) timer.cancel();
        countDown = countDownTimer;
        Function.getCountdownTime(this, tvCountDown, countDownTimer, timer -> this.timer = timer);
        timer.start();
    }

    private void checkOTP(String otpCode) {
        // The spinner shows immediately and the verify request goes out one second (1000 ms)
        // later. Both error paths restore the button and unlock the pin view; success is handled
        // in onVerifyOTPPhone.
        avi.smoothToShow();
        tvVerifikasi.setVisibility(View.GONE);
        new Handler().postDelayed(() -> otpPhonePresenter.verifyOTPPhone(otpCode, (code, message) -> {
            avi.smoothToHide();
            tvVerifikasi.setVisibility(View.VISIBLE);
            Toasty.warning(OtpPhoneActivity.this, message, Toast.LENGTH_LONG, true).show();
            pinView.setEnabled(true);
        }, (message) -> {
            avi.smoothToHide();
            tvVerifikasi.setVisibility(View.VISIBLE);
            Toasty.warning(OtpPhoneActivity.this, message, Toast.LENGTH_LONG, true).show();
            pinView.setEnabled(true);
        }), 1000);
    }

    /**
     * On error or failure the countdown text stays shown and resend becomes clickable again.
     */
    private void resendOTP() {
        otpPhonePresenter.verifyPhone((code, message) -> {
            tvCountDown.setVisibility(View.VISIBLE);
            Toasty.warning(OtpPhoneActivity.this, message, Toast.LENGTH_LONG, true).show();
            tvCountDown.setClickable(true);
        }, (message) -> {
            tvCountDown.setVisibility(View.VISIBLE);
            Toasty.warning(OtpPhoneActivity.this, message, Toast.LENGTH_LONG, true).show();
            tvCountDown.setClickable(true);
        });
    }

    /**
     * Clears the loading state, then returns to the previous screen through onBackPressed and its
     * fade transition.
     */
    @Override
    public void onVerifyOTPPhone() {
        avi.smoothToHide();
        tvVerifikasi.setVisibility(View.VISIBLE);
        pinView.setEnabled(true);
        onBackPressed();
    }

    /**
     * Successful resend: restarts the countdown from the new value, which also becomes the value
     * onResume uses, and makes resend clickable again.
     */
    @Override
    public void onVerifyPhone(String countDown) {
        tvCountDown.setVisibility(View.VISIBLE);
        countDownStart(countDown);
        tvCountDown.setClickable(true);
    }
}

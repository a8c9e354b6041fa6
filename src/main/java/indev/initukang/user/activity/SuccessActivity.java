/*
 * Confirmation screen shown after a completed flow. The caller's name in the "from" extra picks
 * the title, and tapping the start button shows a spinner for one second before moving to sign-in.
 */
package indev.initukang.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wang.avi.AVLoadingIndicatorView;

import indev.initukang.user.R;
import indev.initukang.user.activity.signin.SignInActivity;

public class SuccessActivity extends AppCompatActivity {

    private AVLoadingIndicatorView avi;
    private TextView tvMulai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        tvMulai = findViewById(R.id.tvMulai);
        TextView tvTittle = findViewById(R.id.tvTittle);

        TextView tvFrom = findViewById(R.id.tvFrom);
        avi = findViewById(R.id.aviLoadingDialog);

        tvFrom.setText(getIntent().getStringExtra("from"));
        // Only ChangePasswordActivity and OtpEmailSignUpActivity change the title; any other or
        // missing caller keeps the layout's default text.
        if(tvFrom.getText().toString().equals("ChangePasswordActivity")){
            tvTittle.setText("Kata Sandi di perbarui");
        }
        if(tvFrom.getText().toString().equals("OtpEmailSignUpActivity")){
            tvTittle.setText("Registrasi anda berhasil");
        }

        if (getWindow() != null)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        tvMulai.setClickable(true);
        tvMulai.setOnClickListener(v -> {
            Handler handler = new Handler();
            // The button is disabled and hidden before the delay, so repeated taps cannot queue
            // more than one sign-in launch.
            tvMulai.setClickable(false);
            tvMulai.setVisibility(View.GONE);
            avi.smoothToShow();
            handler.postDelayed(() -> {
                avi.smoothToHide();
                gotoLogin();
            }, 1000);
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Re-enables the button when the screen comes back, since the tap handler disabled it.
        tvMulai.setClickable(true);
    }

    private void gotoLogin(){
        Intent intent = new Intent(this, SignInActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing SignInActivity in the task and drops the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        finish();
    }
}

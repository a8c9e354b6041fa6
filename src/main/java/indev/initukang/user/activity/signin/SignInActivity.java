/*
 * Checks that both fields are filled, then locks the form and, after a one-second pause, asks
 * SignInPresenter to sign in. The activity is both the SignInView and a ProfileView. When
 * SignInPresenter reports stored tokens through onSignIn, a ProfilePresenter loads the profile,
 * and only its success starts the Pusher service and replaces the task with the dashboard. Every
 * error or failure callback unlocks the form and shows a toast, so the user can retry.
 */
package indev.initukang.user.activity.signin;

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

import indev.initukang.user.IniTukang;
import indev.initukang.user.R;
import indev.initukang.user.activity.resetpassword.ResetPasswordActivity;
import indev.initukang.user.activity.signup.SignUpActivity;
import indev.initukang.user.entity.User;
import indev.initukang.user.fragment.FragmentActivity;
import indev.initukang.user.fragment.profile.ProfilePresenter;
import indev.initukang.user.fragment.profile.ProfileView;

/**
 * Sign-in with email and password. The tokens are stored first, then the profile is loaded and the
 * dashboard opens; links lead to the forgot-password and sign-up screens.
 */
public class SignInActivity extends AppCompatActivity implements SignInView, ProfileView {

    /**
     * Spinner shown in place of tvMasuk while a request runs.
     */
    private AVLoadingIndicatorView avi;
    private EditText etEmail, etKataSandi;
    private TextView tvErrorEmail, tvErrorPassword, tvMasuk, tvLupaKataSandi, tvDaftar;

    private SignInPresenter signInPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        signInPresenter = new SignInPresenter();
        // The activity serves as both view and context; onDestroy detaches them, so a late success
        // reaches no finished screen.
        signInPresenter.attachView(this, this);

        tvMasuk = findViewById(R.id.tvMasuk);
        tvLupaKataSandi = findViewById(R.id.tvLupaKataSandi);
        tvDaftar = findViewById(R.id.tvDaftar);
        tvErrorEmail = findViewById(R.id.tvErrorEmail);
        tvErrorPassword = findViewById(R.id.tvErrorPassword);
        etEmail = findViewById(R.id.etEmail);
        etKataSandi = findViewById(R.id.etKataSandi);
        avi = findViewById(R.id.avi);

        tvMasuk.setOnClickListener(v -> checkSignIn(etEmail.getText().toString(), etKataSandi.getText().toString()));

        tvLupaKataSandi.setOnClickListener(v -> {
            // Made clickable again in onResume, so a double tap opens one screen.
            tvLupaKataSandi.setClickable(false);
            startActivity(new Intent(SignInActivity.this, ResetPasswordActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        tvDaftar.setOnClickListener(v -> {
            // Made clickable again in onResume; finish makes sign-up replace this screen rather
            // than stack on it.
            tvDaftar.setClickable(false);
            startActivity(new Intent(SignInActivity.this, SignUpActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the click lock set when a linked screen was opened.
        tvLupaKataSandi.setClickable(true);
        tvDaftar.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        // Detaching first means a success that arrives later finds no view or context.
        signInPresenter.detach();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onBackPressed();
    }

    /**
     * Both fields are checked on every tap, so each empty one shows its error and shakes at once;
     * the request goes out only when both are filled.
     */
    private void checkSignIn(String email, String password) {
        boolean emailValidate = false, passwordValidate = false;

        // Only the length is checked, so a single space counts as filled; no trimming or email
        // format check happens here.
        if (email.length() >= 1) {
            tvErrorEmail.setVisibility(View.GONE);
            etEmail.setTextColor(Color.parseColor("#2F2F2F"));
            etEmail.setBackground(getDrawable(R.drawable.edittext_background));
            emailValidate = true;
        } else {
            tvErrorEmail.setVisibility(View.VISIBLE);
            etEmail.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            etEmail.setBackground(getDrawable(R.drawable.edittext_error_background));
            // The shake lasts 1000 ms and plays again on each tap while the field is empty.
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(etEmail);
        }

        if (password.length() >= 1) {
            tvErrorPassword.setVisibility(View.GONE);
            etKataSandi.setTextColor(Color.parseColor("#2F2F2F"));
            etKataSandi.setBackground(getDrawable(R.drawable.edittext_background));
            passwordValidate = true;
        } else {
            tvErrorPassword.setVisibility(View.VISIBLE);
            etKataSandi.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            etKataSandi.setBackground(getDrawable(R.drawable.edittext_error_background));
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(etKataSandi);
        }

        if (emailValidate && passwordValidate) {
            // Locking before the delay hides tvMasuk, so no second request can be queued during
            // the one-second wait or the call itself.
            loadingMode(true);
            // The Handler is made on the UI thread, so the request starts there after 1000 ms.
            // Warnings show the HTTP error text, Toasty.error shows failures such as a lost
            // connection or an empty body, and success continues in onSignIn with the form still
            // locked.
            new Handler().postDelayed(() -> signInPresenter.signIn(email, password, (code, message) -> {
                loadingMode(false);
                Toasty.warning(SignInActivity.this, message, Toast.LENGTH_LONG, true).show();
            }, message -> {
                loadingMode(false);
                Toasty.error(SignInActivity.this, message, Toast.LENGTH_LONG, true).show();
            }), 1000);
        }
    }

    /**
     * true disables the inputs and swaps the submit label for the spinner; false reverses both.
     */
    private void loadingMode(boolean mode) {
        // The forgot-password and sign-up links are locked too, so no screen opens mid-request.
        etEmail.setEnabled(!mode);
        etKataSandi.setEnabled(!mode);
        tvLupaKataSandi.setEnabled(!mode);
        tvDaftar.setEnabled(!mode);

        if (mode) {
            tvMasuk.setVisibility(View.GONE);
            avi.setVisibility(View.VISIBLE);
            avi.smoothToShow();
        } else {
            tvMasuk.setVisibility(View.VISIBLE);
            avi.smoothToHide();
            avi.setVisibility(View.GONE);
        }
    }

    private void gotoDashBoard() {
        Intent intent = new Intent(SignInActivity.this, FragmentActivity.class);
        // Clearing the task stops Back from returning to the sign-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * The tokens are stored; the profile is loaded with them, then the Pusher service starts and
     * the dashboard opens.
     */
    @Override
    public void onSignIn() {
        // A new presenter with this activity as its view; the onSignInProfile it calls is the
        // empty method below.
        ProfilePresenter profilePresenter = new ProfilePresenter();
        profilePresenter.attachView(this, this);
        // signInProfile reads the access token stored just before, so this runs only after
        // SignInPresenter wrote it.
        profilePresenter.signInProfile(() -> {
                    // Pusher starts only once the profile is saved, before the dashboard opens.
                    IniTukang.startPusherService();
                    gotoDashBoard();
                }, (code, message) -> {
                    // Unlocks the form so the user can try again; the stored tokens are not
                    // touched here.
                    loadingMode(false);
                    Toasty.warning(SignInActivity.this, message, Toast.LENGTH_LONG, true).show();
                },
                message -> {
                    loadingMode(false);
                    Toasty.error(SignInActivity.this, message, Toast.LENGTH_LONG, true).show();
                });
    }

    /**
     * Empty: navigation happens in the success callback passed to signInProfile.
     */
    @Override
    public void onSignInProfile(User user) {

    }
}

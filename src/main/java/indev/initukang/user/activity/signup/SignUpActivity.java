/*
 * Runs the registration screen, with two routes. The email form checks name, email and password
 * locally and then, after one second, asks the presenter to post the sign-up; on success it opens
 * the email OTP screen. Facebook and Google sign-in each get a provider token, and the presenter
 * exchanges it for app tokens. onSuccessSocmed then loads the profile, starts the Pusher service
 * and replaces the task with the dashboard. loadingMode locks the form while a request is pending,
 * and the failure callbacks unlock it. The presenter is attached in onCreate and detached in
 * onDestroy.
 */
package indev.initukang.user.activity.signup;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.wang.avi.AVLoadingIndicatorView;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.IniTukang;
import indev.initukang.user.R;
import indev.initukang.user.activity.signin.SignInActivity;
import indev.initukang.user.entity.User;
import indev.initukang.user.fragment.FragmentActivity;
import indev.initukang.user.fragment.profile.ProfilePresenter;
import indev.initukang.user.fragment.profile.ProfileView;
import indev.initukang.user.library.GoogleLoginOption;
import indev.initukang.user.utils.Function;

import java.io.IOException;

import timber.log.Timber;

public class SignUpActivity extends AppCompatActivity implements SignUpView, ProfileView {

    private AVLoadingIndicatorView avi;
    private SignInButton signInGoogle;
    private EditText etNamaLengkap, etEmail, etKataSandi;
    private TextView tvErrorNamaLengkap, tvErrorEmail, tvMasuk, tvErrorPassword, tvDaftar;
    private CallbackManager callbackManager;
    private LoginButton signInFb;
    private boolean isFBLoggedIn;
    private AccessToken accessToken;
    private GoogleSignInClient googleSignInClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it, so other
     * results skip the Google branch.
     */
    private int googleCode = 58;

    private SignUpPresenter signUpPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        signUpPresenter = new SignUpPresenter();
        // The activity serves as both the view and the Context the presenter uses for strings
        // while attached.
        signUpPresenter.attachView(this, this);
        initView();

        callbackManager = CallbackManager.Factory.create();
        signInFb.unregisterCallback(callbackManager);

        // The callback is registered on the LoginManager singleton, not the button, and fires only
        // because onActivityResult forwards results to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        // The Graph "me" response object is not read; only the login result's
                        // token is sent on, under the driver name "facebook".
                        GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), (object, response) -> {

                            String token = result.getAccessToken().getToken();
                            // An HTTP error's status code is dropped, so both error kinds end in
                            // socmedFailed with just the message.
                            signUpPresenter.checkSignUpSocmed(SignUpActivity.this, "facebook", token, (code, message) -> socmedFailed(message),
                                    (message) -> socmedFailed(message));
                        });

                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email");
                        // Asks the Graph API for only the id, name and email fields.
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled Facebook login unlocks the form that the button click
                        // locked.
                        loadingMode(false);
                        Toasty.warning(SignUpActivity.this, "Cancelled", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        loadingMode(false);
                        Toasty.error(SignUpActivity.this, "There was an error getting facebook data", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Detaching before super means presenter callbacks that arrive after destruction find a
        // null view and skip it.
        signUpPresenter.detach();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the Facebook manager, whatever its request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == googleCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when Google sign-in failed; that is only logged,
                // and the form unlocks only through the RESULT_CANCELED check below.
                googleSignInResult(task.getResult(ApiException.class));
            } catch (ApiException ex) {
                ex.printStackTrace();
                Timber.d(ex);
            }
        }

        // Applies to either provider, so a dismissed Facebook or Google screen restores the form.
        if (resultCode == RESULT_CANCELED) {
            loadingMode(false);
        }
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onBackPressed();
    }

    private void googleLogin() {
        // Signs out an account cached from an earlier sign-in before a new sign-in intent starts.
        if (GoogleSignIn.getLastSignedInAccount(SignUpActivity.this) != null) {
            GoogleSignIn.getClient(SignUpActivity.this, GoogleLoginOption.getGso()).signOut();
        }

        googleSignInClient = GoogleSignIn.getClient(SignUpActivity.this, GoogleLoginOption.getGso());
        startActivityForResult(googleSignInClient.getSignInIntent(), googleCode);
    }

    private void googleSignInResult(GoogleSignInAccount gsa) {
        // The token request blocks, so it runs off the main thread
        AsyncTask.execute(() -> {
            try {
                if (gsa.getAccount() != null) {
                    // Requests an OAuth token for the email and profile scopes; with a null
                    // account no token is requested and nothing is sent.
                    String token = GoogleAuthUtil.getToken(SignUpActivity.this, gsa.getAccount(), "oauth2:email profile", new Bundle());
                    signUpPresenter.checkSignUpSocmed(SignUpActivity.this, "google", token, (code, message) -> socmedFailed(message),
                            (message) -> socmedFailed(message));
                }
            } catch (IOException | GoogleAuthException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * true disables the three fields and every button and swaps the Daftar label for the spinner;
     * false reverses each step.
     */
    private void loadingMode(boolean mode) {
        etEmail.setEnabled(!mode);
        etKataSandi.setEnabled(!mode);
        etNamaLengkap.setEnabled(!mode);
        // Daftar is blocked through clickability rather than the enabled state, unlike the other
        // views here.
        tvDaftar.setClickable(!mode);
        tvMasuk.setEnabled(!mode);
        signInFb.setEnabled(!mode);
        signInGoogle.setEnabled(!mode);

        if (mode) {
            tvDaftar.setVisibility(View.GONE);
            avi.setVisibility(View.VISIBLE);
            avi.smoothToShow();
        } else {
            tvDaftar.setVisibility(View.VISIBLE);
            avi.smoothToHide();
            avi.setVisibility(View.GONE);
        }
    }

    private void initView() {
        tvDaftar = findViewById(R.id.tvDaftar);
        tvMasuk = findViewById(R.id.tvMasuk);
        TextView tvMintaKode = findViewById(R.id.tvMintaKode);
        tvErrorNamaLengkap = findViewById(R.id.tvErrorNamaLengkap);
        tvErrorEmail = findViewById(R.id.tvErrorEmail);
        tvErrorPassword = findViewById(R.id.tvErrorPassword);
        etNamaLengkap = findViewById(R.id.etNamaLengkap);
        etEmail = findViewById(R.id.etEmail);
        etKataSandi = findViewById(R.id.etKataSandi);
        avi = findViewById(R.id.avi);
        ImageButton ibGoogle = findViewById(R.id.ibGoogle);
        signInGoogle = findViewById(R.id.login_google);
        signInFb = findViewById(R.id.login_fb);

        // Signs out a client kept from a previous attempt, then locks the form before starting the
        // Google flow.
        ibGoogle.setOnClickListener(v -> {
            if (googleSignInClient != null) {
                googleSignInClient.signOut();
            }

            loadingMode(true);
            googleLogin();
        });

        // The field values are read at click time, not when the listener is set.
        tvDaftar.setOnClickListener(v -> checkSignUp(etNamaLengkap.getText().toString(), etEmail.getText().toString(), etKataSandi.getText().toString()));

        tvMasuk.setOnClickListener(v -> {
            // Blocks a second tap from starting another sign-in screen before finish removes this
            // one from the back stack.
            tvMasuk.setClickable(false);
            startActivity(new Intent(SignUpActivity.this, SignInActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        });

        tvMintaKode.setOnClickListener(v -> {

        });

        signInFb.setOnClickListener(v -> {
            loadingMode(true);
            accessToken = AccessToken.getCurrentAccessToken();
            // An existing unexpired token is logged out so that logInWithReadPermissions runs a
            // fresh login and returns a new token.
            isFBLoggedIn = accessToken != null && !accessToken.isExpired();
            if (isFBLoggedIn) {
                LoginManager.getInstance().logOut();
            }

            LoginManager.getInstance().logInWithReadPermissions(this, Function.fbPermissionNeeds);
        });
    }

    /**
     * Each field is checked on its own, so every invalid field shows its error and shakes in one
     * pass. Name needs at least 1 character, email must pass Function.isValidEmail, and password
     * needs at least 8 characters: "abc1234" (7) fails, "abc12345" passes.
     */
    private void checkSignUp(String name, String email, String password) {
        boolean namaLengkapValidate = false, emailValidate = false, passwordValidate = false;

        // Created on the main thread, so the delayed request below is started there.
        Handler handler = new Handler();

        if (name.length() >= 1) {
            tvErrorNamaLengkap.setVisibility(View.GONE);
            etNamaLengkap.setTextColor(Color.parseColor("#2F2F2F"));
            etNamaLengkap.setBackground(getDrawable(R.drawable.edittext_background));
            namaLengkapValidate = true;
        } else {
            tvErrorNamaLengkap.setVisibility(View.VISIBLE);
            etNamaLengkap.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            etNamaLengkap.setBackground(getDrawable(R.drawable.edittext_error_background));
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(etNamaLengkap);
        }

        if (Function.isValidEmail(email)) {
            tvErrorEmail.setVisibility(View.GONE);
            etEmail.setTextColor(Color.parseColor("#2F2F2F"));
            etEmail.setBackground(getDrawable(R.drawable.edittext_background));
            emailValidate = true;
        } else {
            tvErrorEmail.setVisibility(View.VISIBLE);
            etEmail.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            etEmail.setBackground(getDrawable(R.drawable.edittext_error_background));
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(etEmail);
        }

        if (password.length() >= 8) {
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

        // The request is only sent when all three checks pass; the form stays locked until a
        // callback below or onSignUp unlocks it.
        if (namaLengkapValidate && emailValidate && passwordValidate) {
            avi.smoothToShow();
            tvDaftar.setVisibility(View.GONE);
            loadingMode(true);
            // The error callback handles a non-2xx status with a warning toast, and the failure
            // callback handles a network failure with an error toast; both restore the Daftar
            // button first.
            handler.postDelayed(() -> signUpPresenter.checkSignUpAction(email, name, password, (code, message) -> {
                avi.smoothToHide();
                tvDaftar.setVisibility(View.VISIBLE);
                loadingMode(false);
                Toasty.warning(SignUpActivity.this, message, Toast.LENGTH_LONG, true).show();
            }, message -> {
                avi.smoothToHide();
                tvDaftar.setVisibility(View.VISIBLE);
                loadingMode(false);
                Toasty.error(SignUpActivity.this, message, Toast.LENGTH_LONG, true).show();
            }), 1000);
        }
    }

    private void gotoOTPEmail(String email, String password, String password_confirmation, String countDownTimer) {
        Intent intent = new Intent(this, OtpEmailSignUpActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        intent.putExtra("password_confirmation", password_confirmation);
        intent.putExtra("countDownTimer", countDownTimer);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void gotoDashBoard() {
        Intent intent = new Intent(SignUpActivity.this, FragmentActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the dashboard cannot
        // return to sign-up.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onSignUp(String email, String password, String resend) {
        avi.smoothToHide();
        tvDaftar.setVisibility(View.VISIBLE);
        loadingMode(false);
        // The password is passed twice, filling both the password and password_confirmation
        // extras.
        gotoOTPEmail(email, password, password, resend);
    }

    @Override
    public void onSuccessSocmed() {
        // A fresh profile presenter is attached to this activity as its ProfileView; the stored
        // app token from checkSignUpSocmed must already be written before this runs.
        ProfilePresenter profilePresenter = new ProfilePresenter();
        profilePresenter.attachView(this, this);
        profilePresenter.signInProfile(() -> {
                    // The Pusher service starts only after the profile request succeeds, just
                    // before the dashboard opens.
                    IniTukang.startPusherService();
                    gotoDashBoard();
                }, (code, message) -> socmedFailed(message),
                (message) -> socmedFailed(message));
    }

    /**
     * A refused or failed social sign-in gives the form back before the warning.
     */
    private void socmedFailed(String message) {
        loadingMode(false);
        Toasty.warning(SignUpActivity.this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSignInProfile(User user) {

    }
}

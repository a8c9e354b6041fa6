/*
 * Profile settings screen that shows the stored user's photo, name, email and phone and marks
 * email and phone as verified or not. From it the user can request an email or phone OTP, open the
 * edit screen, or sign out. Taps go to AturProfilPresenter or SignOutPresenter, both attached in
 * onCreate and detached in onDestroy, and results come back through onVerifyEmail, onVerifyPhone
 * and onSignOut. Rows turn unclickable when tapped to block repeat taps; error callbacks re-enable
 * them, and so does onResume when the user returns.
 */
package indev.initukang.user.activity.aturprofil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.IniTukang;
import indev.initukang.user.R;
import indev.initukang.user.activity.signup.OtpEmailActivity;
import indev.initukang.user.activity.signup.OtpPhoneActivity;
import indev.initukang.user.activity.ubahprofil.UbahProfilActivity;
import indev.initukang.user.entity.User;
import indev.initukang.user.globalmvp.SignOutPresenter;
import indev.initukang.user.globalmvp.SignOutView;
import indev.initukang.user.utils.Function;

public class AturProfilActivity extends AppCompatActivity implements SignOutView, AturProfilView {

    private ImageView ivProfilePhoto,ivTickEmail,ivTickNomorTelepon;
    private LinearLayout llInfoEmail,llInfoNomorTelepon;
    private TextView tvUbah,tvKeluar,tvNamaLengkap,tvAlamatEmail,tvCall;
    private Toolbar tbar;
    private SignOutPresenter signOutPresenter;
    private AVLoadingIndicatorView avi;
    private AturProfilPresenter aturProfilPresenter;

    /**
     * Presenters are attached before initView so the click listeners set there always reach a
     * presenter that has a view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atur_profil);
        signOutPresenter = new SignOutPresenter();
        signOutPresenter.attachView(this,this);
        aturProfilPresenter = new AturProfilPresenter();
        aturProfilPresenter.attachView(this,this);
        initView();
    }

    /**
     * Re-reads the stored profile on every return, so changes made on the edit or OTP screens show
     * up here. On first launch this repeats the work initView has just done.
     */
    @Override
    protected void onResume() {
        super.onResume();
        User user = Function.readUserProfile(this);
        if(user != null){
            // An empty image string skips Glide and leaves ivProfilePhoto showing whatever it had.
            if(!user.getImage().equals("")){
                Glide.with(this)
                        .load(user.getImage())
                        .centerCrop()
                        .placeholder(R.drawable.progresshud_spinner)
                        .into(ivProfilePhoto);
            }

            // Taps disable these views; coming back to the screen is what re-enables them after a
            // successful tap that opened another screen.
            llInfoEmail.setClickable(true);
            llInfoNomorTelepon.setClickable(true);
            tvUbah.setClickable(true);
            tvNamaLengkap.setText(user.getName());
            tvAlamatEmail.setText(user.getEmail());
            tvCall.setText(user.getPhone());
            checkVerified();
        }
    }

    /**
     * When getChangedEmail is true, the tick is hidden and the tappable info row is shown so the
     * user can request an OTP; when false, the tick shows and the row is hidden. The phone row
     * follows the same rule with getChangedPhone. With no stored profile, visibility stays as it
     * was.
     */
    private void checkVerified(){
        User user = Function.readUserProfile(this);
        if(user == null){
            return;
        }

        if(user.getChangedEmail()){
            ivTickEmail.setVisibility(View.GONE);
            llInfoEmail.setVisibility(View.VISIBLE);
        }
        else {
            ivTickEmail.setVisibility(View.VISIBLE);
            llInfoEmail.setVisibility(View.GONE);
        }

        if(user.getChangedPhone()){
            ivTickNomorTelepon.setVisibility(View.GONE);
            llInfoNomorTelepon.setVisibility(View.VISIBLE);
        }
        else {
            ivTickNomorTelepon.setVisibility(View.VISIBLE);
            llInfoNomorTelepon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner in place of the Keluar text, then waits 1000 ms before calling signOut.
     * Both error callbacks restore the text, show the message as a warning and leave the screen;
     * success is handled in onSignOut.
     */
    private void checkSignOut(){
        // The no-argument Handler binds to the current thread's Looper; this runs from a dialog
        // button click, on the main thread.
        Handler handler = new Handler();
        avi.smoothToShow();
        tvKeluar.setVisibility(View.GONE);
        handler.postDelayed(() -> signOutPresenter.signOut((code, message) -> {
                    avi.smoothToHide();
                    tvKeluar.setVisibility(View.VISIBLE);
                    Toasty.warning(this, message, Toast.LENGTH_LONG, true).show();
                    onBackPressed();
                }, message -> {
                    avi.smoothToHide();
                    tvKeluar.setVisibility(View.VISIBLE);
                    Toasty.warning(this, message, Toast.LENGTH_LONG, true).show();
                    onBackPressed();
                }), 1000);
    }

    /**
     * Starts OtpEmailActivity with a fade transition, passing the email and the server's resend
     * value under the extras "email" and "countDownTimer".
     */
    private void gotoOTPEmail(String email, String countDownTimer){
        Intent intent = new Intent(this, OtpEmailActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("countDownTimer", countDownTimer);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same as gotoOTPEmail, but opens OtpPhoneActivity and uses the "phone" extra.
     */
    private void gotoOTPPhone(String phone,String countDownTimer){
        Intent intent = new Intent(this, OtpPhoneActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("countDownTimer", countDownTimer);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Hides the default title and shows the Up arrow; does nothing if no support action bar was
     * set.
     */
    private void get_action_bar() {
        setSupportActionBar(tbar);
        ActionBar ab = getSupportActionBar();
        if (ab == null) return;

        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The Up arrow acts like Back, and the call still falls through to the superclass, whose
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds all views, fills them from the stored profile and wires the click listeners. With no
     * stored profile it returns before any listener is set, so no row or button reacts to taps.
     */
    private void initView(){
        tbar = findViewById(R.id.toolbar);
        get_action_bar();

        ivTickEmail = findViewById(R.id.ivTickEmail);
        ivTickNomorTelepon = findViewById(R.id.ivTickNomorTelepon);
        ivProfilePhoto = findViewById(R.id.ivProfilePhoto);
        llInfoEmail = findViewById(R.id.llInfoEmail);
        llInfoNomorTelepon = findViewById(R.id.llInfoNomorTelepon);
        tvUbah = findViewById(R.id.tvUbah);
        tvKeluar = findViewById(R.id.tvKeluar);
        tvNamaLengkap = findViewById(R.id.tvNamaLengkap);
        tvAlamatEmail = findViewById(R.id.tvAlamatEmail);
        tvCall = findViewById(R.id.tvCall);
        avi = findViewById(R.id.avi);

        User user = Function.readUserProfile(this);
        if(user == null){
            return;
        }

        if(!user.getImage().equals("")){
            Glide.with(this)
                    .load(user.getImage())
                    .centerCrop()
                    .placeholder(R.drawable.progresshud_spinner)
                    .into(ivProfilePhoto);
        }

        tvNamaLengkap.setText(user.getName());
        tvAlamatEmail.setText(user.getEmail());
        tvCall.setText(user.getPhone());
        checkVerified();

        // The row stays unclickable while the request runs. An HTTP error re-enables it with a
        // warning toast, and a transport failure with an error toast. On success, onVerifyEmail
        // opens the OTP screen and onResume re-enables the row on return.
        llInfoEmail.setOnClickListener(v -> {
            llInfoEmail.setClickable(false);
            aturProfilPresenter.verifyEmail((code, message) -> {
                llInfoEmail.setClickable(true);
                Toasty.warning(this, message, Toast.LENGTH_LONG, true).show();
            }, message -> {
                llInfoEmail.setClickable(true);
                Toasty.error(this, message, Toast.LENGTH_LONG, true).show();
            });
        });

        // Same pattern for the phone row; onVerifyPhone also re-enables it when the stored phone
        // number is empty.
        llInfoNomorTelepon.setOnClickListener(v -> {
            llInfoNomorTelepon.setClickable(false);
            aturProfilPresenter.verifyPhone((code, message) -> {
                llInfoNomorTelepon.setClickable(true);
                Toasty.warning(this, message, Toast.LENGTH_LONG, true).show();
            }, message -> {
                llInfoNomorTelepon.setClickable(true);
                Toasty.error(this, message, Toast.LENGTH_LONG, true).show();
            });
        });

        // Stays disabled until onResume, so a double tap cannot open the edit screen twice.
        tvUbah.setOnClickListener(v -> {
            tvUbah.setClickable(false);
            startActivity(new Intent(this, UbahProfilActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        // The confirmation dialog cannot be cancelled with Back, so only Keluar or Batal closes
        // it.
        tvKeluar.setOnClickListener(v -> {
            AlertDialog.Builder konfirmasiKeluar = new AlertDialog.Builder(this);
            konfirmasiKeluar.setTitle("Konfirmasi");
            konfirmasiKeluar.setMessage("Apakah anda yakin ingin keluar dari Akun Anda?");
            konfirmasiKeluar.setCancelable(false);
            konfirmasiKeluar.setPositiveButton("Keluar", (dialog, which) -> {
                // Disabling the button first stops a second sign-out from starting during the
                // one-second delay.
                tvKeluar.setClickable(false);
                checkSignOut();
            });
            konfirmasiKeluar.setNegativeButton("Batal", (dialog, which) -> dialog.dismiss());
            konfirmasiKeluar.show();
        });


    }

    /**
     * Success path of sign-out: hides the spinner, stops the Pusher service through IniTukang,
     * then leaves the screen.
     */
    @Override
    public void onSignOut() {
        avi.smoothToHide();
        tvKeluar.setVisibility(View.VISIBLE);
        IniTukang.stopPusherService();
        onBackPressed();
    }

    /**
     * Detaching first keeps late replies from reaching this destroyed activity through either
     * presenter.
     */
    @Override
    protected void onDestroy() {
        aturProfilPresenter.detach();
        signOutPresenter.detach();
        super.onDestroy();
    }

    /**
     * Takes the email from the stored profile, not from the server reply. With no stored profile
     * nothing opens, and the row stays unclickable until onResume.
     */
    @Override
    public void onVerifyEmail(String countDownTimer) {
        User user = Function.readUserProfile(this);
        if(user != null){
            gotoOTPEmail(user.getEmail(), countDownTimer);
        }
    }

    @Override
    public void onVerifyPhone(String countDownTimer) {
        User user = Function.readUserProfile(this);
        if(user != null){
            // With an empty phone number the user is warned and no OTP screen opens, so the row
            // is enabled again here.
            if(user.getPhone().equals("")){
                llInfoNomorTelepon.setClickable(true);
                Toasty.warning(this, "Nomor telepon masih kosong. Silahkan lengkapi nomor telepon anda.", Toast.LENGTH_LONG, true).show();
            }else{
                gotoOTPPhone(user.getPhone(),countDownTimer);
            }
        }
    }
}

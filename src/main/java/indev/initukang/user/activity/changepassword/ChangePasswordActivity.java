package indev.initukang.user.activity.changepassword;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.wang.avi.AVLoadingIndicatorView;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.R;
import indev.initukang.user.activity.SuccessActivity;

/**
 * Form for setting a new password with the email and token taken from the launching intent; the
 * presenter sends the request.
 */
public class ChangePasswordActivity extends AppCompatActivity implements ChangePasswordView {
    private String email, token;

    private EditText etKataSandi, etKonfirmasiKataSandi;
    private TextView tvErrorPassword, tvErrorPasswordConf;
    private TextView tvPerbarui;
    private AVLoadingIndicatorView avi;

    private ChangePasswordPresenter changePasswordPresenter;

    @Override
    protected void onDestroy() {
        // Detaching first makes a late success response skip onChangePassword instead of reaching
        // this destroyed screen.
        changePasswordPresenter.detach();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        changePasswordPresenter = new ChangePasswordPresenter();
        // The activity serves as both view and Context; both references are dropped again in
        // onDestroy.
        changePasswordPresenter.attachView(this, this);

        Bundle bundle = getIntent().getExtras();

        // Without extras, initView never runs, so no click listener is set and nothing can be
        // submitted.
        if (bundle != null) {
            email = bundle.getString("email");
            token = bundle.getString("token");

            initView();
        }
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onBackPressed();
    }

    /**
     * Method ini digunakan untuk inisialisasi view dari berbagai elemen
     * pada layout.
     */
    private void initView() {
        tvPerbarui = findViewById(R.id.tvPerbarui);

        etKataSandi = findViewById(R.id.etKataSandi);
        etKonfirmasiKataSandi = findViewById(R.id.etKonfirmasiKataSandi);

        tvErrorPassword = findViewById(R.id.tvErrorPassword);
        tvErrorPasswordConf = findViewById(R.id.tvErrorPasswordConf);

        avi = findViewById(R.id.avi_main);

        tvPerbarui.setOnClickListener(v -> {
            changePassword(
                    email,
                    token,
                    etKataSandi.getText().toString(),
                    etKonfirmasiKataSandi.getText().toString()
            );
        });

    }

    /**
     * Method ini digunakan untuk memperbarui kata sandi. Sebelum proses
     * memperbarui kata sandi, akan dilakukan validasi untuk memastikan bahwa
     * kata sandi baru dan konfirmasi kata sandi adalah sesuai.
     *
     * @param email                 pengguna digunakan pada argumen saat memanggil
     *                              method changePassword pada presenter untuk
     *                              dikirim ke server API.
     * @param token                 token dari email pengguna digunakan pada argumen
     *                              saat memanggil method changePassword pada
     *                              presenter untuk dikirim ke server API.
     * @param kataSandi             kata sandi baru pengguna digunakan untuk
     *                              memperbarui kata sandi pengguna pada server API.
     * @param konfirmasiKataSandi   konfirmasi kata sandi pengguna juga digunakan
     *                              untuk memperbarui kata sandi pengguna pada
     *                              server API.
     */
    private void changePassword(
            String email,
            String token,
            String kataSandi,
            String konfirmasiKataSandi) {

        Handler handler = new Handler();

        // Length is checked before matching, so one tap shows at most one error message; e.g. a
        // 7-character password shows only the length error even if the confirmation differs.
        if (kataSandi.length() < 8) {
            tvErrorPasswordConf.setVisibility(View.GONE);
            etKonfirmasiKataSandi.setTextColor(Color.parseColor("#2F2F2F"));
            etKonfirmasiKataSandi.setBackground(getDrawable(R.drawable.edittext_background));
            tvErrorPassword.setText("Kata sandi kurang dari 8 digit");
            tvErrorPassword.setVisibility(View.VISIBLE);
            etKataSandi.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            etKataSandi.setBackground(getDrawable(R.drawable.edittext_error_background));
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(etKataSandi);
        } else if (!konfirmasiKataSandi.contentEquals(kataSandi)) {
            tvErrorPassword.setVisibility(View.GONE);
            etKataSandi.setTextColor(Color.parseColor("#2F2F2F"));
            etKataSandi.setBackground(getDrawable(R.drawable.edittext_background));
            tvErrorPasswordConf.setText("Konfirmasi kata sandi tidak sesuai");
            tvErrorPasswordConf.setVisibility(View.VISIBLE);
            etKonfirmasiKataSandi.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            etKonfirmasiKataSandi.setBackground(getDrawable(R.drawable.edittext_error_background));
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(etKonfirmasiKataSandi);
        } else {
            // Both checks passed, so both fields go back to their normal look before sending.
            tvErrorPassword.setVisibility(View.GONE);
            etKataSandi.setTextColor(Color.parseColor("#2F2F2F"));
            etKataSandi.setBackground(getDrawable(R.drawable.edittext_background));
            tvErrorPasswordConf.setVisibility(View.GONE);
            etKonfirmasiKataSandi.setTextColor(Color.parseColor("#2F2F2F"));
            etKonfirmasiKataSandi.setBackground(getDrawable(R.drawable.edittext_background));

            // Hides the button until a callback ends loading, so the same form cannot be sent
            // twice meanwhile.
            loadingMode(true);

            // The request starts 1000 ms after loading shows, so the indicator stays up at least
            // that long. The error callback gets the HTTP code and a message; the failure callback
            // gets only a message.
            handler.postDelayed(() -> changePasswordPresenter.changePassword(
                    email,
                    token,
                    kataSandi,
                    konfirmasiKataSandi,
                    (code, message) -> {
                        loadingMode(false);
                        Toasty.warning(this, message, Toasty.LENGTH_LONG, true).show();
                    },
                    message -> {
                        loadingMode(false);
                        Toasty.error(this, message, Toasty.LENGTH_LONG, true).show();
                    }), 1000);
        }

    }

    /**
     * Method ini digunakan untuk berpindak ke SuccessActivity untuk menampilkan
     * informasi bahwa pengguna berhasil melakukan ubah kata sandi.
     */
    private void gotoSuccess() {
        Intent intent = new Intent(this, SuccessActivity.class);
        // Tells SuccessActivity which screen opened it.
        intent.putExtra("from", "ChangePasswordActivity");
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing removes the form from the back stack, so back from the success screen does not
        // return here.
        finish();
    }

    /**
     * Method ini digunakan untuk mengubah tampilan menjadi loading mode atau
     * normal mode pada layout activity ini.
     *
     * @param loading menentukan tampilan menjadi loading mode jika bernilai true,
     *                atau normal mode jika bernilai false.
     */
    void loadingMode(boolean loading) {
        // Fields are locked while loading so the sent values cannot be edited mid-request.
        etKataSandi.setEnabled(!loading);
        etKonfirmasiKataSandi.setEnabled(!loading);

        if (loading) {
            tvPerbarui.setVisibility(View.GONE);
            avi.setVisibility(View.VISIBLE);
            avi.smoothToShow();
        } else {
            tvPerbarui.setVisibility(View.VISIBLE);
            avi.smoothToHide();
            avi.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChangePassword() {
        // Restores the form before leaving; gotoSuccess then finishes this screen.
        loadingMode(false);
        gotoSuccess();
    }
}

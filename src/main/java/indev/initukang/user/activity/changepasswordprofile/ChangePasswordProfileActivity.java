/*
 * Lets a signed-in user change the password by entering the old one, a new one and its
 * confirmation. A tap on the save button runs checkKataSandi, which validates all three fields
 * locally and marks each faulty field with a red style, a message and a shake. Only when every
 * check passes does it hand the values to the presenter and show the loading indicator. After a
 * failed check the form is unlocked at once. After a request, the form stays locked until the
 * presenter reports back, either through onChangePassword, which opens the success screen and
 * closes this one, or through the two callbacks, which show a toast and unlock the form.
 */
package indev.initukang.user.activity.changepasswordprofile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.wang.avi.AVLoadingIndicatorView;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.R;

public class ChangePasswordProfileActivity extends AppCompatActivity implements ChangePasswordProfileView {

    private EditText etKataSandiLama, etKataSandiBaru, etKonfirmasiKataSandiBaru;
    /**
     * Each error label sits under its own field and is shown or hidden by checkKataSandi;
     * tvErrorPasswordConf carries either the length message or the mismatch message.
     */
    private TextView tvErrorPassword, tvErrorPasswordNew, tvErrorPasswordConf;
    private TextView tvSimpanKataSandi;
    private AVLoadingIndicatorView avi;

    /**
     * Created and attached in onCreate and detached in onDestroy.
     */
    private ChangePasswordProfilePresenter changePasswordProfilePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password_profile);

        FrameLayout viewArrowBack = findViewById(R.id.view_back_change_password);

        etKataSandiLama = findViewById(R.id.etKataSandiLama);
        etKataSandiBaru = findViewById(R.id.etKataSandiBaru);
        etKonfirmasiKataSandiBaru = findViewById(R.id.etKonfirmasiKataSandiBaru);
        tvSimpanKataSandi = findViewById(R.id.tvSimpanKataSandi);
        tvErrorPassword = findViewById(R.id.tvErrorPassword);
        tvErrorPasswordNew = findViewById(R.id.tvErrorPasswordNew);
        tvErrorPasswordConf = findViewById(R.id.tvErrorPasswordConf);
        avi = findViewById(R.id.avi_main);

        changePasswordProfilePresenter = new ChangePasswordProfilePresenter();
        changePasswordProfilePresenter.attachView(this, this);

        viewArrowBack.setOnClickListener(v -> onBackPressed());

        // The text is read at tap time, so empty fields arrive as empty strings and fail the
        // length checks.
        tvSimpanKataSandi.setOnClickListener(v -> {
            String lama = etKataSandiLama.getText().toString();
            String baru = etKataSandiBaru.getText().toString();
            String konfirmasi = etKonfirmasiKataSandiBaru.getText().toString();

            checkKataSandi(lama, baru, konfirmasi);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // atur ulang view jika pengguna telah berpindak activity
        tvSimpanKataSandi.setClickable(true);
        etKataSandiLama.setEnabled(true);
        etKataSandiBaru.setEnabled(true);
        etKonfirmasiKataSandiBaru.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onBackPressed();
    }

    /**
     * Method ini digunakan untuk validasi kata sandi pengguna sebelum
     * dikirimkan ke server API. Pemeriksaan meliputi kata sandi lama tidak
     * kurang dari 8 karakter, kata sandi baru tidak kurang dari 8 karakter,
     * dan konfirmasi kata sandi baru sama dengan kata sandi baru.
     *
     * @param lama      kata sandi lama untuk memperbarui kata sandi pengguna.
     * @param baru      kata sandi baru untuk memperbarui kata sandi pengguna.
     * @param konfirmasi kata sandi konfirmasi untuk memperbarui kata sandi
     *                  pengguna.
     */
    private void checkKataSandi(String lama, String baru, String konfirmasi) {
        // Locks the form immediately so a second tap cannot start another validation or request
        // while this one runs; every failing check below unlocks it again.
        disableInput();

        // Each flag starts true and is cleared only by its own check; the request at the end is
        // sent only when all three stay true.
        boolean isLamaValid = true,
                isBaruValid = true,
                isKonfirmasiValid = true;

        // Every check runs even after an earlier one fails, so one tap can mark several fields;
        // for example, a 5-character old password and a mismatched confirmation show both errors
        // together.
        if (lama.length() < 8) {
            isLamaValid = false;

            tvErrorPassword.setVisibility(View.VISIBLE);
            tvErrorPassword.setText("Kata sandi lama kurang 8 karakter.");
            etKataSandiLama.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            etKataSandiLama.setBackground(getDrawable(R.drawable.edittext_error_background));
            YoYo.with(Techniques.Shake).duration(1000).playOn(etKataSandiLama);
            enableInput();
        } else {
            tvErrorPassword.setVisibility(View.GONE);
            etKataSandiLama.setTextColor(Color.parseColor("#2F2F2F"));
            etKataSandiLama.setBackground(getDrawable(R.drawable.edittext_background));
        }

        if (baru.length() < 8) {
            isBaruValid = false;
            tvErrorPasswordNew.setVisibility(View.VISIBLE);
            tvErrorPasswordNew.setText("Kata sandi baru kurang 8 karakter.");
            etKataSandiBaru.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            etKataSandiBaru.setBackground(getDrawable(R.drawable.edittext_error_background));
            YoYo.with(Techniques.Shake).duration(1000).playOn(etKataSandiBaru);
            enableInput();
        } else {
            tvErrorPasswordNew.setVisibility(View.GONE);
            etKataSandiBaru.setTextColor(Color.parseColor("#2F2F2F"));
            etKataSandiBaru.setBackground(getDrawable(R.drawable.edittext_background));
        }

        // This length check leaves isKonfirmasiValid unchanged. A confirmation shorter than 8
        // characters either differs from the new password, which the next check catches, or equals
        // it, in which case the new password is also short and isBaruValid is already false.
        if (konfirmasi.length() < 8) {
            tvErrorPasswordConf.setVisibility(View.VISIBLE);
            tvErrorPasswordConf.setText("Konfirmasi kata sandi kurang 8 karakter.");
            etKonfirmasiKataSandiBaru.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            etKonfirmasiKataSandiBaru.setBackground(getDrawable(R.drawable.edittext_error_background));
            YoYo.with(Techniques.Shake).duration(1000).playOn(etKonfirmasiKataSandiBaru);
            enableInput();
        }

        // equals compares exactly, including case, so "Rahasia123" and "rahasia123" count as
        // different.
        if (!konfirmasi.equals(baru)) {
            isKonfirmasiValid = false;
            tvErrorPasswordConf.setVisibility(View.VISIBLE);
            tvErrorPasswordConf.setText("Konfirmasi kata sandi tidak sama.");
            etKonfirmasiKataSandiBaru.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            etKonfirmasiKataSandiBaru.setBackground(getDrawable(R.drawable.edittext_error_background));
            YoYo.with(Techniques.Shake).duration(1000).playOn(etKonfirmasiKataSandiBaru);
            enableInput();
        } else {
            tvErrorPasswordConf.setVisibility(View.GONE);
            etKonfirmasiKataSandiBaru.setTextColor(Color.parseColor("#2F2F2F"));
            etKonfirmasiKataSandiBaru.setBackground(getDrawable(R.drawable.edittext_background));
        }

        // For example, an old password "lama1234" with new password and confirmation both
        // "baru5678" passes every check: each is 8 characters and the last two match, so all flags
        // stay true and the request goes out.
        if (isLamaValid && isBaruValid && isKonfirmasiValid) {
            avi.smoothToShow();
            tvSimpanKataSandi.setVisibility(View.GONE);
            // The form stays locked while the request is pending; the callbacks below and
            // onChangePassword unlock it.
            disableInput();

            // melakukan perubahan kata sandi di server
            changePasswordProfilePresenter.changePassword(lama, baru, konfirmasi,
                    (code, message) -> {
                        // Error callback for a non-2xx reply: hides the indicator, brings back the
                        // save button, shows the server's message as a warning and unlocks the
                        // form so the user can correct the input and resend.
                        avi.smoothToHide();
                        tvSimpanKataSandi.setVisibility(View.VISIBLE);
                        Toasty.warning(ChangePasswordProfileActivity.this, message, Toasty.LENGTH_LONG).show();
                        enableInput();
                    },
                    message -> {
                        // Failure callback for an empty successful body or a transport failure; it
                        // is handled like the error case but shown as an error toast.
                        avi.smoothToHide();
                        tvSimpanKataSandi.setVisibility(View.VISIBLE);
                        Toasty.error(ChangePasswordProfileActivity.this, message, Toasty.LENGTH_LONG).show();
                        enableInput();
                    });
        }
    }

    /**
     * Called by the presenter after a successful response with a body.
     */
    @Override
    public void onChangePassword() {
        avi.smoothToHide();
        tvSimpanKataSandi.setVisibility(View.VISIBLE);
        enableInput();

        // pindah ke activity untuk menampilkan keberhasilan perubahan kata sandi
        startActivity(new Intent(ChangePasswordProfileActivity.this, ChangePasswordProfileSuccessActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing removes this form from the back stack, so leaving the success screen does not
        // return to it.
        finish();
    }

    /**
     * Method ini digunakan untuk mengatur data kosong pada objek presenter
     * sebelum benar-benar dihapus.
     */
    @Override
    protected void onDestroy() {
        // Detaching clears the presenter's references to this activity, so a late success response
        // does not call onChangePassword on a destroyed screen.
        if (changePasswordProfilePresenter != null) changePasswordProfilePresenter.detach();
        super.onDestroy();
    }

    /**
     * Method ini digunakan untuk mengatur data boolean widget pada activity ini
     * menjadi bernilai true.
     */
    private void enableInput() {
        tvSimpanKataSandi.setClickable(true);
        etKataSandiLama.setEnabled(true);
        etKataSandiBaru.setEnabled(true);
        etKonfirmasiKataSandiBaru.setEnabled(true);
    }

    /**
     * Method ini digunakan untuk mengatur data boolean widget pada activity ini
     * menjadi bernilai false.
     */
    private void disableInput() {
        tvSimpanKataSandi.setClickable(false);
        etKataSandiLama.setEnabled(false);
        etKataSandiBaru.setEnabled(false);
        etKonfirmasiKataSandiBaru.setEnabled(false);
    }

}

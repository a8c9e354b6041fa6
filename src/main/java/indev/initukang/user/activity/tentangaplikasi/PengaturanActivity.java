package indev.initukang.user.activity.tentangaplikasi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import indev.initukang.user.R;
import indev.initukang.user.activity.alamat.AlamatActivity;
import indev.initukang.user.activity.changepasswordprofile.ChangePasswordProfileActivity;

/**
 * Settings screen of the profile tab: change the password and manage the address book. The address
 * book opens without a "from" extra, so it lists, edits and deletes addresses instead of picking one.
 */
public class PengaturanActivity extends AppCompatActivity {

    private RelativeLayout rlUbahKataSandi, rlAlamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengaturan);

        FrameLayout layBack = findViewById(R.id.layBack);
        rlUbahKataSandi = findViewById(R.id.rlUbahKataSandi);
        rlAlamat = findViewById(R.id.rlAlamat);

        layBack.setOnClickListener(v -> onBackPressed());

        rlUbahKataSandi.setOnClickListener(v -> {
            // Disabled to block a double launch; onResume enables it again.
            rlUbahKataSandi.setClickable(false);
            startActivity(new Intent(this, ChangePasswordProfileActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        rlAlamat.setOnClickListener(v -> {
            rlAlamat.setClickable(false);
            startActivity(new Intent(this, AlamatActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        rlUbahKataSandi.setClickable(true);
        rlAlamat.setClickable(true);
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onBackPressed();
    }
}

/*
 * Shows the confirmation after a profile password change. On either back control or the system
 * back button, it finishes and starts FragmentActivity in a fresh task with the "setfragment"
 * extra set to "profil".
 */
package indev.initukang.user.activity.changepasswordprofile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import indev.initukang.user.R;
import indev.initukang.user.fragment.FragmentActivity;

public class ChangePasswordProfileSuccessActivity extends AppCompatActivity {

    private FrameLayout viewArrowBack;
    private TextView tvKembali;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_profile_success);

        viewArrowBack = findViewById(R.id.view_back_change_password);
        tvKembali = findViewById(R.id.tvKembali);

        viewArrowBack.setClickable(true);
        tvKembali.setClickable(true);

        // Clickability is turned off before navigating so a quick second tap does not start
        // FragmentActivity twice; onResume turns it back on.
        viewArrowBack.setOnClickListener(v -> {
            viewArrowBack.setClickable(false);
            onBackPressed();
        });

        tvKembali.setOnClickListener(v -> {
            tvKembali.setClickable(false);
            onBackPressed();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // atur data boolean layout ini menjadi true agar bisa menekan widget
        // pada layout ini.
        viewArrowBack.setClickable(true);
        tvKembali.setClickable(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(ChangePasswordProfileSuccessActivity.this, FragmentActivity.class);
        // NEW_TASK combined with CLEAR_TASK discards every activity in the existing task, so going
        // back from FragmentActivity cannot return to the password screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("setfragment", "profil");
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}

/*
 * Launch screen that gates entry to the app: it asks for the phone-state permission, checks the
 * app version, refreshes the signed-in profile and then opens the dashboard. Each step runs from
 * the previous step's callback, so the order is permission, version, profile, dashboard. A denied
 * permission, a forced update or a failed profile request ends the screen instead. It acts as the
 * view for both the version and the profile presenters.
 */
package indev.initukang.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.activity.ForceUpdateActivity;
import indev.initukang.user.activity.version.CheckVersionPresenter;
import indev.initukang.user.activity.version.CheckVersionView;
import indev.initukang.user.entity.User;
import indev.initukang.user.fragment.FragmentActivity;
import indev.initukang.user.fragment.profile.ProfilePresenter;
import indev.initukang.user.fragment.profile.ProfileView;
import indev.initukang.user.utils.Function;

public class SplashActivity extends AppCompatActivity implements
        ProfileView, CheckVersionView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TextView textView = findViewById(R.id.tvVersion);
        // The version label is a fixed string, not read from the build.
        textView.setText("1.5");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.parseColor("#ffffff"));

        Function.getKeyHash(this);

        // Without the permission the splash simply closes and nothing else runs.
        Function.getPhonestatePermission(this, response -> {
            if (response) {
                CheckVersionPresenter checkVersionPresenter = new CheckVersionPresenter();
                checkVersionPresenter.attachView(this, this);
                // Both the error-code and failure callbacks of the version check fall through to
                // the profile check, so a failed version request does not block entry.
                checkVersionPresenter.setCheckVersion((code, toast) -> {
                    checkProfile();
                }, error -> {
                    checkProfile();
                });
            } else {
                finish();
            }
        });

    }

    @Override
    public void onSignInProfile(User user) {
        /* Do nothing */
    }

    /**
     * Refreshes the stored profile. On success it starts MyService, which clears caches when the
     * task is removed, and runs the Pusher service only while a profile is still stored locally.
     */
    private void checkProfile() {
        ProfilePresenter profilePresenter = new ProfilePresenter();
        profilePresenter.attachView(this, this);
        profilePresenter.signInProfile(() -> {

            startService(new Intent(SplashActivity.this, MyService.class));

            if (Function.readUserProfile(this) != null) {
                IniTukang.startPusherService();
            } else IniTukang.stopPusherService();


            /* Menuju Dashboard */
            goToDashboard();

        }, (code, toast) -> {
            // A 401 opens the dashboard as a guest (the session is already cleared), with the cache
            // service running and no Pusher service. Any other code shows the message and closes
            // the app.
            if (code.equals("401")) {
                startService(new Intent(SplashActivity.this, MyService.class));
                IniTukang.stopPusherService();
                goToDashboard();
            } else {
                Toasty.warning(this, toast, Toast.LENGTH_LONG).show();
                finish();
            }
        }, error -> {
            // A transport failure shows the error and closes the app.
            Toasty.warning(this, error, Toast.LENGTH_LONG).show();
            finish();
        });
    }


    /**
     * finish() after startActivity removes the splash from the back stack, so Back on the
     * dashboard does not return here.
     */
    private void goToDashboard() {
        Intent intent = new Intent(this, FragmentActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onCheckVersion(String type, String message, String versi, String icon, String appUrl, String appName) {
        // A null type means there is no update notice, so the flow continues. Any type other than
        // "force", such as an optional update, also continues.
        if (type == null) {
            checkProfile();
        } else if (type.equals("force")) {
            // On a forced update the splash finishes and ForceUpdateActivity opens with the latest
            // version and the app URL, so the profile check never runs.
            finish();
            Intent intent = new Intent(this, ForceUpdateActivity.class);
            intent.putExtra("versiTerbaru", versi);
            intent.putExtra("user_app_url", appUrl);
            startActivity(intent);
        } else {
            checkProfile();
        }
    }
}

/*
 * Activity that only shows the crash screen layout and holds no logic of its own.
 */
package indev.initukang.user.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import indev.initukang.user.R;

public class CrashActivity extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);
    }

}

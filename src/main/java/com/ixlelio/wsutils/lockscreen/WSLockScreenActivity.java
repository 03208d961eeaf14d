package com.ixlelio.wsutils.lockscreen;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlelio.wsutils.R;

/**
 * Shown over the device's lock screen after a screen-off (ScreenOffReceiver); a tap closes it.
 */
public class WSLockScreenActivity extends AppCompatActivity {
    private static final String TAG = WSLockScreenActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(R.layout.activity_lock_screen);
        findViewById(R.id.lock_screen).setOnClickListener(view -> finish());
    }
}

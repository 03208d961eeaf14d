package com.ixlelio.wsutils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Not registered in the manifest, and nothing starts it; only isInBackground is read (by the
 * shell's update timer).
 */
public class WSPostFullscreenActivity extends AppCompatActivity {
    private static final String TAG = WSPostFullscreenActivity.class.getName();

    /**
     * As for WSFragmentActivity: true until the first onStart, and again after a stop, so the
     * shell's update timer can tell that no post is on screen.
     */
    public static boolean isInBackground = true;

    @Override
    protected void onStart() {
        super.onStart();
        isInBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInBackground = true;
    }
}

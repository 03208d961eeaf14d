package com.ixlelio.wsutils.d;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment state helpers of the shell.
 */
public final class FragmentStateUtils {
    private static final String TAG = "com.ixlelio.wsutils.d.FragmentStateUtils";

    private FragmentStateUtils() {
    }

    /**
     * Removes the fragments a recreated activity got back from its saved state, so that the shell
     * builds its tabs afresh from the settings.
     */
    public static void clearFragmentState(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (!manager.getFragments().isEmpty()) {
                androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                for (Fragment fragment : manager.getFragments()) {
                    transaction.remove(fragment);
                }
                transaction.commitNowAllowingStateLoss();
            }
        }
    }
}

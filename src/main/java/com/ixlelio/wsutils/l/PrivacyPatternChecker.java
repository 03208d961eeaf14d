/*
 * Classifies a pattern string by marker and reports the outcome through a
 * PatternHandler.ResultListener. "/wsl/" asks for informed consent in a dialog, "/wsi/" and
 * "/wsv/" succeed at once, and anything else cancels. The check runs from the constructor, so a
 * direct success or cancel reaches the callback before the constructor returns.
 */
package com.ixlelio.wsutils.l;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixlelio.wsutils.d.ShellDialogs;
import com.ixlelio.wsutils.PatternHandler;

public class PrivacyPatternChecker extends PatternHandler {
    private static final String TAG = "com.ixlelio.wsutils.l.PrivacyPatternChecker";
    private PatternHandler.ResultListener mCallback;

    public PrivacyPatternChecker(AppCompatActivity activity, String pattern, PatternHandler.ResultListener callback) {
        this.mActivity = activity;
        this.mPattern = pattern;
        this.mCallback = callback;
        checkPattern();
    }

    @Override
    public void checkPattern() {
        // Order matters: a pattern holding both "/wsl/" and "/wsi/" shows the dialog. mPattern
        // must be non-null.
        if (mPattern.contains("/wsl/")) {
            try {
                // The dialog is posted to the UI thread, so in this path the callback fires later,
                // on a button press.
                mActivity.runOnUiThread(this::showPrivacyDialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mPattern.contains("/wsi/")) {
            mCallback.onSuccess();
        } else if (mPattern.contains("/wsv/")) {
            mCallback.onSuccess();
        } else {
            mCallback.onCancel();
        }
    }

    private void showPrivacyDialog() {
        ShellDialogs.showInformedConsentDialog(mActivity, new ShellDialogs.DialogListener() {
            @Override
            public final void onNegativeClick(AlertDialog dialog) {
                dialog.dismiss();
                // Only the dialog paths check for a null callback; the direct paths call it
                // unconditionally.
                if (mCallback != null) {
                    mCallback.onCancel();
                }
            }

            @Override
            public final void onPositiveClick(AlertDialog dialog) {
                dialog.dismiss();
                if (mCallback != null) {
                    mCallback.onSuccess();
                }
            }
        });
    }
}

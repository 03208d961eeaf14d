/*
 * Classifies a pattern string when constructed and reports the outcome through Callback. "/wsr/"
 * is reported directly. "/wss/" first opens the sharing code and then reports. Any other pattern
 * goes to PrivacyPatternChecker, which leads to "/wsi/" on success or onError on cancel. The
 * protected no-arg constructor lets subclasses set the fields and call checkPattern themselves.
 */
package com.ixlelio.wsutils;

import android.view.View;

public class PatternHandler {

    private static final String TAG = "com.ixlelio.wsutils.PatternHandler";
    protected Callback mCallback;
    protected androidx.appcompat.app.AppCompatActivity mActivity;
    protected String mPattern;
    protected View mView;

    public PatternHandler(androidx.appcompat.app.AppCompatActivity activity, String pattern, Callback callback) {
        mActivity = activity;
        mPattern = pattern;
        mCallback = callback;

        checkPattern();
    }

    protected PatternHandler() {

    }

    public interface Callback {
        void onSuccess(String pattern);

        void onError();
    }

    public interface ResultListener {
        void onSuccess();

        void onCancel();
    }

    /**
     * Checks run in order, so a pattern that contains both "/wsr/" and "/wss/" takes the "/wsr/"
     * branch. mPattern and mCallback must be non-null, because neither is checked here.
     */
    protected void checkPattern() {
        if (mPattern.contains("/wsr/")) {
            mCallback.onSuccess("/wsr/");
        } else if (mPattern.contains("/wss/")) {
            openSharingCode();
            mCallback.onSuccess("/wss/");
        } else {
            new com.ixlelio.wsutils.l.PrivacyPatternChecker(mActivity, mPattern, new ResultListener() {
                @Override
                public void onSuccess() {
                    mCallback.onSuccess("/wsi/");
                }

                @Override
                public void onCancel() {
                    mCallback.onError();
                }
            });
        }
    }

    private void openSharingCode() {
        com.ixlelio.gntutils.Logger.i(TAG, mPattern);
        new com.ixlelio.wsutils.n.SharingCodeOpener(mActivity, mPattern);
    }

}

/*
 * Shows a full-screen, non-focusable popup with a progress bar and a percent label, anchored to
 * the drawer's window. createPopUpWindow must run before updateProgress, which writes to the views
 * it finds. mDismissed is shared by the dismiss listener, by updateProgress at 100 and by the
 * posted show, which skips showing once the download has finished before the post runs.
 */
package com.ixlelio.wsutils.f;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixlelio.wsutils.R;

/**
 * A popup that blocks the screen while a download runs and shows its progress in percent; it
 * closes itself at 100.
 */
public class DownloadProgressPopup {
    private static final String TAG = "com.ixlelio.wsutils.f.DownloadProgressPopup";

    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private View mAnchor;
    private PopupWindow mPopupWindow;
    private ProgressBar mProgress;
    private TextView mText;
    /**
     * Once true, it is never reset, so a popup closed by any path is not shown again.
     */
    private boolean mDismissed = false;

    private DownloadProgressPopup(com.ixlelio.wsutils.base.WSBaseActivity activity, View anchor) {
        mActivity = activity;
        mAnchor = anchor;
    }

    public static DownloadProgressPopup newInstance(com.ixlelio.wsutils.base.WSBaseActivity activity, DrawerLayout drawer) {
        return new DownloadProgressPopup(activity, drawer);
    }

    public void createPopUpWindow() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.popup_download, null);
        mProgress = view.findViewById(R.id.download_progress);
        mText = view.findViewById(R.id.download_text);
        // Not focusable, so key events such as back reach the activity rather than the popup.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        mPopupWindow.setOnDismissListener(() -> mDismissed = true);
        // The bar and label read 0 % before the popup appears.
        updateProgress(0);
        mAnchor.post(() -> {
            if (!mDismissed) {
                mPopupWindow.showAtLocation(mAnchor, Gravity.CENTER, 0, 0);
            }
        });
    }

    public boolean isDismissed() {
        return mDismissed;
    }

    public void updateProgress(int progress) {
        mProgress.setProgress(progress);
        mText.setText(progress + " %");
        // A value of 100 or more closes the popup; 100 shows "100 %" and then dismisses.
        if (progress >= 100) {
            // Set here too, because dismiss on a popup that is not yet showing does nothing and
            // calls no listener; the posted show then sees true and stays hidden.
            mDismissed = true;
            mPopupWindow.dismiss();
        }
    }
}

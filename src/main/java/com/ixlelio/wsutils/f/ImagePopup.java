package com.ixlelio.wsutils.f;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.squareup.picasso.Picasso;

/**
 * The picture of a message shown over the whole screen while the user holds the row pressed. The
 * picture fills the screen's width; its height follows the media ratio (width / height).
 */
public class ImagePopup {

    private static final String TAG = ImagePopup.class.getName();

    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private View mParent;
    private String mUrl;
    private double mRatio;
    private PopupWindow mPopupWindow;

    public static ImagePopup newInstance(com.ixlelio.wsutils.base.WSBaseActivity activity, View parent, String url, double ratio) {
        ImagePopup popup = new ImagePopup();
        popup.mActivity = activity;
        popup.mParent = parent;
        popup.mUrl = url;
        popup.mRatio = ratio;
        return popup;
    }

    public void createPopUpWindow() {
        if (mActivity == null || mParent == null) {
            return;
        }
        try {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.popup_message_image, null);
            ImageView image = view.findViewById(R.id.image);

            int width = mActivity.getResources().getDisplayMetrics().widthPixels;
            int height = mRatio > 0 ? (int) (width / mRatio) : width;
            image.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));

            if (mUrl != null && !mUrl.isEmpty()) {
                Picasso.get().load(mUrl).into(image);
            }

            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Black behind the picture up to the top edge; the caller colours the bar back on close.
            mActivity.getWindow().setStatusBarColor(Color.BLACK);
            mPopupWindow.showAtLocation(mParent, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
    }

    /**
     * Closes the picture; onDismissed runs once it is gone.
     */
    public void dismissDialog(Runnable onDismissed) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (onDismissed != null) {
            onDismissed.run();
        }
    }
}

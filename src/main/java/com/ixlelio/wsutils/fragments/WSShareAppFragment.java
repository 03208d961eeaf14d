/*
 * Shows a full-screen popup whose buttons share a link to the app by Facebook, Twitter, WhatsApp
 * or e-mail. It is a plain class, not a fragment. createPopUpWindow keeps the activity and anchor
 * view, builds SocialShare with mFacebookCallback, inflates the popup, starts the slide-up
 * animation, wires the buttons in initView, and posts showAtLocation to the anchor view. Every
 * share button asks WSApi for the same app link. Closing plays a slide-down whose listener
 * dismisses the window, and the activity is notified through onFragmentActionCallback.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.ixlelio.gntutils.SocialShare;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;

public class WSShareAppFragment {

    private static final String TAG = "WSShareAppFragment";
    private static final long ANIM_DURATION = 600;

    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private View mView;
    private SocialShare mShare;
    private PopupWindow mPopupWindow;
    private View mPopupView;

    /**
     * Needs mPopupView and mActivity from createPopUpWindow. The Facebook, e-mail and close
     * buttons are always styled and wired. Twitter and WhatsApp are hidden when isPackageInstalled
     * reports their package missing, and are otherwise styled and given a listener. A failure is
     * printed, and the buttons after it stay unwired.
     */
    private void initView() {
        try {
            Button facebookShareButton = mPopupView.findViewById(R.id.share_facebook);
            Button twitterShareButton = mPopupView.findViewById(R.id.share_twitter);
            Button whatsAppShareButton = mPopupView.findViewById(R.id.share_whatsapp);
            Button shareEMailButton = mPopupView.findViewById(R.id.share_email);
            Button buttonClose = mPopupView.findViewById(R.id.button_close);

            setButtonBackground(facebookShareButton);
            facebookShareButton.setTextColor(Color.WHITE);
            setButtonBackground(shareEMailButton);
            shareEMailButton.setTextColor(Color.WHITE);
            setButtonBackground(buttonClose);
            buttonClose.setTextColor(Color.WHITE);

            facebookShareButton.setOnClickListener(mOnFaceBookShareClickListener);
            shareEMailButton.setOnClickListener(mOnEmailShareClickListener);

            if (!SocialShare.isPackageInstalled(mActivity.getBaseContext(),
                    "com.twitter.android")) {

                twitterShareButton.setVisibility(View.GONE);
            } else {

                twitterShareButton.setTextColor(Color.WHITE);
                setButtonBackground(twitterShareButton);
                twitterShareButton.setOnClickListener(mOnTwitterShareClickListener);
            }

            if (!SocialShare.isPackageInstalled(mActivity.getBaseContext(),
                    "com.whatsapp")) {

                whatsAppShareButton.setVisibility(View.GONE);
            } else {

                setButtonBackground(whatsAppShareButton);
                whatsAppShareButton.setTextColor(Color.WHITE);
                whatsAppShareButton.setOnClickListener(mOnShareWhatsAppClickListener);
            }

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Above KitKat the popup slides down over ANIM_DURATION ms, and
                    // mAnimationListener dismisses it when the animation ends. On KitKat and older
                    // it is dismissed at once.
                    Animation animation = AnimationUtils.loadAnimation(
                            FacebookSdk.getApplicationContext(),
                            R.anim.slide_down);
                    animation.setDuration(ANIM_DURATION);
                    animation.setAnimationListener(mAnimationListener);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                        mPopupView.startAnimation(animation);
                    } else {

                        mPopupWindow.dismiss();
                    }

                    // The activity is notified with action 5 and the tag "wsshareapp" immediately,
                    // before the slide-down has finished.
                    mActivity.onFragmentActionCallback(
                            5,
                            "wsshareapp", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a state list in which both selected and pressed use the pressed drawable and enabled
     * uses the normal one. StateListDrawable picks the first matching entry, so an enabled button
     * that is pressed gets the pressed look, and moving the enabled entry first would hide it. If
     * the normal resource is not a GradientDrawable, the cast throws and the button keeps its old
     * background.
     */
    private void setButtonBackground(Button button) {

        try {
            GradientDrawable drawable = (GradientDrawable)ResourcesCompat.getDrawable(
                    mActivity.getResources(),
                    R.drawable.button_background_dark_click_normal, null);

            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_selected}, ResourcesCompat.getDrawable(
                    mActivity.getResources(),
                    R.drawable.button_background_dark_click_pressed, null));
            background.addState(new int[]{android.R.attr.state_pressed}, ResourcesCompat.getDrawable(
                    mActivity.getResources(),
                    R.drawable.button_background_dark_click_pressed, null));
            background.addState(new int[]{android.R.attr.state_enabled}, drawable);

            button.setBackground(background);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismissing only at the end of the slide-down lets the animation play fully before the window
     * disappears.
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            mPopupWindow.dismiss();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Success dismisses the popup and shows a short confirmation toast. Cancel does nothing. An
     * error shows the long default error text chosen by getPoliteText, only while an activity is
     * held.
     */
    private FacebookCallback<Sharer.Result> mFacebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {

            mPopupWindow.dismiss();
            Toast.makeText(mActivity.getBaseContext(),
                    mActivity.getString(R.string.sharing_ok),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {

            if (mActivity != null) {

                ToastUtils.showToast(mActivity,
                        com.ixlelio.gntutils.Utils.getPoliteText(mActivity,
                                R.string.polite_default_error_message,
                                R.string.default_error_message),
                        Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Facebook goes through the SocialShare instance, so its outcome reaches mFacebookCallback.
     * The other buttons call static SocialShare helpers and get no result back.
     */
    private View.OnClickListener mOnFaceBookShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mShare.shareFacebookLink(mActivity, WSApi.getShareAppLink(
                    FacebookSdk.getApplicationContext()));
        }
    };

    /**
     * Targets the Twitter package directly, which is why initView shows this button only when that
     * package is installed.
     */
    private View.OnClickListener mOnTwitterShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SocialShare.shareText(mActivity,
                    WSApi.getShareAppLink(FacebookSdk.getApplicationContext()),
                    "com.twitter.android");
        }
    };

    private View.OnClickListener mOnShareWhatsAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            SocialShare.shareText(mActivity,
                    WSApi.getShareAppLink(FacebookSdk.getApplicationContext()),
                    "com.whatsapp");
        }
    };

    private View.OnClickListener mOnEmailShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            SocialShare.shareTextOnGMail(mActivity,
                    WSApi.getShareAppLink(FacebookSdk.getApplicationContext()),
                    null, null);
        }
    };


    /**
     * Must be called before anything else, since every other member reads the fields set here. A
     * second call builds a new window and replaces the reference in mPopupWindow.
     */
    public void createPopUpWindow(com.ixlelio.wsutils.base.WSBaseActivity activity,
                                  View view) {

        mView = view;
        mActivity = activity;
        mShare = new SocialShare(mActivity, mFacebookCallback);

        final Animation animation = AnimationUtils.loadAnimation(
                FacebookSdk.getApplicationContext(),
                R.anim.slide_up);
        // As long as the slide-down.
        animation.setDuration(ANIM_DURATION);

        LayoutInflater inflater = (LayoutInflater) mActivity.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If no inflater is returned, no popup is built and the other_error toast is shown
        // instead.
        if (inflater != null) {

            mPopupView = inflater.inflate(R.layout.share_app_popup, null);
            // The popup fills the screen in both directions.
            mPopupWindow = new PopupWindow(
                    mPopupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            mPopupWindow.setContentView(mPopupView);

            mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                mPopupView.startAnimation(animation);
            }

            initView();

            // Showing is posted to the anchor view's queue so it runs once that view is attached.
            // Calling showAtLocation before the view has a window token fails.
            mView.post(new Runnable() {
                public void run() {

                    mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
                }
            });
        } else {

            if (mActivity != null) {

                ToastUtils.showToast(mActivity.getBaseContext(),
                        R.string.other_error,
                        Toast.LENGTH_LONG);
            }
        }
    }
}

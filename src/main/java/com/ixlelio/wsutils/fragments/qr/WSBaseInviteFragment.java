/*
 * Builds an invite screen that can show a QR scanner, a menu of invite pages, or both, chosen by
 * the two flags given to newInstance. It uses its own layout rather than the scanner page's. It
 * reuses the parent's scanner callback, so a handled code ends in onCodeHandled, which finishes
 * the hosting activity.
 */
package com.ixlelio.wsutils.fragments.qr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;

import java.util.ArrayList;

/**
 * The invite helper opened from a subscription list (WSFragmentActivity type 11): the entries of
 * the invite menu and, when asked for, the scanner. A handled code closes the helper, and the list
 * behind it reloads.
 */
public class WSBaseInviteFragment extends WSQRCodeFragment {
    private static final String TAG = WSBaseInviteFragment.class.getName();

    private boolean mShowScanner = false;

    public static WSBaseInviteFragment newInstance(boolean fullMenu, boolean showScanner) {
        WSBaseInviteFragment fragment = new WSBaseInviteFragment();
        fragment.mShowFullMenu = fullMenu;
        fragment.mShowScanner = showScanner;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Camera permission is asked for only when the scanner will be shown; this replaces the
        // value the parent's onCreate just set.
        setRequestCameraPermission(mShowScanner);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_base_invite, container, false);
        mHintView = mView.findViewById(R.id.hint_view);

        if (mShowScanner) {
            mCamSwitch = mView.findViewById(R.id.cam_switch);
            mCamSwitch.setOnClickListener(mOnCamSwitchClickListener);
            mView.findViewById(R.id.cam_flash_switch).setOnClickListener(mOnCamFlashClickListener);
            removeQRScanner();
            // The parent's mScannerCallback is passed in, which routes a handled code to
            // onCodeHandled below.
            mQRScanner = new WSInternQRScanner(mView.findViewById(R.id.subscription_layout), false, mScannerCallback, mScannerType);
            getLifecycle().addObserver(mQRScanner);
        } else {
            // Without the scanner its area is hidden and no camera controls are wired.
            mView.findViewById(R.id.subscription_layout).setVisibility(View.GONE);
        }

        if (mShowFullMenu) {
            fillInviteMenu(mView.findViewById(R.id.invite_menu));
        }
        return mView;
    }

    /**
     * One button per entry of the invite menu; each opens its page.
     */
    private void fillInviteMenu(LinearLayout menuLayout) {
        // Any missing level of the settings chain leaves the menu empty rather than failing.
        if (mSettings == null || mSettings.getSettings() == null || mSettings.getSettings().getMenus() == null) {
            return;
        }
        ArrayList<DefaultSettings.MenuItem> menus = mSettings.getSettings().getMenus().getInvite();
        if (menus == null) {
            return;
        }
        for (DefaultSettings.MenuItem entry : menus) {
            Button button = new Button(getContext());
            button.setText(entry.getTitle());
            // Each lambda captures its own entry, so every button launches the page of the entry
            // it was made for.
            button.setOnClickListener(v -> WSFragmentActivity.launchFragment(mActivity, entry));
            menuLayout.addView(button);
        }
    }

    @Override
    protected void onCodeHandled() {
        if (mActivity != null) {
            // Finishing the activity closes the whole helper; the check skips this when no
            // activity is held.
            mActivity.finish();
        }
    }
}

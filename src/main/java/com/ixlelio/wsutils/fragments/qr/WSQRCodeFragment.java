package com.ixlelio.wsutils.fragments.qr;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.fragments.WSSubscriptionFragment;

/**
 * A page that is all camera: it scans QR codes and hands each to the scanner's pattern handling
 * (resolve, subscribe, redeem). Subclasses name the kind of code through the scanner type.
 */
public class WSQRCodeFragment extends WSSubscriptionFragment {
    private static final String TAG = WSQRCodeFragment.class.getName();

    protected String mScannerType = "subscribe";

    protected WSInternQRScanner.Callback mScannerCallback = new WSInternQRScanner.Callback() {
        @Override
        public void onSuccess() {
            onCodeHandled();
        }

        @Override
        public void onError() {
            Logger.i(TAG, "Scanned code not handled");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera is asked for on start (WSSubscriptionFragment.onStart).
        setRequestCameraPermission(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_qr_code, container, false);
        mHintView = mView.findViewById(R.id.hint_view);
        mEmptyView = mView.findViewById(R.id.empty_view);
        mCamSwitch = mView.findViewById(R.id.cam_switch);
        mCamSwitch.setOnClickListener(mOnCamSwitchClickListener);
        mView.findViewById(R.id.cam_flash_switch).setOnClickListener(mOnCamFlashClickListener);

        if (mHasTopMargin && mSettings != null) {
            mView.setPadding(0, mSettings.getTopMargin(getContext()), 0, 0);
        }

        // A view made again gets a scanner of its own.
        removeQRScanner();
        mQRScanner = new WSInternQRScanner(mView.findViewById(R.id.subscription_layout), false, mScannerCallback, mScannerType);
        getLifecycle().addObserver(mQRScanner);
        return mView;
    }

    /**
     * A code was handled (content or link opened, key redeemed). Subclasses that host the scanner
     * in a helper screen close it here.
     */
    protected void onCodeHandled() {
    }

    /**
     * The barcode screen (request BARCODE) came back without a result: scanning goes on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WSFragmentActivity.BARCODE && mQRScanner != null) {
            mQRScanner.start();
        }
    }
}

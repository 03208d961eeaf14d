package com.ixlelio.wsutils.fragments.qr;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.fragments.WSSubscriptionFragment;

/**
 * A page that is all camera: it scans QR codes and hands each to the scanner's pattern handling
 * (resolve, subscribe, redeem). Subclasses name the kind of code through the scanner type, and a
 * page for codes of its own kind reads them first (readCode).
 */
public class WSQRCodeFragment extends WSSubscriptionFragment {
    private static final String TAG = WSQRCodeFragment.class.getName();

    protected String mScannerType = "subscribe";
    // A code of the page's own kind opens its screen once, until the page shows again.
    private boolean mCodeOpened = false;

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
        mQRScanner = new WSInternQRScanner(mView.findViewById(R.id.subscription_layout), false, mScannerCallback, mScannerType) {
            @Override
            public void onDetectedQrCode(Barcode barcode) {
                Runnable open = barcode != null ? readCode(barcode.displayValue) : null;
                if (open == null) {
                    super.onDetectedQrCode(barcode);
                } else if (!mCodeOpened) {
                    mCodeOpened = true;
                    mActivity.runOnUiThread(open);
                }
            }
        };
        getLifecycle().addObserver(mQRScanner);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCodeOpened = false;
    }

    /**
     * What a code of this page's own kind opens, or null: the code then goes to the scanner's
     * pattern handling (resolve, subscribe; an unknown code shows "Unknown QR code").
     */
    protected Runnable readCode(String code) {
        return null;
    }

    /**
     * The code as the JSON of that type (the form the launch helpers hand such objects on), or
     * null when it is none.
     */
    protected static <T> T readJson(String code, Class<T> type) {
        try {
            return new Gson().fromJson(code, type);
        } catch (JsonParseException e) {
            return null;
        }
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

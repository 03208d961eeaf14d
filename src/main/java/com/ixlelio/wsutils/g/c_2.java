package com.ixlelio.wsutils.g;

import com.ixlelio.wsutils.fragments.qr.WSQRCodeFragment;

/**
 * The scan page for voucher codes ("wsqrvoucherredeem").
 */
public class c_2 extends WSQRCodeFragment {
    private static final String TAG = "com.ixlelio.wsutils.g.c";

    public static c_2 newInstance(boolean hasTopMargin) {
        c_2 fragment = new c_2();
        fragment.mScannerType = "voucher";
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }
}

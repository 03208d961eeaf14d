package com.ixlelio.wsutils.g;

import com.ixlelio.wsutils.fragments.qr.WSQRCodeFragment;

/**
 * The scan page for points codes ("wsqrpointsredeem").
 */
public class a_2 extends WSQRCodeFragment {
    private static final String TAG = "com.ixlelio.wsutils.g.a";

    public static a_2 newInstance(boolean hasTopMargin) {
        a_2 fragment = new a_2();
        fragment.mScannerType = "points";
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }
}

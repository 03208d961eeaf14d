package com.ixlelio.wsutils.fragments.qr;

/**
 * The scan page of the menu ("wsqrsubscribe"): scans invitation keys and resolvable codes.
 */
public class WSQRScanner extends WSQRCodeFragment {
    private static final String TAG = WSQRScanner.class.getName();

    public static WSQRScanner newInstance(boolean hasTopMargin) {
        WSQRScanner fragment = new WSQRScanner();
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }
}

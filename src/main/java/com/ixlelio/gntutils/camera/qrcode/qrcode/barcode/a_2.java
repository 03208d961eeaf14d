package com.ixlelio.gntutils.camera.qrcode.qrcode.barcode;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Tracks one detected code and hands it to the listener as soon as the detector first sees it.
 */
public class a_2 extends Tracker<Barcode> {
    private static final String TAG = "com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.a";

    private final a_3 mListener;

    public a_2(a_3 listener) {
        mListener = listener;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        if (mListener != null) {
            mListener.onDetectedQrCode(item);
        }
    }

    /**
     * Gets each newly detected code. Called on the detector's thread.
     */
    public interface a_3 {
        void onDetectedQrCode(Barcode barcode);
    }
}

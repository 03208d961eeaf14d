package com.ixlelio.gntutils.camera.qrcode.qrcode.barcode;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Tracks one detected code and hands it to the listener as soon as the detector first sees it.
 */
public class BarcodeTracker extends Tracker<Barcode> {
    private static final String TAG = "com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.BarcodeTracker";

    private final BarcodeUpdateListener mListener;

    public BarcodeTracker(BarcodeUpdateListener listener) {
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
    public interface BarcodeUpdateListener {
        void onDetectedQrCode(Barcode barcode);
    }
}

package com.ixlelio.gntutils.camera.qrcode.qrcode.barcode;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * The barcode processor's factory: a tracker for every code the detector finds, each reporting to
 * the same listener.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private static final String TAG = "com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.BarcodeTrackerFactory";

    private final BarcodeTracker.BarcodeUpdateListener mListener;

    public BarcodeTrackerFactory(Context context, BarcodeTracker.BarcodeUpdateListener listener) {
        mListener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeTracker(mListener);
    }
}

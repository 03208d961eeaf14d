package com.ixlelio.gntutils.camera.qrcode.qrcode.barcode;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * The barcode processor's factory: a tracker for every code the detector finds, each reporting to
 * the same listener.
 */
public class b_2 implements MultiProcessor.Factory<Barcode> {
    private static final String TAG = "com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.b";

    private final a_2.a_3 mListener;

    public b_2(Context context, a_2.a_3 listener) {
        mListener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new a_2(mListener);
    }
}

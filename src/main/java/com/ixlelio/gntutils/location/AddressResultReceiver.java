/*
 * Gets the address lookup's result, on the given handler's thread when one is set, and only logs
 * the result code together with the message stored under GNT_RESULT_DATA_KEY.
 */
package com.ixlelio.gntutils.location;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.ixlelio.gntutils.Logger;

/**
 * Receives the result of GNTFetchAddressIntentService: its message under GNT_RESULT_DATA_KEY.
 */
public class AddressResultReceiver extends ResultReceiver {
    private static final String TAG = "com.ixlelio.gntutils.location.AddressResultReceiver";

    public AddressResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // A missing bundle or key gives a null message, which is logged as null.
        String message = resultData == null ? null : resultData.getString("GNT_RESULT_DATA_KEY");
        Logger.d(TAG, "Address result " + resultCode + ": " + message);
    }
}

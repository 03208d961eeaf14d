/*
 * Sends lifecycle events to a WSInternQRScanner: only ON_RESUME is acted on, and it calls
 * hideProgressbar.
 */
package com.ixlelio.wsutils.fragments.qr;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class WSInternQRScanner_LifecycleAdapter implements GeneratedAdapter {

    final WSInternQRScanner mReceiver;

    WSInternQRScanner_LifecycleAdapter(WSInternQRScanner pReceiver) {
        mReceiver = pReceiver;
    }

    @Override
    public void callMethods(LifecycleOwner pOwner, Lifecycle.Event pEvent, boolean pOnAny, MethodCallsLogger pLogger) {
        boolean hasLogger = pLogger != null;
        // On-any calls are ignored because the scanner has no ON_ANY handler.
        if (pOnAny) {
            return;
        }
        if (pEvent == Lifecycle.Event.ON_RESUME) {
            // With a logger, hideProgressbar runs only if pLogger.approveCall accepts its name.
            if (!hasLogger || pLogger.approveCall("hideProgressbar", 1)) {
                mReceiver.hideProgressbar();
            }
            return;
        }
    }
}

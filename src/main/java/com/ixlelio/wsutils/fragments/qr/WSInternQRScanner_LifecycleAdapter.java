package com.ixlelio.wsutils.fragments.qr;

import androidx.lifecycle.f;
import androidx.lifecycle.h;
import androidx.lifecycle.k;
import androidx.lifecycle.p;

/**
 * Forwards lifecycle events to WSInternQRScanner. Calls with pOnAny are ignored, and only
 * ON_RESUME is handled.
 */
public class WSInternQRScanner_LifecycleAdapter implements f {

    final WSInternQRScanner mReceiver;

    WSInternQRScanner_LifecycleAdapter(WSInternQRScanner pReceiver) {
        mReceiver = pReceiver;
    }

    @Override
    public void callMethods(k pOwner, h.a_2 pEvent, boolean pOnAny, p pLogger) {
        boolean hasLogger = pLogger != null;
        if (pOnAny) {
            return;
        }
        if (pEvent == h.a_2.ON_RESUME) {
            // When a logger is given, hideProgressbar runs only if pLogger.a accepts its name.
            if (!hasLogger || pLogger.a("hideProgressbar")) {
                mReceiver.hideProgressbar();
            }
            return;
        }
    }
}

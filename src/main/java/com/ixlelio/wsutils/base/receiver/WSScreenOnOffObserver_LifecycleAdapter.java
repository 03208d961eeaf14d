package com.ixlelio.wsutils.base.receiver;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class WSScreenOnOffObserver_LifecycleAdapter implements GeneratedAdapter {

    final WSScreenOnOffObserver mReceiver;

    WSScreenOnOffObserver_LifecycleAdapter(WSScreenOnOffObserver receiver) {
        mReceiver = receiver;
    }

    /**
     * Only ON_START and ON_DESTROY are dispatched, and calls with onAny set are ignored. With a
     * non-null logger, each method runs only when logger.approveCall returns true for its name.
     */
    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("register", 1)) {
                mReceiver.register();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("unregister", 1)) {
                mReceiver.unregister();
            }
            return;
        }
    }
}

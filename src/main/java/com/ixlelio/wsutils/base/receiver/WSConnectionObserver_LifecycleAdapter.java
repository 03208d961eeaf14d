package com.ixlelio.wsutils.base.receiver;

import androidx.lifecycle.f;
import androidx.lifecycle.h;
import androidx.lifecycle.k;
import androidx.lifecycle.p;

public class WSConnectionObserver_LifecycleAdapter implements f {

    final WSConnectionObserver mReceiver;

    WSConnectionObserver_LifecycleAdapter(WSConnectionObserver receiver) {
        mReceiver = receiver;
    }

    /**
     * Only ON_CREATE and ON_DESTROY are dispatched, and calls with onAny set are ignored. With a
     * non-null logger, each method runs only when logger.a returns true for its name.
     */
    @Override
    public void callMethods(k owner, h.a_2 event, boolean onAny, p logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == h.a_2.ON_CREATE) {
            if (!hasLogger || logger.a("register")) {
                mReceiver.register();
            }
            return;
        }
        if (event == h.a_2.ON_DESTROY) {
            if (!hasLogger || logger.a("unregister")) {
                mReceiver.unregister();
            }
            return;
        }
    }
}

package com.ixlelio.wsutils.base;

import androidx.lifecycle.f;
import androidx.lifecycle.h;
import androidx.lifecycle.k;
import androidx.lifecycle.p;

/** Dispatches lifecycle events to the WSAppReminder methods. */
public class WSAppReminder_LifecycleAdapter implements f {
  final WSAppReminder mReceiver;

  WSAppReminder_LifecycleAdapter(WSAppReminder receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(k owner, h.a_2 event, boolean onAny,
      p logger) {
    boolean hasLogger = logger != null;
    // Neither receiver method listens to every event, so onAny calls are ignored.
    if (onAny) {
      return;
    }
    if (event == h.a_2.ON_RESUME) {
      // When a logger is given, a method runs only if the logger accepts its name. The timestamp
      // is saved before the worker is rescheduled.
      if (!hasLogger || logger.a("saveFixedState")) {
        mReceiver.saveFixedState();
      }
      if (!hasLogger || logger.a("setupWorker")) {
        mReceiver.setupWorker();
      }
    }
  }
}

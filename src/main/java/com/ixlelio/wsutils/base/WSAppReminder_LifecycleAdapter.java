/*
 * Routes lifecycle events to WSAppReminder. Calls with onAny set and every event other than
 * ON_RESUME do nothing, while ON_RESUME runs saveFixedState and then setupWorker.
 */
package com.ixlelio.wsutils.base;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/** Dispatches lifecycle events to the WSAppReminder methods. */
public class WSAppReminder_LifecycleAdapter implements GeneratedAdapter {
  final WSAppReminder mReceiver;

  WSAppReminder_LifecycleAdapter(WSAppReminder receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      // When a logger is present, each call runs only if the logger approves that method name for
      // this event type.
      if (!hasLogger || logger.approveCall("saveFixedState", 1)) {
        mReceiver.saveFixedState();
      }
      if (!hasLogger || logger.approveCall("setupWorker", 1)) {
        mReceiver.setupWorker();
      }
    }
  }
}

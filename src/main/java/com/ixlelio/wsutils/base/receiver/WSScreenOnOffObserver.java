/*
 * Keeps a ScreenOffReceiver registered for ACTION_SCREEN_OFF from the first ON_START until
 * ON_DESTROY of the observed lifecycle, with mRegistered guarding against a second registration.
 */
package com.ixlelio.wsutils.base.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class WSScreenOnOffObserver implements LifecycleObserver {

    private static final String TAG = WSScreenOnOffObserver.class.getName();

    private Context mContext;
    private ScreenOffReceiver mScreenOffReceiver;
    /**
     * Set only after registerReceiver succeeds, so a failed attempt is retried on the next
     * ON_START.
     */
    private boolean mRegistered;

    /**
     * This context receives the broadcasts, and ScreenOffReceiver casts it to an Activity to start
     * the lock screen.
     */
    public WSScreenOnOffObserver(Context pContext) {
        mContext = pContext;
        mScreenOffReceiver = new ScreenOffReceiver();
    }

    /**
     * Registers on the first ON_START and unregisters only on ON_DESTROY, so a start after a stop
     * finds the receiver registered and leaves it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void register() {
        if (mRegistered) {
            return;
        }
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

        try {
            mContext.registerReceiver(mScreenOffReceiver, screenStateFilter);
            mRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unregister() {
        try {
            mContext.unregisterReceiver(mScreenOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

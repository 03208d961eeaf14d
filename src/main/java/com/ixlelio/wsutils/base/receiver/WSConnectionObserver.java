/*
 * Ties a ConnectionReceiver to a lifecycle owner. The receiver is registered for
 * CONNECTIVITY_ACTION on ON_CREATE and unregistered on ON_DESTROY, using the context of the view
 * passed in.
 */
package com.ixlelio.wsutils.base.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class WSConnectionObserver implements LifecycleObserver {

    private static final String TAG = WSConnectionObserver.class.getName();

    private Context mContext;
    private ConnectionReceiver mConnectionReceiver;

    public WSConnectionObserver(View pView) {
        mContext = pView.getContext();
        // The receiver looks up its views now, so pView must already hold the app bar, the title
        // and the points form.
        mConnectionReceiver = new ConnectionReceiver(pView);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void register() {
        try {
            mContext.registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unregister() {
        try {
            // Unregistering a receiver that was never registered throws; the exception is caught
            // and printed.
            mContext.unregisterReceiver(mConnectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Copies each location fix into LocationTracker's static LAT and LONG, has the tracker save them
 * through the application context, then calls onLocated. A null fix skips all of this and calls
 * onLocatedFailure instead.
 */
package com.ixlelio.gntutils.location;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.ixlelio.gntutils.Logger;

/**
 * Takes the location updates of a LocationTracker: stores each new position in LocationTracker.LAT
 * and LONG (and the preferences) and tells the tracker's callback.
 */
public class LocationUpdateListener implements LocationListener {
    private static final String TAG = "com.ixlelio.gntutils.location.LocationUpdateListener";

    private final Activity mActivity;
    private final LocationTracker.LocationCallback mCallback;

    public LocationUpdateListener(Activity activity, LocationTracker.LocationCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            if (mCallback != null) {
                mCallback.onLocatedFailure();
            }
            return;
        }
        // The static fields are set before the callback runs, so onLocated can read the new
        // position from them.
        LocationTracker.LAT = location.getLatitude();
        LocationTracker.LONG = location.getLongitude();
        Logger.d(TAG, "Location " + LocationTracker.LAT + ", " + LocationTracker.LONG);
        if (mActivity != null) {
            // The application context is passed, not the activity itself; with no activity the
            // position is still set in memory but not saved.
            LocationTracker.writeLatLong(mActivity.getApplicationContext());
        }
        if (mCallback != null) {
            mCallback.onLocated();
        }
    }
}

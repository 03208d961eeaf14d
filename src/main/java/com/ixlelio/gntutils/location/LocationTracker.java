/*
 * Connects a GoogleApiClient once fine location is granted, then requests periodic fused location
 * updates and reads the last known location into the static LAT and LONG. Each constructor stores
 * its settings and calls requestLocation, which either asks for the permission or calls
 * initClient. initClient creates the update listener and starts the connection, and the
 * onConnected callback then starts the updates and reads the location. When no last location
 * exists, the coordinates are loaded from the package-named SharedPreferences, where writeLatLong
 * keeps the last pair; FixedUpdateTask keeps its timestamp in the same file.
 */
package com.ixlelio.gntutils.location;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixlelio.gntutils.DialogUtils;
import com.ixlelio.gntutils.Constants;
import com.ixlelio.gntutils.i.PermissionUtils;

public class LocationTracker {

    private static final String TAG = "com.ixlelio.gntutils.location.LocationTracker";

    public interface LocationCallback {
        void onLocated();
        void onLocatedFailure();
    }

    public static final int GOOGLE_API_REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Public static flag set true just before a resolution activity starts under
     * GOOGLE_API_REQUEST_RESOLVE_ERROR, and false when an error dialog is shown instead.
     */
    public static boolean RESOLVING_ERROR = false;
    /**
     * Defaults for constructors that do not set them: high accuracy, updates every 10000 ms and no
     * more often than every 5000 ms.
     */
    private int mPriority = LocationRequest.PRIORITY_HIGH_ACCURACY;
    private int mFastestInterval = 5000;
    private int mInterval = 10000;
    private Activity mActivity;
    private GoogleApiClient mClient;
    private LocationCallback mCallback;
    private LocationUpdateListener mLocationListener;

    /**
     * Last known coordinates, shared by every instance and by static callers; 0.0 until a location
     * is read or loaded from preferences.
     */
    public static double LAT;
    public static double LONG;

    /**
     * Leaves activity, client, callback and listener null and starts nothing.
     */
    public LocationTracker() {

    }

    public LocationTracker(Activity activity, GoogleApiClient client) {
        this.mActivity = activity;
        this.mClient = client;

        // The connection can start here, so a setter called after construction affects the request
        // built when onConnected runs, not updates already requested.
        requestLocation();
    }

    public LocationTracker(Activity activity, GoogleApiClient client, int priority) {
        this.mActivity = activity;
        this.mClient = client;
        this.mPriority = priority;

        requestLocation();
    }

    public LocationTracker(Activity activity, GoogleApiClient client, int priority,
                           int interval, int fastestInterval) {
        this.mActivity = activity;
        this.mClient = client;
        this.mPriority = priority;
        this.mInterval = interval;
        this.mFastestInterval = fastestInterval;

        requestLocation();
    }

    public LocationTracker(Activity activity, GoogleApiClient client, LocationCallback callback) {
        this.mActivity = activity;
        this.mClient = client;
        this.mCallback = callback;

        requestLocation();
    }

    public LocationTracker(Activity activity, GoogleApiClient client, int priority, LocationCallback callback) {
        this.mActivity = activity;
        this.mClient = client;
        this.mPriority = priority;
        this.mCallback = callback;

        requestLocation();
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setInterval(int interval) {
        this.mInterval = interval;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setFastestInterval(int fastestInterval) {
        this.mFastestInterval = fastestInterval;
    }

    public int getFastestInterval() {
        return mFastestInterval;
    }

    /**
     * Starts the connection with the client.
     */
    public void connectClient() {
        // Connects and registers the same callbacks as initClient but does not create
        // mLocationListener, so updates start only if initClient created one earlier; the last
        // location is read on connect either way.
        mClient.connect();
        mClient.registerConnectionCallbacks(mConnectionCallback);
        mClient.registerConnectionFailedListener(mConnectionFailedListener);
    }

    /**
     * Disconnects with the client.
     */
    public void disconnectClient() {
        // stopLocationUpdates acts only while mClient.isConnected() returns true and a listener exists.
        stopLocationUpdates();
        mClient.unregisterConnectionCallbacks(mConnectionCallback);
        mClient.unregisterConnectionFailedListener(mConnectionFailedListener);
        mClient.disconnect();
    }

    private void requestLocation() {
        // Without fine location, only the prompt under LOCATION_PERMISSION is shown and the client
        // stays unconnected.
        if (!PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.LOCATION_PERMISSION)) {
            PermissionUtils.requestPermission(mActivity, PermissionUtils.LOCATION_PERMISSION);
        } else {
            initClient();
        }
    }

    /**
     * Init the client.
     */
    private void initClient() {
        // Created before connecting so that startLocationUpdates in onConnected has a listener to
        // register; it receives mCallback, which may be null.
        this.mLocationListener = new LocationUpdateListener(mActivity, mCallback);

        if (mClient != null) {
            mClient.connect();
            mClient.registerConnectionCallbacks(mConnectionCallback);
            mClient.registerConnectionFailedListener(mConnectionFailedListener);
        }
    }

    /**
     * Connection callback to know the status of the connectivity
     */
    private GoogleApiClient.ConnectionCallbacks mConnectionCallback =
            new GoogleApiClient.ConnectionCallbacks() {

                @Override
                public void onConnected(Bundle dataBundle) {
                    // Start the updates and read the last known location
                    startLocationUpdates();
                    // The application context is used for the preferences that getLocation reads
                    // or writes.
                    if (mActivity != null)
                        getLocation(mActivity.getApplicationContext());
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    // The connection has been interrupted.
                    stopLocationUpdates();
                }
            };

    /**
     * on Connection failed callback to know the status of the connectivity
     */
    private GoogleApiClient.OnConnectionFailedListener    mConnectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {

                @Override
                public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
                    // Connection to play services failed
                    if (result.hasResolution()) {
                        try {
                            // Start an Activity that tries to resolve the error
                            RESOLVING_ERROR = true;
                            // The result of the resolution comes back to mActivity's
                            // onActivityResult with request code 1001.
                            result.startResolutionForResult(mActivity, GOOGLE_API_REQUEST_RESOLVE_ERROR);
                        } catch (IntentSender.SendIntentException e) {
                            // There was an error with the resolution intent. Try again.
                            mClient.connect();
                        }
                    } else {
                        // Show an error dialog
                        RESOLVING_ERROR = false;
                        // Shows, on mActivity, the dialog that DialogUtils builds for the error
                        // code.
                        DialogUtils.createErrorDialog(mActivity, result.getErrorCode()).show();
                    }
                }
            };

    public boolean isConnected() {
        // False when no client was given, as with the no-argument constructor.
        return mClient != null && mClient.isConnected();
    }

    /**
     * Get the last Location available in the client.
     */
    private void getLocation(Context context) {
        try {
            // getLastLocation may return null when no fix is cached; then the stored pair is
            // loaded instead and mCallback is not called.
            Location location = LocationServices.FusedLocationApi.getLastLocation(mClient);
            if (location != null) {
                LAT = location.getLatitude();
                LONG = location.getLongitude();
                // Stored so that a later call with no cached fix can fall back to these values.
                writeLatLong(context);
                if (mCallback != null) {
                    mCallback.onLocated();
                }
            } else {
                readLatLong(context);
            }
        } catch (SecurityException e) {
            // Thrown when the location permission is missing at call time; LAT and LONG keep their
            // previous values.
            e.printStackTrace();
        }
    }

    private void startLocationUpdates() {
        try {
            // Requests only when connected and a listener exists, and builds the LocationRequest
            // from the current fields each time.
            if (mClient != null && mClient.isConnected()) {
                if (mLocationListener != null) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mClient,
                        getLocationRequest(mInterval, mFastestInterval, mPriority), mLocationListener);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops listening for location updates
     */
    private void stopLocationUpdates() {
        if (mClient != null && mClient.isConnected()) {
            if (mLocationListener != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mClient, mLocationListener);
            }
        }
    }

    /**
     * Set LocationRequest values
     *
     * @param interval the update interval
     * @param fastestInterval the fastest update interval
     * @param priority the priority
     * @return LocationRequest
     */
    private static LocationRequest getLocationRequest (int interval, int fastestInterval, int priority) {
        LocationRequest locationRequest = new LocationRequest();

        // Interval; the fastest interval follows it until it is set explicitly.
        locationRequest.setInterval(interval);

        // Fastest interval
        locationRequest.setFastestInterval(fastestInterval);

        // Priority
        locationRequest.setPriority(priority);
        return locationRequest;
    }

    /**
     * Read the latitude and longitude used by other services from the app preferences.
     */
    private static void readLatLong(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // SharedPreferences has no double type, so each coordinate is stored as the long bits of
        // the double; a missing key gives 0.0.
        LAT = Double.longBitsToDouble(prefs.getLong(Constants.KEY_LAT, Double.doubleToLongBits(0f)));
        LONG = Double.longBitsToDouble(prefs.getLong(Constants.KEY_LONG, Double.doubleToLongBits(0f)));
    }

    /**
     * Write the latitude and longitude for other services in the app preferences.
     */
    public static void writeLatLong(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // doubleToRawLongBits keeps the exact bits, so longBitsToDouble in readLatLong returns the
        // same values; each apply updates memory at once and writes to disk asynchronously.
        prefs.edit().putLong(Constants.KEY_LAT, Double.doubleToRawLongBits(LAT)).apply();
        prefs.edit().putLong(Constants.KEY_LONG, Double.doubleToRawLongBits(LONG)).apply();
    }
}

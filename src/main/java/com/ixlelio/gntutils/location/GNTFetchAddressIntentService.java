package com.ixlelio.gntutils.location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.ixlelio.gntutils.Constants;
import com.ixlelio.gntutils.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * IntentService handles intents one at a time on its worker thread and stops itself when the queue
 * is empty.
 */
public class GNTFetchAddressIntentService extends IntentService {
    private static final String TAG = GNTFetchAddressIntentService.class.getName();

    /**
     * Result codes the receiver gets: an address was found, or none.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    
    private Geocoder mGeoCoder;
    private ResultReceiver mReceiver;

    /**
     * Looks up the address of the location; the receiver gets the result code and the first
     * address line (or "No address found" on any failure) under GNT_RESULT_DATA_KEY.
     */
    public static void start(Context context, Location location, ResultReceiver receiver) {
        Intent intent = new Intent(context, GNTFetchAddressIntentService.class);
        intent.putExtra("GNT_LOCATION_DATA_EXTRA", location);
        intent.putExtra("GNT_RECEIVER", receiver);
        context.startService(intent);
    }

    /**
     * This constructor is required, and calls the super IntentService(String)
     * constructor with the name for a worker thread.
     */
    public GNTFetchAddressIntentService() {
        // Name of the worker thread.
        super("GNTFetchAddressIntentService");
    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("GNT_RESULT_DATA_KEY", message);
        mReceiver.send(resultCode, bundle);
    }

    /**
     * Try to get the location address using a Geocoder. Returns null and logs an error
     * if no address could be found.
     * Note: This should be called on a worker thread (we do it here by making this an IntentService).
     */
    private Address getAddress(Intent intent) {
        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra("GNT_LOCATION_DATA_EXTRA");

        // The caller must put a Location under GNT_LOCATION_DATA_EXTRA. Without it, location is
        // null and the NullPointerException is not caught here.
        List<Address> addresses = null;
        // The message is cleared only when the geocoder call returns. "No address found" is
        // therefore logged only for a successful call with no results; after an exception the
        // earlier message stands.
        String errorMessage = "Service is not available";

        try {
            // Get just a single address.
            addresses = mGeoCoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1);

            errorMessage = "";
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            Logger.e(TAG, errorMessage);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = "The following values are invalid: Latitude: " +
                    location.getLatitude() + ", Longitude: " + location.getLongitude();
            Logger.e(TAG, errorMessage);
        }

        Address address = null;

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = "No address found";
                Logger.e(TAG, errorMessage);
            }
        } else {
            // maxResults is 1, so index 0 is the only entry.
            address = addresses.get(0);
        }

        return address;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Locale.getDefault() is read once per service instance, so addresses use the device
        // language at creation time.
        mGeoCoder = new Geocoder(this, Locale.getDefault());

        // onCreate runs on the main thread, so this Handler is bound to the main Looper.
        mReceiver = new AddressResultReceiver(new Handler());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // The starter's receiver, when one is given, gets the result instead of the service's own.
        if (intent.getParcelableExtra("GNT_RECEIVER") != null) {
            mReceiver = intent.getParcelableExtra("GNT_RECEIVER");
        }

        Address address = getAddress(intent);

        setAddress(address);

        if (address != null) {
            deliverResultToReceiver(SUCCESS_RESULT, address.getAddressLine(0));
        } else {
            deliverResultToReceiver(FAILURE_RESULT, "No address found");
        }
    }

    /**
     * Stores the parts of the address in the shared static fields.
     */
    public void setAddress(Address address) {
        // A null address fails on the first line, so all six fields keep their previous values.
        try {
            Constants.KEY_COUNTRY_NAME = address.getCountryName();
            Constants.KEY_ADMIN_AREA = address.getAdminArea();
            Constants.KEY_SUB_ADMIN_AREA = address.getSubAdminArea();
            Constants.KEY_POSTAL_CODE = address.getPostalCode();
            Constants.KEY_THOROUGHFARE = address.getThoroughfare();
            Constants.KEY_SUB_THOROUGHFARE = address.getSubThoroughfare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.ixlelio.wsutils.base;

import android.content.Intent;
import android.os.Build;

import com.ixlelio.gntutils.LocalSettings;
import com.ixlelio.wsutils.kioskmode.WSKioskService;

/**
 * BaseApplication:
 *
 * Notes:
 *  - Initializes the GNTUtils and registers the Screen Off Receiver for Kiosk Mode
 */

public class WSBaseApplication extends androidx.multidex.MultiDexApplication implements androidx.work.Configuration.Provider {
    private static final String TAG = WSBaseApplication.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before the kiosk check, which reads the instance set up here.
        LocalSettings.init(this);

        if (LocalSettings.getInstance().isKioskMode()) {

            // NOTE: Register the screen off receiver for kiosk mode
            com.ixlelio.wsutils.kioskmode.KioskModeUtils.registerKioskModeScreenOffReceiver(this.getApplicationContext());

            // NOTE: Start the kiosk service
            startKioskService();
        }
    }

    private void startKioskService() {

        // From Android 8.0 on, background apps must use startForegroundService, and the service
        // must then call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            startForegroundService(new Intent(this, WSKioskService.class));

        } else {

            startService(new Intent(this, WSKioskService.class));
        }
    }

    /**
     * Returns a WorkManager configuration built from an unchanged builder.
     */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }
}

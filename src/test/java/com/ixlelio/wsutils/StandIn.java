package com.ixlelio.wsutils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.LocalSettings;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

/**
 * Starts the stand-in server from its seed and points the app's server setting at it; also starts
 * what a device starts from the libraries' manifests (Robolectric starts no content provider).
 */
public final class StandIn {

    private StandIn() {
    }

    public static StandInServer start() throws IOException {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // singletons of the app outlive Robolectric's application of the test before
        ReflectionHelpers.setStaticField(com.ixlelio.wsutils.k.SessionManager.class, "mInstance", null);
        com.ixlelio.gntutils.DefaultSettings.setDefaultSettings(null);
        ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        StandInServer server = StandInServer.start(Paths.get("stubs/server/seed.json"));
        LocalSettings.getInstance().setServerUrl(server.url());
        return server;
    }

    /**
     * Logs the seed's user in with its password (user + "-pass") and waits for the session.
     */
    public static void login(String user) {
        boolean[] done = {false};
        com.ixlelio.wsutils.k.SessionManager.getInstance().login(RuntimeEnvironment.getApplication(), user, user + "-pass",
                new com.ixlelio.wsutils.k.SessionManager.TokenCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(VolleyError error) {
                        done[0] = true;
                    }
                });
        if (!idleUntil(() -> done[0]) || !com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
            throw new AssertionError("no session for " + user);
        }
    }

    /**
     * Runs the main looper (where Volley answers) until the condition holds, for 30 s at most.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}

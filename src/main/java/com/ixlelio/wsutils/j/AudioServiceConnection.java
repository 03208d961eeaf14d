/*
 * Binds the shell's player popup to the audio service. Once connected, it registers a media
 * listener, tints the popup and wires its stop button, then shows or hides the popup as the
 * service reports playback events. The popup title follows the stream info the service reports.
 * Every view change goes through runOnUiThread, so it runs on the UI thread whichever thread
 * reports the event. The service reference is kept for getService until a disconnect clears it.
 */
package com.ixlelio.wsutils.j;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;

/**
 * The shell's connection to the audio service. While a stream plays, the player popup of the
 * shell shows its title and a stop button.
 */
public class AudioServiceConnection implements ServiceConnection {
    private static final String TAG = "com.ixlelio.wsutils.j.AudioServiceConnection";

    private WSBaseActivity mActivity;
    private LinearLayout mPlayerPopUp;
    private AppSettings mSettings;
    private GNTAudioService mService;

    /**
     * The same instance is added on connect and removed on disconnect. Start shows the popup;
     * pause, stop and error hide it; info events are ignored.
     */
    private final com.ixlelio.gntutils.audio.AudioEvents.OnMediaChangeListener mListener = new com.ixlelio.gntutils.audio.AudioEvents.OnMediaChangeListener() {
        @Override
        public void onGotStreamInfo(com.ixlelio.gntutils.audio.StreamInfo media) {
            mActivity.runOnUiThread(() -> {
                // If the popup or its title view is missing, the text is left unchanged.
                TextView title = mPlayerPopUp != null ? mPlayerPopUp.findViewById(R.id.player_title) : null;
                if (title != null) {
                    title.setText(media.getTitle());
                }
            });
        }

        @Override
        public void onStart() {
            showPlayer(true);
        }

        @Override
        public void onPause() {
            showPlayer(false);
        }

        @Override
        public void onStop() {
            showPlayer(false);
        }

        @Override
        public void onError(int what, int extra) {
            showPlayer(false);
        }

        @Override
        public void onInfo(int what, int extra) {
        }
    };

    public AudioServiceConnection(WSBaseActivity activity, LinearLayout playerPopUp, AppSettings settings) {
        mActivity = activity;
        mPlayerPopUp = playerPopUp;
        mSettings = settings;
    }

    /**
     * Null before the connection completes and after a disconnect.
     */
    public GNTAudioService getService() {
        return mService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Any other binder leaves the service unset, no listener registered and the popup as it
        // was.
        if (!(binder instanceof GNTAudioService.AudioBinder)) {
            return;
        }
        mService = ((GNTAudioService.AudioBinder) binder).getService();
        mService.addMediaChangeListener(mListener);
        if (mPlayerPopUp != null) {
            if (mSettings != null) {
                mPlayerPopUp.setBackgroundColor(mSettings.getSettings().getStyle().getColors().getPrimary_color());
            }
            View stop = mPlayerPopUp.findViewById(R.id.player_stop);
            if (stop != null) {
                // The lambda reads mService when the button is clicked, not when the listener is
                // wired.
                stop.setOnClickListener(v -> mService.stop());
            }
        }
        // Matches the popup to any playback already running when the bind completes, before any
        // listener event arrives.
        showPlayer(mService.isPlaying());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (mService != null) {
            mService.removeMediaChangeListener(mListener);
        }
        mService = null;
        showPlayer(false);
    }

    /**
     * Does nothing without a popup; when there is one, the activity must be non-null.
     */
    private void showPlayer(boolean show) {
        if (mPlayerPopUp != null) {
            mActivity.runOnUiThread(() -> mPlayerPopUp.setVisibility(show ? View.VISIBLE : View.GONE));
        }
    }
}

/*
 * Builds the lock-screen player from the stream passed as JSON and drives the process-wide service
 * instance in GNTAudioService.mAudioService directly, without binding to it. The button label
 * comes from the service state at start and after each tap, not from service events.
 */
package com.ixlelio.wsutils.lockscreen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.fragments.WSSingleAudioPlayerFragment;
import com.ixlelio.wsutils.objects.Content;

/**
 * Shown over the device's lock screen after a screen-off (ScreenOffReceiver): the playing stream
 * ("content") with play/pause on the app's audio service. A tap closes it with "exit_lockscreen",
 * on which the shell moves the app to the back.
 */
public class WSLockScreenActivity extends AppCompatActivity {
    private static final String TAG = WSLockScreenActivity.class.getName();

    private Content mStream;
    private Button mPlayButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 27 and up use the activity method; older versions set the window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(R.layout.activity_lock_screen);
        // A missing extra parses to null, which leaves the layout's title in place and makes the
        // play branch do nothing.
        mStream = new Gson().fromJson(getIntent().getStringExtra("content"), Content.class);
        if (mStream != null) {
            ((TextView) findViewById(R.id.title)).setText(mStream.getTitle());
        }
        mPlayButton = findViewById(R.id.button_play);
        mPlayButton.setOnClickListener(view -> togglePlay());
        setPlayButton(GNTAudioService.mAudioService != null && GNTAudioService.mAudioService.isPlaying());
        findViewById(R.id.lock_screen).setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent().putExtra("exit_lockscreen", true));
            finish();
        });
    }

    private void togglePlay() {
        GNTAudioService service = GNTAudioService.mAudioService;
        // With no running service a tap does nothing, and the button is not relabelled.
        if (service == null) {
            return;
        }
        boolean playing = service.isPlaying();
        if (playing) {
            service.stop();
        } else if (mStream != null) {
            com.ixlelio.gntutils.audio.Track media = new com.ixlelio.gntutils.audio.Track();
            media.setName(mStream.getTitle());
            media.setImage(mStream.getImage());
            // The URL comes from the player fragment's getAudioUrl for this content.
            media.setUrl(WSSingleAudioPlayerFragment.getAudioUrl(mStream));
            service.play(media);
        }
        // a stream asked for shows as playing while it is prepared
        setPlayButton(!playing && mStream != null);
    }

    private void setPlayButton(boolean playing) {
        mPlayButton.setText(playing ? R.string.audio_stop : R.string.audio_play);
    }
}

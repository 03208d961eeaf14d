/*
 * Plays one Track's stream at a time through a single MediaPlayer and passes its events to the
 * registered listeners. play() discards any current player and prepares a new one asynchronously;
 * onPrepared starts it and reports the title and the start. stop(), errors and completion all end
 * in release(), which frees the player and clears mPrepared. Clients reach the instance by binding
 * or through mAudioService.
 */
package com.ixlelio.gntutils.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.ixlelio.gntutils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one audio stream at a time with a MediaPlayer and tells its listeners when playback
 * starts, stops or fails. Activities bind to it; the running instance is also kept in
 * mAudioService.
 */
public class GNTAudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = "com.ixlelio.gntutils.audio.GNTAudioService";

    /**
     * Set in onCreate; onDestroy clears it only if it still points to this instance.
     */
    public static GNTAudioService mAudioService;

    private final IBinder mBinder = new AudioBinder();
    /**
     * Copy-on-write, so a listener can register or unregister from inside a callback loop.
     */
    private final List<AudioEvents.OnMediaChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mPlayer;
    private Track mMedia;
    /**
     * True from onPrepared until the next release(); release only calls MediaPlayer.stop on a
     * prepared player.
     */
    private boolean mPrepared = false;

    public class AudioBinder extends Binder {
        public GNTAudioService getService() {
            return GNTAudioService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: once the system kills the service, it is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        mListeners.clear();
        if (mAudioService == this) {
            mAudioService = null;
        }
        super.onDestroy();
    }

    public void addMediaChangeListener(AudioEvents.OnMediaChangeListener listener) {
        // Null and repeated listeners are ignored, so each listener gets each event once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeMediaChangeListener(AudioEvents.OnMediaChangeListener listener) {
        mListeners.remove(listener);
    }

    public boolean isPlaying() {
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    /**
     * Stops what plays and prepares the track's stream; it starts once prepared.
     */
    public void play(Track media) {
        release();
        mMedia = media;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnCompletionListener(this);
        try {
            mPlayer.setDataSource(media.getUrl());
            // Returns at once; playback begins in onPrepared, and isPlaying reports false until
            // then.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.e(TAG, e);
            // Nothing is left half set up; listeners get MEDIA_ERROR_UNKNOWN with extra 0 as the
            // failure.
            release();
            for (AudioEvents.OnMediaChangeListener listener : mListeners) {
                listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void stop() {
        // Read before release() clears mPlayer, so onStop goes out only when a player existed.
        boolean wasActive = mPlayer != null;
        release();
        if (wasActive) {
            for (AudioEvents.OnMediaChangeListener listener : mListeners) {
                listener.onStop();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        mPrepared = true;
        player.start();
        for (AudioEvents.OnMediaChangeListener listener : mListeners) {
            listener.onGotStreamInfo(new StreamInfo(mMedia.getName()));
            listener.onStart();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        release();
        for (AudioEvents.OnMediaChangeListener listener : mListeners) {
            listener.onError(what, extra);
        }
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        for (AudioEvents.OnMediaChangeListener listener : mListeners) {
            listener.onInfo(what, extra);
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // The end of the stream is reported as a stop.
        stop();
    }

    private void release() {
        if (mPlayer != null) {
            try {
                if (mPrepared) {
                    mPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Logger.e(TAG, e);
            }
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }
}

package com.ixlelio.gntutils.audio;

/**
 * Holder of the listener through which GNTAudioService reports what its player does.
 */
public class AudioEvents {
    private static final String TAG = "com.ixlelio.gntutils.audio.AudioEvents";

    public interface OnMediaChangeListener {
        void onGotStreamInfo(StreamInfo media);

        void onStart();

        void onPause();

        void onStop();

        void onError(int what, int extra);

        void onInfo(int what, int extra);
    }
}

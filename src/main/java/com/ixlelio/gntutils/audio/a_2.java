package com.ixlelio.gntutils.audio;

/**
 * Holder of the listener through which GNTAudioService reports what its player does.
 */
public class a_2 {
    private static final String TAG = "com.ixlelio.gntutils.audio.a";

    public interface a_3 {
        void onGotStreamInfo(b_2 media);

        void onStart();

        void onPause();

        void onStop();

        void onError(int what, int extra);

        void onInfo(int what, int extra);
    }
}

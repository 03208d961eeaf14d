package com.ixlelio.gntutils.audio;

/**
 * What is known of the stream that started playing.
 */
public class StreamInfo {
    private static final String TAG = "com.ixlelio.gntutils.audio.StreamInfo";

    private final String mTitle;

    public StreamInfo(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}

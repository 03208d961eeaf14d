package com.ixlelio.gntutils.audio;

/**
 * What is known of the stream that started playing.
 */
public class b_2 {
    private static final String TAG = "com.ixlelio.gntutils.audio.b";

    private final String mTitle;

    public b_2(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}

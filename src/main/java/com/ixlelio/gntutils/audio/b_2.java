package com.ixlelio.gntutils.audio;

/**
 * What is known of the stream that started playing.
 */
public class b_2 {
    private static final String TAG = "com.ixlelio.gntutils.audio.b";

    private final String mTitle;
    private final String mImage;

    public b_2(String title, String image) {
        mTitle = title;
        mImage = image;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImage() {
        return mImage;
    }
}

/*
 * A mutable holder of one track's name, image and stream url; GNTAudioService opens the url as its
 * stream and reports the name as its title.
 */
package com.ixlelio.gntutils.audio;

/**
 * A track to play: its name, image and stream url.
 */
public class Track {
    private static final String TAG = "com.ixlelio.gntutils.audio.Track";

    private String mName;
    private String mImage;
    private String mUrl;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}

package com.ixlelio.wsutils.fragments;

import com.ixlelio.wsutils.objects.Content;

/**
 * One song of a list or album: its picture, title and artist, played and stopped through
 * GNTAudioService like a single stream.
 */
public class WSSongFragment extends WSSingleAudioPlayerFragment {
    private static final String TAG = WSSongFragment.class.getName();

    public static WSSongFragment newInstance(Content content, boolean hasTopMargin) {
        WSSongFragment fragment = new WSSongFragment();
        fragment.mContent = content;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }
}

/*
 * Extends the single-stream player with a list of streams. onContentLoaded keeps the loaded
 * content as the parent. It then shows either that content or its first subcontent, and lists
 * every subcontent title when mShowList is set. A tap goes through updateContent, which makes the
 * chosen stream current and plays it. mStreams and the listed titles share indices.
 */
package com.ixlelio.wsutils.fragments;

import android.view.View;
import android.widget.ArrayAdapter;

import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

/**
 * A player of several streams: the content's subcontent is listed below the player, and a tap
 * plays that stream. A content without subcontent is itself the stream.
 */
public class WSAudioPlayerFragment extends WSSingleAudioPlayerFragment {
    private static final String TAG = WSAudioPlayerFragment.class.getName();

    private boolean mShowList = true;
    private final ArrayList<Content> mStreams = new ArrayList<>();

    public static WSAudioPlayerFragment newInstance(String contentId, boolean showList, boolean hasTopMargin) {
        WSAudioPlayerFragment fragment = new WSAudioPlayerFragment();
        fragment.mContentId = contentId != null ? contentId : "";
        fragment.mShowList = showList;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    protected void onContentLoaded(Content content) {
        mParentContent = content;
        mStreams.clear();
        mStreams.addAll(content.getSubcontent());
        // With no subcontent, the content is shown as itself and this method leaves mContent
        // unchanged.
        if (mStreams.isEmpty()) {
            showContent(content);
            return;
        }
        // With three subcontents, stream 0 is shown and becomes mContent, and the list holds three
        // titles.
        showContent(mStreams.get(0));
        mContent = mStreams.get(0);
        if (mShowList) {
            ArrayList<String> titles = new ArrayList<>();
            for (Content stream : mStreams) {
                titles.add(stream.getTitle());
            }
            mList.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, titles));
            mList.setOnItemClickListener((parent, row, position, id) -> updateContent(mStreams.get(position)));
            mList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows and plays the given stream.
     */
    public void updateContent(Content content) {
        if (content == null) {
            return;
        }
        mContent = content;
        // The stream is shown only when mTitle is set, but it becomes current and plays either
        // way.
        if (mTitle != null) {
            showContent(content);
        }
        play(content);
    }
}

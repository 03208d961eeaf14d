/*
 * Lists an album's songs by title under what the parent content fragment shows. initView wires the
 * list's click handler. showContent first runs the parent's display, then refills mSongs from the
 * content's subcontent and builds a one-line adapter of their titles. mSongs and the adapter's
 * titles share indices, which the click handler relies on.
 */
package com.ixlelio.wsutils.fragments;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

/**
 * An album, read by its id: its cover, title and artist, and its songs; a tap opens the song.
 */
public class WSAlbumFragment extends WSContentFragment {
    private static final String TAG = WSAlbumFragment.class.getName();

    private final ArrayList<Content> mSongs = new ArrayList<>();

    private ListView mList;

    public static WSAlbumFragment newInstance(String contentId, boolean hasTopMargin) {
        return withContentId(new WSAlbumFragment(), contentId, hasTopMargin);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_album;
    }

    @Override
    protected void initView() {
        mList = mView.findViewById(R.id.song_list);
        mList.setOnItemClickListener((parent, row, position, id) -> {
            // The row position indexes mSongs directly, which holds because the titles were built
            // from mSongs in the same order.
            Content song = mSongs.get(position);
            song.setPOS(position);
            WSFragmentActivity.launchSongDetail(mActivity, row, song);
        });
    }

    @Override
    protected void showContent() {
        super.showContent();
        // Cleared first, so a repeated showContent does not append the songs a second time.
        mSongs.clear();
        mSongs.addAll(mContent.getSubcontent());
        ArrayList<String> titles = new ArrayList<>();
        for (Content song : mSongs) {
            titles.add(song.getTitle());
        }
        mList.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, titles));
    }
}

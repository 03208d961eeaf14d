package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

/**
 * An album, read by its id: its cover, title and artist, and its songs; a tap opens the song.
 */
public class WSAlbumFragment extends WSBaseFragment {
    private static final String TAG = WSAlbumFragment.class.getName();

    private String mContentId = "";
    private boolean mHasTopMargin = false;
    private Content mContent;
    private final ArrayList<Content> mSongs = new ArrayList<>();

    private View mView;
    private ImageView mImage;
    private TextView mTitle;
    private TextView mSubtitle;
    private ListView mList;

    public static WSAlbumFragment newInstance(String contentId, boolean hasTopMargin) {
        WSAlbumFragment fragment = new WSAlbumFragment();
        fragment.mContentId = contentId != null ? contentId : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_album, container, false);
        mImage = mView.findViewById(R.id.image);
        mTitle = mView.findViewById(R.id.title);
        mSubtitle = mView.findViewById(R.id.subtitle);
        mList = mView.findViewById(R.id.song_list);
        mList.setOnItemClickListener((parent, row, position, id) -> {
            Content song = mSongs.get(position);
            song.setPOS(position);
            WSFragmentActivity.launchSongDetail(mActivity, row, song);
        });
        if (mHasTopMargin) {
            try {
                mView.setPadding(0, com.ixlelio.gntutils.DefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mContent != null) {
            showContent();
        } else {
            getContent();
        }
        return mView;
    }

    private void getContent() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", mContentId);
        WsApi.getContent(getContext(), params, new com.ixlelio.gntutils.h.b_2.a_2<Content>() {
            @Override
            public void onSuccess(Content content) {
                if (content != null && isAdded()) {
                    mContent = content;
                    showContent();
                }
            }

            @Override
            public void onError(Throwable error) {
                Logger.e(TAG, "Album not read: " + error);
            }
        });
    }

    private void showContent() {
        mTitle.setText(Html.fromHtml(mContent.getTitle()));
        mSubtitle.setText(Html.fromHtml(mContent.getSubtitle()));
        com.ixlelio.gntutils.a_2.loadImageWithErrorHandling(mActivity, mImage, mContent.getImage(), null);
        mSongs.clear();
        mSongs.addAll(mContent.getSubcontent());
        ArrayList<String> titles = new ArrayList<>();
        for (Content song : mSongs) {
            titles.add(song.getTitle());
        }
        mList.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, titles));
    }
}

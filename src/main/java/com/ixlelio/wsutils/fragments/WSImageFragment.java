package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Content;

/**
 * A content's picture on the whole screen (e.g. a floor plan) with its title; the content is given
 * or read by its id.
 */
public class WSImageFragment extends WSBaseFragment {
    private static final String TAG = WSImageFragment.class.getName();

    private Content mContent;
    private String mContentId = "";
    private boolean mHasTopMargin = false;

    private ImageView mImage;
    private TextView mTitle;

    public static WSImageFragment newInstance(Content content, boolean hasTopMargin) {
        WSImageFragment fragment = new WSImageFragment();
        fragment.mContent = content;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    public static WSImageFragment newInstance(String contentId, boolean hasTopMargin) {
        WSImageFragment fragment = new WSImageFragment();
        fragment.mContentId = contentId != null ? contentId : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        mImage = view.findViewById(R.id.image);
        mTitle = view.findViewById(R.id.title);
        if (mHasTopMargin) {
            try {
                view.setPadding(0, com.ixlelio.gntutils.DefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mContent != null) {
            showContent();
        } else if (!mContentId.isEmpty()) {
            getContent();
        }
        return view;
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
                Logger.e(TAG, "Content not read: " + error);
            }
        });
    }

    private void showContent() {
        mTitle.setText(Html.fromHtml(mContent.getTitle()));
        mTitle.setVisibility(mContent.getTitle().isEmpty() ? View.GONE : View.VISIBLE);
        com.ixlelio.gntutils.a_2.loadImageWithErrorHandling(mActivity, mImage, mContent.getImage(), null);
    }
}

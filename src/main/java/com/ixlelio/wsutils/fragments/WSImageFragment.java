package com.ixlelio.wsutils.fragments;

import android.view.View;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * A content's picture on the whole screen (e.g. a floor plan) with its title; the content is given
 * or read by its id.
 */
public class WSImageFragment extends WSContentFragment {
    private static final String TAG = WSImageFragment.class.getName();

    public static WSImageFragment newInstance(Content content, boolean hasTopMargin) {
        return withContent(new WSImageFragment(), content, hasTopMargin);
    }

    public static WSImageFragment newInstance(String contentId, boolean hasTopMargin) {
        return withContentId(new WSImageFragment(), contentId, hasTopMargin);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_image;
    }

    @Override
    protected void showContent() {
        super.showContent();
        mView.findViewById(R.id.title).setVisibility(mContent.getTitle().isEmpty() ? View.GONE : View.VISIBLE);
    }
}

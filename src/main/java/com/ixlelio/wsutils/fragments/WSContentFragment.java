package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Content;

/**
 * One content item: its picture, title, subtitle, description and its HTML text.
 */
public class WSContentFragment extends WSBaseFragment {
    private static final String TAG = WSContentFragment.class.getName();

    private Content mContent;
    private boolean mHasTopMargin = false;

    public static WSContentFragment newInstance(Content content, boolean hasTopMargin) {
        WSContentFragment fragment = new WSContentFragment();
        fragment.mContent = content;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        mScrollView = view.findViewById(R.id.scroll_view);
        if (mHasTopMargin) {
            try {
                view.setPadding(0, com.ixlelio.gntutils.DefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mContent != null) {
            ((TextView) view.findViewById(R.id.title)).setText(Html.fromHtml(mContent.getTitle()));
            com.ixlelio.gntutils.a_2.setText(view.findViewById(R.id.subtitle), mContent.getSubtitle());
            com.ixlelio.gntutils.a_2.setText(view.findViewById(R.id.description), mContent.getDescription());
            ((TextView) view.findViewById(R.id.text)).setText(Html.fromHtml(mContent.getContent()));
            com.ixlelio.gntutils.a_2.loadImageWithErrorHandling(mActivity, (ImageView) view.findViewById(R.id.image), mContent.getImage(), null);
        }
        return view;
    }
}

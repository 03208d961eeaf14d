package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Content;

/**
 * A topic: picture, title, subtitle and text, and its items (the subcontent); a tap on an item
 * opens it in the screen of its type.
 */
public class WSTopicFragment extends WSBaseFragment {
    private static final String TAG = WSTopicFragment.class.getName();

    private Content mContent;
    private boolean mHasTopMargin = false;

    public static WSTopicFragment newInstance(Content content, boolean hasTopMargin) {
        WSTopicFragment fragment = new WSTopicFragment();
        fragment.mContent = content;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic, container, false);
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
            ((TextView) view.findViewById(R.id.text)).setText(Html.fromHtml(
                    mContent.getContent().isEmpty() ? mContent.getDescription() : mContent.getContent()));
            com.ixlelio.gntutils.a_2.loadImageWithErrorHandling(mActivity, (ImageView) view.findViewById(R.id.image), mContent.getImage(), null);
            LinearLayout items = view.findViewById(R.id.items);
            for (final Content item : mContent.getSubcontent()) {
                TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, items, false);
                row.setText(Html.fromHtml(item.getTitle()));
                row.setOnClickListener(v -> Content.resolveContentType(mActivity, v, item));
                items.addView(row);
            }
        }
        return view;
    }
}

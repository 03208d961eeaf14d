package com.ixlelio.wsutils.fragments;

import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * A topic: picture, title, subtitle and text, and its items (the subcontent); a tap on an item
 * opens it in the screen of its type.
 */
public class WSTopicFragment extends WSContentFragment {
    private static final String TAG = WSTopicFragment.class.getName();

    public static WSTopicFragment newInstance(Content content, boolean hasTopMargin) {
        return withContent(new WSTopicFragment(), content, hasTopMargin);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_topic;
    }

    @Override
    protected void showContent() {
        super.showContent();
        LinearLayout items = mView.findViewById(R.id.items);
        for (final Content item : mContent.getSubcontent()) {
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, items, false);
            row.setText(Html.fromHtml(item.getTitle()));
            row.setOnClickListener(v -> Content.resolveContentType(mActivity, v, item));
            items.addView(row);
        }
    }
}

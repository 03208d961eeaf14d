/*
 * Loads one content item by id and shows it as a page with an image header. newInstance stores the
 * id, and onCreateView builds the views and starts the fetch. The callback fills the views through
 * showContent only when content arrived and the fragment is still added. An error is only logged,
 * so the page stays empty.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

/**
 * A page of one content item: its image as the header, its title, and its HTML text, whose links
 * open in the link screen.
 */
public class WSHtmlImageHeaderPage extends WSBaseFragment {

    private static final String TAG = WSHtmlImageHeaderPage.class.getName();

    private String mContentId = "";
    private boolean mHasTopMargin = false;

    private ImageView mImage;
    private TextView mTitle;
    private TextView mText;

    public static WSHtmlImageHeaderPage newInstance(String contentId, boolean hasTopMargin) {
        WSHtmlImageHeaderPage fragment = new WSHtmlImageHeaderPage();
        // A null id becomes an empty string, so the "id" request parameter is never null.
        fragment.mContentId = contentId != null ? contentId : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_html_image_header, container, false);

        // The layout's root is the scroll view, kept in the inherited mScrollView field.
        mScrollView = (ScrollView) view;
        mImage = view.findViewById(R.id.image);
        mTitle = view.findViewById(R.id.title);
        mText = view.findViewById(R.id.content);

        // The top is padded by the configured margin only when asked for and when DefaultSettings
        // has an instance.
        if (mHasTopMargin && DefaultSettings.getInstance() != null) {
            view.setPadding(0, DefaultSettings.getInstance().getTopMargin(getContext()), 0, 0);
        }

        // The content is fetched on every view creation, so a recreated view loads it again.
        getContent();

        return view;
    }

    private void getContent() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("id", mContentId);

        WsApi.getContent(getContext(), params, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {
            @Override
            public void onSuccess(Content content) {
                // Skipped when the fragment is detached, since the views it would write to are no
                // longer shown.
                if (content != null && isAdded()) {
                    showContent(content);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable != null) {
                    Logger.e(TAG, throwable.toString());
                }
            }
        });
    }

    private void showContent(Content content) {
        // An empty image url hides the header instead of loading nothing into it.
        if (content.getImage().isEmpty()) {
            mImage.setVisibility(View.GONE);
        } else {
            mImage.setVisibility(View.VISIBLE);
            Picasso.get().load(content.getImage()).into(mImage);
        }

        mTitle.setText(Html.fromHtml(content.getTitle()));
        com.ixlelio.gntutils.ThemeUtils.setTitleTextColor(mTitle);

        // The body is shown unless it is empty, in which case the description is used. Any link
        // tapped in it is passed to launchHTMLFromUrl with the host activity.
        String html = content.getContent().isEmpty() ? content.getDescription() : content.getContent();
        com.ixlelio.gntutils.m.HtmlUtils.setTextViewHTML(mText, html, url -> WSFragmentActivity.launchHTMLFromUrl(mActivity, url));
        com.ixlelio.gntutils.ThemeUtils.setSubTitleTextColor(mText);
    }
}

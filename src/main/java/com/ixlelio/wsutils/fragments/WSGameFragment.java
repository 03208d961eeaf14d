/*
 * Shows one game content item on a scrolling page with a play button. newInstance keeps the item
 * only in a field, and onCreateView fills the title, text and image straight from it. getGameLink
 * then picks the button's destination, and the button is hidden when no link is found or no
 * content was given.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Content;

/**
 * A game: picture, title and description, and a button that opens the game's link.
 */
public class WSGameFragment extends WSBaseFragment {
    private static final String TAG = WSGameFragment.class.getName();

    private Content mContent;

    public static WSGameFragment newInstance(Content content) {
        WSGameFragment fragment = new WSGameFragment();
        fragment.mContent = content;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        mScrollView = view.findViewById(R.id.scroll_view);
        View playButton = view.findViewById(R.id.button_play);
        // Title and text are parsed as HTML. The body text is used unless it is empty, in which
        // case the description takes its place.
        if (mContent != null) {
            ((TextView) view.findViewById(R.id.title)).setText(Html.fromHtml(mContent.getTitle()));
            ((TextView) view.findViewById(R.id.text)).setText(Html.fromHtml(
                    mContent.getContent().isEmpty() ? mContent.getDescription() : mContent.getContent()));
            com.ixlelio.gntutils.Utils.loadImageWithErrorHandling(mActivity, view.findViewById(R.id.image), mContent.getImage(), null);
            final String link = getGameLink();
            // An empty link hides the button, so it is never offered without a destination. The
            // link is final, so the click lambda keeps the value chosen here.
            playButton.setVisibility(link.isEmpty() ? View.GONE : View.VISIBLE);
            playButton.setOnClickListener(v -> WSFragmentActivity.launchLink(mActivity, link));
        } else {
            playButton.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The "website" link, else the first link, else the content's url.
     */
    private String getGameLink() {
        String link = mContent.containsURL("website");
        if (link.isEmpty() && !mContent.getUrls().isEmpty()) {
            link = mContent.getUrls().get(0).getLink();
        }
        // Example: with no "website" url and an empty url list, link stays empty and content_url
        // is returned, which may itself be empty.
        return link.isEmpty() ? mContent.getContent_url() : link;
    }
}

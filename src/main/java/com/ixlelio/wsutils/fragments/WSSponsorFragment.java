/*
 * Fills a sponsor page once, when its view is created, from the Content passed to newInstance;
 * nothing is loaded from the server here. The title, texts, image and button are bound in turn
 * inside one try block. Any exception while binding is printed and the view is still returned, so
 * a partly filled page shows instead of a crash.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * A sponsor's page: its image, title, subtitle and description, and its call-to-action button
 * (when it has one), which opens the sponsor's target as Sponsor.resolveType does (with the click
 * tracked).
 */
public class WSSponsorFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSSponsorFragment.class.getName();

    /**
     * Set only by newInstance and read in onCreateView; without it, binding throws at the title
     * and the page stays unfilled.
     */
    private Content mContent;
    private boolean mHasTopMargin = false;

    public static WSSponsorFragment newInstance(Content content, boolean hasTopMargin) {
        WSSponsorFragment fragment = new WSSponsorFragment();
        fragment.mContent = content;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsor, container, false);
        try {
            ImageView image = view.findViewById(R.id.image);
            TextView title = view.findViewById(R.id.title);
            TextView subTitle = view.findViewById(R.id.sub_title);
            TextView description = view.findViewById(R.id.description);
            TextView button = view.findViewById(R.id.button);

            // The content title is preferred; the plain title fills in when it is empty.
            title.setText(mContent.getContentTitle().isEmpty() ? mContent.getTitle() : mContent.getContentTitle());
            com.ixlelio.gntutils.Utils.setText(subTitle, mContent.getSubtitle());
            com.ixlelio.gntutils.Utils.setText(description, mContent.getDescription());

            // The image field comes first, else the content field is used as the image address;
            // when both are empty the image view is removed so it takes no space.
            String imageUrl = mContent.getImage().isEmpty() ? mContent.getContent() : mContent.getImage();
            if (imageUrl.isEmpty()) {
                image.setVisibility(View.GONE);
            } else {
                com.ixlelio.gntutils.Utils.loadImageWithErrorHandling(mActivity, image, imageUrl, null);
            }

            // Without a call to action there is nothing to tap.
            String callToAction = mContent.resolveCallToAction(getResources());
            if (callToAction.isEmpty()) {
                button.setVisibility(View.GONE);
            } else {
                button.setText(callToAction);
                // The tapped view and the activity go to resolveType, which does the opening.
                button.setOnClickListener(v -> mContent.resolveType(mActivity, v));
            }
        } catch (Exception e) {
            // Only printed; the view is returned as far as it was filled.
            e.printStackTrace();
        }
        return view;
    }
}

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
 * A person: picture, name, role and biography. The person is given or read by the content id.
 */
public class WSPersonBioFragment extends WSBaseFragment {
    private static final String TAG = WSPersonBioFragment.class.getName();

    private Content mContent;
    private String mContentId = "";
    private boolean mHasTopMargin = false;

    private View mView;

    public static WSPersonBioFragment newInstance(Content content, boolean hasTopMargin) {
        WSPersonBioFragment fragment = new WSPersonBioFragment();
        fragment.mContent = content;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    public static WSPersonBioFragment newInstance(String contentId, boolean hasTopMargin) {
        WSPersonBioFragment fragment = new WSPersonBioFragment();
        fragment.mContentId = contentId != null ? contentId : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_person_bio, container, false);
        mScrollView = mView.findViewById(R.id.scroll_view);
        if (mHasTopMargin) {
            try {
                mView.setPadding(0, com.ixlelio.gntutils.DefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mContent != null) {
            showContent();
        } else if (!mContentId.isEmpty()) {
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
                Logger.e(TAG, "Person not read: " + error);
            }
        });
    }

    private void showContent() {
        ((TextView) mView.findViewById(R.id.title)).setText(Html.fromHtml(mContent.getTitle()));
        com.ixlelio.gntutils.a_2.setText(mView.findViewById(R.id.subtitle), mContent.getSubtitle());
        com.ixlelio.gntutils.a_2.setText(mView.findViewById(R.id.description), mContent.getDescription());
        ((TextView) mView.findViewById(R.id.text)).setText(Html.fromHtml(mContent.getContent()));
        com.ixlelio.gntutils.a_2.loadImageWithErrorHandling(mActivity, (ImageView) mView.findViewById(R.id.image), mContent.getImage(), null);
    }
}

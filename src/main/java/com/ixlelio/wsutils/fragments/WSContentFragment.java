package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Content;

/**
 * One content item: its picture, title, subtitle, description and its HTML text. The content is
 * given or read by its id. The detail screens (person, event, image, speaker, album, topic, task)
 * extend it with their own layout and parts.
 */
public class WSContentFragment extends WSBaseFragment {
    private static final String TAG = WSContentFragment.class.getName();

    protected Content mContent;
    protected String mContentId = "";
    protected boolean mHasTopMargin = false;

    protected View mView;

    public static WSContentFragment newInstance(Content content, boolean hasTopMargin) {
        return withContent(new WSContentFragment(), content, hasTopMargin);
    }

    protected static <T extends WSContentFragment> T withContent(T fragment, Content content, boolean hasTopMargin) {
        fragment.mContent = content;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    protected static <T extends WSContentFragment> T withContentId(T fragment, String contentId, boolean hasTopMargin) {
        fragment.mContentId = contentId != null ? contentId : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    protected int getLayout() {
        return R.layout.fragment_content;
    }

    /**
     * Finds the screen's own views and sets their listeners, before the content is shown.
     */
    protected void initView() {
        mScrollView = mView.findViewById(R.id.scroll_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(getLayout(), container, false);
        initView();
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
        WsApi.getContent(getContext(), params, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {
            @Override
            public void onSuccess(Content content) {
                if (content != null && isAdded()) {
                    mContent = content;
                    showContent();
                }
            }

            @Override
            public void onError(Throwable error) {
                Logger.e(TAG, getClass().getSimpleName() + ": content " + mContentId + " not read: " + error);
            }
        });
    }

    /**
     * Fills the views the layout has: title, subtitle, description, picture, and the HTML text,
     * which is the description where the content has no text and the layout no description view.
     */
    protected void showContent() {
        ((TextView) mView.findViewById(R.id.title)).setText(Html.fromHtml(mContent.getTitle()));
        com.ixlelio.gntutils.Utils.setText(mView.findViewById(R.id.subtitle), mContent.getSubtitle());
        TextView description = mView.findViewById(R.id.description);
        com.ixlelio.gntutils.Utils.setText(description, mContent.getDescription());
        TextView text = mView.findViewById(R.id.text);
        if (text != null) {
            text.setText(Html.fromHtml(mContent.getContent().isEmpty() && description == null
                    ? mContent.getDescription() : mContent.getContent()));
        }
        com.ixlelio.gntutils.Utils.loadImageWithErrorHandling(mActivity, mView.findViewById(R.id.image), mContent.getImage(), null);
    }
}

/*
 * Shows one content item fetched by id and opens the premium app it names through the listener
 * given to newInstance. onResume starts WsApi.getContent while no item is held. A successful
 * answer is kept in mContent and shown by showContent, which also enables the open button. Because
 * mContent outlives the view, a view rebuilt later is filled in onCreateView without a second
 * request. A tap on the button asks PurchaseUtils for the purchase state, and two of its three
 * answers lead to open().
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.b.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

/**
 * A premium app as a tab ("wspremiumentry"): its content item (title, description, image, store
 * product id, and the premium app's id as its content) with an open button. The app opens only
 * when the product is bought or is not for sale; otherwise the purchase is offered.
 */
public class WSPremiumFragment extends com.ixlelio.wsutils.base.WSBaseFragment {
    private static final String TAG = WSPremiumFragment.class.getName();

    private String mContentId;
    private PurchaseUtils.OnPremiumAppListener mListener;
    private boolean mHasTopMargin = false;

    private View mView;
    private ImageView mImage;
    private TextView mTitle, mDescription;
    private Button mOpenButton;
    /**
     * Null until a fetch succeeds; showContent and openPremiumApp both read it, and openPremiumApp
     * does nothing while it is null.
     */
    private Content mContent;

    public static WSPremiumFragment newInstance(String contentId, PurchaseUtils.OnPremiumAppListener listener, boolean hasTopMargin) {
        WSPremiumFragment fragment = new WSPremiumFragment();
        fragment.mContentId = contentId;
        fragment.mListener = listener;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_premium, container, false);
        mImage = mView.findViewById(R.id.image);
        mTitle = mView.findViewById(R.id.title);
        mDescription = mView.findViewById(R.id.description);
        mOpenButton = mView.findViewById(R.id.button_open);
        // The click handler is set before any content exists, which is why openPremiumApp checks
        // mContent first.
        mOpenButton.setOnClickListener(v -> openPremiumApp());

        DefaultSettings settings = DefaultSettings.getInstance();
        // DefaultSettings.getInstance can give null here, so the padding is only changed when it
        // does not. Then only the top padding becomes the settings' top margin, and the other
        // three sides keep their layout values.
        if (mHasTopMargin && settings != null) {
            mView.setPadding(mView.getPaddingLeft(), settings.getTopMargin(getContext()), mView.getPaddingRight(), mView.getPaddingBottom());
        }
        // A rebuilt view after a successful fetch is filled here, because onResume skips the fetch
        // once mContent is set.
        if (mContent != null) {
            showContent();
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches once per instance; after a failed or discarded answer mContent stays null, so
        // the next resume tries again.
        if (mContent == null) {
            getContent();
        }
    }

    private void getContent() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", mContentId);
        WsApi.getContent(getContext(), params, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {
            @Override
            public void onSuccess(Content content) {
                // The answer can arrive after the view is gone or the fragment was removed; it is
                // dropped then, and mContent stays null.
                if (content == null || !isAdded() || mView == null) {
                    return;
                }
                mContent = content;
                showContent();
            }

            @Override
            public void onError(Throwable error) {
                // Only logged: title, description and image keep their layout state and the button
                // is not enabled.
                Logger.e(TAG, "Premium entry not loaded: " + mContentId);
            }
        });
    }

    private void showContent() {
        mTitle.setText(mContent.getTitle());
        mDescription.setText(mContent.getDescription());
        // An empty image string skips Picasso, leaving the ImageView as the layout has it.
        if (!mContent.getImage().isEmpty()) {
            Picasso.get().load(mContent.getImage()).fit().centerCrop().into(mImage);
        }
        // The only place the button is enabled, so it turns on only once content is shown.
        mOpenButton.setEnabled(true);
    }

    private void openPremiumApp() {
        if (mContent == null || mActivity == null) {
            return;
        }
        // Both purchased and not purchasable call open(); not purchased only logs the store
        // product id.
        PurchaseUtils.checkIfPurchased(mActivity, mContent, true, new PurchaseUtils.PurchaseStateCallback() {
            @Override
            public void onPurchased() {
                open();
            }

            @Override
            public void onNotPurchased() {
                Logger.i(TAG, "Premium app not bought: " + mContent.getGoogle_product_id());
            }

            @Override
            public void onNotPurchaseAble() {
                open();
            }
        });
    }

    private void open() {
        // Nothing happens without a listener or when the content string, the premium app's id, is
        // empty.
        if (mListener != null && !mContent.getContent().isEmpty()) {
            mListener.onOpenPremiumApp(mContent.getContent());
        }
    }
}

/*
 * Shows one voucher and keeps it in step with the server's copy. newInstance stores the voucher
 * and an optional transition name. onCreateView binds the views, wires the redeem button and fills
 * the views from that stored voucher. onResume then asks the server for the same voucher by its
 * public id, and a non-null answer replaces mVoucher and fills the views again. setVoucher is the
 * only method that writes the views, and it does nothing when the fragment is detached or holds no
 * voucher.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.objects.Voucher;

/**
 * A voucher's detail: title, description, its price in points and whether it was redeemed. The
 * voucher is read again from the server (WSApi.getVoucher) each time the screen shows, so it is
 * current after a redeem. Redeem opens the key entry.
 */
public class WSVoucherDetailFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSVoucherDetailFragment.class.getName();

    /**
     * Set by newInstance and replaced by each successful server read. The redeem button hands over
     * whatever value it holds at click time.
     */
    private Voucher mVoucher;
    /**
     * May be null. When given, it is set on the root view so the tapped list row can animate into
     * this screen.
     */
    private String mTransition;

    private TextView mTitle;
    private TextView mDescription;
    private TextView mPoints;
    private TextView mStatus;
    private Button mRedeemButton;

    /**
     * transition is the shared element name the list gave the tapped row, or null.
     */
    public static WSVoucherDetailFragment newInstance(Voucher voucher, String transition) {
        WSVoucherDetailFragment fragment = new WSVoucherDetailFragment();
        fragment.mVoucher = voucher;
        fragment.mTransition = transition;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voucher_detail, container, false);
        try {
            mTitle = view.findViewById(R.id.title);
            mDescription = view.findViewById(R.id.description);
            mPoints = view.findViewById(R.id.points);
            mStatus = view.findViewById(R.id.status);
            mRedeemButton = view.findViewById(R.id.redeem_button);

            if (mTransition != null) {
                ViewCompat.setTransitionName(view, mTransition);
            }

            // The lambda reads mVoucher when the button is clicked, so after a refresh the key
            // entry gets the server's newer copy.
            mRedeemButton.setOnClickListener(v -> WSFragmentActivity.launchVoucherRedeemDetail(mActivity, mVoucher));
            // Fills the views at once from the voucher passed in, without waiting for the onResume
            // read.
            setVoucher();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on first show and again on every return, for example back from the key
        // entry, so a redeem done there shows here.
        getVoucher();
    }

    private void getVoucher() {
        // Without a voucher there is no public id to ask for.
        if (mVoucher == null) return;
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("public_id", mVoucher.getPublicId());

        WSApi.getVoucher(getContext(), params, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Voucher>() {
            @Override
            public void onError(VolleyError error) {
                // A failed read is only logged, and the views keep what they already show.
                if (error != null) Logger.e(TAG, error);
            }

            @Override
            public void onSuccess(Voucher voucher) {
                // A null answer is ignored, so the last known voucher stays on screen.
                if (voucher != null) {
                    mVoucher = voucher;
                    setVoucher();
                }
            }
        });
    }

    private void setVoucher() {
        // The server's answer can arrive after the fragment has left its activity, and getString
        // needs an attached fragment.
        if (!isAdded() || mVoucher == null) return;
        mTitle.setText(mVoucher.getTitle());
        mDescription.setText(mVoucher.getDescription());
        // Only a count of exactly 1 takes the singular string. For example, 5 formats num_points
        // with 5, and 0 also takes the plural.
        mPoints.setText(mVoucher.getPoints() == 1 ? getString(R.string.num_point, mVoucher.getPoints())
                : getString(R.string.num_points, mVoucher.getPoints()));
        // A redeemed voucher cannot be redeemed again.
        if (mVoucher.isRedeemed()) {
            mStatus.setText(R.string.voucher_redeemed);
            mStatus.setVisibility(View.VISIBLE);
            mRedeemButton.setVisibility(View.GONE);
        } else {
            // Both views are set in both branches because the same views are refilled on every
            // read, and an earlier state must be undone.
            mStatus.setVisibility(View.GONE);
            mRedeemButton.setVisibility(View.VISIBLE);
        }
    }
}

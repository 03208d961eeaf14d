/*
 * Shows one voucher and redeems it on request. newInstance hands the voucher in and onCreateView
 * reads it directly. The button runs redeem, which disables the button until the server answers.
 * On failure it shows the server's error text and enables the button again; on success it marks
 * the voucher redeemed and removes the button.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.j.a.IconToast;
import com.ixlelio.wsutils.objects.Voucher;

/**
 * The handler's side of a voucher (e.g. one shown to a shop): the voucher's detail and a button
 * that redeems it by its public id (WSApi.redeemVoucher).
 */
public class WSHandlerVoucherRedeemFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSHandlerVoucherRedeemFragment.class.getName();

    private Voucher mVoucher;

    private TextView mStatus;
    private Button mRedeemButton;

    public static WSHandlerVoucherRedeemFragment newInstance(Voucher voucher) {
        WSHandlerVoucherRedeemFragment fragment = new WSHandlerVoucherRedeemFragment();
        fragment.mVoucher = voucher;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voucher_detail, container, false);
        // Any exception while finding or filling the views is printed, and the inflated view is
        // still returned, so the screen appears even if partly unfilled.
        try {
            TextView title = view.findViewById(R.id.title);
            TextView description = view.findViewById(R.id.description);
            TextView points = view.findViewById(R.id.points);
            mStatus = view.findViewById(R.id.status);
            mRedeemButton = view.findViewById(R.id.redeem_button);

            if (mVoucher != null) {
                title.setText(mVoucher.getTitle());
                description.setText(mVoucher.getDescription());
                // Exactly 1 uses the singular string. Zero and every other count use the plural;
                // for example, 5 gives num_points with 5.
                points.setText(mVoucher.getPoints() == 1 ? getString(R.string.num_point, mVoucher.getPoints())
                        : getString(R.string.num_points, mVoucher.getPoints()));
            }
            // The status line stays hidden until redeem has an outcome to show.
            mStatus.setVisibility(View.GONE);
            mRedeemButton.setOnClickListener(v -> redeem());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void redeem() {
        // Without a voucher there is no public id to send, so the tap does nothing.
        if (mVoucher == null) return;
        mRedeemButton.setEnabled(false);

        WSApi.redeemVoucher(getContext(), mVoucher.getPublicId(), new androidx.collection.ArrayMap<>(), new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onError(VolleyError error) {
                // The error is logged before the isAdded check, so failures are recorded even
                // after the screen is gone.
                if (error != null) Logger.e(TAG, error);
                if (!isAdded()) return;
                String body = WSApi.getVolleyErrorBody(error);
                // The server's error body is shown when there is one; otherwise a default message
                // is shown.
                mStatus.setText(body.isEmpty() ? getString(R.string.default_error_message) : body);
                mStatus.setVisibility(View.VISIBLE);
                mRedeemButton.setEnabled(true);
                // An IconToast is built with false here and with true on success.
                new IconToast(getContext(), false);
            }

            @Override
            public void onSuccess(String response) {
                // This is set before the isAdded check, so the voucher object is marked redeemed
                // even if the screen has already closed.
                mVoucher.setRedeemed(true);
                if (!isAdded()) return;
                mStatus.setText(R.string.voucher_redeemed);
                mStatus.setVisibility(View.VISIBLE);
                mRedeemButton.setVisibility(View.GONE);
                new IconToast(getContext(), true);
            }
        });
    }
}

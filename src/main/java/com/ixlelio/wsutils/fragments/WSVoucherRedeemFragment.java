/*
 * Sends a typed key to WSApi.redeemVoucher for one voucher. onCreateView shows the voucher's title
 * and wires the button to redeem. redeem trims the key, hides the keyboard and disables the button
 * while the request runs. On error the screen shows the server's response body or a default
 * message and enables the button again. On success it marks the voucher redeemed, shows the
 * redeemed status and hides the button.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.j.a.IconToast;
import com.ixlelio.wsutils.objects.Voucher;

/**
 * Redeems a voucher with the key the user types (WSApi.redeemVoucher). Success marks the voucher
 * redeemed; a refused key shows the server's answer.
 */
public class WSVoucherRedeemFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSVoucherRedeemFragment.class.getName();

    /**
     * May be null. The title then shows empty, and a success has no voucher to mark.
     */
    private Voucher mVoucher;

    private EditText mKey;
    private TextView mStatus;
    private Button mRedeemButton;

    public static WSVoucherRedeemFragment newInstance(Voucher voucher) {
        WSVoucherRedeemFragment fragment = new WSVoucherRedeemFragment();
        fragment.mVoucher = voucher;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voucher_redeem, container, false);
        try {
            TextView title = view.findViewById(R.id.title);
            title.setText(mVoucher != null ? mVoucher.getTitle() : "");
            mKey = view.findViewById(R.id.key_input);
            mStatus = view.findViewById(R.id.status);
            mRedeemButton = view.findViewById(R.id.redeem_button);
            mRedeemButton.setOnClickListener(v -> redeem());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void redeem() {
        String key = mKey.getText().toString().trim();
        // A key that is empty or only spaces sends nothing. For example, "  " trims to "".
        if (key.isEmpty()) return;
        com.ixlelio.gntutils.Utils.hideSoftKeyboard(mActivity, mKey);
        // Disabled until an answer arrives, so one tap sends one request.
        mRedeemButton.setEnabled(false);

        WSApi.redeemVoucher(getContext(), key, new androidx.collection.ArrayMap<>(), new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onError(VolleyError error) {
                if (error != null) Logger.e(TAG, error);
                // Only the logging above runs once the fragment has left its activity, because the
                // views and getString need it attached.
                if (!isAdded()) return;
                String body = WSApi.getVolleyErrorBody(error);
                // When the server's body is empty, the default error message is shown instead.
                mStatus.setText(body.isEmpty() ? getString(R.string.default_error_message) : body);
                mStatus.setVisibility(View.VISIBLE);
                // Enabled again so the user can correct the key and try once more.
                mRedeemButton.setEnabled(true);
                new IconToast(getContext(), false);
            }

            @Override
            public void onSuccess(String response) {
                // The voucher is marked before the attach check, so it records the redeem even
                // when the view is already gone.
                if (mVoucher != null) mVoucher.setRedeemed(true);
                if (!isAdded()) return;
                mStatus.setText(R.string.voucher_redeemed);
                mStatus.setVisibility(View.VISIBLE);
                // Hidden rather than enabled again, as the detail screen does for a redeemed
                // voucher.
                mRedeemButton.setVisibility(View.GONE);
                new IconToast(getContext(), true);
            }
        });
    }
}

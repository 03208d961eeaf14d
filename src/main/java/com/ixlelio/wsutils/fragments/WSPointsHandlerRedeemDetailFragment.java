/*
 * Lets a handler book or remove points for a target user. onCreateView chooses the mode once from
 * the Points type, labels the button, and shows the done state when the points are already
 * redeemed. redeem sends the request, and one callback serves both modes. On error the callback
 * shows the server text and enables the button again. On success it marks the points redeemed,
 * shows the done state and, when the answer parses as Points, shows the user's total.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.j.a.IconToast;
import com.ixlelio.wsutils.objects.Points;

/**
 * The handler's side of points (e.g. read from a user's code): a button books them for the user,
 * with WSApi.postPoints for Points.TYPE_POST_POINTS and WSApi.deletePoints for
 * Points.TYPE_DELETE_POINTS. After posting, the user's new total from the answer is shown.
 */
public class WSPointsHandlerRedeemDetailFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSPointsHandlerRedeemDetailFragment.class.getName();

    /**
     * Set in newInstance. Null points leave an empty description and a button that does nothing.
     */
    private Points mPoints;

    private TextView mPointsView;
    private TextView mStatus;
    private Button mRedeemButton;

    public static WSPointsHandlerRedeemDetailFragment newInstance(Points points) {
        WSPointsHandlerRedeemDetailFragment fragment = new WSPointsHandlerRedeemDetailFragment();
        fragment.mPoints = points;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voucher_detail, container, false);
        try {
            TextView title = view.findViewById(R.id.title);
            TextView description = view.findViewById(R.id.description);
            mPointsView = view.findViewById(R.id.points);
            mStatus = view.findViewById(R.id.status);
            mRedeemButton = view.findViewById(R.id.redeem_button);

            // Only TYPE_DELETE_POINTS selects delete; any other type, and null points, select
            // post.
            boolean delete = mPoints != null && Points.TYPE_DELETE_POINTS.equals(mPoints.getType());
            title.setText(R.string.points_redeem_title);
            description.setText(mPoints != null ? mPoints.getContent_id() : "");
            // The total stays hidden until a post succeeds.
            mPointsView.setVisibility(View.GONE);
            mRedeemButton.setText(delete ? R.string.points_delete : R.string.points_post);

            if (mPoints != null && mPoints.isRedeemed()) {
                showDone(R.string.voucher_redeemed);
            } else {
                mStatus.setVisibility(View.GONE);
            }
            // The mode is fixed when the view is created and is captured by the listener.
            mRedeemButton.setOnClickListener(v -> redeem(delete));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void redeem(boolean delete) {
        if (mPoints == null) return;
        // Disabling the button keeps a second tap from booking the same points twice while the
        // request runs.
        mRedeemButton.setEnabled(false);

        com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> callback = new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onError(VolleyError error) {
                if (error != null) Logger.e(TAG, error);
                if (!isAdded()) return;
                String body = WSApi.getVolleyErrorBody(error);
                // An empty error body falls back to the default message.
                mStatus.setText(body.isEmpty() ? getString(R.string.default_error_message) : body);
                mStatus.setVisibility(View.VISIBLE);
                mRedeemButton.setEnabled(true);
                new IconToast(getContext(), false);
            }

            @Override
            public void onSuccess(String response) {
                // The points are marked redeemed before the attach check, so the object records
                // the change even when the screen is gone.
                mPoints.setIsRedeemed(true);
                if (!isAdded()) return;
                showDone(R.string.voucher_redeemed);
                // The post answer carries the user's new total; the delete answer is plain text.
                try {
                    // A body that is not a JSON object throws here; only the raw response is
                    // logged, and the total stays hidden.
                    Points total = new Gson().fromJson(response, Points.class);
                    if (total != null) {
                        // A count of 1 uses the singular string and any other count uses the
                        // plural: 1 reads through num_point, 5 through num_points.
                        mPointsView.setText(total.getApp() == 1 ? getString(R.string.num_point, total.getApp())
                                : getString(R.string.num_points, total.getApp()));
                        mPointsView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.d(TAG, response);
                }
                new IconToast(getContext(), true);
            }
        };

        if (delete) {
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            // Delete names the target user by virtual user key, access token and subapp id, along
            // with the content the points belong to.
            params.put("target_virtual_user_key", mPoints.getTarget_virtual_user_key());
            params.put("target_access_token", mPoints.getTarget_access_token());
            params.put("target_subapp_id", mPoints.getTarget_subapp_id());
            params.put("content_id", mPoints.getContent_id());
            WSApi.deletePoints(getContext(), params, callback);
        } else {
            // Post sends the whole Points object with an empty extra parameter map.
            WSApi.postPoints(getContext(), mPoints, new androidx.collection.ArrayMap<>(), callback);
        }
    }

    private void showDone(int text) {
        // The done state replaces the button with the status text.
        mStatus.setText(text);
        mStatus.setVisibility(View.VISIBLE);
        mRedeemButton.setVisibility(View.GONE);
    }
}

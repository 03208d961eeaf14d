/*
 * Shows this app's point count from WSApi.getPoints, asking again on every onResume and refresh.
 * The vouchers button is shown or hidden once, when the view is built, from the redeemable flag.
 * The one-argument factory takes that flag from LocalSettings. Errors are only logged, so the
 * count on screen stays as it was.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.LocalSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Points;

/**
 * The user's points in this app (WSApi.getPoints), read each time the screen shows. In an app
 * whose points are redeemable, a button leads to the vouchers they can be spent on.
 */
public class WSUserPointsFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSUserPointsFragment.class.getName();

    /**
     * Read only in onCreateView, where it decides whether the vouchers button is visible.
     */
    private boolean mRedeemable = false;

    private TextView mPoints;

    public static WSUserPointsFragment newInstance(boolean loggedIn) {
        return newInstance(LocalSettings.getInstance().isPointsRedeemableApp(), loggedIn);
    }

    public static WSUserPointsFragment newInstance(boolean redeemable, boolean loggedIn) {
        WSUserPointsFragment fragment = new WSUserPointsFragment();
        fragment.mRedeemable = redeemable;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_points, container, false);
        try {
            mPoints = view.findViewById(R.id.points);
            View vouchersButton = view.findViewById(R.id.vouchers_button);
            // The listener is set either way; a hidden button can't be tapped.
            vouchersButton.setVisibility(mRedeemable ? View.VISIBLE : View.GONE);
            vouchersButton.setOnClickListener(v -> WSFragmentActivity.launchVoucherList(mActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPoints();
    }

    @Override
    public void refresh() {
        getPoints();
    }

    private void getPoints() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        // Asks for the points of this app, by its id.
        params.put("target_subapp_id", App.readAppID(getContext()));

        WSApi.getPoints(getContext(), params, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Points>() {
            @Override
            public void onError(VolleyError error) {
                // Nothing changes on screen: the last count, or the layout's initial text, stays.
                if (error != null) Logger.e(TAG, error);
            }

            @Override
            public void onSuccess(Points points) {
                // Views must not be touched once the fragment has detached, and a null answer
                // changes nothing.
                if (!isAdded() || points == null) return;
                // Only exactly one point takes the singular string: 1 gives num_point, while 0 and
                // 2 give num_points.
                mPoints.setText(points.getApp() == 1 ? getString(R.string.num_point, points.getApp())
                        : getString(R.string.num_points, points.getApp()));
            }
        });
    }
}

package com.ixlelio.wsutils.g;

import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.fragments.qr.WSQRCodeFragment;
import com.ixlelio.wsutils.objects.Points;

/**
 * The scan page for points codes ("wsqrpointsredeem"): a user's points code (Points as JSON,
 * naming its target user) opens the handler's screen that books them.
 */
public class WSQRPointsRedeemFragment extends WSQRCodeFragment {
    private static final String TAG = "com.ixlelio.wsutils.g.WSQRPointsRedeemFragment";

    public static WSQRPointsRedeemFragment newInstance(boolean hasTopMargin) {
        WSQRPointsRedeemFragment fragment = new WSQRPointsRedeemFragment();
        fragment.mScannerType = "points";
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    @Override
    protected Runnable readCode(String code) {
        Points points = readJson(code, Points.class);
        if (points == null || (points.getTarget_access_token().isEmpty() && points.getTarget_virtual_user_key().isEmpty())) {
            return null;
        }
        return () -> WSFragmentActivity.launchPointsHandlerRedeemDetail(mActivity, points);
    }
}

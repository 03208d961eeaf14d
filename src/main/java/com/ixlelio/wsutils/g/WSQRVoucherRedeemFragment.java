package com.ixlelio.wsutils.g;

import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.fragments.qr.WSQRCodeFragment;
import com.ixlelio.wsutils.objects.Voucher;

/**
 * The scan page for voucher codes ("wsqrvoucherredeem"): a voucher's code (Voucher as JSON,
 * naming its public id) opens the handler's screen that redeems it.
 */
public class WSQRVoucherRedeemFragment extends WSQRCodeFragment {
    private static final String TAG = "com.ixlelio.wsutils.g.WSQRVoucherRedeemFragment";

    public static WSQRVoucherRedeemFragment newInstance(boolean hasTopMargin) {
        WSQRVoucherRedeemFragment fragment = new WSQRVoucherRedeemFragment();
        fragment.mScannerType = "voucher";
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    @Override
    protected Runnable readCode(String code) {
        Voucher voucher = readJson(code, Voucher.class);
        if (voucher == null || voucher.getPublicId().isEmpty()) {
            return null;
        }
        return () -> WSFragmentActivity.launchVoucherHandlerRedeemDetail(mActivity, voucher);
    }
}

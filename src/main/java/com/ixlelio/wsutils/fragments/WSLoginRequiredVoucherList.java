package com.ixlelio.wsutils.fragments;


import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.login.WSLoginActivity;

/**
 * The voucher list of a menu entry that requires login. Without a session it asks to log in
 * (a tap on the notice opens the login) and lists the vouchers once the user has logged in.
 */
public class WSLoginRequiredVoucherList extends WSVoucherListFragment {

    private static final String TAG = WSLoginRequiredVoucherList.class.getName();

    public static WSLoginRequiredVoucherList newInstance(boolean loggedIn) {
        WSLoginRequiredVoucherList fragment = new WSLoginRequiredVoucherList();
        fragment.mHasTopMargin = true;
        return fragment;
    }

    @Override
    protected void getVouchers() {
        if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
            mEmptyView.setText(R.string.no_vouchers);
            mEmptyView.setOnClickListener(null);
            super.getVouchers();
        } else {
            setVouchers(null);
            mEmptyView.setText(R.string.login_required_vouchers);
            mEmptyView.setOnClickListener(v -> WSLoginActivity.launch(mActivity, new WSLoginActivity.LoginListener() {
                @Override
                public void onLoggedIn() {
                    refresh();
                }

                @Override
                public void onAborted() {
                }
            }));
        }
    }

    @Override
    public void onLoggedIn() {
        refresh();
    }

    @Override
    public void onLoggedOut() {
        refresh();
    }
}

/*
 * Recolours the app bar when a connectivity broadcast arrives. With no connectivity, the bar turns
 * red, shows the connection_lost text and hides the points area. Otherwise it restores the theme
 * bar colour and the display name from DefaultSettings, and shows the points area again for points
 * apps. Views are looked up once from the view passed to the constructor.
 */
package com.ixlelio.wsutils.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.LocalSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.wsutils.R;

public class ConnectionReceiver extends BroadcastReceiver {

    private static final String TAG = "com.ixlelio.wsutils.base.receiver.ConnectionReceiver";

    private View mView, mAppBarLayout, mPointsFormLayout;
    private TextView mAppBarTitle;

    public ConnectionReceiver(View pView) {
        mView = pView;
        setUI();
    }

    private void setUI() {
        try {
            // If a view is missing here, its field stays null, and onReceive's calls on it throw
            // and are caught.
            mAppBarLayout = mView.findViewById(R.id.app_bar_layout);
            mAppBarTitle = (TextView) mView.findViewById(R.id.title);
            mPointsFormLayout = mView.findViewById(R.id.points_form_layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra defaults to false, so a broadcast without it is treated as connected.
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            try {
                mAppBarLayout.setBackground(new ColorDrawable(Color.RED));
                mAppBarTitle.setText(mView.getResources().getString(R.string.connection_lost));
                mPointsFormLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                DefaultSettings appInfoBean = DefaultSettings.getInstance();
                mAppBarLayout.setBackground(new ColorDrawable(ThemeUtils.getBackgroundColorsBars(mView.getContext())));
                mAppBarTitle.setText(appInfoBean.getDisplay_name());

                // In an app without points, the points area keeps whatever visibility it already
                // has.
                if (LocalSettings.getInstance().isPointsApp()) {
                    mPointsFormLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

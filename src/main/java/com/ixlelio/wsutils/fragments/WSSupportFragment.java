/*
 * Support screen that inflates a layout with a toolbar, a message composer and an app-bar button,
 * and wires the button to postSupportRequest. postSupportRequest collects the device manufacturer,
 * model, OS release and app version name into a map. setToolBar makes the layout's toolbar the
 * activity's action bar, with no title, no elevation and a back icon that calls onBackPressed.
 * setToolBar reads mView, so onCreateView must have run first.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.R;

public class WSSupportFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSSupportFragment.class.getCanonicalName();
    private View mView;
    private TextView mButton;
    private GNTToolbar mToolbar;
    private DefaultSettings mSettings;

    private EditText mComposer;

    public static WSSupportFragment newInstance(){
        return new WSSupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while inflating or binding is printed and swallowed, so the method can
        // return a null or partly wired view.
        try {
            mView = inflater.inflate(R.layout.fragment_support, container, false);
            mToolbar = mView.findViewById(R.id.toolbar);
            mButton = mView.findViewById(R.id.button_app_bar);
            mButton.setOnClickListener( ( view ) -> {
                postSupportRequest();
            });

            mComposer = mView.findViewById(R.id.message);

            // On Android 9 and later, focus goes to the scroll view and then to the composer,
            // which leaves the composer focused.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                mView.findViewById(R.id.scroll_view).requestFocus();
                mComposer.requestFocus();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    private void postSupportRequest(){
        androidx.collection.ArrayMap params = new androidx.collection.ArrayMap();
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("model", Build.MODEL);
        params.put("release", Build.VERSION.RELEASE);
        params.put("version", com.ixlelio.gntutils.Utils.getVersionName(getContext()));
    }

    // Set up toolbar and show
    protected void setToolBar() {
        // isAdded keeps the method from touching the activity or the context while the fragment is
        // detached.
        if (isAdded()) {
            mToolbar = mView.findViewById(R.id.toolbar);
            mActivity.setSupportActionBar(mToolbar);
            androidx.appcompat.app.ActionBar ab = mActivity.getSupportActionBar();
            if (ab != null) {
                ab.setTitle("");
                ab.setDisplayShowTitleEnabled(false);
            }
            // setElevation exists from API 21 on, so older devices keep the default elevation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mToolbar.setElevation(0.f);
            }
            mToolbar.bringToFront();
            mToolbar.setNavigationIcon(
                    new com.ixlelio.gntutils.widgets.AppBarIcons(getContext())
                            .getLayerDrawable(R.drawable.icon_back)
            );
            mToolbar.setNavigationOnClickListener(view -> onBackPressed());
        }
    }

}

package com.ixlelio.wsutils.fragments.infoview;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.a.f;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.d_2;
import com.ixlelio.gntutils.i_2;
import com.ixlelio.wsutils.objects.InfoView;
import com.ixlelio.wsutils.objects.Sponsor;
import com.squareup.picasso.t;

import java.util.ArrayList;

/**
 * Small info view that shows the first sponsor of a list loaded from the server. After 3 s it
 * reveals itself if still invisible. After 15 s it hides itself and drops that sponsor if still
 * visible.
 */
public class WSInfoViewFragment extends com.ixlelio.wsutils.base.a_2 {

    private static final String TAG = WSInfoViewFragment.class.getName();
    private TextView mTitle, mSubTitle, mButton;
    private ImageView mImage;
    private View mView;
    private ArrayList<Sponsor> mAdsList = new ArrayList<>();
    private Sponsor mSponsor;
    private d_2 mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = d_2.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(com.ixlelio.wsutils.a_2.i.infoview_fragment, container, false);
        try {
            mTitle = mView.findViewById(com.ixlelio.wsutils.a_2.g.title);
            mSubTitle = mView.findViewById(com.ixlelio.wsutils.a_2.g.sub_title);
            mImage = mView.findViewById(com.ixlelio.wsutils.a_2.g.image);
            mButton = mView.findViewById(com.ixlelio.wsutils.a_2.g.button);

            applyColorScheme();

            // The token is null and canDismiss always returns true, so every touch-down starts
            // swipe tracking. A tap hides the view, drops the current sponsor, then lets that
            // sponsor run its own action. A swipe only drops the sponsor.
            mView.setOnTouchListener(new WSSwipeDismissTouchListener(mView, null
                    , new WSSwipeDismissTouchListener.Callback() {

                @Override
                public boolean canDismiss(Object token) {
                    return true;
                }

                @Override
                public void onClick(View view) {
                    try {
                        com.ixlelio.gntutils.b.a_2.exitReveal(mView);
                        adaptStack();
                        mSponsor.resolveType(mActivity, mView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDismiss(View view, Object token) {
                    adaptStack();
                }
            }));
            // An empty list means nothing is loaded yet. Otherwise the list outlived the old view,
            // so the current sponsor is drawn again without a request.
            if (mAdsList.size() == 0) {
                getInfoView();
            } else
                setSponsor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    private void applyColorScheme() {
        try {
            int colorOverride = Color.WHITE;
            if (mSettings != null) {
                d_2.b_2 colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                d_2.c_2 colors = mSettings.getSettings().getStyle().getColors();
                colorOverride = colors.getText_icons_color();

                // On white or light schemes, the ad primary text colour replaces the text/icon
                // colour as the button tint.
                if (colorScheme.equals(d_2.b_2.WHITE)|| colorScheme.equals(d_2.b_2.LIGHT))
                    colorOverride = colors.getAd_primary_text_color();
            }

            Drawable drawable = f.a(getResources(), com.ixlelio.wsutils.a_2.f.round_corners
                    , null);
            if (drawable != null) {
                // SRC_ATOP tints only the opaque pixels, so the rounded corners stay transparent.
                drawable.setColorFilter(colorOverride, PorterDuff.Mode.SRC_ATOP);
                mButton.setBackground(drawable);

                // Five density-independent pixels, truncated to whole pixels; a density of 2.0
                // gives 10 px.
                int padding = (int) (com.ixlelio.gntutils.a_2.getScreenDensity(getResources()) * 5);
                mButton.setPadding(padding, padding, padding, padding);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // saveTimeStamp runs before the request is sent, so the time is recorded even if the
        // request fails.
        if ((mAdsList.size() == 0) && com.ixlelio.wsutils.c.a_2.showInfoView(getContext())) {
            com.ixlelio.wsutils.c.a_2.saveTimeStamp(getContext());
            getInfoView();
        } else if (mAdsList.size() > 0) {
            // adaptStack removes the sponsor already shown, so the head of the list is the next
            // one.
            mSponsor = mAdsList.get(0);
            setSponsor();
        }
    }

    public ArrayList getAdsList() {
        return mAdsList == null ? new ArrayList() : mAdsList;
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of {@link WSInfoViewFragment}.
     */
    public static WSInfoViewFragment newInstance() {
        return new WSInfoViewFragment();
    }

    private void getInfoView() {
        androidx.b.a_2<String, String> params = new androidx.b.a_2<>();

        com.ixlelio.wsutils.b_2.getInfoView(getContext(), params, new com.ixlelio.gntutils.h.b_2.b_3<InfoView>() {
            @Override
            public void onError(VolleyError error) {
                if (error != null)
                    i_2.e(TAG, error);
            }

            @Override
            public void onSuccess(InfoView infoView) {
                // A null, missing or empty sponsor list leaves the current list and view as they
                // were.
                if (infoView != null && infoView.getSponsors() != null && !infoView.getSponsors().isEmpty()) {
                    mAdsList = infoView.getSponsors();
                    mSponsor = mAdsList.get(0);
                    setSponsor();
                }
            }
        });
    }

    private void setSponsor() {
        if (mSponsor != null) {
            mTitle.setText(mSponsor.getContentTitle());
            mSubTitle.setText(mSponsor.getDescription());
            com.ixlelio.gntutils.a_2.setText(mButton, mSponsor.resolveCallToAction(getResources()));

            if (!mSponsor.getContent().isEmpty())
                t.a()
                        .a(mSponsor.getContent())
                        .a(new c.a.b.a.b_2(25))
                        .a(mImage, null);
            mView.setAlpha(1.0f);
        }

        // These timers are scheduled even when mSponsor is null. Each checks visibility when it
        // fires, so a view hidden by the user earlier is not touched again.
        new Handler().postDelayed(() -> {
            if (mView.getVisibility() == View.INVISIBLE)
                com.ixlelio.gntutils.b.a_2.enterReveal(mView, 2, 1000L);
        }, 3000);

        new Handler().postDelayed(() -> {
            if (mView.getVisibility() == View.VISIBLE) {
                com.ixlelio.gntutils.b.a_2.exitReveal(mView);
                adaptStack();
            }
        }, 15000);
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry. A sponsor that is absent or null
     * leaves the list unchanged.
     */
    private void adaptStack() {
        try {
            mAdsList.remove(mSponsor);
            i_2.d(TAG, mAdsList.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

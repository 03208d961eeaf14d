/*
 * Shows one sponsor card with a title, a description, a call-to-action button and a rounded image,
 * all taken from the sponsor list that WSApi returns. On start the fragment fetches that list when
 * it has none and InfoViewUtils allows it, or else binds the first sponsor still held. A
 * WSSwipeDismissTouchListener on the root view removes the current sponsor from mAdsList when the
 * card is tapped or swiped away, and a tap also hands the view to Sponsor.resolveType. Each
 * setSponsor call schedules two delayed checks: a reveal after 3 s if the card is invisible, and
 * an exit plus removal after 15 s if it is still visible.
 */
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

import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.InfoView;
import com.ixlelio.wsutils.objects.Sponsor;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WSInfoViewFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSInfoViewFragment.class.getName();
    private TextView mTitle, mSubTitle, mButton;
    private ImageView mImage;
    private View mView;
    /**
     * Sponsors still waiting to be shown, with the head being the one on screen. A successful
     * fetch replaces the whole list, and adaptStack removes entries from it.
     */
    private ArrayList<Sponsor> mAdsList = new ArrayList<>();
    /**
     * Sponsor bound to the views. It stays null until a fetch succeeds or onStart picks the head
     * of mAdsList.
     */
    private Sponsor mSponsor;
    private DefaultSettings mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read by applyColorScheme. If it is null, the button keeps the white default.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.infoview_fragment, container, false);
        try {
            mTitle = mView.findViewById(R.id.title);
            mSubTitle = mView.findViewById(R.id.sub_title);
            mImage = mView.findViewById(R.id.image);
            mButton = mView.findViewById(R.id.button);

            applyColorScheme();

            // The token is null, so canDismiss receives null. It always returns true, so every
            // ACTION_DOWN starts velocity tracking and both swipes and taps reach this callback.
            mView.setOnTouchListener(new WSSwipeDismissTouchListener(mView, null
                    , new WSSwipeDismissTouchListener.Callback() {

                @Override
                public boolean canDismiss(Object token) {
                    return true;
                }

                @Override
                public void onClick(View view) {
                    try {
                        com.ixlelio.gntutils.b.AnimationUtils.exitReveal(mView);
                        // adaptStack drops mSponsor from the list but leaves the field set, so
                        // resolveType on the next line still gets the sponsor that was tapped.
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
            // With cached sponsors the views are rebound to mSponsor, which still holds the
            // sponsor that was last bound.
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
            // Default tint when no settings are available.
            int colorOverride = Color.WHITE;
            if (mSettings != null) {
                DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();
                colorOverride = colors.getText_icons_color();

                // For WHITE or LIGHT schemes the button takes the ad primary text colour instead
                // of the text/icons colour.
                if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE)|| colorScheme.equals(DefaultSettings.ColorScheme.LIGHT))
                    colorOverride = colors.getAd_primary_text_color();
            }

            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.round_corners
                    , null);
            if (drawable != null) {
                // SRC_ATOP paints the colour over the drawable's opaque pixels only, so the
                // rounded shape keeps its outline.
                drawable.setColorFilter(colorOverride, PorterDuff.Mode.SRC_ATOP);
                mButton.setBackground(drawable);

                // 5 dp converted to pixels and truncated. For example, density 2.0 gives 10 px,
                // and density 1.5 gives 7.5, which becomes 7.
                int padding = (int) (com.ixlelio.gntutils.Utils.getScreenDensity(getResources()) * 5);
                mButton.setPadding(padding, padding, padding, padding);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timestamp is saved before the request is made, so it is recorded even when the fetch
        // fails.
        if ((mAdsList.size() == 0) && com.ixlelio.wsutils.c.InfoViewUtils.shouldShowInfoView(getContext())) {
            com.ixlelio.wsutils.c.InfoViewUtils.saveTimeStamp(getContext());
            getInfoView();
        } else if (mAdsList.size() > 0) {
            // When the list is empty and InfoViewUtils declines, nothing is bound.
            mSponsor = mAdsList.get(0);
            setSponsor();
        }
    }

    public ArrayList getAdsList() {
        // Returns the fragment's own list object, so a caller that changes it changes what the
        // card shows next.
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
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

        com.ixlelio.wsutils.WSApi.getInfoView(getContext(), params, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<InfoView>() {
            @Override
            public void onError(VolleyError error) {
                if (error != null)
                    Logger.e(TAG, error);
            }

            @Override
            public void onSuccess(InfoView infoView) {
                // A null response, a null sponsor list or an empty sponsor list is ignored, and
                // the previous list and sponsor stay in place.
                if (infoView != null && infoView.getSponsors() != null && !infoView.getSponsors().isEmpty()) {
                    mAdsList = infoView.getSponsors();
                    mSponsor = mAdsList.get(0);
                    setSponsor();
                }
            }
        });
    }

    private void setSponsor() {
        // Views are filled only when a sponsor exists, but the two delayed checks below are
        // scheduled either way.
        if (mSponsor != null) {
            mTitle.setText(mSponsor.getContentTitle());
            mSubTitle.setText(mSponsor.getDescription());
            com.ixlelio.gntutils.Utils.setText(mButton, mSponsor.resolveCallToAction(getResources()));

            // An empty content string skips the image load. Otherwise Picasso loads it with a 25
            // px corner radius and no margin.
            if (!mSponsor.getContent().isEmpty())
                Picasso.get()
                        .load(mSponsor.getContent())
                        .transform(new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(25, 0))
                        .into(mImage, null);
            // Restores full opacity. The swipe listener may have faded the card, and
            // performDismiss leaves it at alpha 0.
            mView.setAlpha(1.0f);
        }

        // A Handler created this way posts to the looper of the calling thread. Each setSponsor
        // call adds another pair of timers.
        new Handler().postDelayed(() -> {
            if (mView.getVisibility() == View.INVISIBLE)
                com.ixlelio.gntutils.b.AnimationUtils.enterReveal(mView, 2, 1000L);
        }, 3000);

        // Auto-hide: if the card is still visible 15 s after binding, it exits and its sponsor is
        // dropped, just as on a swipe dismissal.
        new Handler().postDelayed(() -> {
            if (mView.getVisibility() == View.VISIBLE) {
                com.ixlelio.gntutils.b.AnimationUtils.exitReveal(mView);
                adaptStack();
            }
        }, 15000);
    }

    private void adaptStack() {
        try {
            // Removes by equals; if the sponsor is absent or null, the list is unchanged. mSponsor
            // is not cleared here, and the next onStart picks the new head.
            mAdsList.remove(mSponsor);
            Logger.d(TAG, mAdsList.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

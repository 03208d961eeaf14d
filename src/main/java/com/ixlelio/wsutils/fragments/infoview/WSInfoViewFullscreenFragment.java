/*
 * Shows one sponsor full screen with a title, a subtitle, a call-to-action button and an image,
 * plus a close button. The same sponsor list flow as WSInfoViewFragment applies: onStart fetches
 * from WSApi when the list is empty and InfoViewUtils allows it, and otherwise binds the head of
 * the list. The view is inflated only once and then kept in mView, so later onCreateView calls
 * return the same bound view. Closing removes the current sponsor from mAdsList and runs the exit
 * animation. Binding schedules only a delayed reveal, with no automatic hide.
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

public class WSInfoViewFullscreenFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSInfoViewFullscreenFragment.class.getName();
    private TextView mContentTitle, mContentSubtitle, mButton, mContentContent;
    private ImageView mContentImage;
    private View mView;
    /**
     * Remaining sponsors, replaced by a successful fetch and shrunk by the close button.
     */
    private ArrayList<Sponsor> mAdsList = new ArrayList<>();
    private Sponsor mSponsor;
    private DefaultSettings mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup, listeners and the first fetch run only on the first call. Later calls return the
        // cached view with its bindings intact.
        if (mView == null) {
            try {
                mView = inflater.inflate(R.layout.infoview_fullscreen_fragment, container, false);
                int statusBarHeight = com.ixlelio.gntutils.Utils.getStatusBarHeight(mActivity);
                // The top padding keeps content below the status bar. For example, a status bar of
                // 63 px gives 63 px of padding, or 0 when the settings hide the bar.
                statusBarHeight = mSettings.getSettings().getStyle().getAppearance().isStatus_bar_hidden() ? 0 : statusBarHeight;
                mView.setPadding(0, statusBarHeight, 0, 0);
                mContentTitle = mView.findViewById(R.id.content_title);
                mContentImage = mView.findViewById(R.id.content_image);
                mContentSubtitle = mView.findViewById(R.id.content_subtitle);
                mButton = mView.findViewById(R.id.button);

                applyColorScheme();

                // This text view is never filled with sponsor data; setSponsor only clears it.
                mContentContent = mView.findViewById(R.id.content_content);

                mView.findViewById(R.id.close_button).setOnClickListener((v) -> {
                    try {
                        // Drops the shown sponsor but keeps the mSponsor field, so the next
                        // onStart binds the new head of the list.
                        mAdsList.remove(mSponsor);
                        Logger.d(TAG, mAdsList.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    com.ixlelio.gntutils.b.AnimationUtils.exitReveal(mView);
                });

                // Chooses on mSponsor rather than on the list size. A sponsor bound before the
                // view existed is shown right away.
                if (mSponsor == null) {
                    getInfoView();
                } else
                    setSponsor();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return mView;
    }

    private void applyColorScheme() {
        try {
            // Same button tint rule as WSInfoViewFragment: white by default, the text/icons
            // colour, or the ad primary text colour for WHITE and LIGHT schemes.
            int colorOverride = Color.WHITE;
            if (mSettings != null) {
                DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();
                colorOverride = colors.getText_icons_color();

                if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE) || colorScheme.equals(DefaultSettings.ColorScheme.LIGHT))
                    colorOverride = colors.getAd_primary_text_color();
            }

            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.round_corners
                    , null);
            if (drawable != null) {
                drawable.setColorFilter(colorOverride, PorterDuff.Mode.SRC_ATOP);
                mButton.setBackground(drawable);

                // 5 dp in pixels, truncated, used as the button padding on all sides.
                int padding = (int) (com.ixlelio.gntutils.Utils.getScreenDensity(getResources()) * 5);
                mButton.setPadding(padding, padding, padding, padding);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timestamp is stored before fetching, so it counts even when the request fails.
        if ((mAdsList.size() == 0) && com.ixlelio.wsutils.c.InfoViewUtils.shouldShowInfoView(getContext())) {
            com.ixlelio.wsutils.c.InfoViewUtils.saveTimeStamp(getContext());
            getInfoView();
        } else if (mAdsList.size() > 0) {
            // Shows the next remaining sponsor. An empty list with no permission leaves the view
            // unbound.
            mSponsor = mAdsList.get(0);
            setSponsor();
        }
    }

    public ArrayList getAdsList() {
        // Returns the live list, not a copy.
        return mAdsList == null ? new ArrayList() : mAdsList;
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of {@link WSInfoViewFullscreenFragment}.
     */
    public static WSInfoViewFullscreenFragment newInstance() {
        return new WSInfoViewFullscreenFragment();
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
                // Empty or missing responses leave the current list and sponsor unchanged.
                if (infoView != null && infoView.getSponsors() != null && !infoView.getSponsors().isEmpty()) {
                    mAdsList = infoView.getSponsors();
                    mSponsor = mAdsList.get(0);
                    setSponsor();
                }
            }
        });
    }

    private void setSponsor() {
        // The network callback can arrive after the fragment is detached, and getResources needs
        // an attached fragment, so binding is skipped then.
        if (isAdded()) {
            if (mSponsor != null) {
                com.ixlelio.gntutils.Utils.setText(mContentTitle, mSponsor.getContentTitle());
                com.ixlelio.gntutils.Utils.setText(mContentSubtitle, mSponsor.getDescription());
                com.ixlelio.gntutils.Utils.setText(mButton, mSponsor.resolveCallToAction(getResources()));
                // The body text is always cleared, never filled.
                com.ixlelio.gntutils.Utils.setText(mContentContent, "");

                // The image is loaded as is, without the rounded-corner transformation the card
                // variant uses.
                if (!mSponsor.getContent().isEmpty())
                    Picasso.get().load(mSponsor.getContent()).into(mContentImage, null);
                mView.setAlpha(1.0f);

                // Reveals the view after 3 s if it is still invisible. This is scheduled only when
                // a sponsor was bound.
                new Handler().postDelayed(() -> {
                    if (mView.getVisibility() == View.INVISIBLE)
                        com.ixlelio.gntutils.b.AnimationUtils.enterReveal(mView, 2);
                }, 3000);
            }
        }
    }
}

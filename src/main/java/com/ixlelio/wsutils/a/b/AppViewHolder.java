/*
 * Binds one App into a list row: its display name as the title, a running number from the row
 * position, a click that hands the App to the listener, and a background drawable tinted from the
 * shared settings' primary color and faded by their opacity. The constructor looks up the views
 * and the settings singleton once, and every bind reuses them before setting the row margin and
 * tagging the view with this holder.
 */
package com.ixlelio.wsutils.a.b;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.Utils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.App;

public class AppViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = AppViewHolder.class.getName();
    /**
     * Passed to the margin helper on every bind, together with the position and a row size of 1.
     */
    boolean mHasTopMargin;
    private DefaultSettings mSettings;
    private TextView mTitle;
    private TextView mNumber;
    private ImageView mBackground;

    private com.ixlelio.wsutils.a.AppAdapter.OnAppClickListener mItemClickListener;

    public AppViewHolder(View itemView, boolean hasTopMargin, com.ixlelio.wsutils.a.AppAdapter.OnAppClickListener listener) {
        super(itemView);
        mHasTopMargin = hasTopMargin;
        mItemClickListener = listener;
        mSettings = DefaultSettings.getInstance();

        mBackground = itemView.findViewById(R.id.background);
        mTitle = itemView.findViewById(R.id.title);
        mNumber = itemView.findViewById(R.id.number);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        try {
            App app = (App) object;
            Utils.setText(mTitle, app.getDisplay_name());

            // The number is one-based behind a fixed "#00" prefix, so position 0 shows "#001" and
            // position 9 shows "#0010".
            Utils.setText(mNumber, "#00" + (position + 1));

            itemView.setOnClickListener(view -> {
                if (mItemClickListener != null) mItemClickListener.onItemClick(view, app);
            });

            Drawable backgroundDrawable = androidx.core.content.res.ResourcesCompat.getDrawable(itemView.getResources(),
                    R.drawable.challenge_background, null);
            double colorOpacity = mSettings.getSettings().getStyle().getAppearance().getOpacity();
            backgroundDrawable.setColorFilter(ColorUtils.getRandomDarkerColor(mSettings.getSettings()
                    .getStyle().getColors().getPrimary_color()), PorterDuff.Mode.SRC_ATOP);
            // Opacity is a fraction scaled to 0–255, so 0.5 gives an alpha of 127.
            backgroundDrawable.mutate().setAlpha((int) (colorOpacity * 255.0));
            mBackground.setBackground(backgroundDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin((Activity) itemView.getContext(), itemView, mHasTopMargin, position, 1);

        itemView.setTag(this);

    }

    @Override
    public void onViewRecycled() {

    }
}

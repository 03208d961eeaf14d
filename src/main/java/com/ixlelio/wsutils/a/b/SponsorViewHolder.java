/*
 * Binds a sponsored Message to a row: description, title, redirect text, call-to-action button,
 * Picasso-loaded image, sender name, a "sponsored" or relative-time label, optional voting, and
 * theme colors. Taps on the button or the row go through handleClick, which maps the message type
 * to an adapter action. If anything in the bind throws, the whole row is hidden. Margins and the
 * view tag are applied after the try, so they run even when a bind fails.
 */
package com.ixlelio.wsutils.a.b;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.widgets.GNTConstraintLayout;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Message;

public class SponsorViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = SponsorViewHolder.class.getName();

    /**
     * Kept as a field so the click lambdas read the message from the latest bind when they fire.
     */
    private Message mMessage;

    private com.ixlelio.gntutils.DefaultSettings mSettings;

    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener mItemClickListener;
    private GNTConstraintLayout mRootLayout;
    private TextView mDescription;
    private RelativeLayout mBackground;
    private ImageView mImage;
    private TextView mContentTitle;
    private TextView mRedirectUrl;
    private TextView mButtonSponsor;
    private TextView mDisplayName;
    private TextView mSponsoredBy;
    private TextView mDot;
    /**
     * Taken once from the item view and cast to Activity for the time label and setMargin.
     */
    private Context mContext;
    private boolean mHasTopMargin;

    public SponsorViewHolder(View itemView, boolean hasTopMargin, final com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener clickListener) {
        super(itemView);


        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = clickListener;



        mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();

        this.mContext = itemView.getContext();
        mRootLayout = itemView.findViewById(R.id.root_layout);

        mDescription = itemView.findViewById(R.id.sponsor_description);
        mBackground = itemView.findViewById(R.id.sponsor_background);
        mImage = itemView.findViewById(R.id.sponsor_content);
        mContentTitle = itemView.findViewById(R.id.sponsor_content_title);
        mRedirectUrl = itemView.findViewById(R.id.sponsor_redirect_url);
        mButtonSponsor = itemView.findViewById(R.id.button_sponsor);
        mDisplayName = itemView.findViewById(R.id.sponsor_from_display_name);
        mSponsoredBy = itemView.findViewById(R.id.sponsor_sponsored_by);
        mDot = itemView.findViewById(R.id.sponsor_dot);
    }


    // The action code sent to the listener depends on the message type
    private void handleClick(Message message, int adapterPosition) {
        // Matching is exact and case-sensitive against the four codes. Any other type, such as
        // "url" or an empty string, sends no action at all.
        if (message.getType().equals("URL")) {
            this.mItemClickListener.onActionClick(this.itemView, com.ixlelio.wsutils.a.MessageAdapter.ACTION_URL, adapterPosition);
        } else if (message.getType().equals("PAG")) {
            this.mItemClickListener.onActionClick(this.itemView, com.ixlelio.wsutils.a.MessageAdapter.ACTION_PAGE, adapterPosition);
        } else if (message.getType().equals("APP")) {
            this.mItemClickListener.onActionClick(this.itemView, com.ixlelio.wsutils.a.MessageAdapter.ACTION_APP, adapterPosition);
        } else if (message.getType().equals("FUN")) {
            this.mItemClickListener.onActionClick(this.itemView, com.ixlelio.wsutils.a.MessageAdapter.ACTION_FUNCTION, adapterPosition);
        }

    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object object, final int position) {

            try {


            mMessage = (Message) object;
            // Reset on every bind because the catch below hides the row on failure; without this,
            // a reused holder would stay hidden for later, valid messages.
            itemView.setVisibility(View.VISIBLE);

            com.ixlelio.gntutils.Utils.setText(mDescription,mMessage.getMessage());
            com.ixlelio.gntutils.Utils.setText(mContentTitle,mMessage.getContentTitle());

            com.ixlelio.gntutils.Utils.setText(mRedirectUrl,mMessage.getRedirectUrlDisplay());


            com.ixlelio.gntutils.Utils.setText(mButtonSponsor,mMessage.resolveCallToAction(itemView.getResources()));

            if (!mMessage.getMedia().isEmpty()) {
               mImage.setVisibility(View.VISIBLE);
               // The image view is shown only when a media URL exists. The load is started with no
               // callback, so its success or failure is not observed here.
               com.squareup.picasso.Picasso.get().load(mMessage.getMedia()).into(mImage, null);

            } else {
                mImage.setVisibility(View.GONE);
            }

            com.ixlelio.gntutils.Utils.setText(mDisplayName,mMessage.getFromDisplayName());

            // Both labels are made visible first, so each branch below starts from a known state
            // and only hides them when needed.
            mSponsoredBy.setVisibility(View.VISIBLE);
            mDot.setVisibility(View.VISIBLE);
            // Sponsored messages show dot plus "sponsored". Otherwise the label shows the relative
            // time from created, or both views are hidden when created is empty.
            if (mMessage.getSponsoredFlag()) {
                com.ixlelio.gntutils.Utils.setText(mDot,itemView.getResources().getString(R.string.dot));
                com.ixlelio.gntutils.Utils.setText(mSponsoredBy,itemView.getResources().getString(R.string.sponsored));
            } else{
                if (!com.ixlelio.gntutils.Utils.checkIfStringNotEmpty(mMessage.getCreated())){
                    mSponsoredBy.setVisibility(View.GONE);
                    mDot.setVisibility(View.GONE);
                }else {
                    com.ixlelio.gntutils.Utils.setText(mDot,itemView.getResources().getString(R.string.dot));
                    com.ixlelio.gntutils.Utils.setText(mSponsoredBy, com.ixlelio.gntutils.d.DateTimeUtils.getTimeResolvedString((Activity) mContext, mMessage.getCreated()));
                }
            }


            if (mMessage.isVotingEnabled()) {
                new com.ixlelio.wsutils.a.a.VotingControls(itemView, mMessage).setVotingClickListeners(mItemClickListener, position);
            }

            // A hidden display name overrides the branch above and hides the dot and label too, so
            // they never appear without a name.
            if (mDisplayName.getVisibility() == View.GONE) {
                mSponsoredBy.setVisibility(View.GONE);
                mDot.setVisibility(View.GONE);
            }

            mBackground.setVisibility(View.VISIBLE);
            // The background block is hidden only when all four fields are empty. For example,
            // empty media, redirect text and title but a non-empty call to action keeps it
            // visible.
            if (mMessage.getMedia().isEmpty() && mMessage.getRedirectUrlDisplay().isEmpty()&& mMessage.getContentTitle().isEmpty()&& mMessage.getCallToAction().isEmpty()){
                mBackground.setVisibility(View.GONE);
            }


            // Button and row share handleClick, so both send the same action for the message type.
            mButtonSponsor.setOnClickListener(v -> handleClick(mMessage,position));

            this.itemView.setOnClickListener(v -> handleClick(mMessage,position));
                // All color styling is skipped when the settings instance is null, leaving the
                // layout defaults.
                if (this.mSettings != null) {
                com.ixlelio.gntutils.DefaultSettings.AppColors colors = this.mSettings.getSettings().getStyle().getColors();
                int messageBackgroundColor = colors.getAd_background_Color();

                mBackground.setBackgroundColor(messageBackgroundColor);


                    com.ixlelio.gntutils.DefaultSettings.ColorScheme colorScheme = this.mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                // Default button color is text_icons_color. WHITE and LIGHT schemes switch to the
                // ad primary text color, and BLACK keeps the default but makes the root layout
                // transparent.
                int buttonTextColor = colors.getText_icons_color();
                if (colorScheme.equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.WHITE) || colorScheme.equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.LIGHT)) {
                    buttonTextColor = colors.getAd_primary_text_color();
                } else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.BLACK)) {

                    mRootLayout.setBackgroundColor(Color.TRANSPARENT);
                }


                try {
                    // The round_corners drawable is tinted with SRC_ATOP in the button color and
                    // becomes the button background. Padding is 5 dp in pixels: at density 2.0
                    // that is (int) 10.0 = 10 px on each side.
                    Drawable drawable = androidx.core.content.res.ResourcesCompat.getDrawable(this.itemView.getResources(), R.drawable.round_corners, null);
                    if (drawable != null) {
                        drawable.setColorFilter(buttonTextColor, PorterDuff.Mode.SRC_ATOP);
                        mButtonSponsor.setBackground(drawable);

                        int paddingPixel = (int) (com.ixlelio.gntutils.Utils.getScreenDensity(itemView.getResources()) * 5f);

                        mButtonSponsor.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }catch (Exception e){
            // Any failure hides the whole row rather than showing it half-bound.
            e.printStackTrace();
            itemView.setVisibility(View.GONE);
        }

        // Runs after the try, so even a hidden, failed row still gets its margin and tag; the cast
        // requires the context to be an Activity.
        com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin((Activity) mContext, itemView, mHasTopMargin, position, 1);
        this.itemView.setTag(this);
    }
}

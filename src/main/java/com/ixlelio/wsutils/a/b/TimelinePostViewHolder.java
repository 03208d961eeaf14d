/*
 * Binds a timeline Post: the author's name and an icon for the network it came from, HTML text, a
 * relative time, like and comment counts, and a media area that shows an image for picture and
 * video posts or a link preview for URL posts. The constructor measures the screen width once, and
 * each bind sizes the media box from the post's ratio. Taps are passed to the OnPostClickListener,
 * either as onItemClick or as onActionEvent with a numeric code: 0 from the like button, 1 from
 * comment, 5 from the image, 6 from the popup menu and 7 when the image fails to load. The whole
 * bind runs inside a try that catches Throwable.
 */
package com.ixlelio.wsutils.a.b;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.objects.Post;

import java.net.URI;

public class TimelinePostViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = TimelinePostViewHolder.class.getCanonicalName();
    /**
     * Screen width in pixels, fixed at construction; every media box is this wide.
     */
    private int mWidth;
    /**
     * Media box height: set to width / divideRatio in the constructor, then recomputed from the
     * post's ratio on every bind.
     */
    private int mHeight;
    private TextView mPostUserName;
    private TextView mPostContent;
    private TextView mPostTime;
    private TextView mPostLikeCount;
    private TextView mPostCommentCount;
    private TextView mPostUrlText;
    private TextView mPostUrlBase;
    private ImageView mPostImage;
    private ImageView mPostUserImage;
    private ImageView mIndicator;
    private ImageView mButtonLike;
    private ImageView mButtonComment;
    private ImageView mButtonMore;
    private final View mPostContentLayout;
    private View mPostContentImageLayout;
    private View mPostUrlContent;
    private RelativeLayout mUserLayout;
    /**
     * Package-private, and may be null; every tap handler checks it before calling.
     */
    com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener mItemClickListener;
    private boolean mHasTopMargin = false;
    private com.ixlelio.gntutils.DefaultSettings mSettings;

    /**
     * The view's context must be an Activity, because the constructor casts it to reach the window
     * manager.
     */
    public TimelinePostViewHolder(final View itemView, int divideRatio, boolean hasTopMargin, com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener itemClickListener) {
        super(itemView);
        mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();
        mHasTopMargin = hasTopMargin;
        mItemClickListener = itemClickListener;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mWidth = displaymetrics.widthPixels;
        // Integer division: a 1080px screen with divideRatio 2 gives 540. A divideRatio of 0
        // throws ArithmeticException here, outside any try.
        mHeight = mWidth / divideRatio;

        mPostUserName = itemView.findViewById(R.id.post_user_name);
        mPostContent = itemView.findViewById(R.id.post_content_text);
        mPostTime = itemView.findViewById(R.id.post_time);
        mPostLikeCount = itemView.findViewById(R.id.post_num_likes);
        mPostCommentCount = itemView.findViewById(R.id.post_num_comments);
        mPostUrlText = itemView.findViewById(R.id.post_url_text);
        mPostUrlBase = itemView.findViewById(R.id.post_url_base);

        mPostImage = itemView.findViewById(R.id.post_image);
        mPostUserImage = itemView.findViewById(R.id.post_user_image);
        mIndicator = itemView.findViewById(R.id.video_indicator);

        mButtonLike = itemView.findViewById(R.id.button_like);
        mButtonComment = itemView.findViewById(R.id.button_comment);
        mButtonMore = itemView.findViewById(R.id.button_more);

        mPostContentLayout = itemView.findViewById(R.id.post_content_layout);
        mPostContentImageLayout = itemView.findViewById(R.id.post_content_image_layout);
        mPostUrlContent = itemView.findViewById(R.id.post_url_content);
        mUserLayout = itemView.findViewById(R.id.user_layout);
    }

    /**
     * Sets the description as HTML text whose links open through
     * WSFragmentActivity.launchHTMLFromUrl. The work is posted to a Handler and then run on the UI
     * thread, so the text appears on a later loop pass, after this bind has returned. A failure to
     * post is only logged.
     */
    private void setPostContent(final Post post) {
        try {
            new Handler().post(() -> ((Activity) itemView.getContext()).runOnUiThread(() -> com.ixlelio.gntutils.m.HtmlUtils.setTextViewHTML(mPostContent, post.getDescription(), url -> WSFragmentActivity.launchHTMLFromUrl((androidx.appcompat.app.AppCompatActivity) itemView.getContext(), url))));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nothing is cancelled or released on recycle; each bind clears the image views itself before
     * loading.
     */
    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object item, int position) {
        try {
            final Post post = (Post) item;

            // Ratios below 1, including 0, are raised to 1 and written back into the post, so the
            // box is never taller than it is wide and the division below never divides by zero.
            // For example, width 1080 with ratio 1.5 gives a height of 720, while ratio 0.5
            // becomes 1 and gives 1080.
            if (post.getRatio() < 1) {
                post.setRatio(1);
            }
            mHeight = (int) (mWidth / post.getRatio());
            // The cast expects the media box's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPostContentImageLayout.getLayoutParams();
            params.height = mHeight;
            params.width = mWidth;
            mPostContentImageLayout.setLayoutParams(params);

            String userName = post.getUser_screenname();
            // Posts from an external origin show the origin user's full name instead of the screen
            // name.
            if (post.getOrigin().equals("EXT")) {
                userName = post.getOrigin_user_full_name();
            }
            // Reused rows are reset first: image cleared and shown, avatar cleared, video
            // indicator hidden.
            mPostImage.setImageDrawable(null);
            mPostImage.setVisibility(View.VISIBLE);
            mPostUserImage.setImageDrawable(null);
            mIndicator.setVisibility(View.GONE);

            // Setting all values to their respective views        
            mPostUserName.setText(userName);
            com.ixlelio.gntutils.ThemeUtils.setTitleTextColor(mPostUserName);
            com.ixlelio.gntutils.ThemeUtils.setSubTitleTextColor(mPostContent);
            mPostContentLayout.setBackgroundColor(Color.TRANSPARENT);

            // With no description, the content title is parsed as HTML right away; otherwise the
            // description goes through the deferred setPostContent.
            if (post.getDescription().isEmpty()) {
                mPostContent.setText(Html.fromHtml(post.getContentTitle()));
            } else {
                setPostContent(post);
            }
            mPostTime.setText(com.ixlelio.gntutils.d.DateTimeUtils.getTimeResolvedString((Activity) itemView.getContext(), post.getCreated()));
            mPostLikeCount.setText(String.valueOf(post.getNum_likes()));
            mPostCommentCount.setText(String.valueOf(post.getNum_comments()));

            // A null origin name leaves the avatar cleared. An unknown name gets the generic
            // domain icon.
            if (post.getOrigin_name() != null) {
                switch (post.getOrigin_name()) {
                    case "FACEBOOK":
                        mPostUserImage.setImageResource(R.drawable.icon_facebook);
                        break;
                    case "INSTAGRAM":
                        mPostUserImage.setImageResource(R.drawable.icon_instagram);
                        break;
                    case "TWITTER":
                        mPostUserImage.setImageResource(R.drawable.icon_twitter);
                        break;
                    case "YOUTUBE":
                        mPostUserImage.setImageResource(R.drawable.icon_youtube);
                        break;
                    case "FLICKR":
                        mPostUserImage.setImageResource(R.drawable.icon_flickr);
                        break;
                    case "TUMBLR":
                        mPostUserImage.setImageResource(R.drawable.icon_tumblr);
                        break;
                    default:
                        mPostUserImage.setImageResource(R.drawable.icon_domain);
                        break;
                }
            }

            // Only VID shows the indicator right away; EVI posts get it only once their image has
            // loaded.
            if (post.getType().equals("VID")) {
                mIndicator.setVisibility(View.VISIBLE);
            } else {
                mIndicator.setVisibility(View.GONE);
            }

            // attach listeners
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            });

            // A tap on the text opens the item just as a tap on the row does.
            mPostContent.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            });

            // Builds a new popup menu on each tap. Any item chosen from it sends code 6 no matter
            // which item it is, and the click counts as handled.
            mButtonMore.setOnClickListener(v -> {
                androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(itemView.getContext(), v);
                popup.setOnMenuItemClickListener(new androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem item) {
                        if (mItemClickListener != null)
                            mItemClickListener.onActionEvent(null, post.getId(), 6, position, null);
                        return true;
                    }
                });

                popup.getMenuInflater().inflate(R.menu.timeline_option_menu, popup.getMenu());
                popup.show();
            });
            mButtonLike.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionEvent(null, post.getId(), 0, position, null);
                }
            });

            mButtonComment.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionEvent(null, post.getId(), 1, position, null);
                }
            });

            // A liked post (liked == 1) gets a filled heart tinted with the accent colour;
            // otherwise an outline heart with no tint and a BackgroundColor count. The comment
            // icon and count take the accent colour only when there is at least one comment.
            if (mSettings != null) {
                com.ixlelio.gntutils.DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();
                if (post.getLiked() == 1) {
                    mButtonLike.setImageResource(R.drawable.heart);
                    mButtonLike.setColorFilter(colors.getAccent_color(), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    mPostLikeCount.setTextColor(colors.getAccent_color());
                } else {
                    mButtonLike.setImageResource(R.drawable.heart_o);
                    mButtonLike.setColorFilter(null);
                    mPostLikeCount.setTextColor(itemView.getResources().getColor(R.color.BackgroundColor));
                }

                if (post.getNum_comments() > 0) {
                    mButtonComment.setColorFilter(colors.getAccent_color(), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    mPostCommentCount.setTextColor(colors.getAccent_color());
                } else {
                    mButtonComment.setColorFilter(null);
                    mPostCommentCount.setTextColor(itemView.getResources().getColor(R.color.BackgroundColor));
                }
            }

            // Defaults before choosing by type: no link preview, media box visible.
            mPostUrlContent.setVisibility(View.GONE);
            mPostContentImageLayout.setVisibility(View.VISIBLE);
            // Picture and video types load the image at the full box size with a light
            // placeholder. On success VID and EVI show the video indicator. On error, code 7 is
            // reported and the image is hidden, but only when a listener is set.
            if (post.getType().equals("VID") || post.getType().equals("PIC") || post.getType().equals("EVI")) {
                com.ixlelio.gntutils.Utils.loadImageWithLightPlaceholder((androidx.appcompat.app.AppCompatActivity) itemView.getContext(), mPostImage, post.getContent(), mWidth, mHeight, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (post.getType().equals("VID") || post.getType().equals("EVI")) {
                            mIndicator.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onActionEvent(null, post.getId(), 7, position, null);
                            mPostImage.setVisibility(View.GONE);
                        }
                    }
                });

                // A tap on a media image sends code 5 with the whole row as the view.
                mPostImage.setOnClickListener(v -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onActionEvent(itemView, post.getId(), 5, position, null);
                    }
                });
            } else if (post.getType().equals("URL")) {
                // URL posts show the preview, and hide the image box when the post has no image
                // link.
                mPostUrlContent.setVisibility(View.VISIBLE);
                if (post.getContent() == null || post.getContent().equals("")) {
                    mPostContentImageLayout.setVisibility(View.GONE);
                } else {
                    com.ixlelio.gntutils.Utils.loadImageWithLightPlaceholder((Activity) itemView.getContext(), mPostImage, post.getContent(), mWidth, mHeight, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            if (post.getType().equals("VID")) {
                                mIndicator.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (mItemClickListener != null) {
                                mItemClickListener.onActionEvent(null, post.getId(), 7, position, null);
                                mPostImage.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                try {
                    // Shows the link's authority, meaning its host plus any port. A null or
                    // malformed link throws here, which is only logged, so the rest of the bind
                    // still runs.
                    mPostUrlBase.setText(URI.create(post.getContent_url()).getAuthority());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mPostUrlText.setText(post.getContentTitle());
                // For link posts, a tap on the image opens the item rather than sending code 5.
                mPostImage.setOnClickListener(v -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(v, position);
                    }
                });
            } else {
                // Any other post type has no media area.
                mPostContentImageLayout.setVisibility(View.GONE);
            }

            // When top margins are on, only the first row gets one. Other positions have it
            // removed, because a reused view may still carry it from position 0.
            if (mHasTopMargin) {
                if (position == 0) {
                    com.ixlelio.gntutils.a.BaseRecyclerAdapter.setTopMargin(itemView, (Activity) itemView.getContext());
                } else {
                    com.ixlelio.gntutils.a.BaseRecyclerAdapter.removeTopMargin(itemView);
                }
            }

            // The old listener is cleared first, so a reused row never keeps the previous post's
            // profile link. The profile link is preferred, with the content link as the fallback.
            mUserLayout.setOnClickListener(null);
            if (post.getOrigin_name() != null && !post.getOrigin_name().isEmpty()) {
                mUserLayout.setOnClickListener(v -> {
                    String url = post.getContent_url();
                    if (!post.getProfileUrl().isEmpty()) {
                        url = post.getProfileUrl();
                    }
                    com.ixlelio.wsutils.d.SocialProfileResolver.resolveSocialMediaUserProfile((androidx.appcompat.app.AppCompatActivity) itemView.getContext(), post.getOrigin_name(), url, post.getOrigin_screenname());
                });
            }
            // The tag is the Post itself, not the holder.
            itemView.setTag(post);

        } catch (Throwable t) {
            // Catching Throwable keeps one bad post from stopping the list; the row may stay
            // partly bound with the values from its previous bind.
            t.printStackTrace();
        }
    }
}

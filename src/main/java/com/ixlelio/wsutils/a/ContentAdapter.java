/*
 * Adapts a list of Content items for a RecyclerView, choosing a row layout and view holder for
 * each item. getItemViewType decides each row's type. Sponsored items become ad rows and items of
 * type "header" become header rows. Every other item uses either the fixed type given to the
 * constructor or, when that type is -1, a type derived from the item's content type.
 * onCreateViewHolder turns that type into an inflated layout and holder, passing in the activity,
 * margin settings and click listener as they stand at that moment. filterData and getItemId work
 * on the item list and filtered list inherited from BaseRecyclerAdapter.
 */
package com.ixlelio.wsutils.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.a.BaseRecyclerAdapter;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.b.CameraOverlayViewHolder;
import com.ixlelio.wsutils.a.b.CalendarViewHolder;
import com.ixlelio.wsutils.a.b.ChartViewHolder;
import com.ixlelio.wsutils.a.b.SongViewHolder;
import com.ixlelio.wsutils.a.b.ImageStripeViewHolder;
import com.ixlelio.wsutils.a.b.TopicStripeViewHolder;
import com.ixlelio.wsutils.a.b.BlurredImageViewHolder;
import com.ixlelio.wsutils.a.b.VideoStreamHeaderViewHolder;
import com.ixlelio.wsutils.a.b.DefaultViewHolder;
import com.ixlelio.wsutils.a.b.SponsorCardViewHolder;
import com.ixlelio.wsutils.a.b.PromotedAppViewHolder;
import com.ixlelio.wsutils.a.b.StreamViewHolder;
import com.ixlelio.wsutils.a.b.ContactViewHolder;
import com.ixlelio.wsutils.a.b.EventStripeViewHolder;
import com.ixlelio.wsutils.a.b.ExerciseHeaderViewHolder;
import com.ixlelio.wsutils.a.b.ExerciseViewHolder;
import com.ixlelio.wsutils.a.b.GameStripeViewHolder;
import com.ixlelio.wsutils.a.b.CardViewHolder;
import com.ixlelio.wsutils.a.b.JobViewHolder;
import com.ixlelio.wsutils.a.b.LinkViewHolder;
import com.ixlelio.wsutils.a.b.ContentMapViewHolder;
import com.ixlelio.wsutils.a.b.LocationViewHolder;
import com.ixlelio.wsutils.a.b.PersonViewHolder;
import com.ixlelio.wsutils.a.b.ProductViewHolder;
import com.ixlelio.wsutils.a.b.ScheduleViewHolder;
import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

public class ContentAdapter extends BaseRecyclerAdapter {
	/**
	 * View type codes returned by getItemViewType and switched on in onCreateViewHolder. The
	 * values are not in declaration order: AUDIO_STREAM_ENTRY is 0 and PARTNER_ENTRY is 31.
	 * SIMPLE_ENTRY, CAMERA_OVERLAY, GRID_ENTRY and PARTNER_ENTRY have no case of their own, so
	 * they get the default list_item row.
	 */
	public static final int EVENT_ENTRY = 1;
    public static final int LINK_ENTRY = 2;
    public static final int LOCATION_ENTRY = 3;
	public static final int FLOOR_ENTRY = 4;
	public static final int PERSON_ENTRY = 5;
    public static final int SONG_ENTRY = 7;
    public static final int SONG_ENTRY_WITH_PREVIEW = 8;
	public static final int CHART_ENTRY = 9;
    public static final int AUDIO_STREAM_ENTRY = 0;
    public static final int STRIPE_ENTRY = 10;
    public static final int SIMPLE_ENTRY = 11;
    public static final int EVENT_STRIPE_ENTRY = 12;
    public static final int GAME_ENTRY = 13;
    public static final int CAMERA_OVERLAY = 14;
    public static final int SHARE_CAMERA_OVERLAY = 15;
    public static final int CAM_LIST_ENTRY = 16;
    public static final int VIDEOSTREAM_LIST_ENTRY = 17;
    public static final int GRID_ENTRY = 18;
    public static final int VIDEOSTREAM_LIST_HEADER = 19;
    public static final int APPS_ENTRY = 20;
    public static final int PRODUCT_LIST_ENTRY = 21;
    public static final int SIMPLE_CALENDAR_ENTRY = 22;
    public static final int CONTENT_MAP_LIST_ENTRY = 23;
    public static final int CONTACT_LIST_ENTRY = 24;
    public static final int TOPIC_ENTRY = 25;
    public static final int SCHEDULE_ENTRY = 26;
    public static final int JOBS_LIST_ENTRY = 27;
    public static final int PARTNER_ENTRY = 31;
    public static final int GAME_CARD_VIEW_ENTRY = 28;
    public static final int EXERCISE_ENTRY = 29;
    public static final int HEADER_ENTRY = 30;
    public static final int AD_ENTRY = 32;
    /**
     * Action codes use a numbering separate from the view types above, so ACTION_VOTE and
     * AUDIO_STREAM_ENTRY are both 0 and the two sets must not be mixed.
     */
    public static final int ACTION_VOTE = 0;
    public static final int ACTION_PLAY = 1;
    public static final int ACTION_ITUNES = 2;
    public static final int ACTION_AMAZON = 3;
    public static final int ACTION_URL = 4;
    public static final int ACTION_PAGE = 5;
    public static final int ACTION_APP = 6;
    public static final int ACTION_FUNCTION = 7;

    private static final String TAG = ContentAdapter.class.getName();
    // -1 lets each item's content type pick its view type
    private int mViewType = -1;
	/**
	 * Both margin fields are read only in onCreateViewHolder, so changing them affects only
	 * holders created afterwards.
	 */
	private boolean mHasTopMargin = true;
    private int mTopMargin;
	private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
	private DefaultSettings mSettings;
    private ContentAdapter.OnItemClickListener mItemClickListener;
    private boolean mIsOrdered = false;
    private boolean mIsVoteable = false;
    private int mTotalVotes = 0;
    private int mRowItems = 1;

    /**
     * Passed to the holders built in onCreateViewHolder, except the two header holders, which take
     * no listener.
     */
    public interface OnItemClickListener {
        void onActionClick(View view, int action, int position);

        void onItemClick(View view, int position);
    }

	/**
	 * Sets only the activity and view type. No settings are read, so the top margin stays 0 and
	 * mHasTopMargin keeps its default of true.
	 */
	public ContentAdapter(com.ixlelio.wsutils.base.WSBaseActivity activity, int viewType) {
		mActivity = activity;
        this.mViewType = viewType;
	}

    /**
     * Creates an empty item list and reads the top margin from the DefaultSettings singleton. If
     * that instance is null, the margin stays 0.
     */
    public ContentAdapter(com.ixlelio.wsutils.base.WSBaseActivity activity, int viewType, boolean hasTopMargin) {
        mObjects = new ArrayList<>();
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mSettings = DefaultSettings.getInstance();
        if (mSettings != null) {
            mTopMargin = mSettings.getTopMargin(mActivity);
        }
        this.mViewType = viewType;
    }

	/**
	 * Runs the three-argument constructor, then replaces the margin it read from settings with
	 * topMargin, so the given value always wins.
	 */
	public ContentAdapter(com.ixlelio.wsutils.base.WSBaseActivity activity, int viewType, boolean hasTopMargin, int rowItems, int topMargin) {
        this(activity, viewType, hasTopMargin);
        this.mRowItems = rowItems;
        mTopMargin = topMargin;
		mHasTopMargin = hasTopMargin;
	}

    /**
     * Like the constructor above, but keeps the top margin read from DefaultSettings.
     */
    public ContentAdapter(com.ixlelio.wsutils.base.WSBaseActivity activity, int viewType, boolean hasTopMargin, int rowItems) {
        this(activity, viewType, hasTopMargin);
        this.mRowItems = rowItems;
        mHasTopMargin = hasTopMargin;
    }

    @Override
    public ArrayList<Object> filterData(String pFilter) {
        // Lower-casing both the filter and each title and subtitle makes the match
        // case-insensitive, and pFilter must not be null. An empty filter is contained in every
        // string, so it keeps every item.
        pFilter = pFilter.toLowerCase();
        ArrayList<Object> filtered = new ArrayList<Object>();
        int size = mObjects.size();
        for (int i = 0; i < size; i++) {
            // Every item is cast to Content, so the list must hold only Content objects. Example:
            // filter "Rock" becomes "rock" and keeps an item titled "Classic Rock" or subtitled
            // "rock hits".
            if (((Content)mObjects.get(i)).getTitle().toLowerCase().contains(pFilter) ||
                    ((Content)mObjects.get(i)).getSubtitle().toLowerCase().contains(pFilter)) {
                filtered.add(mObjects.get(i));
            }
        }
        return filtered;
    }

    @Override
    public long getItemId(int position) {
        // While a non-empty filtered list exists, the id is the hashCode of the filtered item at
        // that position, so two equal items get the same id. Otherwise the base class decides.
        if (mObjectsFiltered != null && mObjectsFiltered.size() > 0) {
            return mObjectsFiltered.get(position).hashCode();
        }
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        Content content = (Content) mObjects.get(position);
        // Sponsored items are checked first, so they become ad rows whatever their own type and
        // whatever fixed view type the adapter was given.
        if (content.isSponsored())
            return AD_ENTRY;

        switch (content.getType()) {
            // Header items are likewise exempt from the fixed view type.
            case "header":
                return HEADER_ENTRY;

            default:
                // Example: with mViewType CHART_ENTRY, a "songs" item gets CHART_ENTRY (9); with
                // mViewType -1 it gets SONG_ENTRY (7) from its content type.
                if (mViewType == -1) {
                    return getViewTypeBasedOnContent((Content) get(position));
                }
                return mViewType;
        }
    }

    /**
     * Maps a content type string to a view type for adapters built with -1. "event" and
     * "event_list" share EVENT_ENTRY, and "audiostreams" maps to 0. Any other type yields -1,
     * which has no case in onCreateViewHolder and so falls through to the default list_item row.
     */
    private int getViewTypeBasedOnContent(Content content) {
        switch (content.getType()) {
            case "songs":
                return SONG_ENTRY;
            case "links":
                return LINK_ENTRY;
            case "persons":
                return PERSON_ENTRY;
            case "locations":
                return LOCATION_ENTRY;
            case "event":
            case "event_list":
                return EVENT_ENTRY;
            case "audiostreams":
                return AUDIO_STREAM_ENTRY;
            default:
                return -1;
        }
    }

    @Override
    public com.ixlelio.gntutils.a.a.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Each inflation passes attachToRoot false because the RecyclerView attaches the row
        // itself. Several types share code: EVENT and EVENT_STRIPE share one layout and holder,
        // FLOOR and SIMPLE_CALENDAR share CalendarViewHolder, LINK and LOCATION both use
        // sponsor_item, and STRIPE and CAM_LIST use ImageStripeViewHolder with different layouts.
        // Holders also differ in what they receive: camera overlay rows get no margin, several
        // holders get no activity, and the two header holders get no listener.
        switch (viewType) {
            case EVENT_ENTRY:
            case EVENT_STRIPE_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_stripe_list_item, parent, false);
                return new EventStripeViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case LINK_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_item, parent, false);
                return new LinkViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case LOCATION_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_item, parent, false);
                return new LocationViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case FLOOR_ENTRY:
            case SIMPLE_CALENDAR_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_calendar_item, parent, false);
                return new CalendarViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case PERSON_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
                return new PersonViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case APPS_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_item, parent, false);
                return new PromotedAppViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case CONTACT_LIST_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);
                return new ContactViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case SONG_ENTRY:
            case CHART_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_list_item, parent, false);
                // Ordering and voting are copied into the holder when it is created. setOrdered
                // and setVoteable therefore only reach holders created afterwards; the vote total
                // is handed on at each bind.
                return new ChartViewHolder(itemView, mActivity, mIsOrdered, mIsVoteable, mHasTopMargin, mTopMargin,
                        mItemClickListener, mTotalVotes);
            case SONG_ENTRY_WITH_PREVIEW:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_preview_item, parent, false);
                return new SongViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case STRIPE_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stripe_item, parent, false);
                return new ImageStripeViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case GAME_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_list_item, parent, false);
                return new GameStripeViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            // Only the share variant has a case, so CAMERA_OVERLAY (14) falls through to the
            // default row.
            case SHARE_CAMERA_OVERLAY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_list_item, parent, false);
                return new CameraOverlayViewHolder(itemView, mActivity, mItemClickListener);
            case AUDIO_STREAM_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_stream_list_item, parent, false);
                return new StreamViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case CAM_LIST_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cam_list_entry, parent, false);
                return new ImageStripeViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case VIDEOSTREAM_LIST_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.videostream_list_item, parent, false);
                return new BlurredImageViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case VIDEOSTREAM_LIST_HEADER:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_videostream_item, parent, false);
                return new VideoStreamHeaderViewHolder(itemView, mActivity, mHasTopMargin);
            case PRODUCT_LIST_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item, parent, false);
                return new ProductViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case CONTENT_MAP_LIST_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_map_item, parent, false);
                return new ContentMapViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case TOPIC_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_item_cardview, parent, false);
                return new TopicStripeViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case SCHEDULE_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false);
                return new ScheduleViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case JOBS_LIST_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jobs_list_item, parent, false);
                return new JobViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case GAME_CARD_VIEW_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.voucher_card_view_item, parent, false);
                // Receives whether a margin applies, but not its size.
                return new CardViewHolder(itemView, mActivity, mHasTopMargin, mItemClickListener);
            case EXERCISE_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exercise_item, parent, false);
                return new ExerciseViewHolder(itemView, mHasTopMargin, mTopMargin, mItemClickListener);
            case HEADER_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exercise_header_item, parent, false);
                return new ExerciseHeaderViewHolder(itemView, mHasTopMargin, mTopMargin);
            case AD_ENTRY:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_list_item, parent, false);
                return new SponsorCardViewHolder(itemView, mHasTopMargin, mTopMargin, mItemClickListener);
            // Also reached by -1 from getViewTypeBasedOnContent and by the four type codes that
            // have no case.
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
                return new DefaultViewHolder(itemView, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
        }
    }

	/**
	 * Rows already created keep their previous setting. Only holders created after this call see
	 * the new value.
	 */
	public void setHasTopMargin(boolean hasTopMargin) {
		mHasTopMargin = hasTopMargin;
	}

    /**
     * The listener is copied into each holder when it is created, so set it before the list is
     * shown; a later call does not reach holders that already exist.
     */
    public void setOnItemClickListener(ContentAdapter.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOrdered(boolean ordered) {
        mIsOrdered = ordered;
    }

    public void setVoteable(boolean voteable) {
        mIsVoteable = voteable;
    }

    /**
     * Read when a SONG or CHART row is bound.
     */
    public void setTotalVotes(int totalVotes) {
        mTotalVotes = totalVotes;
    }

    @Override
    public void onBindViewHolder(com.ixlelio.gntutils.a.a.BaseViewHolder holder, int position) {
        // Pushing the total before super.onBindViewHolder puts it in place before the base class
        // binds the item to the holder.
        if (holder instanceof ChartViewHolder) {
            ((ChartViewHolder) holder).setTotalVotes(mTotalVotes);
        }
        super.onBindViewHolder(holder, position);
    }
}

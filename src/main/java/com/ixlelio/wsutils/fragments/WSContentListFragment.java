/*
 * Shows the child entries of one content item as a RecyclerView list. The list comes from a cached
 * JSON copy in shared preferences, from the parent content passed to newInstance, or from a WsApi
 * request; getContent picks the source, and mCallback caches each response before resolveResponse
 * and createList fill the ContentAdapter. Filling the adapter also sets the vote totals, the
 * letter side index and the per-row prices. Row clicks are routed by content type to other
 * screens. Action clicks vote after a session check, open store links, or play an audio preview
 * through GNTAudioService; onResume binds that service, onPause unbinds it, and the service's
 * media events reset each row's playing and loading flags.
 */
package com.ixlelio.wsutils.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.LocalSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSVideoStreamsActivity;
import com.ixlelio.wsutils.a.b.ChartViewHolder;
import com.ixlelio.wsutils.a.b.ImageStripeViewHolder;
import com.ixlelio.wsutils.a.b.TopicStripeViewHolder;
import com.ixlelio.wsutils.a.b.EventStripeViewHolder;
import com.ixlelio.wsutils.a.b.GameStripeViewHolder;
import com.ixlelio.wsutils.a.ContentAdapter;
import com.ixlelio.wsutils.b.f;
import com.ixlelio.wsutils.b.i;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * mActivity, mRecyclerView and mHeight are not declared in this class, so they come from
 * WSBaseFragment; the mRecyclerView used here supports an empty view and a large item decoration.
 */
public class WSContentListFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    /**
     * Also used as the prefix of the shared-preferences key, joined with mContentId, so each
     * content id keeps its own cached JSON entry.
     */
    private static final String TAG = "com.ixlelio.wsutils.fragments.WSContentListFragment";
    /**
     * The side index appears only when there are strictly more titles than this, so a list of
     * exactly 20 titles gets none.
     */
    private final int INDEX_LIST_THRESHOLD = 20;
    /**
     * Picks the ContentAdapter row layout and decides which decoration, parallax image, side index
     * and calendar filter apply. It must be set before onCreateView, because the adapter is built
     * with it only once.
     */
    public int mDisplayType;
    public ContentAdapter mAdapter;
    /**
     * The parent whose subcontent fills the list. newInstance sets it, and each successful
     * response replaces it. createList and vote add up votes over its subcontent, so it must be
     * non-null when they run.
     */
    public Content mParentContent;
    /**
     * When true, scrolling stops reporting to the activity's showHideActionBar.
     */
    public boolean mPreventScrollListener;
    public GridLayoutManager mLayoutManager;
    protected String mContentId;
    protected String mContentType;
    /**
     * In getContent, true sends requests to the content pool and false sends them to content
     * groups; pullContent sends a request only when this is false.
     */
    protected boolean mIsPoolContent;
    protected SwipeRefreshLayout mRefreshLayout;
    /**
     * A top margin shifts the refresh spinner down and enables action-bar hiding on scroll. A
     * header puts the AppSettings root content in as the first row.
     */
    protected boolean mHasTopMargin, mHasHeader;
    protected DefaultSettings mSettings;
    protected TextView mEmptyView;
    protected View mView;
    protected ProgressWheel mLoadingWheel;
    /**
     * Span count for the GridLayoutManager; 1 gives a single column.
     */
    protected int mRowItemCount = 1;
    /**
     * Maps an uppercased first letter to the position of the first title that starts with it. It
     * keeps insertion order and is rebuilt by getIndexList.
     */
    Map<String, Integer> mMapIndex;
    /**
     * The content last passed to play. It is compared by reference to toggle playback, and onStart
     * looks it up to mark its row as playing.
     */
    Content mActualContent;
    private View mSideIndex;
    /**
     * Non-empty product ids in adapter order. fillProductList rebuilds it before each inventory
     * query, and handleQueryInventoryResult reads it back when the result arrives.
     */
    private ArrayList<String> mProductIDs;
    private ArrayList<String> mTitleList = new ArrayList<>();
    /**
     * Set only when the service connection succeeds. While it is null, play sends nothing and
     * isPlaying reports false.
     */
    private GNTAudioService mRadioService;
    /**
     * Handles refresh() pulls. Unlike mCallback, it does not write the response to the cache, and
     * it fills the adapter inline instead of going through createList.
     */
    private com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content> mPullCallback =
            new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // The response can arrive after the fragment has been detached; touching views
                    // or the context then would fail, so nothing is done.
                    if (isAdded()) {
                        setEmptyListLayout();
                    }
                }

                @Override
                public void onSuccess(Content parentContent) {
                    if (isAdded()) {
                        mParentContent = parentContent;
                        // Null or empty subcontent takes the else branch, which shows the empty
                        // view and hides the side index.
                        if (parentContent.getSubcontent() != null && parentContent.getSubcontent()
                                .size() > 0) {

                            // Titles are rebuilt in place so the side index matches the new
                            // response.
                            mTitleList.clear();
                            for (Content content : parentContent.getSubcontent()) {
                                mTitleList.add(content.getTitle());
                            }
                            setSideIndex(mTitleList);

                            // The adapter exists only after onCreateView, so a pull that finishes
                            // before then updates mParentContent and the index but no rows.
                            if (mAdapter != null) {
                                try {
                                    // A voting value of 1 makes rows voteable. An exception while
                                    // reading settings leaves the previous voteable state in
                                    // place.
                                    if (mParentContent.getSettings() != null) {
                                        mAdapter.setVoteable(
                                                mParentContent.getSettings().getVoting() == 1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The vote counts of all rows are added up and passed to
                                // setTotalVotes; for example, counts 3, 5 and 2 give 10. Only rows
                                // with a voting object can be counted.
                                int count = 0;
                                for (Content content : mParentContent.getSubcontent()) {
                                    count = count + content.getVoting().getCount();
                                }
                                mAdapter.setTotalVotes(count);
                                // Ordered display is on only when isorderedlist returns 1.
                                mAdapter.setOrdered(mParentContent.isorderedlist() == 1);
                                // The filtered list is written back into the parent, so
                                // mParentContent also loses past calendar entries. The vote total
                                // above was computed before this filter.
                                parentContent.setSubcontent(
                                        filterCalendarEntries(parentContent.getSubcontent()));
                                // Clearing before addAll makes a pull replace the rows instead of
                                // appending to them.
                                mAdapter.clear();
                                mAdapter.addAll(parentContent.getSubcontent());
                                mAdapter.notifyDataSetChanged();

                                // Runs after the adapter is filled, because fillProductList reads
                                // product ids from the adapter rows.
                                handleIaB();

                                // The root content is put in at position 0 unless the first row
                                // already has type "header", so repeated loads add it only once.
                                if (mHasHeader && mSettings != null) {
                                    Content object = (Content) mAdapter.get(0);
                                    try {
                                        if (((AppSettings) mSettings).getRootcontent() != null
                                                && !object.getType().equals("header")) {
                                            mAdapter.add(0,
                                                    ((AppSettings) mSettings).getRootcontent());
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } else {
                            mRecyclerView.setEmptyView(mEmptyView);
                            if (mSideIndex != null) {
                                mSideIndex.setVisibility(View.GONE);
                            }
                        }
                        // The loading wheel and refresh spinner are stopped whether or not any
                        // rows arrived.
                        if (mLoadingWheel != null) {
                            mLoadingWheel.setVisibility(View.GONE);
                        }
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }

                    }
                }
            };
    /**
     * Used by getContent. The response is cached before the list is built, so the next
     * onCreateView can show it straight away.
     */
    protected com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content> mCallback = new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            if (isAdded()) {
                setEmptyListLayout();
            }
        }

        @Override
        public void onSuccess(Content content) {
            if (isAdded()) {
                mParentContent = content;
                // Saving comes before resolveResponse, which can put a synthetic header at the
                // front of the subcontent; the cached JSON is written before that change.
                saveContent(getContext(), content);
                resolveResponse(content);
            }
        }
    };
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Implement parallax scrolling
            int firstItem = mLayoutManager.findFirstVisibleItemPosition();
            // This value starts as the last visible position and becomes the distance from the
            // first one. For example, first 2 and last 6 give 4, so the loop visits positions 2 to
            // 5.
            int visibleItemCount = mLayoutManager.findLastVisibleItemPosition();
            visibleItemCount = Math.abs(firstItem - visibleItemCount);
            for (int i = firstItem; i < (firstItem + visibleItemCount); i++) {
                // Below Lollipop the loop leaves on its first pass, so no image gets the parallax
                // shift.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    break;
                }
                if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager()
                        .findViewByPosition(i) != null) {
                    // Each row view carries its view holder as its tag; the display type decides
                    // which holder class and image to look for.
                    Object object = recyclerView.getLayoutManager().findViewByPosition(i).getTag();
                    ImageView imageView = null;
                    // Only the chart, stripe, event stripe, game and topic rows have an image that
                    // gets parallax; other types are skipped.
                    switch (mDisplayType) {
                        case ContentAdapter.CHART_ENTRY:
                            if (object instanceof ChartViewHolder) {
                                imageView = ((ChartViewHolder) object).mBackgroundImage;
                            }
                            break;
                        case ContentAdapter.EVENT_STRIPE_ENTRY:
                            if (object instanceof EventStripeViewHolder) {
                                imageView = ((EventStripeViewHolder) object).mImage;
                            }

                            break;
                        case ContentAdapter.GAME_ENTRY:
                            if (object instanceof GameStripeViewHolder) {
                                imageView = ((GameStripeViewHolder) object).mImage;
                            }
                            break;
                        case ContentAdapter.STRIPE_ENTRY:
                            if (object instanceof ImageStripeViewHolder) {
                                imageView = ((ImageStripeViewHolder) object).mImage;
                            }
                            break;
                        case ContentAdapter.TOPIC_ENTRY:
                            if (object instanceof TopicStripeViewHolder) {
                                imageView = ((TopicStripeViewHolder) object).mImage;
                            }
                            break;
                    }
                    if (imageView != null) {
                        // The vertical scroll delta is passed so the image moves with the distance
                        // scrolled.
                        com.ixlelio.gntutils.ThemeUtils.setParallaxEffect(imageView, dy);
                    }
                } else {
                    // The first position with no laid-out view ends the loop.
                    break;
                }
            }
        }
    };
    protected ContentAdapter.OnItemClickListener mOnItemClickListener = new ContentAdapter.OnItemClickListener() {

        @Override
        public void onActionClick(View view, int action, int position) {
            // The position indexes the adapter, so an inserted header row counts as position 0.
            Content object = (Content) mAdapter.get(position);
            switch (action) {
                case ContentAdapter.ACTION_VOTE:

                    // vote runs only when the session is active. Otherwise login opens, and a
                    // successful login pulls the content again instead of casting the vote.
                    checkSession(position);

                    break;
                case ContentAdapter.ACTION_PLAY:
                    // Tapping play on the content that is already playing stops it. Any other row
                    // starts a new track, and the service replaces what was playing.
                    if (isPlaying() && mActualContent == object) {
                        stop();
                    } else {
                        play(position, object);
                    }
                    break;
                case ContentAdapter.ACTION_AMAZON:
                    // containsURL returns the link of the given type. The link is opened with
                    // ACTION_VIEW by whatever app handles it.
                    String amazon_url = object.containsURL("amazon_buy");
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(amazon_url));
                    startActivity(intent);
                    break;
                case ContentAdapter.ACTION_ITUNES:
                    String itunes_url = object.containsURL("itunes_buy");
                    intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(itunes_url));
                    startActivity(intent);
                    break;
                case ContentAdapter.ACTION_URL:
                case ContentAdapter.ACTION_PAGE:
                case ContentAdapter.ACTION_APP:
                case ContentAdapter.ACTION_FUNCTION:
                    // These four actions let the content item resolve its own target, given the
                    // activity and the fragment's view.
                    object.resolveType(mActivity, mView);
                    break;
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            Content object = (Content) mAdapter.get(position);
            ImageView image = null;
            try {
                // Saves the clicked row's bitmap in a static holder for the next screen. If there
                // is no image view or the drawable is not a bitmap, the failure is swallowed, and
                // image may be null or may still be the found view.
                image = view.findViewById(R.id.image);
                com.ixlelio.wsutils.BitmapHolder.bitmap =
                        ((BitmapDrawable) image.getDrawable()).getBitmap();
            } catch (Exception e) {

            }

            // On wide landscape screens (smallest width at least 720), every content type opens as
            // a WSEventFragment in the detail pane instead of launching a screen.
            if (LocalSettings.getInstance().isLandScape()
                    && com.ixlelio.gntutils.Utils.getSmallestWidth(mActivity) >= 720) {
                WSEventFragment fragment = WSEventFragment.newInstance(object, false);
                androidx.fragment.app.FragmentTransaction transaction =
                        mActivity.getSupportFragmentManager().beginTransaction();
                // add rather than replace is used, so each click stacks a new fragment in the
                // detail container.
                transaction.add(R.id.detail, fragment);
                transaction.commit();
                return;
            }

            // The type string is first mapped to a number, and the second switch dispatches on
            // that number. For example, "event" gives 6, which calls launchEventDetail; an unknown
            // type keeps -1, matches no case and does nothing.
            int displayType = -1;
            switch (object.getType()) {
                case "albums":
                    displayType = 1;
                    break;
                case "event_list":
                    displayType = 3;
                    break;
                case "event":
                    displayType = 6;
                    break;
                case "game":
                    displayType = 5;
                    break;
                case "links":
                    displayType = 7;
                    break;
                case "url":
                    displayType = 8;
                    break;
                case "lyrics":
                    displayType = 10;
                    break;
                case "html":
                    displayType = 9;
                    break;
                case "songs":
                    displayType = 0;
                    break;
                case "locations":
                    displayType = 2;
                    break;
                case "persons":
                    displayType = 4;
                    break;
                case "videostreams":
                    displayType = 15;
                    break;
                case "videostreams_list":
                    displayType = 12;
                    break;
                case "boards_list":
                    displayType = 11;
                    break;
                case "jobs":
                    displayType = 14;
                    break;
                case "apps":
                    displayType = 16;
                    break;
                case "topics":
                    displayType = 13;
                    break;
                case "excercises":
                    displayType = 17;
                    break;
                case "contentmap_list":
                    displayType = 18;
                    break;
            }
            switch (displayType) {
                case 0:
                    // The list position is stored on the content before the song detail launches
                    // with the shared row image.
                    object.setPOS(position);
                    WSFragmentActivity.launchSongDetail(mActivity, image, object);
                    break;
                case 1:
                    WSFragmentActivity.launchAlbumDetail(mActivity, object);
                    break;
                case 16:
                    // Every URL of type googleplay_install is opened, so an app with several such
                    // links opens several pages.
                    for (Content.URL url : object.getUrls()) {
                        if (url.getType().equals("googleplay_install")) {
                            com.ixlelio.gntutils.m.HtmlUtils.openInBrowser(mActivity, url.getLink());
                        }
                    }
                    break;
                case 3:
                    WSFragmentActivity.launchEventList(mActivity, object);
                    break;
                case 6:
                    WSFragmentActivity.launchEventDetail(mActivity, object);
                    break;
                case 5:
                    WSFragmentActivity.launchGameDetail(mActivity, object, image);
                    break;
                case 14:
                    for (Content.URL url : object.getUrls()) {
                        if (url.getType().equals("website")) {
                            WSFragmentActivity.launchLink(mActivity, url.getLink());
                        }
                    }
                    break;
                case 10:
                // Lyrics, url and html content all open in the same HTML content screen.
                case 8:
                case 9:
                    WSFragmentActivity.launchHTMLContent(mActivity, object);
                    break;
                case 4:
                    WSFragmentActivity.launchPersonDetail(mActivity, object);
                    break;
                case 11:
                    WSFragmentActivity.launchBoardsList(mActivity, object);
                    break;
                case 2:
                    WSFragmentActivity.launchSponsorContent(mActivity, object);
                    break;
                case 12:
                    WSFragmentActivity.launchVideoStreamsList(mActivity, object);
                    break;
                case 7:
                    try {
                        // For links, the content body itself is used as the address; failures are
                        // only logged.
                        WSFragmentActivity.launchLink(mActivity, object.getContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 13:
                    WSFragmentActivity.launchTopicContent(mActivity, object);
                    break;
                case 15:
                    // Video streams are opened by id alone, not by the whole content object.
                    WSVideoStreamsActivity.launch(mActivity, object.getId());
                    break;
                case 17:
                    WSFragmentActivity.launchExercise(mActivity, object);
                    break;
                case 18:
                    WSFragmentActivity.launchContentMap(mActivity, object);
                    break;
            }

        }
    };
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // If the cast or getService fails, the error is ignored and mRadioService stays as
                // it was, usually null.
                GNTAudioService.AudioBinder binder = (GNTAudioService.AudioBinder) service;
                //get service
                mRadioService = binder.getService();
                // Registering the listener lets playback events from the service update the row
                // flags.
                mRadioService.addMediaChangeListener(mOnMediaChangeListener);

            } catch (Exception e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is removed when the service drops, but mRadioService keeps its old
            // reference.
            if (mRadioService != null) {
                mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
            }
        }
    };
    /**
     * Every playback state callback except onGotStreamInfo and onInfo starts by clearing the
     * playing and loading flags on every row.
     */
    private com.ixlelio.gntutils.audio.AudioEvents.OnMediaChangeListener mOnMediaChangeListener =
            new com.ixlelio.gntutils.audio.AudioEvents.OnMediaChangeListener() {
                @Override
                public void onGotStreamInfo(com.ixlelio.gntutils.audio.StreamInfo media) {
                }

                @Override
                public void onStart() {
                    try {
                        for (int i = 0; i < mAdapter.getItemCount(); i++) {
                            ((Content) mAdapter.get(i)).setPlaying(false);
                            ((Content) mAdapter.get(i)).setLoading(false);
                        }
                        mAdapter.notifyDataSetChanged();

                        // indexOf returns -1 when mActualContent is not among the current rows,
                        // and then no row is marked as playing.
                        int i = mAdapter.indexOf(mActualContent);
                        if (i >= 0) {
                            ((Content) mAdapter.get(i)).setPlaying(true);
                            ((Content) mAdapter.get(i)).setLoading(false);
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPause() {
                    try {
                        for (int i = 0; i < mAdapter.getItemCount(); i++) {
                            ((Content) mAdapter.get(i)).setPlaying(false);
                            ((Content) mAdapter.get(i)).setLoading(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onStop() {
                    // No try block here, so this callback needs mAdapter to exist.
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        ((Content) mAdapter.get(i)).setPlaying(false);
                        ((Content) mAdapter.get(i)).setLoading(false);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int what, int extra) {

                    // The reset is posted to the UI thread, because adapter notifications must run
                    // on that thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                                ((Content) mAdapter.get(i)).setPlaying(false);
                                ((Content) mAdapter.get(i)).setLoading(false);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onInfo(int what, int arg2) {

                }

            };
    /**
     * After a successful login the content is pulled again, which sends a request only for
     * non-pool content; an aborted login does nothing.
     */
    private WSLoginActivity.LoginListener mLoginCallback = new WSLoginActivity.LoginListener() {
        @Override
        public void onLoggedIn() {
            pullContent();
        }

        @Override
        public void onAborted() {

        }
    };

    public WSContentListFragment() {

    }

    /**
     * A null SessionManager is handled like an inactive session and opens login. noConnection does
     * nothing, so the vote is dropped without notice.
     */
    private void checkSession(final int position) {
        try {
            com.ixlelio.wsutils.k.SessionManager manager = com.ixlelio.wsutils.k.SessionManager.getInstance();
            if (manager != null) {
                manager.isSessionActiveAndTokenRefreshed(new com.ixlelio.wsutils.k.SessionManager.SessionStateCallback() {
                    @Override
                    public void isActive() {
                        vote(position);
                    }

                    @Override
                    public void isNotActive() {
                        WSLoginActivity.launch(mActivity, mLoginCallback);
                    }

                    @Override
                    public void noConnection() {

                    }
                });
            } else {
                WSLoginActivity.launch(mActivity, mLoginCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mMapIndex from getIndexList first. It adds one TextView per letter, sorted without
     * regard to case; tapping a letter smooth-scrolls to the first position stored for it.
     */
    private void displayIndex() {
        if (mView != null) {
            LinearLayout indexLayout = mView.findViewById(R.id.side_index);
            // Old entries are removed first, so repeated loads do not stack letters.
            indexLayout.removeAllViews();
            TextView textView;
            List<String> indexList = new ArrayList<String>(mMapIndex.keySet());
            Collections.sort(indexList, (s, s1) -> s.compareToIgnoreCase(s1));
            for (String index : indexList) {
                textView = (TextView) getLayoutInflater().inflate(R.layout.side_index_item, null);
                textView.setText(index);
                textView.setOnClickListener(v -> {
                    TextView selectedIndex = (TextView) v;
                    if (mRecyclerView != null) {
                        // The tapped text is the map key itself, so the lookup returns the first
                        // position stored by getIndexList.
                        int position = mMapIndex.get(selectedIndex.getText());
                        mRecyclerView.smoothScrollToPosition(position);
                    }
                });
                indexLayout.addView(textView);
            }
        }

    }

    private void fillProductList() {
        // A new list is built on every call, so ids from an earlier load are dropped.
        mProductIDs = new ArrayList<String>();
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            Content item = (Content) mAdapter.get(i);
            try {
                if (item != null) {
                    // Empty ids are skipped. A null id throws here; the exception is caught and
                    // the row is skipped.
                    if (!item.getGoogle_product_id().equals(""))
                        mProductIDs.add(item.getGoogle_product_id());
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Walks the original list and removes each entry whose end date isOlderThan reports as past,
     * each time from a fresh copy of the current result, so removals add up. For example, A
     * (past), B, C (past) gives [B, C], then [B, C], then [B].
     */
    private ArrayList<Content> filterCalendarEntries(ArrayList<Content> contents) {
        if (contents != null && contents.size() > 0) {
            for (Content content : contents) {
                // Only the calendar display type filters anything. For every other type the same
                // list instance is returned unchanged.
                if (mDisplayType == ContentAdapter.SIMPLE_CALENDAR_ENTRY) {
                    // The copy is taken from the latest result, not the input, which is what keeps
                    // earlier removals.
                    ArrayList<Content> newList = new ArrayList<>();
                    newList.addAll(contents);
                    if (com.ixlelio.gntutils.d.DateTimeUtils.isOlderThan(getContext(),
                            content.getEnddate())) {
                        newList.remove(content);
                    }
                    contents = newList;
                }
            }

        }
        return contents;
    }

    /**
     * Uppercases each title, strips the characters - + . ^ : and comma, and keys the first
     * remaining character to that title's position. For example, "apple", "Avocado", "banana" give
     * A→0 and B→2.
     */
    private void getIndexList(String[] places) {
        mMapIndex = new LinkedHashMap<>();
        for (int i = 0; i < places.length; i++) {
            String title = places[i].toUpperCase();
            if (!title.isEmpty()) {
                // A title made only of stripped characters leaves an empty string, so substring
                // throws; the exception reaches setSideIndex's catch, which hides the index.
                String stripped = title.replaceAll("[-+.^:,]", "");
                String index = stripped.substring(0, 1);
                // Only the first position seen for a letter is kept, so later titles with that
                // letter do not change the map.
                if (mMapIndex.get(index) == null) mMapIndex.put(index, i);

            }
        }
    }

    /**
     * Product ids are collected before the object from getBillingHelper is asked; its asynchronous
     * result goes to handleQueryInventoryResult. A null helper means no prices are set.
     */
    private void handleIaB() {
        final com.ixlelio.wsutils.b.d_2 manager = mActivity.getBillingHelper();
        fillProductList();
        if (manager != null) {
            try {
                // The ids are passed by reference, so mProductIDs must not change before the
                // result arrives.
                manager.queryInventoryAsync(true, mProductIDs,
                        (result, inv) -> handleQueryInventoryResult(inv));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Walks the entries of inv.getSkuMap(), comparing each key against mProductIDs from the last
     * id backward. A match takes that entry's getPrice value and moves on to the previous id. The
     * prices are then reversed and given to adapter rows by position.
     */
    private void handleQueryInventoryResult(final f inv) {
        try {
            ArrayList<String> prices = new ArrayList<String>();
            prices.clear();
            Map<String, i> skus = inv.getSkuMap();
            // Matching starts at the last id and moves toward the first.
            int j = mProductIDs.size() - 1;
            for (Map.Entry<String, i> entry : skus.entrySet()) {
                String key = entry.getKey();
                if (j >= 0) {
                    try {
                        if (key.equals(mProductIDs.get(j))) {
                            prices.add(entry.getValue().getPrice());
                            j--;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reversing puts the prices back in id order. For example, ids [p1, p2] with entries
            // seen as p2 then p1 collect [price2, price1], which becomes [price1, price2].
            Collections.reverse(prices);
            try {
                // Row k gets price k. If there are more rows than prices, the
                // IndexOutOfBoundsException ends the assignment at the first row without a price.
                if (prices.size() != 0) {
                    for (int k = 0; k < mAdapter.getItemCount(); k++) {
                        ((Content) mAdapter.get(k)).setPrice(prices.get(k));
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Content is treated as pool content when its dataorigin equals "contentpool" or when
     * dataorigin is null.
     */
    public static WSContentListFragment newInstance(Content content, int displayType) {
        WSContentListFragment fragment = new WSContentListFragment();
        fragment.setContentId(content.getId());
        fragment.setParentContent(content);
        fragment.setContentType(content.getType());
        fragment.setDisplayType(displayType);
        fragment.setPoolContent(
                content.getDataorigin() != null ? content.getDataorigin().equals("contentpool")
                        : true);

        return fragment;
    }

    public static WSContentListFragment newInstance(Content content, int displayType,
                                                    boolean hasTopBar) {
        WSContentListFragment fragment = new WSContentListFragment();
        fragment.setContentId(content.getId());
        fragment.setParentContent(content);
        fragment.setContentType(content.getType());
        fragment.setDisplayType(displayType);
        fragment.setHasTopMargin(hasTopBar);
        fragment.setPoolContent(
                content.getDataorigin() != null ? content.getDataorigin().equals("contentpool")
                        : true);

        return fragment;
    }

    public static WSContentListFragment newInstance(Content content, int displayType,
                                                    boolean hasTopBar,
                                                    boolean hasHeader) {
        WSContentListFragment fragment = new WSContentListFragment();
        fragment.setContentId(content.getId());
        fragment.setParentContent(content);
        fragment.setContentType(content.getType());
        fragment.setHasTopMargin(hasTopBar);
        fragment.setHasHeader(hasHeader);
        fragment.setPoolContent(
                content.getDataorigin() != null ? content.getDataorigin().equals("contentpool")
                        : true);
        fragment.setDisplayType(displayType);

        return fragment;
    }

    /**
     * Always uses the stripe display type. A null dataorigin throws NullPointerException here,
     * where the other Content overloads would treat it as pool content.
     */
    public static WSContentListFragment newInstance(Content content,
                                                    boolean hasTopBar,
                                                    boolean hasHeader) {
        WSContentListFragment fragment = new WSContentListFragment();
        fragment.setContentId(content.getId());
        fragment.setParentContent(content);
        fragment.setContentType(content.getType());
        fragment.setHasTopMargin(hasTopBar);
        fragment.setHasHeader(hasHeader);
        // This overload always uses the stripe display type.
        fragment.setPoolContent(content.getDataorigin().equals("contentpool"));
        fragment.setDisplayType(ContentAdapter.STRIPE_ENTRY);

        return fragment;
    }

    /**
     * No parent content is set, so the first getContent sends a request instead of showing held
     * subcontent.
     */
    public static WSContentListFragment newInstance(String contentId, String contentType,
                                                    int displayType,
                                                    boolean isPoolContent,
                                                    boolean hasTopMargin, boolean hasHeader) {
        WSContentListFragment fragment = new WSContentListFragment();
        fragment.setContentId(contentId);
        fragment.setPoolContent(isPoolContent);
        fragment.setContentType(contentType);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setDisplayType(displayType);
        fragment.setHasHeader(hasHeader);

        return fragment;
    }

    /**
     * Requests go through mPullCallback, which does not update the cache. For pool content nothing
     * is requested, so refresh() leaves the list as it is.
     */
    private void pullContent() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("id", mContentId);

        if (!isPoolContent()) {
            WsApi.pullContentGroups(getContext(), params, mPullCallback, mContentType);
        }
    }

    /**
     * Returns null when the context is null or nothing is stored under TAG plus the content id;
     * otherwise it parses the stored JSON with Gson.
     */
    private Content readContent(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(context.getPackageName(),
                            Context.MODE_PRIVATE);
            if (sharedPreferences.getString(TAG + mContentId, null) != null) {
                return new com.google.gson.Gson().fromJson(sharedPreferences.getString(TAG + mContentId, ""),
                        Content.class);
            }
        }
        return null;
    }

    /**
     * A null or empty response shows the empty layout. For an excercises_list, a synthetic header
     * carrying the parent's title and subtitle is put at the front after the titles are collected,
     * so the header has no entry in mTitleList.
     */
    private void resolveResponse(Content content) {

        if (content != null && content.getSubcontent().size() > 0) {
            mTitleList = new ArrayList<String>();
            for (Content sub : content.getSubcontent()) {
                mTitleList.add(sub.getTitle());
            }
            if (content.getType().equals("excercises_list")) {
                Content header = new Content();
                header.setType("header");
                header.setTitle(content.getTitle());
                header.setSubtitle(content.getSubtitle());
                content.getSubcontent().add(0, header);
            }
            createList(content.getSubcontent());
        } else {
            setEmptyListLayout();
        }
    }

    /**
     * Serializes the whole content with Gson under TAG plus the content id; apply writes in the
     * background and replaces any earlier copy.
     */
    private void saveContent(Context context, Content content) {
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(context.getPackageName(),
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            com.google.gson.Gson gson = new com.google.gson.Gson();
            String json = gson.toJson(content);
            prefsEditor.putString(TAG + mContentId, json).apply();
        }
    }

    /**
     * Any failure, such as missing settings or views, is logged and the default background is
     * kept.
     */
    private void setBlurredBackground() {
        try {
            // The blurred background is used only for the jobs list display type. An empty app
            // image falls back to the bundled background drawable.
            if (mDisplayType == ContentAdapter.JOBS_LIST_ENTRY && getContext() != null) {
                ImageView backgroundImage = mView.findViewById(R.id.background_image);
                backgroundImage.setVisibility(View.VISIBLE);
                mView.findViewById(R.id.background_overlay).setVisibility(View.VISIBLE);

                String appImage = mSettings.getAppImage();
                // Blur radius 20 with sampling 10, applied to the app image or the bundled
                // background.
                jp.wasabeef.picasso.transformations.BlurTransformation transform = new jp.wasabeef.picasso.transformations.BlurTransformation(getContext(), 20, 10);
                // The refresh layout is made transparent so the blurred image behind it shows
                // through.
                mRefreshLayout.setBackgroundColor(Color.TRANSPARENT);
                if (appImage.isEmpty()) {
                    Picasso.get().load(R.drawable.background_image)
                            .transform(transform).into(backgroundImage, null);
                } else {
                    Picasso.get().load(appImage).transform(transform)
                            .into(backgroundImage, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each step can run before the views exist, which is why all three share one try block.
     */
    private void setEmptyListLayout() {
        try {
            mLoadingWheel.setVisibility(View.GONE);
            mRecyclerView.setEmptyView(mEmptyView);
            mRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies mTitleList into an array sized to the places list, builds the letter map, and shows
     * the index with a top margin of the app top margin plus 200dp and a height of two thirds of
     * mHeight.
     */
    private void setSideIndex(ArrayList<String> places) {
        try {
            if (mDisplayType == ContentAdapter.LINK_ENTRY || mDisplayType == ContentAdapter.LOCATION_ENTRY
                    || mDisplayType == ContentAdapter.PERSON_ENTRY
                    || mDisplayType == ContentAdapter.TOPIC_ENTRY) {
                String[] titles = new String[places.size()];
                // The side index is shown only for the link, location, person and topic display
                // types, and only when there are more than 20 titles.
                if (mTitleList.size() > INDEX_LIST_THRESHOLD) {
                    for (int i = 0; i < places.size(); i++) {
                        titles[i] = mTitleList.get(i);
                    }
                    if (titles.length > 0) {
                        getIndexList(titles);
                        displayIndex();
                    }
                    if (mSideIndex != null) {
                        if (titles.length > INDEX_LIST_THRESHOLD) {
                            RelativeLayout.LayoutParams params =
                                    (RelativeLayout.LayoutParams) mSideIndex.getLayoutParams();
                            params.topMargin = mSettings.getTopMargin(mActivity) + com.ixlelio.gntutils.Utils
                                    .convertDpToPixel(200);
                            // The division is cast to int before doubling; for example, an mHeight
                            // of 1000 gives 333 × 2 = 666 pixels.
                            params.height = (int) (mHeight / 3f) * 2;
                            mSideIndex.setLayoutParams(params);

                        }
                        mSideIndex.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mSideIndex != null) {
                        mSideIndex.setVisibility(View.GONE);
                    }
                }
            } else {
                if (mSideIndex != null) {
                    mSideIndex.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mSideIndex != null) {
                mSideIndex.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the vote for the row, then writes the server's count and a voted flag into both the
     * live row and the cached JSON copy, so a later start shows the vote. mParentContent must be
     * set.
     */
    private void vote(final int position) {
        if (isAdded()) {
            ((Content) mAdapter.get(position)).getVoting().vote(getContext(),
                    new WsApi.Callback() {

                        @Override
                        public void onError(Throwable e) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(Interaction voting) {
                            ((Content) mAdapter.get(position)).getVoting().setCount(voting.getCount());
                            ((Content) mAdapter.get(position)).getVoting().setVoted(1);
                            // Only the voted row is redrawn here; the full notify below covers the
                            // other rows' shares.
                            mAdapter.notifyItemChanged(position);
                            // every row's share is of the new total
                            int count = 0;
                            for (Content content : mParentContent.getSubcontent()) {
                                count = count + content.getVoting().getCount();
                            }
                            mAdapter.setTotalVotes(count);
                            mAdapter.notifyDataSetChanged();

                            // The cached copy is found by matching content ids, since the cached
                            // objects are separate from the adapter rows.
                            Content content = readContent(getContext());
                            if (content != null && content.getSubcontent() != null
                                    && content.getSubcontent().size() > 0) {
                                for (Content sub : content.getSubcontent()) {
                                    if (sub.getId().equals(((Content) mAdapter.get(position)).getId())) {
                                        sub.getVoting().setCount(voting.getCount());
                                        sub.getVoting().setVoted(1);
                                    }
                                }
                            }

                            saveContent(getContext(), content);

                        }
                    });

        }
    }

    /**
     * Shared by the cache and network paths. The vote total is taken from mParentContent's
     * subcontent, not from the contents argument, so the two should hold the same rows.
     */
    protected void createList(ArrayList<Content> contents) {
        if (contents != null && contents.size() > 0) {
            try {
                setSideIndex(mTitleList);

                if (mParentContent.getSettings() != null) {
                    mAdapter.setVoteable(mParentContent.getSettings().getVoting() == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int count = 0;
            for (Content content : mParentContent.getSubcontent()) {
                count = count + content.getVoting().getCount();
            }
            mAdapter.setTotalVotes(count);
            mAdapter.setOrdered(mParentContent.isorderedlist() == 1);
            contents = filterCalendarEntries(contents);
            mAdapter.clear();
            // The empty view is hidden and the list shown before filling, and then the empty view
            // is registered with the RecyclerView again.
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.addAll(contents);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.setEmptyView(mEmptyView);
            handleIaB();

            // Same header rule as in mPullCallback: the root content goes first unless the first
            // row is already a header.
            if (mHasHeader && mSettings != null) {
                Content object = (Content) mAdapter.get(0);
                try {
                    if (((AppSettings) mSettings).getRootcontent() != null
                            && !object.getType().equals("header")) {
                        mAdapter.add(0, ((AppSettings) mSettings).getRootcontent());
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            mRecyclerView.setEmptyView(mEmptyView);
            if (mSideIndex != null) {
                mSideIndex.setVisibility(View.GONE);
            }
        }
        // These run in both branches and need onCreateView to have set the views.
        mLoadingWheel.setVisibility(View.GONE);
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * With pull false and a parent already held, its subcontent is shown with no request.
     * Otherwise the request asks for id and subcontent; pool content adds the type and calls
     * getContentPool.
     */
    protected void getContent(boolean pull) {
        if (mParentContent != null && !pull) {
            createList(mParentContent.getSubcontent());
        } else {
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            params.put("id", mContentId);
            params.put("subcontent", "true");

            if (isPoolContent()) {
                params.put("type", mContentType);
                WsApi.getContentPool(getContext(), params, mCallback);
            } else {
                // When the app_id string resource equals the literal "YOUR_APP_ID", getContent is
                // called; otherwise getContentGroups is called with an empty type.
                if (getString(R.string.app_id).equals("YOUR_APP_ID")) {
                    WsApi.getContent(getContext(), params, mCallback);
                } else {
                    WsApi.getContentGroups(getContext(), params, mCallback, "");
                }
            }
        }
    }

    public boolean hasTopMargin() {
        return mHasTopMargin;
    }

    /**
     * Returns false when the service is not bound (null reference) or when the call throws.
     */
    protected boolean isPlaying() {
        try {
            return mRadioService.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isPoolContent() {
        return mIsPoolContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are fetched here because onCreateView reads them for colours, margins and
        // decorations.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once and then reused, so later view recreations skip all of this
        // setup.
        if (mView == null)
            try {
                mView = inflater.inflate(R.layout.fragment_contents, container, false);
                mLoadingWheel = mView.findViewById(R.id.loading_wheel);
                mRecyclerView = mView.findViewById(R.id.recycler_view);
                mEmptyView = mView.findViewById(R.id.empty_view);
                mEmptyView.setText(getString(R.string.no_content));
                mRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
                // Pull-to-refresh sends a full request through mCallback, which caches the result;
                // refresh() uses pullContent instead.
                mRefreshLayout.setOnRefreshListener(() -> getContent(true));
                mLayoutManager = new GridLayoutManager(mActivity, mRowItemCount);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setHasFixedSize(true);
                // The activity gets the scroll delta and the first child's top, so it can show or
                // hide its action bar. This happens only with a top margin and while
                // mPreventScrollListener is false.
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (!mPreventScrollListener) {
                            View v = recyclerView.getChildAt(0);
                            int offset = -1;
                            if (v != null && mHasTopMargin) {
                                offset = v.getTop();
                                mActivity.showHideActionBar(dy, offset);
                            }
                        }
                    }
                });
                // Keeps up to 20 off-screen item views so they are not rebound while scrolling.
                mRecyclerView.setItemViewCacheSize(20);
                mRecyclerView.setDrawingCacheEnabled(true);
                mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                // The adapter is built with the display type set at this point; later calls to
                // setDisplayType do not reach it.
                mAdapter = new ContentAdapter(mActivity, mDisplayType, mHasTopMargin, 1);
                mAdapter.setOnItemClickListener(mOnItemClickListener);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.addOnScrollListener(mOnScrollListener);
                mEmptyView.setVisibility(View.GONE);
                if (mSettings != null) {
                    mSideIndex = mView.findViewById(R.id.side_index_layout);
                    DefaultSettings.ColorScheme colorScheme =
                            mSettings.getSettings().getStyle().getAppearance()
                                    .getColor_scheme();
                    int res = R.drawable.login_button_background_normal;
                    // White and light colour schemes get the dark side-index background; all other
                    // schemes get the normal one.
                    if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE) || colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                        res = R.drawable.login_button_background_dark;
                    }
                    Drawable bg = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), res, null);
                    if (mSideIndex != null) {
                        mSideIndex.setBackground(bg);
                        int padding = com.ixlelio.gntutils.Utils.convertDpToPixel(10);
                        mSideIndex.setPadding(0, padding, 0, padding);
                    }
                    // These display types get the large item decoration, plus a radial gradient
                    // background when that mode is set. The topic, jobs list and exercise types get
                    // no decoration, and all others get the default one.
                    if (mDisplayType == ContentAdapter.SIMPLE_CALENDAR_ENTRY
                            || mDisplayType == ContentAdapter.LINK_ENTRY || mDisplayType == ContentAdapter.PERSON_ENTRY
                            || mDisplayType == ContentAdapter.CONTACT_LIST_ENTRY
                            || mDisplayType == ContentAdapter.LOCATION_ENTRY
                            || mDisplayType == ContentAdapter.EVENT_ENTRY
                            || mDisplayType == ContentAdapter.SCHEDULE_ENTRY) {
                        if (mSettings.getSettings().getStyle().getAppearance().getBackgroundMode()
                                .equals(DefaultSettings.BackgroundMode.RADIALGRADIENT)) {
                            com.ixlelio.gntutils.widgets.RadialGradientBackground radialLayout = new
                                    com.ixlelio.gntutils.widgets.RadialGradientBackground(mActivity);
                            mRefreshLayout.setBackground(radialLayout);
                        }
                        mRecyclerView.addDefaultLargeItemDecoration();
                    } else if (mDisplayType != ContentAdapter.TOPIC_ENTRY
                            && mDisplayType != ContentAdapter.JOBS_LIST_ENTRY && mDisplayType != ContentAdapter.EXERCISE_ENTRY) {
                        mRecyclerView.addItemDecoration(new com.ixlelio.gntutils.a.DefaultItemDecoration());
                    }
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
                    // Pushes the empty-view message below the app's top bar.
                    params.topMargin = mSettings.getTopMargin(mActivity);
                    mEmptyView.setLayoutParams(params);

                    if (mHasTopMargin) {
                        // The refresh spinner is offset by the top margin plus the status bar
                        // height, so it shows below the bars.
                        int top = mSettings.getTopMargin(
                                getContext()) + com.ixlelio.gntutils.Utils.getStatusBarHeight(getContext());
                        mRefreshLayout.setProgressViewOffset(false, 0, top);
                    }
                }
                setBlurredBackground();
                // Uses the same wide-landscape condition as onItemClick, which adds its detail
                // fragments to this pane.
                if (LocalSettings.getInstance().isLandScape() && com.ixlelio.gntutils.Utils
                        .getSmallestWidth(mActivity) >= 720) {
                    mView.findViewById(R.id.detail).setVisibility(View.VISIBLE);
                }

                // The cached copy is shown straight away. Since onResume sends a request only
                // while the adapter is empty, a cached list stops the automatic network load.
                Content content = readContent(getContext());
                if (content != null) {
                    resolveResponse(content);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        return mView;
    }

    /**
     * Loads content only when the adapter is empty. getContent(false) shows the held parent's
     * subcontent if there is one and sends a request otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (mAdapter != null) {
                // if not presented pull from backend
                if (mAdapter.getItemCount() <= 0) {
                    getContent(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // connect to service
            Intent intent = new Intent(mActivity, GNTAudioService.class);
            // Binding delivers the service reference to musicConnection. Starting the service as
            // well keeps it running after onPause unbinds, so playback can go on.
            mActivity.bindService(intent, musicConnection, Context.BIND_AUTO_CREATE);

            mActivity.startService(intent);

        } catch (Exception e) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Lets go of what onResume bound; the started service keeps playing.
            if (mRadioService != null) {
                // The listener is removed first, so playback events stop touching the rows while
                // the fragment is paused.
                mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
            }
            mActivity.unbindService(musicConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the row as loading until the service's onStart clears it. The first audio_preview URL
     * is used, and an empty URL is sent when there is none.
     */
    protected void play(int position, Content content) {
        ((Content) mAdapter.get(position)).setLoading(true);
        mAdapter.notifyDataSetChanged();

        String url = "";
        for (Content.URL link : content.getUrls()) {
            if (link.getType().equals("audio_preview")) {
                url = link.getLink();
                break;
            }
        }

        com.ixlelio.gntutils.audio.Track media = new com.ixlelio.gntutils.audio.Track();
        media.setName(content.getTitle());
        media.setImage(content.getImage());
        media.setUrl(url);

        // With no bound service, nothing plays, but mActualContent is still set below.
        if (mRadioService != null) {
            mRadioService.play(media);
        }

        mActualContent = content;
    }

    /**
     * Goes through pullContent, so pool content is not reloaded and the cache is not updated.
     */
    @Override
    public void refresh() {
        pullContent();
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setDisplayType(int displayType) {
        mDisplayType = displayType;
    }

    public void setHasHeader(boolean hasHeader) {
        mHasHeader = hasHeader;
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    public void setParentContent(Content parentContent) {
        mParentContent = parentContent;
    }

    public void setPoolContent(boolean poolContent) {
        mIsPoolContent = poolContent;
    }

    public void setPreventScrollListener(boolean preventScrollListener) {
        mPreventScrollListener = preventScrollListener;
    }

    /**
     * Needs onCreateView to have run, because mRefreshLayout is null before then.
     */
    public void setPullToRefreshEnabled(final boolean enabled) {
        mRefreshLayout.setEnabled(enabled);
    }

    /**
     * Needs a bound service. Calling the listener's onPause clears the row flags at once, without
     * waiting for a callback from the service.
     */
    protected void stop() {
        mRadioService.stop();
        mOnMediaChangeListener.onPause();
    }

}

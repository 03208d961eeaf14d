/*
 * Searches the posts of one container and lists the hits. Pressing Enter in the search field shows
 * the progress bar, hides the keyboard and calls getContainer, which sends the typed text as "q"
 * with "includeposts" set to "1". On success setPosts fills the PostAdapter and the hit count, and
 * both success and error hide the progress bar. Tapping a post opens its content URL. A scroll
 * listener shows a to-top button once the list is past its first rows, and mContainer keeps the
 * last result so a rebuilt view can show it again.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.widgets.GNTProgressBar;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.a.PostAdapter;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.Post;

public class WSSearchListFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSSearchListFragment.class.getName();

    private DefaultSettings mSettings;

    private String mContainerId = "";

    private boolean mHasTopMargin = false;

    private EditText mSearchView;
    private TextView mHits;
    private TextView mEmptyView;
    private GNTProgressBar mProgressBar;
    private GNTRecyclerView mRecyclerView;
    private Container mContainer;
    private PostAdapter mAdapter;
    private View mHitsLayout;
    private View mToTopButton;

    /**
     * Reads mSearchView, so it must run after onCreateView. An empty field sends an empty "q". A
     * null container in onSuccess leaves the screen unchanged, and an error is logged only when
     * one is passed.
     */
    private void getContainer() {

        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

        params.put("includeposts", "1");
        params.put("q", mSearchView.getText().toString());

        com.ixlelio.wsutils.WSApi.getContainer(getContext(), mContainerId, params, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Container>() {
            @Override
            public void onError(VolleyError error) {

                if (error != null) {

                    Logger.e(TAG, error);
                }

                hideProgressBar();
            }

            @Override
            public void onSuccess(Container container) {

                if (container != null) {

                    Logger.i(TAG, container.toString());
                    setPosts(container);
                }

                hideProgressBar();
            }
        });
    }

    /**
     * Uses the singular string for exactly one post and the plural string otherwise, each
     * formatted with the count: 1 post gives search_hit, 7 posts give search_hits. Any exception
     * is printed, and the hit bar keeps its earlier state.
     */
    private void setHits(Container container) {

        try {
            String hits = getString(R.string.search_hits, container.getPosts().size());
            String hit = container.getPosts().size() == 1 ? getString(R.string.search_hit, container.getPosts().size()): hits;
            mHits.setText(hit);
            mHitsLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty result replaces the list and the hit count. An empty result empties both and
     * shows the empty view.
     */
    private void setPosts(Container container) {

        // The result is kept even when it is empty, but onCreateView re-applies only a non-empty
        // one.
        mContainer = container;
        if (container.getPosts().size() > 0) {
            mAdapter.clear();
            mAdapter.addAll(container.getPosts());
            mAdapter.notifyDataSetChanged();
            setHits(container);
        } else {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mHitsLayout.setVisibility(View.GONE);
            mRecyclerView.setEmptyView(mEmptyView);
        }
    }

    /**
     * Returns the adapter position of the first visible row. It returns 0 if the layout manager is
     * missing or is not a GridLayoutManager, and findFirstVisibleItemPosition returns
     * RecyclerView.NO_POSITION (-1) when nothing is visible.
     */
    private int getCurrentItem() {

        int firstVisibleItem = 0;
        try {
            GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return firstVisibleItem;
    }

    private void showProgressBar() {

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {

        // INVISIBLE rather than GONE keeps the space the bar takes in the layout.
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {

            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checked only when the scroll state changes, such as when a fling settles, not on every
     * scrolled pixel. A first visible position of -1, 0, 1 or 2 hides the to-top button, and
     * position 3 or later shows it.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState){

            int firstVisibleItem = getCurrentItem();
            mToTopButton.setVisibility(firstVisibleItem < 3 ? View.GONE : View.VISIBLE);
            super.onScrollStateChanged(recyclerView, newState);
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy){
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Only the key-down of Enter starts a search, so the matching key-up does not send a
            // second request. Returning true consumes the press so the field does not handle it
            // too, and every other key passes through with false.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

                showProgressBar();
                com.ixlelio.gntutils.Utils.hideSoftKeyboard(mActivity, mSearchView);
                getContainer();
                return true;
            }
            return false;
        }
    };

    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener mOnItemClickListener = new com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {

            // Maps the tapped adapter position back to its Post. Action events on items are
            // ignored.
            Post post = (Post) mAdapter.get(adapterPosition);
            WSFragmentActivity.launchLink(mActivity, post.getContent_url());
        }

        @Override
        public void onActionEvent(View view, int position, int actionType, int newState, String text) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_list_fragment, container, false);

        try {
            // All view setup shares one try block, so a failure at any step leaves the later views
            // unbound or unconfigured, while the inflated view is still returned.
            View backButton = view.findViewById(R.id.back_button);
            Drawable backBackground = new com.ixlelio.gntutils.widgets.AppBarIcons(getContext())
                    .getLayerDrawable(R.drawable.icon_back);
            backButton.setBackground(backBackground);
            backButton.setOnClickListener(v -> {
                if (mActivity != null) {

                    mActivity.onBackPressed();
                }
            });

            mSearchView = view.findViewById(R.id.search_text);
            mSearchView.setOnKeyListener(mOnKeyListener);
            mEmptyView = view.findViewById(R.id.empty_view);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.search_background, null);

            // SRC_ATOP draws the app bar color only where the drawable is opaque, so the
            // background keeps its shape and takes the new color.
            drawable.setColorFilter(ThemeUtils.getAppBarBackgroundColors(), PorterDuff.Mode.SRC_ATOP);
            mSearchView.setBackground(drawable);
            // setPadding takes pixels, so 10 dp is converted first.
            int padding = com.ixlelio.gntutils.Utils.convertDpToPixel(10);
            mSearchView.setPadding(padding, padding, padding, padding);
            mSearchView.setHint(com.ixlelio.gntutils.Utils.getPoliteText(getContext(),
                    R.string.polite_search_hint, R.string.search_hint));
            mSearchView.setHintTextColor(mSettings.getSettings().getStyle().getColors().getText_hint_color());
            // The search icon is tinted with the hint color and set as the field's start drawable.
            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icon_search, null);
            if (drawable != null) {

                androidx.core.graphics.drawable.DrawableCompat.setTint(drawable,
                        mSettings.getSettings().getStyle().getColors().getText_hint_color());
                mSearchView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            mProgressBar = view.findViewById(R.id.progress_bar);
            mProgressBar.setIndeterminate(true);

            mHitsLayout = view.findViewById(R.id.hits_layout);
            mHitsLayout.setVisibility(View.GONE);
            mHitsLayout.setBackgroundColor(mSettings.getSettings().getStyle().getColors().getAccent_color());
            mHits = view.findViewById(R.id.hits);

            mRecyclerView = view.findViewById(R.id.recycler_view);
            // A single column makes the grid behave as a list. getCurrentItem casts to
            // GridLayoutManager, so changing this type breaks the to-top logic.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setFocusableInTouchMode(false);
            mAdapter = new PostAdapter(mActivity, "search", 3,
                    mHasTopMargin);
            mAdapter.setOnItemClickListener(mOnItemClickListener);
            mRecyclerView.setAdapter(mAdapter);

            // mHasTopMargin is read here and by the adapter, so it must be set before the view is
            // built, as newInstance does. The root is padded by the settings' top margin.
            if(mHasTopMargin) {

                view.setPadding(0, mSettings.getTopMargin(getContext()), 0, 0);
            }

            // Build.VERSION_CODES.P is API 28, so focus is requested only from Android 9 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mSearchView.requestFocus();
            }

            // A non-empty result held from before is shown again, so the list survives a rebuilt
            // view. setPosts also sets the count.
            if (mContainer != null && mContainer.getPosts().size() > 0) {

                setHits(mContainer);
                setPosts(mContainer);
            }

            mRecyclerView.addItemDecoration(new com.ixlelio.gntutils.a.SpacingItemDecoration(0,
                    com.ixlelio.gntutils.Utils.convertDpToPixel(12)));

            mRecyclerView.addOnScrollListener(mOnScrollListener);

            // Uses the same back icon as the back button, and a tap smoothly scrolls to position
            // 0.
            mToTopButton = view.findViewById(R.id.to_top_button);
            Drawable topBackground = new com.ixlelio.gntutils.widgets.AppBarIcons(getContext())
                    .getLayerDrawable(R.drawable.icon_back);
            mToTopButton.setBackground(topBackground);
            mToTopButton.setOnClickListener(v -> {

                try {

                    mRecyclerView.smoothScrollToPosition(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Sets the container whose posts are searched and whether the root is padded. Both are plain
     * fields and must be set before onCreateView reads them.
     */
    public static WSSearchListFragment newInstance(String containerId, boolean hasTopMargin) {

        WSSearchListFragment fragment = new WSSearchListFragment();
        fragment.setContainerId(containerId);
        fragment.setHasTopMargin(hasTopMargin);

        return fragment;
    }

    public void setContainerId(String containerId) {

        mContainerId = containerId;
    }

    public void setHasTopMargin(boolean hasTopMargin) {

        mHasTopMargin = hasTopMargin;
    }
}

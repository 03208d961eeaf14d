/*
 * Shows the posts of one container. onCreateView picks a grid or a linear layout and builds the
 * PostAdapter. It then either shows a container handed to newInstance or reads one with getData,
 * and pull to refresh goes through refresh. getData and refresh share mContainerHandler, whose
 * success path ends in setPosts, the one place that refills the adapter. Row taps go to openPost.
 * Row actions lead to like, flag, open or image error reporting, and the sponsor action goes to
 * the post's resolveType.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.a.PostAdapter;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Post;

/**
 * The posts of one container as a grid, as stripes or as a timeline (the display type names the
 * row kind of the post adapter). Like, flag and the row menu act on the post.
 */
public class WSPostFragment extends WSBaseFragment {

    private static final String TAG = WSPostFragment.class.getName();

    // Action codes the post rows report through onActionEvent.
    private static final int ACTION_LIKE_POST = 0;
    /**
     * Codes not listed here fall through the switch in onActionEvent and do nothing.
     */
    private static final int ACTION_IMAGE = 5;
    private static final int ACTION_MENU = 6;
    private static final int ACTION_IMAGE_ERROR = 7;

    /**
     * Only "wspostgrid" gets a grid; any other display type uses a single-column list. A type that
     * contains "timeline" also changes what a tap opens.
     */
    protected String mDisplayType = "wspostgrid";
    protected String mContainerId = "";
    protected Container mContainer;
    protected PostAdapter mAdapter;

    /**
     * Column count of the grid, also passed to the adapter; setRows keeps it above zero.
     */
    private int mRows = 2;
    private boolean mHasTopMargin = false;
    private boolean mHasHeader = false;

    private SwipeRefreshLayout mRefreshLayout;
    private TextView mEmptyView;
    private View mLoadingWheel;

    /**
     * featured becomes the row count through setRows, so 0 or less gives 2.
     */
    public static WSPostFragment newInstance(String displayType, String containerId, int featured, boolean hasTopMargin, boolean hasHeader) {
        WSPostFragment fragment = new WSPostFragment();
        fragment.setDisplayType(displayType);
        fragment.setContainerId(containerId);
        fragment.setRows(featured);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setHasHeader(hasHeader);
        return fragment;
    }

    /**
     * The last flag has no use here; it is taken so that the screen's launch keeps its form.
     */
    public static WSPostFragment newInstance(String displayType, String containerId, int featured, boolean hasTopMargin, boolean hasHeader, boolean unused) {
        return newInstance(displayType, containerId, featured, hasTopMargin, hasHeader);
    }

    /**
     * Shows the posts of a container already loaded; a refresh reloads it from the server.
     */
    public static WSPostFragment newInstance(Container container, String displayType, boolean hasTopMargin) {
        WSPostFragment fragment = new WSPostFragment();
        fragment.setDisplayType(displayType);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.mContainer = container;
        // The container id is taken from the first post. A container without posts leaves the id
        // empty, and refresh then only stops the spinner.
        if (container != null && container.getPosts().size() > 0) {
            fragment.setContainerId(container.getPosts().get(0).getContainer_id());
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post, container, false);

        mRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mEmptyView = view.findViewById(R.id.empty_view);
        mLoadingWheel = view.findViewById(R.id.loading_wheel);

        if (mDisplayType.equals("wspostgrid")) {
            // Example: mRows 3 gives a grid of three columns.
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), mRows));
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        // The adapter gets the same display type and row count, so its rows match the layout
        // manager chosen above.
        mAdapter = new PostAdapter(mActivity, mDisplayType, mRows, mHasTopMargin);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        mAdapter.setOnItemActionClickListener(mOnSponsorClickListener);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(this::refresh);

        // A container given to newInstance is shown at once, without a request.
        if (mContainer != null) {
            setPosts(mContainer);
        } else {
            getData();
        }

        return view;
    }

    /**
     * Reads the container with its posts; a failed read falls back to the copy WSApi keeps.
     */
    protected void getData() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("includeposts", "1");

        // The answer comes back through mContainerHandler, the same handler refresh uses.
        WSApi.getContainer(getContext(), mContainerId, params, mContainerHandler);
    }

    /**
     * Asks the server again for the container, without a cached copy.
     */
    @Override
    public void refresh() {
        // With no id there is nothing to reload; the spinner is stopped so that a pull does not
        // spin forever.
        if (mContainerId == null || mContainerId.isEmpty()) {
            hideLoading();
            return;
        }
        // The path carries the same includeposts flag as getData, written into the query string.
        WSApi.postPolling(getContext(), "container/" + mContainerId + "?includeposts=1", mContainerHandler);
    }

    private com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Container> mContainerHandler = new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Container>() {
        @Override
        public void onSuccess(Container container) {
            // A detached fragment skips setPosts, but the loading state is still cleared.
            if (container != null && isAdded()) {
                setPosts(container);
            }
            hideLoading();
        }

        @Override
        public void onError(VolleyError error) {
            if (error != null) {
                Logger.e(TAG, error.toString());
            }
            hideLoading();
            // On error the current rows stay; the empty view shows only if there are none.
            showEmptyView();
        }
    };

    protected void setPosts(Container container) {
        // The container is kept even when there is no adapter yet.
        mContainer = container;

        if (mAdapter == null) {
            return;
        }

        // Rows are replaced, not appended, so a refresh never duplicates posts.
        mAdapter.clear();
        if (mHasHeader) {
            // The header row is the container itself: its id and title read as a Content.
            Gson gson = new Gson();
            // The round trip through JSON copies the fields with matching names into a Content.
            // Placed at index 0, this header shifts every post one position down, and getPost
            // returns null for it.
            mAdapter.add(0, gson.fromJson(gson.toJson(container), Content.class));
        }
        mAdapter.addAll(container.getPosts());
        mAdapter.notifyDataSetChanged();

        hideLoading();
        showEmptyView();
    }

    private void showEmptyView() {
        if (mEmptyView != null && mAdapter != null) {
            mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void hideLoading() {
        if (mLoadingWheel != null) {
            mLoadingWheel.setVisibility(View.GONE);
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    private Post getPost(int position) {
        // Only Post rows count, so the header row and out-of-range positions give null and the
        // caller does nothing.
        if (mAdapter != null && position >= 0 && position < mAdapter.getItemCount() && mAdapter.get(position) instanceof Post) {
            return (Post) mAdapter.get(position);
        }
        return null;
    }

    /**
     * A link post opens its link; in the grid and the stripes any other post opens the
     * container's timeline; in the timeline a video post opens its video.
     */
    private void openPost(Post post) {
        // The checks run in order, so a link post always opens its link, even in the timeline.
        // Example: in "wsposttimeline" a video post with a video link opens that link, while in
        // "wspostgrid" the same post opens the timeline.
        if (post.getType().equals(Post.TYPE_URL)) {
            WSFragmentActivity.launchLink(mActivity, post.getContent_url());
        } else if (!mDisplayType.contains("timeline") && mContainer != null) {
            WSFragmentActivity.launchPostTimeline(mActivity, mContainer);
        } else if (post.getType().equals(Post.TYPE_VIDEO) && !post.getVideo().isEmpty()) {
            WSFragmentActivity.launchLink(mActivity, post.getVideo());
        }
    }

    private void likePost(final Post post, final int position) {
        // The state before the tap decides the call: liked (1) sends dislike, anything else sends
        // like.
        final boolean liked = post.getLiked() == 1;
        WsApi.Callback callback = new WsApi.Callback() {
            @Override
            public void onSuccess(Interaction result) {
                // The local state flips only after the server answers, and the like count is taken
                // from the answer rather than counted here.
                post.setLiked(liked ? 0 : 1);
                post.setNum_likes(result.getCount());
                if (mAdapter != null) {
                    mAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onError(Throwable error) {
                // A failed like leaves the post unchanged and is only logged.
                Logger.e(TAG, "like failed", error);
            }
        };

        if (liked) {
            post.dislike(getContext(), callback);
        } else {
            post.like(getContext(), callback);
        }
    }

    private void flagPost(Post post) {
        post.flag(getContext(), new WsApi.Callback() {
            @Override
            public void onSuccess(Interaction result) {
                // The toast tells the user whether the report reached the server.
                ToastUtils.showToast(getContext(), R.string.flag_send_ok, Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(Throwable error) {
                ToastUtils.showToast(getContext(), R.string.flag_send_error, Toast.LENGTH_SHORT);
            }
        });
    }

    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener mOnItemClickListener = new com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Taps on the header or on a stale position find no post and are ignored.
            Post post = getPost(position);
            if (post != null) {
                openPost(post);
            }
        }

        @Override
        public void onActionEvent(View view, int postId, int action, int position, String text) {
            Post post = getPost(position);
            if (post == null) {
                return;
            }

            switch (action) {
                case ACTION_LIKE_POST:
                    likePost(post, position);
                    break;
                case ACTION_IMAGE:
                    openPost(post);
                    break;
                case ACTION_MENU:
                    // The row menu holds one entry: report the post.
                    flagPost(post);
                    break;
                case ACTION_IMAGE_ERROR:
                    // postId is sent as text, with no callback.
                    WsApi.flagImageLoadingError(getContext(), String.valueOf(postId), null);
                    break;
            }
        }
    };

    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemActionClickListener mOnSponsorClickListener = new com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemActionClickListener() {
        @Override
        public void onItemActionClick(View view, int position) {
            Post post = getPost(position);
            if (post != null) {
                // The post decides from its type what the sponsor action opens.
                post.resolveType(mActivity, view);
            }
        }
    };

    public void setDisplayType(String displayType) {
        // Null falls back to the grid.
        mDisplayType = displayType != null ? displayType : "wspostgrid";
    }

    public void setContainerId(String containerId) {
        mContainerId = containerId != null ? containerId : "";
    }

    /**
     * The rows or columns of the list; none given means two.
     */
    public void setRows(int rows) {
        // Example: 0 or -1 gives 2, while 3 stays 3.
        mRows = rows > 0 ? rows : 2;
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    public void setHasHeader(boolean hasHeader) {
        mHasHeader = hasHeader;
    }
}

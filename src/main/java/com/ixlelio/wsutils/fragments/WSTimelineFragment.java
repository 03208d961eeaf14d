/*
 * Builds the query for the timeline service and hands the returned container to setPosts of the
 * base post fragment. refresh just repeats getData. On error the list is still set, from the
 * container already held or from an empty one, and both paths touch the list only while the
 * fragment is added.
 */
package com.ixlelio.wsutils.fragments;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.objects.Container;

/**
 * The timeline: the posts of a container (of all containers when none is named) read from the
 * timeline service, shown as timeline rows.
 */
public class WSTimelineFragment extends WSPostFragment {

    private static final String TAG = WSTimelineFragment.class.getName();

    public static WSTimelineFragment newInstance(int featured, boolean hasTopMargin, String containerId) {
        WSTimelineFragment fragment = new WSTimelineFragment();
        fragment.setDisplayType("wsposttimeline");
        fragment.setRows(featured);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setContainerId(containerId);
        return fragment;
    }

    @Override
    protected void getData() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        // Without a container id the parameter is left out rather than sent empty.
        if (!mContainerId.isEmpty()) {
            params.put("container_id", mContainerId);
        }

        WsApi.getTimeline(getContext(), params, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Container>() {
            @Override
            public void onSuccess(Container container) {
                // A null container is ignored and the current posts stay.
                if (container != null && isAdded()) {
                    setPosts(container);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable != null) {
                    Logger.e(TAG, throwable.toString());
                }
                if (isAdded()) {
                    // Falls back to the posts already held, or to an empty container when none
                    // were loaded yet.
                    setPosts(mContainer != null ? mContainer : new Container());
                }
            }
        });
    }

    @Override
    public void refresh() {
        getData();
    }
}

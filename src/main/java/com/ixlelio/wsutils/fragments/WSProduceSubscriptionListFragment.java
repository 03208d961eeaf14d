/*
 * Adds two behaviours to the subscription list set up by WSSubscriptionListFragment. An
 * ItemTouchHelper on the base's mRecyclerView hands each swiped subscription to confirmDelete.
 * openSubscription sends "container" subscriptions to the producer as a Board built from the
 * subscription's id and title. Every other kind of subscription goes to the base class's handling.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.a.SwipeForegroundCallback;
import com.ixlelio.wsutils.fragments.qr.WSSubscriptionListFragment;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.Subscriptions;

/**
 * The containers the user is subscribed to and may post to: a tap opens the producer for that
 * container, a swipe ends the subscription.
 */
public class WSProduceSubscriptionListFragment extends WSSubscriptionListFragment {
    private static final String TAG = WSProduceSubscriptionListFragment.class.getName();

    public static WSProduceSubscriptionListFragment newInstance(String fallback, int type, boolean hasTopMargin) {
        WSProduceSubscriptionListFragment fragment = new WSProduceSubscriptionListFragment();
        // Only fallback, type and hasTopMargin come from the caller; the other three setUp
        // arguments are fixed for this list.
        fragment.setUp(false, fallback, type, false, null, hasTopMargin);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The callback allows no drag directions (0) and swipes both left and right. It is
        // attached after super.onCreateView has built the list.
        new ItemTouchHelper(new SwipeForegroundCallback(getContext(), 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                (viewHolder, direction, position) -> {
                    // The position is checked against the adapter's size and the row's type, so a
                    // stale position or a row that is no subscription does nothing.
                    if (position >= 0 && position < mAdapter.getAll().size()
                            && mAdapter.get(position) instanceof Subscriptions.Subscription) {
                        confirmDelete((Subscriptions.Subscription) mAdapter.get(position));
                    }
                })).attachToRecyclerView(mRecyclerView);
        return view;
    }

    @Override
    protected void openSubscription(Subscriptions.Subscription subscription) {
        if (subscription.getObject().equals("container")) {
            // Only id and title are set, so Gson gives every other Board field its default before
            // the producer gets it.
            JsonObject board = new JsonObject();
            board.addProperty("id", subscription.getObject_id());
            board.addProperty("title", subscription.getTitle());
            WSFragmentActivity.launchProducer(mActivity, new Gson().fromJson(board, Board.class));
        } else {
            super.openSubscription(subscription);
        }
    }
}

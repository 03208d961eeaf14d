/*
 * Lists the app's channels by title and opens the one tapped. newInstance stores the channels id
 * and the padding flag, and onCreateView builds an empty title adapter. Every onResume calls
 * refresh. Its success callback replaces mChannels and refills the adapter from it in the same
 * order, so a list position indexes both. The loading wheel is hidden on every reply, whether
 * success or error.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Channel;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

/**
 * The channels of the app (WSApi.getChannels), by title. A tap opens the channel with its pages.
 * A channels id from the menu entry is sent along as "id" to narrow the list.
 */
public class WSChannelsFragment extends WSBaseFragment {

    private static final String TAG = WSChannelsFragment.class.getName();

    /**
     * An empty id means refresh sends no "id" option, so the list is not narrowed.
     */
    private String mChannelsId = "";
    private boolean mHasTopMargin;

    private ListView mListView;
    private TextView mEmptyView;
    private ProgressWheel mLoadingWheel;
    private ArrayList<Channel> mChannels = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    public static WSChannelsFragment newInstance(String channelsId, boolean hasTopMargin) {
        WSChannelsFragment fragment = new WSChannelsFragment();
        fragment.mChannelsId = channelsId != null ? channelsId : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels, container, false);
        mListView = view.findViewById(R.id.list);
        mEmptyView = view.findViewById(R.id.empty_view);
        mLoadingWheel = view.findViewById(R.id.loading_wheel);

        DefaultSettings settings = DefaultSettings.getInstance();
        if (mHasTopMargin && settings != null) {
            view.setPadding(0, settings.getTopMargin(getContext()), 0, 0);
        }

        // The adapter holds only titles. The Channel objects live in mChannels at the same
        // indexes, and the click listener depends on that.
        mAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyView);
        // The position maps straight into mChannels because the adapter was filled from it in
        // order. Changing one without the other would open the wrong channel or throw an index
        // error.
        mListView.setOnItemClickListener((parent, v, position, id) ->
                WSFragmentActivity.launchChannel(mActivity, mChannels.get(position)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume means returning from an opened channel shows the list again as
        // the server has it.
        refresh();
    }

    @Override
    public void refresh() {
        ArrayMap<String, String> options = new ArrayMap<>();
        if (!mChannelsId.isEmpty()) {
            options.put("id", mChannelsId);
        }
        WSApi.getChannels(getContext(), options, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<ArrayList<Channel>>() {
            @Override
            public void onSuccess(ArrayList<Channel> channels) {
                // The reply can arrive after the fragment has left its activity, and then it is
                // dropped before any view is touched.
                if (!isAdded()) return;
                mLoadingWheel.setVisibility(View.GONE);
                // A null reply becomes an empty list, so the loop adds nothing and the list's
                // empty view shows.
                mChannels = channels != null ? channels : new ArrayList<>();
                // Clearing first keeps a repeated refresh from listing every title twice.
                mAdapter.clear();
                for (Channel channel : mChannels) {
                    mAdapter.add(channel.getTitle());
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {
                if (!isAdded()) return;
                // The list from the last successful refresh stays as it was; only the wheel goes.
                Logger.e(TAG, String.valueOf(error));
                mLoadingWheel.setVisibility(View.GONE);
            }
        });
    }
}

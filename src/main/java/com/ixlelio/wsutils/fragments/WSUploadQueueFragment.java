/*
 * Reads every entry of the upload queue on each refresh and rebuilds a two-line list from them: a
 * title and a state text. mEntries keeps those entries in the same order as the rows, which lets a
 * tap find its entry by position. Refreshes come from onResume and from the upload broadcast,
 * which is only received between onResume and onPause. Retrying marks the entry queued in the
 * store, enqueues the upload worker with the entry's data, and refreshes.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.tasks.WorkUtils;
import com.ixlelio.wsutils.tasks.worker.WSUploadWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The upload queue: the pictures and videos not yet on the server, each with its state. A tap on
 * one that failed sends it again. The list follows the uploads ("ws_upload_observer").
 */
public class WSUploadQueueFragment extends WSBaseFragment {
    private static final String TAG = WSUploadQueueFragment.class.getName();

    /**
     * These keys tie each row map to the two text views of the row layout.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_STATE = "state";

    private ListView mList;
    private TextView mEmptyView;
    /**
     * Cleared and refilled on each refresh, in the same order as the adapter's rows, so a tap
     * position indexes the right entry.
     */
    private final ArrayList<com.ixlelio.wsutils.database.b.UploadEntry> mEntries = new ArrayList<>();

    public static WSUploadQueueFragment newInstance() {
        return new WSUploadQueueFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_queue, container, false);
        mList = view.findViewById(R.id.upload_list);
        mEmptyView = view.findViewById(R.id.empty_view);
        // The ListView shows this view by itself whenever the adapter has no rows.
        mList.setEmptyView(mEmptyView);
        mList.setOnItemClickListener((parent, row, position, id) -> retry(mEntries.get(position)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so no updates arrive while the screen is hidden;
        // the refresh right after picks up what changed meanwhile.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUploadObserver, new IntentFilter(WSUploadWorker.UPLOAD_OBSERVER));
        refresh();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUploadObserver);
        super.onPause();
    }

    private final BroadcastReceiver mUploadObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public void refresh() {
        // Calls before the view exists or after the fragment has detached do nothing.
        if (mList == null || !isAdded()) {
            return;
        }
        mEntries.clear();
        mEntries.addAll(com.ixlelio.wsutils.h.UploadQueue.getInstance((Application) mActivity.getApplicationContext()).getAll());
        List<Map<String, String>> rows = new ArrayList<>();
        for (com.ixlelio.wsutils.database.b.UploadEntry entry : mEntries) {
            Map<String, String> row = new HashMap<>();
            // The description names the entry; when it is empty, the media file's name stands in.
            row.put(KEY_TITLE, entry.getDescription().isEmpty() ? entry.getMedia().getName() : entry.getDescription());
            row.put(KEY_STATE, getString(getStateText(entry.getState())));
            rows.add(row);
        }
        // A new adapter each time replaces all rows at once.
        mList.setAdapter(new SimpleAdapter(mActivity, rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_TITLE, KEY_STATE}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /**
     * Failed and uploading have their own texts; queued and any other state read as queued.
     */
    private static int getStateText(int state) {
        switch (state) {
            case com.ixlelio.wsutils.database.b.UploadEntry.STATE_FAILED:
                return R.string.upload_state_failed;
            case com.ixlelio.wsutils.database.b.UploadEntry.STATE_UPLOADING:
                return R.string.upload_state_uploading;
            default:
                return R.string.upload_state_queued;
        }
    }

    /**
     * Sends a failed entry again.
     */
    private void retry(com.ixlelio.wsutils.database.b.UploadEntry entry) {
        // Taps on queued or uploading entries are ignored.
        if (entry.getState() != com.ixlelio.wsutils.database.b.UploadEntry.STATE_FAILED) {
            return;
        }
        // The stored state becomes queued before the work is enqueued, so the refresh below
        // already shows it as queued.
        com.ixlelio.wsutils.h.UploadQueue.getInstance((Application) mActivity.getApplicationContext())
                .updateState((int) entry.getId(), com.ixlelio.wsutils.database.b.UploadEntry.STATE_QUEUED);
        Data.Builder builder = new Data.Builder()
                .putInt("id", (int) entry.getId())
                .putString("container_id", entry.getContainer())
                .putString("description", entry.getDescription())
                .putString("autofeature", entry.getAutofeature());
        // The path goes under video_path for videos and under ws_file_path for any other type.
        if (com.ixlelio.wsutils.database.b.UploadEntry.TYPE_VIDEO.equals(entry.getType())) {
            builder.putString("video_path", entry.getMediaPath());
        } else {
            builder.putString("ws_file_path", entry.getMediaPath());
        }
        WorkUtils.enqueueWorker(mActivity, builder, true, WSUploadWorker.class);
        refresh();
    }
}

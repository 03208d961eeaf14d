/*
 * On resume with no boards held, refresh() either starts the login or loads the boards. Without an
 * active session it shows the not-logged-in text and launches WSLoginActivity once; a successful
 * login calls refresh() again. With a session, WsApi.getBoards fills mBoards, and a new
 * ArrayAdapter of titles is set on the list. The ListView's empty view carries the state text: not
 * logged in, error or no boards. A row tap indexes mBoards by position and waits in mPendingBoard
 * when the camera permission is still missing.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.i.PermissionUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.BoardsList;

import java.util.ArrayList;

/**
 * The user's boards (WsApi.getBoards); a tap opens the producer of that board, once the camera
 * may be used (permission request code 1). Without a session the login comes first.
 */
public class WSProducerBoardListFragment extends WSBaseFragment {
    private static final String TAG = WSProducerBoardListFragment.class.getName();

    private boolean mHasTopMargin = false;
    /**
     * Row by row in the same order as the adapter's titles, so a list position picks the tapped
     * board.
     */
    private final ArrayList<Board> mBoards = new ArrayList<>();
    /**
     * The board waiting for the camera permission answer; the answer clears it whether granted or
     * not.
     */
    private Board mPendingBoard;
    /**
     * The login is offered once; after it was left, a tap on the empty text offers it again.
     */
    private boolean mLoginOffered = false;

    private View mView;
    private ListView mList;
    private TextView mEmptyView;

    public static WSProducerBoardListFragment newInstance(boolean hasTopMargin) {
        WSProducerBoardListFragment fragment = new WSProducerBoardListFragment();
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_producer_board_list, container, false);
        mList = mView.findViewById(R.id.board_list);
        mEmptyView = mView.findViewById(R.id.empty_view);
        // The ListView shows this text while it has no adapter or an empty one, so the text set by
        // refresh and showBoards is what the user sees.
        mList.setEmptyView(mEmptyView);
        mEmptyView.setOnClickListener(v -> {
            // Resets the flag so refresh may launch the login again; with a session active it
            // simply reloads the boards.
            mLoginOffered = false;
            refresh();
        });
        mList.setOnItemClickListener((parent, row, position, id) -> openProducer(mBoards.get(position)));
        if (mHasTopMargin) {
            try {
                // getInstance is not checked here; any exception, a null instance included, leaves
                // the padding unchanged. Otherwise left, right and bottom are set to 0.
                mView.setPadding(0, com.ixlelio.gntutils.DefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty board list from the server leaves mBoards empty too, so each resume loads
        // again.
        if (mBoards.isEmpty()) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        com.ixlelio.wsutils.k.SessionManager session = com.ixlelio.wsutils.k.SessionManager.getInstance();
        // After an aborted login the flag stays true, so resuming does not relaunch it; only a tap
        // on the empty text does.
        if (session == null || !session.isSessionActive()) {
            mEmptyView.setText(R.string.not_loggedIn);
            if (!mLoginOffered) {
                mLoginOffered = true;
                WSLoginActivity.launch(mActivity, mLoginCallback);
            }
            return;
        }
        WsApi.getBoards(getContext(), new ArrayMap<>(), new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<BoardsList>() {
            @Override
            public void onSuccess(BoardsList boardsList) {
                // A null list or a detached fragment leaves the list and the empty text as they
                // were.
                if (isAdded() && boardsList != null) {
                    showBoards(boardsList.getBoards());
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.e(TAG, "Boards not read: " + error);
                if (isAdded()) {
                    mEmptyView.setText(R.string.other_error);
                }
            }
        });
    }

    @Override
    public void refresh(Intent intent) {
        // The intent is not read; this is the same reload as refresh().
        refresh();
    }

    private final WSLoginActivity.LoginListener mLoginCallback = new WSLoginActivity.LoginListener() {
        @Override
        public void onLoggedIn() {
            refresh();
        }

        // Nothing to do: the not-logged-in text stays, and a tap on it offers the login again.
        @Override
        public void onAborted() {
        }
    };

    private void showBoards(ArrayList<Board> boards) {
        mBoards.clear();
        mBoards.addAll(boards);
        ArrayList<String> titles = new ArrayList<>();
        for (Board board : mBoards) {
            titles.add(board.getTitle());
        }
        // The text is set before the adapter, so with zero titles the list shows it at once.
        mEmptyView.setText(R.string.boards_empty);
        // A new adapter on each load replaces the old rows together with mBoards.
        mList.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, titles));
    }

    private void openProducer(Board board) {
        // The same constant is the request code that onRequestPermissionsResult checks.
        if (PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.CAMERA_PERMISSION)) {
            WSFragmentActivity.launchProducer(mActivity, board);
        } else {
            mPendingBoard = board;
            PermissionUtils.requestPermission(mActivity, PermissionUtils.CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes, or an answer without a pending board, are ignored. The board is
        // cleared first, so after a denial the next tap asks again.
        if (requestCode == PermissionUtils.CAMERA_PERMISSION && mPendingBoard != null) {
            Board board = mPendingBoard;
            mPendingBoard = null;
            // An empty result array, as from a cancelled request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                WSFragmentActivity.launchProducer(mActivity, board);
            }
        }
    }
}

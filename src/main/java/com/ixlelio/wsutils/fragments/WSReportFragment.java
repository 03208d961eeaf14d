/*
 * Shows one content item's HTML text and a button that opens a producer page for a board. On
 * resume with no content held, getContent requests the item by id through WsApi, and mCallback
 * stores the answer and calls updateUI; with content already held, updateUI runs at once. The
 * button calls complain, which opens the producer page if the session is active and otherwise
 * launches the login screen with mLoginCallback, whose successful login opens the page too.
 * newInstance stores the id, query and margin flag in fields and in the arguments bundle, and
 * onCreate reads them back from that bundle.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Content;

public class WSReportFragment extends com.ixlelio.wsutils.base.WSBaseFragment {
    private static final String TAG = WSReportFragment.class.getName();

    private boolean mHasTopMargin = false;

    private View mView;
    private DefaultSettings mSettings;
    private Content mContent;
    private String mContentID;
    private String mSearchQuery;
    private String mBoardId = "";
    private TextView mText;

    private GNTButton mButtonQuestion;

    /**
     * Chooses between opening the producer page and asking for a login. With no SessionManager
     * instance, login is launched straight away. With one, the callback decides: isActive opens
     * the page, isNotActive launches login, and noConnection leaves the tap without effect.
     */
    private void complain() {
        final com.ixlelio.wsutils.k.SessionManager instance = com.ixlelio.wsutils.k.SessionManager.getInstance();

        if (instance != null) {
            instance.isSessionActiveAndTokenRefreshed(new com.ixlelio.wsutils.k.SessionManager.SessionStateCallback() {
                @Override
                public void isActive() {

                    openProducer();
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
    }

    /**
     * Receives the item requested by getContent. On success it is kept in mContent, so later
     * resumes skip the request, and the view is filled. On error mContent stays null, so the next
     * onResume requests again.
     */
    private com.ixlelio.gntutils.h.ApiCallbacks.Callback mCallback = new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {
        @Override
        public void onSuccess(Content content) {

            mContent = content;

            updateUI();
        }

        @Override
        public void onError(Throwable error) {

        }
    };

    /**
     * The id goes as the single "id" parameter, and the answer arrives in mCallback, not here.
     */
    private void getContent() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

        params.put("id", mContentID);

        WsApi.getContentGroups(getContext(), params, mCallback, "");
    }

    /**
     * Used only by logins started from complain: a successful login continues to the producer
     * page, and an aborted one leaves the user on this fragment.
     */
    private WSLoginActivity.LoginListener mLoginCallback = new WSLoginActivity.LoginListener(){
        @Override
        public void onAborted() {

        }

        @Override
        public void onLoggedIn() {

            openProducer();
        }
    };

    private void openProducer() {

        // MenuItem is an inner class, so a fresh AppSettings supplies the enclosing instance it
        // needs.
        DefaultSettings.MenuItem producerEntry = (new AppSettings()).new MenuItem();
        // mBoardId is set by setSearchQuery, so the page opened is the board named by the search
        // query.
        producerEntry.setContent_id(mBoardId);
        producerEntry.setPagetype("wsproducer");
        WSFragmentActivity.launchFragment(mActivity, producerEntry, true);
    }

    /**
     * Called from mCallback and onResume, so it needs mText and mButtonQuestion already bound by
     * onCreateView. An exception, such as a view that is still null, is printed and the rest of
     * the method is skipped.
     */
    private void updateUI() {
        try {
            if (mContent != null) {
                mText.setText(Html.fromHtml(mContent.getContent()));
            }

            // Without content the text is left unchanged, but the button is still wired.
            mButtonQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    complain();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = DefaultSettings.getInstance();
        // A fragment the system re-creates through the empty constructor gets its values back
        // from the arguments.
        if (getArguments() != null) {
            setContentID(getArguments().getString("content_id"));
            setSearchQuery(getArguments().getString("search_query"));
            setHasTopMargin(getArguments().getBoolean("has_top_margin"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_report, container, false);
        try {
            mText = mView.findViewById(R.id.content);
            mButtonQuestion = mView.findViewById(R.id.button_question);

            // The root's layout params are cast to FrameLayout params. If they are missing or of
            // another type, the exception is caught and no top margin is applied.
            if (mHasTopMargin && mSettings != null) {

                FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)
                        mView.getLayoutParams();
                params.setMargins(0, mSettings.getTopMargin(mActivity), 0, 0);
                mView.setLayoutParams(params);

            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {

        super.onResume();
        try {
            // The first resume fetches. Later resumes, such as on return from the producer page,
            // reuse the held item without a new request.
            if (mContent == null) {

                getContent();
            } else {

                updateUI();
            }
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    public static WSReportFragment newInstance(String content_id, String query, boolean hasTopMargin) {

        WSReportFragment fragment = new WSReportFragment();
        fragment.setContentID(content_id);
        fragment.setSearchQuery(query);
        fragment.setHasTopMargin(hasTopMargin);
        // The bundle keys must match the ones onCreate reads.
        Bundle args = new Bundle();
        args.putString("content_id", content_id);
        args.putString("search_query", query);
        args.putBoolean("has_top_margin", hasTopMargin);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Content given before the fragment resumes is shown by onResume without a network request.
     */
    public void setContent(Content content) {

        mContent = content;
    }

    public void setContentID(String contentID) {

        mContentID = contentID;
    }

    public void setHasTopMargin(boolean hasTopMargin) {

        mHasTopMargin = hasTopMargin;
    }

    public void setSearchQuery(String searchQuery) {

        mSearchQuery = searchQuery;
        // The menu entry's search query names the board whose producer page the button opens.
        mBoardId = searchQuery;
    }
}

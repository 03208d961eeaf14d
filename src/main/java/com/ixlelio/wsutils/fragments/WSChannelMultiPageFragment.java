package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.gntutils.widgets.GNTSlidingTabLayout;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.d.TabPagerAdapter;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Scopes;

import java.util.ArrayList;

/**
 * A channel in two pages: all its messages and the user's own. The pages report through
 * ChannelPageCallback: a channel for subscribers only, the scopes (the write button follows the
 * write scope) and a picture opened over the whole screen (tabs and button step aside).
 */
public class WSChannelMultiPageFragment extends WSBaseFragment {

    private static final String TAG = WSChannelMultiPageFragment.class.getName();

    /**
     * What a channel page tells the page holder.
     */
    public interface ChannelPageCallback {
        void onSubscriptionRequired();

        void onScopeChanged(Scopes scopes);

        void onChange(boolean isFullscreen);
    }

    private String mChannel = "";
    private boolean mHasTopMargin;
    private boolean mResumedBefore = false;

    private View mView;
    private ViewPager mViewPager;
    private GNTSlidingTabLayout mSlidingTabLayout;
    private GNTButton mWriteButton;
    private TextView mSubscriptionView;

    private WSChannelFragment mAllPage;
    private WSChannelFragment mMinePage;
    private ArrayList<WSBaseFragment> mFragments = new ArrayList<>();
    private ArrayList<String> mTitles = new ArrayList<>();

    private ChannelPageCallback mPageCallback = new ChannelPageCallback() {
        @Override
        public void onSubscriptionRequired() {
            if (!isAdded()) return;
            mSubscriptionView.setVisibility(View.VISIBLE);
            mWriteButton.setVisibility(View.GONE);
            if (mMinePage != null) {
                mMinePage.clearAdapter();
            }
        }

        @Override
        public void onScopeChanged(Scopes scopes) {
            if (!isAdded() || scopes == null) return;
            mWriteButton.setVisibility(scopes.canWrite() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onChange(boolean isFullscreen) {
            if (!isAdded()) return;
            mSlidingTabLayout.setVisibility(isFullscreen ? View.INVISIBLE : View.VISIBLE);
            mWriteButton.setAlpha(isFullscreen ? 0f : 1f);
            mWriteButton.setEnabled(!isFullscreen);
        }
    };

    /**
     * channel is the channel's key (or id) as the menu entry or the launch helper gives it.
     */
    public static WSChannelMultiPageFragment newInstance(String channel, boolean hasTopMargin) {
        WSChannelMultiPageFragment fragment = new WSChannelMultiPageFragment();
        fragment.mChannel = channel != null ? channel : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerViewObserver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_channel_multipage, container, false);
        mViewPager = mView.findViewById(R.id.pager);
        mSlidingTabLayout = mView.findViewById(R.id.sliding_tabs);
        mWriteButton = mView.findViewById(R.id.button_write);
        mSubscriptionView = mView.findViewById(R.id.subscription_view);

        DefaultSettings settings = DefaultSettings.getInstance();
        if (mHasTopMargin && settings != null) {
            mView.setPadding(0, settings.getTopMargin(getContext()), 0, 0);
        }

        mFragments.clear();
        mTitles.clear();
        mAllPage = WSChannelFragment.newInstance(mChannel, false, false, mPageCallback);
        mMinePage = WSChannelFragment.newInstance(mChannel, false, true, mPageCallback);
        mFragments.add(mAllPage);
        mFragments.add(mMinePage);
        mTitles.add(getString(R.string.channel_tab_all));
        mTitles.add(getString(R.string.channel_tab_mine));

        mViewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), mFragments, mTitles));
        mSlidingTabLayout.setViewPager(mViewPager, true);

        // Writing needs a session, like a reply does.
        mWriteButton.setOnClickListener(v -> {
            if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                WSFragmentActivity.launchMessageComposer(mActivity, "", "channel", mChannel);
            } else {
                WSLoginActivity.launch(mActivity);
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the composer (or any screen opened from here): the pages read the channel
        // again. The first time the pages load themselves.
        if (mResumedBefore) {
            onViewChanged();
        }
        mResumedBefore = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterViewObserver();
    }

    /**
     * A message was deleted somewhere: both pages read the channel again.
     */
    @Override
    public void onViewChanged() {
        if (mAllPage != null && mAllPage.isAdded()) {
            mAllPage.getMessages(false);
        }
        if (mMinePage != null && mMinePage.isAdded()) {
            mMinePage.getMessages(false);
        }
    }

    /**
     * Actions the pages broadcast: after a vote on the list of all messages the user's own list
     * reads the channel again (its positions differ); a deleted or hidden message leaves the page
     * it was shown on.
     */
    @Override
    protected void onViewChanged(int action, int position) {
        switch (action) {
            case ACTION_VOTE_UP:
            case ACTION_VOTE_DOWN:
                if (mMinePage != null && mMinePage.isAdded() && mViewPager.getCurrentItem() == 0) {
                    mMinePage.getMessages(false);
                }
                break;
            case ACTION_DELETE:
            case ACTION_HIDE:
                WSChannelFragment page = mViewPager.getCurrentItem() == 0 ? mAllPage : mMinePage;
                if (page != null) {
                    page.remove(position);
                }
                break;
        }
    }
}

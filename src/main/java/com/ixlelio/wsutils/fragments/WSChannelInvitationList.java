/*
 * Presents channel invitations as two swipeable tabs, a subscription list and a full invitation
 * list, in a ViewPager driven by a sliding tab layout. onCreateView hides the root and colours the
 * background from the settings' colour scheme. It then calls createFragments to build the pages
 * and titles, and createViewPager to wire the pager, tabs and colours and show the root. adaptView
 * later offsets the tabs and pager from measured sizes. refresh, onLoggedIn and onLoggedOut are
 * forwarded to each child page of the two list types, while mActualPosition tracks the selected
 * tab.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.widgets.GNTSlidingTabLayout;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.InvitationAdapter;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.d.TabPagerAdapter;
import com.ixlelio.wsutils.fragments.qr.WSSubscriptionListFragment;

import java.util.ArrayList;

public class WSChannelInvitationList extends WSBaseFragment {

    private static final String TAG = WSChannelInvitationList.class.getName();

    private View mView;

    private View mEmptyView;
    private RelativeLayout mParentView;
    private ViewPager mViewPager;
    private GNTSlidingTabLayout mSlidingTabLayout;
    private TabPagerAdapter mPagerAdapter;
    /**
     * mFragments and mTitles are matched by index, so title i labels page i in the
     * TabPagerAdapter.
     */
    private ArrayList<WSBaseFragment> mFragments;
    private ArrayList<String> mTitles;

    /**
     * Index of the selected page, updated by onPageSelected. createViewPager reopens this page,
     * and the subscription list's tab-change callback moves one past it.
     */
    private int mActualPosition = 0;
    private boolean mHasTopMargin = false;
    private DefaultSettings mSettings;

    public static WSChannelInvitationList newInstance(boolean hasTopMargin) {
        WSChannelInvitationList fragment = new WSChannelInvitationList();
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_channel_invitation_list, container, false);
        mParentView = mView.findViewById(R.id.multipage_parent);
        // The root stays hidden until createViewPager finishes. It is never shown when there are
        // no settings, or when building the pages throws before that point.
        mView.setVisibility(View.GONE);
        mEmptyView = mView.findViewById(R.id.empty_view);
        mViewPager = mView.findViewById(R.id.pager);
        mSlidingTabLayout = mView.findViewById(R.id.sliding_tabs);

        if (mSettings != null) {
            // BLACK gives a black background, DARK or LIGHT the dark primary colour from the
            // settings, and any other scheme white.
            if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme()
                .equals(DefaultSettings.ColorScheme.BLACK)) {
                mParentView.setBackgroundColor(Color.BLACK);
            } else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme()
                .equals(DefaultSettings.ColorScheme.DARK) ||
                mSettings.getSettings().getStyle()
                    .getAppearance().getColor_scheme()
                    .equals(DefaultSettings.ColorScheme.LIGHT)) {
                mParentView.setBackgroundColor(mSettings.getSettings()
                    .getStyle().getColors().getDark_primary_color());
            } else {
                mParentView.setBackgroundColor(Color.WHITE);
            }

            try {
                createFragments();
                createViewPager();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mView;
    }

    private void adaptView() {
        if (mSlidingTabLayout != null) {
            // Posted so it runs after the tab layout is attached. The tab layout gets the
            // settings' top margin only when mHasTopMargin is set.
            mSlidingTabLayout.post(new Runnable() {
                @Override
                public void run() {

                    //Set top margin of the tab layout
                    if (mHasTopMargin) {
                        try {
                            RelativeLayout.LayoutParams rllp =
                                (RelativeLayout.LayoutParams) mSlidingTabLayout.getLayoutParams();
                            rllp.setMargins(0, mSettings.getTopMargin(getContext()), 0, 0);
                            mSlidingTabLayout.setLayoutParams(rllp);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Posted again so the tab layout has been measured with its new margin before
                    // its height is read. The pager's top margin is that top margin plus the tab
                    // height. With a top margin of 56 and tabs 48 high, the pager starts 104
                    // pixels down; without the flag it starts 48 down.
                    mSlidingTabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams rllp =
                                (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                            int height = mSlidingTabLayout.getMeasuredHeight();
                            rllp.setMargins(0, (mHasTopMargin ? mSettings.getTopMargin(getContext()) : 0) + height, 0, 0);
                            mViewPager.setLayoutParams(rllp);
                            mViewPager.invalidate();
                        }
                    });
                }
            });
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only selection is tracked; scroll and scroll-state events are ignored.
            mActualPosition = position;
        }
    };

    @Override
    public void refresh() {
        // Each page of either list type is refreshed in its own try block, so an exception from
        // one page does not stop the others. Pages of any other type are skipped.
        if (mFragments != null && mFragments.size() > 0) {
            for (int i = 0; i < mFragments.size(); i++) {
                try {
                    if (mFragments.get(i) instanceof WSInvitationList)
                        ((WSInvitationList) mFragments.get(i)).refresh();

                    if (mFragments.get(i) instanceof WSSubscriptionListFragment)
                        ((WSSubscriptionListFragment) mFragments.get(i)).refresh();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLoggedIn() {
        // Login is forwarded the same way as refresh, with one try block per page.
        if (mFragments != null && mFragments.size() > 0) {
            for (int i = 0; i < mFragments.size(); i++) {
                try {
                    if (mFragments.get(i) instanceof WSInvitationList)
                        mFragments.get(i).onLoggedIn();
                    if (mFragments.get(i) instanceof WSSubscriptionListFragment)
                        mFragments.get(i).onLoggedIn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLoggedOut() {
        // Logout follows the same per-page pattern as login.
        if (mFragments != null && mFragments.size() > 0) {
            for (int i = 0; i < mFragments.size(); i++) {
                try {
                    if (mFragments.get(i) instanceof WSInvitationList)
                        mFragments.get(i).onLoggedOut();
                    if (mFragments.get(i) instanceof WSSubscriptionListFragment)
                        mFragments.get(i).onLoggedOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void createFragments() {

        mFragments = new ArrayList<>();
        mTitles = new ArrayList<>();

        // Page 0 is the subscription list. Its callback advances the pager one page past the
        // selected one. From page 0 it opens page 1; from page 1 the request for page 2 is clamped
        // by ViewPager to the last page.
        mFragments.add(WSSubscriptionListFragment.newInstance(true,
            "none", InvitationAdapter.CHANNEL,
            new WSAppInvitationList.AppListCallback() {
                @Override
                public void onChangeTab() {
                    if (mViewPager != null) {
                        try {
                            mViewPager.setCurrentItem(mActualPosition + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, true));

        // Page 1 is the full invitation list. The titles below follow the same order: mine, then
        // all.
        mFragments.add(WSInvitationList.newInstance(InvitationAdapter.CHANNEL, true));
        mTitles.add(getString(R.string.channel_invitation_list_title_mine));
        mTitles.add(getString(R.string.channel_invitation_list_title_all));
    }

    private void createViewPager() {
        // Without a host the fragment is not attached, so nothing is built and the root stays
        // hidden.
        if (getHost() != null) {
            try {
                if (mFragments.size() > 0) {
                    //Init ViewPager
                    mViewPager = mView.findViewById(R.id.pager);
                    // The child fragment manager keeps the pages nested under this fragment, so
                    // they follow its lifecycle.
                    mPagerAdapter = new TabPagerAdapter(getChildFragmentManager(),
                        mFragments,
                        mTitles);
                    mViewPager.setAdapter(mPagerAdapter);
                    mViewPager.addOnPageChangeListener(mOnPageChangeListener);
                    // Reopens the page selected before, which is 0 the first time.
                    mViewPager.setCurrentItem(mActualPosition);

                    //Init Sliding Tab Layout
                    mSlidingTabLayout.setViewPager(mViewPager, true);
                    mSlidingTabLayout.setCustomTabView(R.layout.customtab,
                        R.id.textView1);
                    mSlidingTabLayout.setSelectedIndicatorColors(R.color.White);
                    mSlidingTabLayout.setBackgroundColor(ThemeUtils.getBackgroundColor(getContext()));
                    mSlidingTabLayout.setCustomTabColorizer(
                        new GNTSlidingTabLayout.TabColorizer() {

                            @Override
                            public int getIndicatorColor(int position) {
                                // The indicator uses the accent colour from the settings, or 0
                                // when there are no settings. Dividers always get 0.
                                return mSettings != null ? mSettings.getSettings()
                                    .getStyle().getColors().getAccent_color() : 0;
                            }

                            @Override
                            public int getDividerColor(int position) {
                                return 0;
                            }
                        });

                    // Margins depend on measured sizes, so they are applied through posted
                    // runnables after the tabs are configured.
                    adaptView();
                } else {
                    // With no pages, the pager is hidden and the empty view is shown instead.
                    mViewPager.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }

                mView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }
}

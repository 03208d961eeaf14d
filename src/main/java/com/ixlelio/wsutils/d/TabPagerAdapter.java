/*
 * Feeds a FragmentStatePagerAdapter from two lists that it keeps by reference. The fragment at an
 * index is that page, and the title at the same index is its tab label. The page count follows the
 * fragment list alone, so the title list may be shorter.
 */
package com.ixlelio.wsutils.d;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixlelio.wsutils.base.WSBaseFragment;

import java.util.ArrayList;

/**
 * Pages of a tab pager: the given fragments, titled by the titles of the same index.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "com.ixlelio.wsutils.d.TabPagerAdapter";

    private final ArrayList<WSBaseFragment> mFragments;
    private final ArrayList<String> mTitles;

    public TabPagerAdapter(FragmentManager fragmentManager, ArrayList<WSBaseFragment> fragments, ArrayList<String> titles) {
        super(fragmentManager);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A page past the end of the titles gets an empty title: with three fragments and two
        // titles, page 2 shows "".
        return position < mTitles.size() ? mTitles.get(position) : "";
    }
}

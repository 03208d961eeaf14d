/*
 * Builds one WSProductGridFragment per day for the next DAYS days. Each page gets the content id
 * and its day as yyyy-MM-dd, and each tab gets a title for the same day in the device's locale.
 * The pages and titles, kept in the same order, go to a TabPagerAdapter on the child fragment
 * manager. The TabLayout is then tied to the pager so the titles show as tabs.
 */
package com.ixlelio.wsutils.fragments.multipage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.fragments.WSProductGridFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Pre-ordering: one tab per day from tomorrow on, each with the content's products, which are
 * ordered for that day.
 */
public class WSMultiPagePreOrderProductListFragment extends WSBaseFragment {

    private static final String TAG = WSMultiPagePreOrderProductListFragment.class.getName();
    /**
     * Seven pages, running from tomorrow to seven days ahead.
     */
    private static final int DAYS = 7;

    private String mContentId;
    /**
     * Top padding is added only when this is set and DefaultSettings has an instance.
     */
    private boolean mHasTopMargin = false;

    public static WSMultiPagePreOrderProductListFragment newInstance(String contentId, boolean loggedIn, boolean hasTopMargin) {
        WSMultiPagePreOrderProductListFragment fragment = new WSMultiPagePreOrderProductListFragment();
        fragment.mContentId = contentId;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pre_order_pages, container, false);
        try {
            if (mHasTopMargin && DefaultSettings.getInstance() != null) {
                view.setPadding(0, DefaultSettings.getInstance().getTopMargin(getContext()), 0, 0);
            }

            ArrayList<WSBaseFragment> pages = new ArrayList<>();
            ArrayList<String> titles = new ArrayList<>();
            // Locale.US keeps the date sent to the page in Western digits whatever the device's
            // locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // The tab title is shown in the device's locale, for example a short weekday name
            // followed by day.month.
            SimpleDateFormat titleFormat = new SimpleDateFormat("EEE d.M.", Locale.getDefault());
            Calendar day = Calendar.getInstance();
            for (int i = 0; i < DAYS; i++) {
                // Adding a day before formatting makes the first page tomorrow. Calendar.add
                // carries into the next year, so a run on 31 December starts at 1 January.
                day.add(Calendar.DAY_OF_YEAR, 1);
                pages.add(WSProductGridFragment.newInstance(mContentId, dateFormat.format(day.getTime())));
                titles.add(titleFormat.format(day.getTime()));
            }

            ViewPager pager = view.findViewById(R.id.pager);
            // The child fragment manager is used because the day pages live inside this fragment.
            pager.setAdapter(new com.ixlelio.wsutils.d.TabPagerAdapter(getChildFragmentManager(), pages, titles));
            TabLayout tabs = view.findViewById(R.id.tabs);
            tabs.setupWithViewPager(pager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}

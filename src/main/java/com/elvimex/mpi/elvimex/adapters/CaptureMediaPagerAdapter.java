/*
 * Serves a fixed set of prebuilt fragments as pager pages, one per title, with each page's title
 * taken from the matching entry of the title list.
 */
package com.elvimex.mpi.elvimex.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class CaptureMediaPagerAdapter extends FragmentPagerAdapter {

    public static final String TAG = "ap_" + CaptureMediaPagerAdapter.class.getSimpleName();

    /**
     * Per instance, so each adapter keeps the title count it was constructed with.
     */
    private int NUM_ITEMS;
    private List<Fragment> mChildFragmentsList;
    private List<String> mPageTitleList;

    public CaptureMediaPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> pageTitles) {
        super(fm);
        mChildFragmentsList = fragmentList;
        mPageTitleList = pageTitles;
        // The count is fixed from the title list here. The fragment list therefore needs at least
        // as many entries, and later list changes do not alter the count.
        NUM_ITEMS = mPageTitleList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mChildFragmentsList.get(position);
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageTitleList.get(position);
    }
}

/*
 * Serves a pager the fragments handed to the constructor, one page per list entry, and labels the
 * pages from a two-entry title list built lazily from string resources.
 */
package com.elvimex.mpi.elvimex.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.fragments.BaseFragment;

import java.util.ArrayList;

public class ViewAlbumsViewPageAdaptor extends FragmentPagerAdapter{

    private Context mContext;
    private ArrayList<String> mTabTitles;

    /**
     * Static, so every instance shares it: it holds the list size from whichever adapter was
     * constructed last.
     */
    private static int NUM_PAGES;

    public enum PageNum
    {
        MY_ALBUMS,
        ALL_ALBUMS
    };

    public PageNum currPage = PageNum.ALL_ALBUMS;

    private ArrayList<BaseFragment> getFragmentList() {
        if(mFragmentList == null)
        {
            mFragmentList = new ArrayList<>();
        }

        return mFragmentList;
    }

    private ArrayList<BaseFragment> mFragmentList;

    /**
     * Titles follow PageNum order, index 0 my albums and index 1 all albums, and need mContext,
     * which the constructor sets first.
     */
    private ArrayList<String> getTabTitles() {
        if(mTabTitles == null) {
            mTabTitles = new ArrayList<String>();
            mTabTitles.add(mContext.getString(R.string.tab_title_my_albums));
            mTabTitles.add(mContext.getString(R.string.tab_title_all_albums));
        }
        return mTabTitles;
    }

    public ViewAlbumsViewPageAdaptor(Context context, FragmentManager fm, ArrayList<BaseFragment> fragList) {
        super(fm);
        mContext = context;
        mFragmentList = fragList;
        // fragList must be non-null. The count is captured once, so fragments added to the same
        // list later reach getItem but not getCount.
        NUM_PAGES = mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A position above the list size yields a blank Fragment rather than a list entry.
        if (getFragmentList().size() < position) {
            return new Fragment();
        }

        return getFragmentList().get(position);
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabTitles().get(position);
    }
}

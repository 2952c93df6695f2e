/*
 * Keeps the account screen's tab fragments and titles in two parallel lists, written only together
 * in addFrag so their indexes match; the pager reads fragment, title and count by position.
 */
package com.drarinex.tracker.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The account screen's tabs: fragments with their titles, in the order added. */
public class AccountPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public AccountPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFrag(Fragment fragment, String title) {
        addFrag(mFragments.size(), fragment, title);
    }

    /**
     * position may run from 0 to the current size; outside that range mFragments.add throws
     * IndexOutOfBoundsException before either list changes.
     */
    public void addFrag(int position, Fragment fragment, String title) {
        mFragments.add(position, fragment);
        mTitles.add(position, title);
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
        return mTitles.get(position);
    }
}

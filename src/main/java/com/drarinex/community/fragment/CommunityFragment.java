/*
 * Builds the tabbed community screen. The three dare arrays are read once, and each page index
 * selects the same position in all of them. Pages are child fragments, which lets onAttachFragment
 * hand every DareFragment the host's gold card listener. The coordinator layout and app bar are
 * exposed to the host through getters.
 */
package com.drarinex.community.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarinex.community.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * Tabs over a pager of DareFragments, one per dare of the dare_ids / dare_titles / dare_gold
 * arrays. A host activity that is a CommunityGoldCardListener gets each dare's gold card clicks.
 */
public class CommunityFragment extends BaseFragment {

    private AppBarLayout mAppBarLayout;
    private CoordinatorLayout mCoordinatorLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        mCoordinatorLayout = view.findViewById(R.id.community_coordinator_layout);
        mAppBarLayout = view.findViewById(R.id.community_app_bar);
        // dare_ids, dare_gold and dare_titles must have the same length, because the page count
        // comes from dare_ids alone.
        final int[] ids = getResources().getIntArray(R.array.dare_ids);
        final int[] gold = getResources().getIntArray(R.array.dare_gold);
        final String[] titles = getResources().getStringArray(R.array.dare_titles);
        ViewPager pager = view.findViewById(R.id.community_pager);
        // The child fragment manager makes the pages children of this fragment, so their
        // attachment reaches onAttachFragment here.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only a value of exactly 1 in dare_gold marks a gold dare.
                return DareFragment.newInstance(ids[position], gold[position] == 1);
            }

            @Override
            public int getCount() {
                return ids.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.community_tabs)).setupWithViewPager(pager);
        return view;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // This runs for every attached page, including pages restored without a getItem call, so
        // each one gets the listener. A host that is not a CommunityGoldCardListener leaves the
        // listener unset.
        if (childFragment instanceof DareFragment && getActivity() instanceof DareFragment.CommunityGoldCardListener) {
            ((DareFragment) childFragment).setCommunityGoldCardListener((DareFragment.CommunityGoldCardListener) getActivity());
        }
    }

    /**
     * Null until onCreateView has run.
     */
    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return mCoordinatorLayout;
    }
}

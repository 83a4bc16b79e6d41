/*
 * Hosts a two-tab pager whose first tab shows HomeLibraryVideoFragment and whose second shows
 * LibraryImageFragment, titled 视频 and 截图. onCreateView builds both fragments, gives the pager an
 * adapter over the child fragment manager and links the tabs, so their labels come from
 * getPageTitle.
 */
package com.garronex.recorder.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garronex.recorder.R;
import com.garronex.recorder.view.fragment.library_video.HomeLibraryVideoFragment;

public class LibraryWorksFragment extends Fragment {
    View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Indexed by the same positions as mFragmentArrays, so both arrays must keep the same length.
     */
    private String[] mTabTitles = {"视频", "截图"};
    Fragment[] mFragmentArrays = new Fragment[2];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_library_all, container, false);
        tabLayout = rootView.findViewById(R.id.tabLibrary);
        viewPager = rootView.findViewById(R.id.pagerLibrary);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // New instances are made each time the view is created; FragmentPagerAdapter calls getItem
        // only for positions that have no fragment in the child manager yet.
        mFragmentArrays[0] = new HomeLibraryVideoFragment();
        mFragmentArrays[1] = new LibraryImageFragment();
        MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    final class MyViewPagerAdapter extends FragmentPagerAdapter {
        MyViewPagerAdapter(FragmentManager fm) {
            //noinspection deprecation
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentArrays[position];
        }

        @Override
        public int getCount() {
            return mFragmentArrays.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }
    }
}

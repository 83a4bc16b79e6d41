/*
 * Supplies two fragment pages, EditVideoFragment and MergeVideoFragment, to a ViewPager through
 * FragmentStatePagerAdapter. getItem builds a fresh fragment each time it is asked and keeps the
 * latest one in the matching field, while page titles are read from mTabTitles by position.
 */
package com.garronex.recorder.view.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garronex.recorder.base.BaseFragment;
import com.garronex.recorder.view.fragment.edit_video.EditVideoFragment;
import com.garronex.recorder.view.fragment.edit_video.HomeEditVideoFragment;
import com.garronex.recorder.view.fragment.edit_video.MergeVideoFragment;

public class PageEditVideoAdapter extends FragmentStatePagerAdapter {

    EditVideoFragment editVideoFragment;
    MergeVideoFragment mergeVideoFragment;
    private String[] mTabTitles = {"视频剪切", "视频合并"}; // Tab标题

    public PageEditVideoAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            // Positions are matched against the index constants of HomeEditVideoFragment; a
            // position matching neither returns null.
            case HomeEditVideoFragment.INDEX_FRM_EDIT_VIDEO:
                editVideoFragment = new EditVideoFragment();
                fragment = editVideoFragment;
                break;
            case HomeEditVideoFragment.INDEX_FRM_MERGE_VIDEO:
                mergeVideoFragment = new MergeVideoFragment();
                fragment = mergeVideoFragment;
                break;
        }
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // mTabTitles has two entries, and getCount keeps requested positions to 0 and 1.
        return mTabTitles[position];
    }


    @Override
    public int getCount() {
        return 2;
    }

}

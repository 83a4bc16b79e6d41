/*
 * Feeds a one-page ViewPager with the library fragment. Every getItem call, whatever the position,
 * creates a new LibraryAllVideoFragment for INDEX_FRM_ALL_VIDEO and stores it in
 * libraryAllVideoFragment, replacing the previous reference.
 */
package com.garronex.recorder.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garronex.recorder.view.fragment.library_video.HomeLibraryVideoFragment;
import com.garronex.recorder.view.fragment.library_video.LibraryAllVideoFragment;

public class PagerLibraryVideoAdapter extends FragmentStatePagerAdapter {

    LibraryAllVideoFragment libraryAllVideoFragment;

    public PagerLibraryVideoAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        libraryAllVideoFragment = new LibraryAllVideoFragment(HomeLibraryVideoFragment.INDEX_FRM_ALL_VIDEO);
        return libraryAllVideoFragment;
    }

    @Override
    public int getCount() {
        // With a single page, getItem is only asked for position 0.
        return 1;
    }
}

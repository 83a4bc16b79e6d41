/*
 * Hosts a tabbed pager of page fragments and keeps the static video list that those pages display.
 * On each onResume, unless a load is running, it scans the recorder folder and keeps .mp4 files
 * larger than 30,000 bytes. It sorts them newest first, then creates missing thumbnails one at a
 * time, posting a sticky TranferUpdateEditFile after each change so the pages refresh. The static
 * isLoading flag is set before a load, polled inside both loops so a load can stop early, and
 * cleared when getThumbnail finishes. A reload event reruns the same scan on a background thread.
 */
package com.garronex.recorder.view.fragment.edit_video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseFragment;
import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.model.tranfer.TranferReloadFileEdit;
import com.garronex.recorder.model.tranfer.TranferUpdateEditFile;
import com.garronex.recorder.view.ItemVideo;
import com.garronex.recorder.view.adapter.PageEditVideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeEditVideoFragment extends BaseFragment {
    public static final int INDEX_FRM_EDIT_VIDEO = 0;
    public static final int INDEX_FRM_MERGE_VIDEO = 1;

    View rootView;

    Context context;

    private ViewPager pager;

    private TabLayout tabLayout;

    /**
     * Shared with the page fragments by reference: EditVideoFragment re-reads it on each update
     * event, but MergeVideoFragment only in its init, so a new list assigned here is not seen by
     * the merge page until its init runs again.
     */
    public static ArrayList<ItemVideo> lstVideo;
    /**
     * Static, so it is shared by every instance and by the loader threads; true from the start of
     * a scan until getThumbnail completes.
     */
    public static boolean isLoading = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            context = container.getContext();
        }
        rootView = inflater.inflate(R.layout.fragment_edit, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips starting a second load while one is running; onResume runs on the main thread, so
        // in this path the scan and the thumbnail work run on it too.
        if (!isLoading) {

            Log.d("VideoEdit", "onResume - 2");
            isLoading = true;
            getListVideo();
            getThumbnail();
        }
    }

    @Override
    protected void init() {

        pager = rootView.findViewById(
                R.id.pagerHomeEditVideo);
        tabLayout = rootView.findViewById(R.id.tabLayoutHomeEditVideo);
        lstVideo = new ArrayList<>();
        pagerControler();

        // The thread empties the list and, only if no load has started by then, posts an update so
        // the pages show the empty state.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Log.d("VideoEdit", "Thread Get Video");
                if (lstVideo != null) {
                    lstVideo.clear();
                }
                if (!HomeEditVideoFragment.isLoading) {
                    EventBus.getDefault().postSticky(new TranferUpdateEditFile(true));
                }
            }
        }.start();
    }


    private void pagerControler() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        FragmentManager fragmentManager = getChildFragmentManager();
        PageEditVideoAdapter pageEditVideoAdapter = new PageEditVideoAdapter(fragmentManager);
        pager.setAdapter(pageEditVideoAdapter);
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
        pager.setSelected(true);

        pager.setCurrentItem(0);


    }

    private void getListVideo() {
        isLoading = true;
        lstVideo.clear();
        ArrayList<String> listFileDamVideo = new ArrayList<>();
        Log.d("EditVideo", "getListVideo: ");
        String path = FileUntil.getFolder(context, FileUntil.TYPE_FOLDER_RECODER);
        File directory = new File(path);
        // listFiles returns null when the path is not a readable directory, which is handled like
        // an empty folder.
        File[] files = directory.listFiles();
        Log.d("EditVideo", "getListVideo: len=" + (files == null ? 0 : files.length));
        if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                if (!isLoading) {
                    Log.d("EditVideo", "getListVideo:  false");
                    return;
                }
                // Built by concatenation, so the folder path from FileUntil must already end with
                // a separator.
                String tempPathFile = path + files[i].getName();
                long dates = files[i].lastModified();
                // files of 30 KB or less are treated as damaged recordings
                if (files[i].length() > 30 * 1000) {

                    // Matches .mp4 anywhere in the full path, not only as a suffix; a 30,001-byte
                    // clip.mp4 is listed, while a 29,000-byte file of any type went to
                    // listFileDamVideo instead.
                    if (tempPathFile.contains(".mp4")) {
                        lstVideo.add(new ItemVideo(tempPathFile, ItemVideo.TYPE_STOP, dates));
                        EventBus.getDefault().postSticky(new TranferUpdateEditFile(true));
                    }
                } else {
                    listFileDamVideo.add(tempPathFile);
                }
            }
        }
        // The collected small-file paths only decide whether the VM policy is replaced with one
        // built from an empty builder; the files themselves are not touched here.
        if (!listFileDamVideo.isEmpty()) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        sapXepList(lstVideo);
        EventBus.getDefault().postSticky(new TranferUpdateEditFile(true));
    }

    public void sapXepList(List<ItemVideo> items) {
        // Sorts in place by date, newest first: dates 100 and 200 come out as 200 then 100, and
        // Long.compare avoids the overflow a subtraction could hit.
        Collections.sort(items, new Comparator<ItemVideo>() {
            @Override
            public int compare(ItemVideo s1, ItemVideo s2) {
                return Long.compare(s2.getDate(), s1.getDate());

            }
        });
    }

    /**
     * Walks the list by index and decodes only items without a bitmap, so a rerun skips thumbnails
     * already made.
     */
    private void getThumbnail() {
        Log.d("00099", "getThumbnail: 111" + isLoading);
        for (int i = 0; i < lstVideo.size(); i++) {
            if (!isLoading) {
                return;
            }
            if (lstVideo.get(i).getBitmap() == null) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(lstVideo.get(i).getPathVideo(), MediaStore.Video.Thumbnails.MINI_KIND);
                // Rechecked after the slow decode so a cancelled load does not touch the list.
                if (!isLoading) {
                    return;
                }
                // A reload thread can clear the list between the size check and here, so an
                // out-of-range index is ignored.
                try {
                    lstVideo.get(i).setBitmap(bitmap);
                } catch (IndexOutOfBoundsException e) {

                }
                EventBus.getDefault().postSticky(new TranferUpdateEditFile(true));

            }

        }
        Log.d("00099", "getThumbnail: 222" + isLoading);
        // Clearing the flag lets the next onResume load again; the early returns above happen only
        // when it is already false.
        isLoading = false;
    }

    /**
     * Sticky, so a reload request posted before this fragment registered is still handled; events
     * with reload false are just removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void checkReloadFile(TranferReloadFileEdit tranferReloadFileEdit) {
        Log.d("EditVideo", "checkReloadFile: ");
        if (tranferReloadFileEdit != null) {
            if (tranferReloadFileEdit.isReload()) {
                // When the list is still null the sticky event is kept, so it can be replayed on a
                // later registration.
                if (lstVideo != null) {
                    // Set before starting the thread so an onResume in between does not begin a
                    // second load.
                    isLoading = true;
                    Log.d("00099", "checkReloadFile: 322255");
                    lstVideo.clear();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            getListVideo();
                            getThumbnail();
                        }
                    }.start();

                    EventBus.getDefault().removeStickyEvent(tranferReloadFileEdit);
                }

            } else {
                EventBus.getDefault().removeStickyEvent(tranferReloadFileEdit);
            }
        }
    }
}

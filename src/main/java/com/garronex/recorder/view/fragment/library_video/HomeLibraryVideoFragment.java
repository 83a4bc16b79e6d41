/*
 * Builds a three-tab library of recorded and edited videos and lets the user select, delete or
 * merge them. init creates the shared static lists and starts a worker thread that scans the
 * recorder folder with getListVideo and then runs getThumbnail. getThumbnail runs one thread per
 * list to fill in thumbnails. The static volatile isLoading flag is the shared stop signal: every
 * scan and thumbnail loop checks it and returns early once it is cleared, and the event handlers
 * clear it and wait before reloading. Progress reaches the tab pages only as
 * TranferUpdateListVideo events on EventBus, while selection state arrives as TranferVideoSelect
 * events.
 */
package com.garronex.recorder.view.fragment.library_video;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseAction;
import com.garronex.recorder.base.BaseFragment;
import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.base.MyApplication;
import com.garronex.recorder.base.base_interface.DeleteMediaSuccess;
import com.garronex.recorder.model.MergeVideo;
import com.garronex.recorder.model.tranfer.TranferReloadFile;
import com.garronex.recorder.model.tranfer.TranferUpdCountVideoInHome;
import com.garronex.recorder.model.tranfer.TranferUpdateListVideo;
import com.garronex.recorder.model.tranfer.TranferVideoSelect;
import com.garronex.recorder.view.ItemVideo;
import com.garronex.recorder.view.MyDialog;
import com.garronex.recorder.view.adapter.PagerLibraryVideoAdapter;
import com.garronex.recorder.view.fragment.edit_video.HomeEditVideoFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeLibraryVideoFragment extends BaseFragment {

    public static final int INDEX_FRM_ALL_VIDEO = 0;
    public static final int INDEX_FRM_ORIGIN_VIDEO = 1;
    public static final int INDEX_FRM_EDIT_VIDEO = 2;
    /**
     * Inflated in onCreateView; init looks up every child view from it, so init depends on
     * onCreateView having run first.
     */
    private View rootView;

    private ViewPager pager;
    private TabLayout tabLayout;
    /**
     * Index of the tab that started the current selection, taken from TranferVideoSelect;
     * reselection resets it to 0.
     */
    int location = 0;

    RelativeLayout layoutControl;
    private TextView tvCountVideoSelect;
    private ImageView btnReSelect, btnDelete;
    private RelativeLayout btnMergeVideo;
    /**
     * Cross-thread stop flag for the list scan and the thumbnail threads. Clearing it makes each
     * running loop return at its next check. The last of the three thumbnail threads to finish
     * clears it again.
     */
    public static volatile boolean isLoading;

    /**
     * Number of selected videos as reported by the last TranferVideoSelect event; the merge button
     * needs at least 2.
     */
    int count = 0;
    Context context;
    /**
     * Public static so other classes can read the same lists. They are replaced with new instances
     * on every init.
     */
    public static ArrayList<ItemVideo> lstPathOriginVideo;
    public static ArrayList<ItemVideo> lstPathEditVideo;
    public static ArrayList<ItemVideo> lstPathAllVideo;
    /**
     * Replaced by the list carried in each TranferVideoSelect event, so it is the same object the
     * sender holds, not a copy.
     */
    ArrayList<String> lstVideoChoose;

    @Override
    public void onResume() {
        super.onResume();
        // Restarts thumbnail loading only when nothing is running and there is something to load.
        // getThumbnail skips items that already have a bitmap, so a resume only decodes the
        // missing ones.
        if (!isLoading) {
            if (!lstPathAllVideo.isEmpty()) {
                isLoading = true;
                getThumbnail();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is set only when a container is given; the click handlers and toasts use it
        // afterwards.
        if (container != null) {
            context = container.getContext();
        }
        rootView = inflater.inflate(R.layout.fragment_library_video, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDeleteSelectVideo:
                // Confirmation dialog; the list is deleted only when the user confirms, and the
                // message shows how many paths are selected.
                new MyDialog(context).setContentText(getString(R.string.del_confirm, lstVideoChoose.size())).setDetermineOnClickListener(() -> {

                    DeleteMediaSuccess deleteMediaSuccess = new DeleteMediaSuccess() {
                        @Override
                        public void deleteSuccess(boolean isSuccess, int count, ArrayList<String> lstPathChoose) {
                            // 206: the listed videos were deleted
                            EventBus.getDefault().post(new TranferUpdateListVideo(location, 206, lstPathChoose));
                            // Keeps, as the selected count, the number of chosen paths minus the
                            // count that deleteBA reported.
                            HomeLibraryVideoFragment.this.count = lstVideoChoose.size() - count;
                            layoutControl.setVisibility(View.GONE);
                            // On failure the toast shows the callback's count minus the number of
                            // paths in lstPathChoose.
                            Toast.makeText(context, isSuccess ? context.getString(R.string.del_file_success, count)
                                    : context.getString(R.string.del_file_fail, count - lstPathChoose.size()), Toast.LENGTH_SHORT).show();
                            // Removes each reported path from all three static lists, taking out
                            // at most the first match per list, so the lists stay in step with the
                            // tab pages that got the 206 event.
                            for (String path : lstPathChoose) {
                                for (int i = 0; i < lstPathAllVideo.size(); i++) {
                                    if (lstPathAllVideo.get(i).getPathVideo().equals(path)) {
                                        lstPathAllVideo.remove(i);
                                        break;
                                    }
                                }
                                for (int i = 0; i < lstPathEditVideo.size(); i++) {
                                    if (lstPathEditVideo.get(i).getPathVideo().equals(path)) {
                                        lstPathEditVideo.remove(i);
                                        break;
                                    }
                                }
                                for (int i = 0; i < lstPathOriginVideo.size(); i++) {
                                    if (lstPathOriginVideo.get(i).getPathVideo().equals(path)) {
                                        lstPathOriginVideo.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                    };

                    // A VmPolicy built from a fresh Builder enables no checks, so this replaces
                    // any VM policy that was set before deleteBA runs.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    BaseAction.deleteBA(context, deleteMediaSuccess, lstVideoChoose);
                }).show();
                break;
            case R.id.btnReSelectVideo:
                // The event carries lstVideoChoose itself, so it is posted before the list is
                // cleared below.
                EventBus.getDefault().post(new TranferUpdateListVideo(location, 207, lstVideoChoose));

                lstVideoChoose.clear();
                location = 0;
                layoutControl.setVisibility(View.GONE);
                break;

            case R.id.btnGhepVideoSelectVideo:
                // count comes from the last selection event. With 0 or 1 selected a dialog is
                // shown and nothing is merged.
                if (count < 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.notify));
                    builder.setMessage(getString(R.string.nhac_chon_2_video));
                    builder.setNegativeButton(getString(R.string.dong_y), null);
                    builder.show();
                } else {
                    // Merges the chosen paths in the order they appear in lstVideoChoose; the
                    // edit-folder type is passed to MergeVideo.
                    new MergeVideo(context, false, FileUntil.TYPE_FOLDER_EDIT_VIDEO).execute(lstVideoChoose);
                }

                break;
        }
    }

    @Override
    protected void init() {
        // Loads a feed ad into the feed_container view inside the inflated layout.
        MyApplication.mSdk.loadFeedAd(getActivity(), rootView.findViewById(R.id.feed_container), "YOUR_AD_SLOT_ID", "YOUR_AD_SLOT_ID");
        pager = rootView.findViewById(R.id.pagerLibraryVideo);
        tabLayout = rootView.findViewById(R.id.tabLayoutLibraryVideo);

        layoutControl = rootView.findViewById(R.id.layouControLibraryVide);
        tvCountVideoSelect = rootView.findViewById(R.id.tvCountVideoSelect);
        btnReSelect = rootView.findViewById(R.id.btnReSelectVideo);
        btnDelete = rootView.findViewById(R.id.btnDeleteSelectVideo);
        btnMergeVideo = rootView.findViewById(R.id.btnGhepVideoSelectVideo);

        btnReSelect.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnMergeVideo.setOnClickListener(this);

        // Both the selection bar and the tab strip start hidden; showLayoutControl shows the bar
        // again when a selection event arrives.
        layoutControl.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);


        // The lists must exist before the pager and the loader thread start, because the tab pages
        // and the worker read these static fields.
        lstPathEditVideo = new ArrayList<>();
        lstPathOriginVideo = new ArrayList<>();
        lstPathAllVideo = new ArrayList<>();
        lstVideoChoose = new ArrayList<>();

        pagerControler();

        // isLoading is reset just before the check, so the loader thread always starts here.
        // getListVideo sets the flag to true again as its first step.
        isLoading = false;
        if (!isLoading) {
            // Scanning and thumbnail decoding do file and media I/O, so both run off the main
            // thread. getThumbnail is called only after getListVideo returns, so it sees the
            // filled lists.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Log.d("Video", "Thread Get Video");
                    getListVideo();
                    getThumbnail();
                }
            }.start();
        }
    }

    //region Get List Video
    public void sapXepList(List<ItemVideo> singleVideo) {
        Collections.sort(singleVideo, new Comparator<ItemVideo>() {
            @Override
            public int compare(ItemVideo o1, ItemVideo o2) {
                String s1 = String.valueOf(o2.getDate());
                String s2 = String.valueOf(o1.getDate());
                return s1.compareTo(s2);
            }
        });

    }

    /**
     * Clears the selection mark on every item in all three lists.
     */
    private void unChooseLstVideo() {
        for (ItemVideo video : lstPathAllVideo) {
            video.setChoose(false);
        }

        for (ItemVideo video : lstPathOriginVideo) {
            video.setChoose(false);
        }

        for (ItemVideo video : lstPathEditVideo) {
            video.setChoose(false);
        }
    }

    /**
     * Attaches the pager adapter and links the tab strip to the pager. The extra listener makes a
     * tab tap switch the page, and page 0 is shown first.
     */
    private void pagerControler() {
        FragmentManager fragmentManager = getFragmentManager();
        PagerLibraryVideoAdapter adapter = new PagerLibraryVideoAdapter(fragmentManager);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
        pager.setSelected(true);
        pager.setCurrentItem(0);
    }

    /**
     * Resets all lists and the selection, then fills the origin and all lists from the recorder
     * folder. Progress events are posted while it runs, and the lists are sorted at the end.
     * Clearing isLoading from another thread stops the scan, which then returns early with
     * partial, unsorted lists and posts no final event.
     */
    private void getListVideo() {
        isLoading = true;
        lstPathOriginVideo.clear();
        lstPathEditVideo.clear();
        lstVideoChoose.clear();
        lstPathAllVideo.clear();
        count = 0;
        // The file path is later built by plain concatenation with a file name, so this folder
        // string has to end in a path separator.
        String pathVideo = FileUntil.getFolder(context, FileUntil.TYPE_FOLDER_RECODER);
        File directory = new File(pathVideo);
        // listFiles returns null if the folder is missing or cannot be read. The scan is then
        // skipped, but the sort and the final event still happen.
        File[] files = directory.listFiles();

        String pathEditVideo = FileUntil.getFolder(context, FileUntil.TYPE_FOLDER_EDIT_VIDEO);
        File directoryEdit = new File(pathEditVideo);

        int numberFile = 0;
        if (files != null) {
            numberFile = files.length;
        }

        List<String> listDeleteFile = new ArrayList<>();
        // Batch size for progress events; larger folders post less often. For example, 120 files
        // give 4, so an update is posted after every 4th accepted video.
        int reloadNumber = 1;

        if (files != null) {
            if (numberFile > 200) {
                reloadNumber = 5;
            } else if (numberFile > 100) {
                reloadNumber = 4;
            } else if (numberFile > 50) {
                reloadNumber = 3;
            } else if (numberFile > 25) {
                reloadNumber = 2;
            }
            int flat = 0;
            for (File file : files) {
                if (!isLoading) {
                    return;
                }

                String video = pathVideo + file.getName();
                // The last-modified time is stored as the item's date and later drives the sort
                // order.
                long date = file.lastModified();

                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(video);
                    // Having a duration is the test for a playable media file. Files without one,
                    // or files whose read throws, go into listDeleteFile instead.
                    String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.release();
                    // Checked again after the slow metadata read, so a stop request between files
                    // takes effect without adding this file.
                    if (!isLoading) {
                        return;
                    }
                    if (hasVideo != null) {
                        // Only paths containing ".mp4" anywhere are added, to both the origin and
                        // the all list, as separate ItemVideo instances. A playable file without
                        // it is neither listed nor added to listDeleteFile.
                        if (video.contains(".mp4")) {
                            flat++;
                            Log.d("898asf", "getListVideo: " + video);
                            lstPathOriginVideo.add(new ItemVideo(video, ItemVideo.TYPE_STOP, date));
                            lstPathAllVideo.add(new ItemVideo(video, ItemVideo.TYPE_STOP, date));
                            if (flat % reloadNumber == 0) {
                                EventBus.getDefault().post(new TranferUpdateListVideo(203, 0, null));
                            }
                        }
                    } else {
                        listDeleteFile.add(video);
                    }
                } catch (RuntimeException | IOException ex) {
                    // Assume this is a corrupt video file.
                    listDeleteFile.add(video);
                }

            }
            // Posted after the loop so that a count not divisible by reloadNumber still reaches
            // the pages.
            EventBus.getDefault().post(new TranferUpdateListVideo(203, 0, null));

        }


        if (!listDeleteFile.isEmpty()) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // The edit list is sorted too, although this scan adds nothing to it.
        sapXepList(lstPathAllVideo);
        sapXepList(lstPathOriginVideo);
        sapXepList(lstPathEditVideo);

        // Final refresh after sorting, so the pages show the new order.
        EventBus.getDefault().post(new TranferUpdateListVideo(203, 0, null));
    }

    /**
     * Reports whether the video's width is greater than its height, read from the metadata.
     */
    boolean CheckRotation(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String widthMetaData = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightMetaData = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            retriever.release();
            int videoWidth = Integer.parseInt(widthMetaData);
            int videoHeight = Integer.parseInt(heightMetaData);

            //với video rotate sẽ có width > height
            if (videoWidth > videoHeight) return true; //rotate 90
            return false;
        } catch (Throwable th) {
            // Retriever errors and parse failures, such as a missing width or height, reach the
            // caller unchanged as whatever they were.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Starts three threads, one each for the all, origin and edit lists. Each one decodes mini
     * thumbnails for items that have no bitmap yet and posts a refresh event for its own list. The
     * three flags record which threads finished, and the last one to finish clears isLoading. A
     * thread that returns early on a stop request never sets its flag.
     */
    private void getThumbnail() {
        boolean[] isLoad1 = {false};
        boolean[] isLoad2 = {false};
        boolean[] isLoad3 = {false};
        // A one-element array so the anonymous threads can write it. All three threads share this
        // same element.
        int[] numberReload = {1};
        new Thread() {
            @Override
            public void run() {
                super.run();
                int size = lstPathAllVideo.size();
                // Refresh batch size from the list length. For example, 60 videos give 3, so a
                // refresh is posted after the 3rd, 6th, 9th decoded thumbnail.
                if (size > 200) {
                    numberReload[0] = 5;
                } else if (size > 100) {
                    numberReload[0] = 4;
                } else if (size > 50) {
                    numberReload[0] = 3;
                } else if (size > 25) {
                    numberReload[0] = 2;
                } else {
                    numberReload[0] = 1;
                }
                int k = 0;
                for (ItemVideo video : lstPathAllVideo) {
                    if (!isLoading) {
                        return;

                    } else {
                        // Items that already have a bitmap are skipped and do not count toward k,
                        // so a restart only decodes what is missing.
                        if (video.getBitmap() == null) {
                            k++;
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getPathVideo(), MediaStore.Images.Thumbnails.MINI_KIND);
                            // For wider-than-tall videos the thumbnail is center-cropped to
                            // swapped dimensions. A 512×384 frame becomes a 384×512 image.
                            if (bitmap != null && CheckRotation(video.getPathVideo())) {
                                bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getHeight(), bitmap.getWidth());
                            }
                            // Re-checked after the slow decode so a stop request does not store a
                            // bitmap for a list that is about to change.
                            if (!isLoading) {
                                return;
                            }
                            try {
                                video.setBitmap(bitmap);
                            } catch (IndexOutOfBoundsException e) {
                            }

                            if (k % numberReload[0] == 0) {
                                EventBus.getDefault().post(new TranferUpdateListVideo(200, 208, null));
                            }
                        }

                        // This thread also posts after every item, decoded or not, on top of the
                        // batched post above.
                        EventBus.getDefault().post(new TranferUpdateListVideo(200, 208, null));
                    }
                }
                // All three threads lock isLoad1, so reading and setting the flags is atomic.
                // Whichever thread sets its flag last sees the other two set and ends the loading
                // phase.
                synchronized (isLoad1) { // the three threads finish in any order
                    isLoad1[0] = true;
                    if (isLoad2[0] && isLoad3[0]) {
                        isLoading = false;
                    }
                }
            }
        }.start();

        new Thread() {
            @Override
            public void run() {
                super.run();
                // Same batching rule as the first thread, applied to the origin list.
                int size = lstPathOriginVideo.size();
                if (size > 200) {
                    numberReload[0] = 5;
                } else if (size > 100) {
                    numberReload[0] = 4;
                } else if (size > 50) {
                    numberReload[0] = 3;
                } else if (size > 25) {
                    numberReload[0] = 2;
                } else {
                    numberReload[0] = 1;
                }
                int k = 0;
                for (ItemVideo video : lstPathOriginVideo) {
                    if (!isLoading) {
                        return;
                    } else {
                        if (video.getBitmap() == null) {
                            k++;
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getPathVideo(), MediaStore.Images.Thumbnails.MINI_KIND);
                            if (bitmap != null && CheckRotation(video.getPathVideo())) {
                                bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getHeight(), bitmap.getWidth());
                            }
                            if (!isLoading) {
                                return;
                            }
                            try {
                                video.setBitmap(bitmap);
                            } catch (IndexOutOfBoundsException e) {
                            }
                            if (k % numberReload[0] == 0) {
                                EventBus.getDefault().post(new TranferUpdateListVideo(201, 208, null));
                            }
                        }
                    }
                }
                // Posted once after the loop so the last partial batch also reaches the origin
                // page.
                EventBus.getDefault().post(new TranferUpdateListVideo(201, 208, null));
                synchronized (isLoad1) { // the three threads finish in any order
                    isLoad2[0] = true;
                    if (isLoad1[0] && isLoad3[0]) {
                        isLoading = false;
                    }
                }
            }
        }.start();

        new Thread() {
            @Override
            public void run() {
                super.run();
                // Same batching rule, applied to the edit list.
                int size = lstPathEditVideo.size();
                if (size > 200) {
                    numberReload[0] = 5;
                } else if (size > 100) {
                    numberReload[0] = 4;
                } else if (size > 50) {
                    numberReload[0] = 3;
                } else if (size > 25) {
                    numberReload[0] = 2;
                } else {
                    numberReload[0] = 1;
                }
                int k = 0;
                for (ItemVideo video : lstPathEditVideo) {
                    if (!isLoading) {
                        return;

                    } else {
                        if (video.getBitmap() == null) {
                            k++;
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getPathVideo(), MediaStore.Images.Thumbnails.MINI_KIND);
                            if (bitmap != null && CheckRotation(video.getPathVideo())) {
                                bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getHeight(), bitmap.getWidth());
                            }
                            if (!isLoading) {
                                return;
                            }
                            try {
                                video.setBitmap(bitmap);
                            } catch (IndexOutOfBoundsException e) {
                            }

                            if (k % numberReload[0] == 0) {
                                EventBus.getDefault().post(new TranferUpdateListVideo(202, 208, null));
                            }
                        }
                    }
                }
                // Final refresh for the edit page after its loop ends.
                EventBus.getDefault().post(new TranferUpdateListVideo(202, 208, null));
                synchronized (isLoad1) { // the three threads finish in any order
                    isLoad3[0] = true;
                    if (isLoad1[0] && isLoad2[0]) {
                        isLoading = false;
                    }
                }
            }
        }.start();


    }
    //endregion

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showLayoutControl(TranferVideoSelect transferVideoSelect) {
        // Only a show event updates the location, count and chosen list. A hide event only hides
        // the bar and leaves the old selection in the fields.
        if (transferVideoSelect != null) {
            if (transferVideoSelect.isShow()) {
                Log.d("888#", "deleteSuccess: " + transferVideoSelect.getLstVideo().size() + "_" + transferVideoSelect.getCount());
                location = transferVideoSelect.getLocation();
                layoutControl.setVisibility(View.VISIBLE);
                count = transferVideoSelect.getCount();
                tvCountVideoSelect.setText(context.getString(R.string.some_selected, count));
                // From here lstVideoChoose is the sender's list object; later clears in this class
                // act on that shared list.
                lstVideoChoose = transferVideoSelect.getLstVideo();
            } else {
                layoutControl.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkUpdateCount(TranferUpdCountVideoInHome countVideoInHomeLibrary) {
        Log.d("aaa", "checkUpdateCount: ");
        if (countVideoInHomeLibrary != null) {
            // Stops any running scan or thumbnail loop before the lists are changed. The 300 ms
            // wait on a worker gives those loops time to reach a check and return.
            isLoading = false;
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {
                        sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    // The list edits run on the main thread, the same thread that handles the
                    // other subscriber methods here.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The type names the list the removed video came from. The path is
                            // removed from each list, and a 206 event is posted only for the other
                            // lists that held it, not for the named list itself.
                            switch (countVideoInHomeLibrary.getTypeListVideo()) {
                                case 200:

                                    for (int i = 0; i < lstPathAllVideo.size(); i++) {
                                        if (lstPathAllVideo.get(i).getPathVideo().equals(countVideoInHomeLibrary.getVideoPath())) {
                                            lstPathAllVideo.remove(i);
                                            break;
                                        }
                                    }

                                    for (int j = 0; j < lstPathEditVideo.size(); j++) {
                                        if (lstPathEditVideo.get(j).getPathVideo().equals(countVideoInHomeLibrary.getVideoPath())) {
                                            lstPathEditVideo.remove(j);
                                            ArrayList<String> lstModify = new ArrayList<>();
                                            lstModify.add(countVideoInHomeLibrary.getVideoPath());
                                            EventBus.getDefault().post(new TranferUpdateListVideo(202, 206, lstModify));
                                            break;
                                        }
                                    }

                                    for (int k = 0; k < lstPathOriginVideo.size(); k++) {
                                        if (lstPathOriginVideo.get(k).getPathVideo().equals(countVideoInHomeLibrary.getVideoPath())) {
                                            lstPathOriginVideo.remove(k);
                                            ArrayList<String> lstModify = new ArrayList<>();
                                            lstModify.add(countVideoInHomeLibrary.getVideoPath());
                                            EventBus.getDefault().post(new TranferUpdateListVideo(201, 206, lstModify));
                                            break;
                                        }
                                    }
                                    break;
                                case 201:

                                    for (int i = 0; i < lstPathAllVideo.size(); i++) {
                                        if (lstPathAllVideo.get(i).getPathVideo().equals(countVideoInHomeLibrary.getVideoPath())) {
                                            lstPathAllVideo.remove(i);
                                            ArrayList<String> lstModify = new ArrayList<>();
                                            lstModify.add(countVideoInHomeLibrary.getVideoPath());
                                            EventBus.getDefault().post(new TranferUpdateListVideo(200, 206, lstModify));
                                            break;
                                        }
                                    }

                                    for (int i = 0; i < lstPathOriginVideo.size(); i++) {
                                        if (lstPathOriginVideo.get(i).getPathVideo().equals(countVideoInHomeLibrary.getVideoPath())) {
                                            lstPathOriginVideo.remove(i);
                                            break;
                                        }
                                    }
                                    break;
                                case 202:

                                    for (int j = 0; j < lstPathAllVideo.size(); j++) {
                                        if (lstPathAllVideo.get(j).getPathVideo().equals(countVideoInHomeLibrary.getVideoPath())) {
                                            lstPathAllVideo.remove(j);
                                            ArrayList<String> lstModify = new ArrayList<>();
                                            lstModify.add(countVideoInHomeLibrary.getVideoPath());
                                            EventBus.getDefault().post(new TranferUpdateListVideo(200, 206, lstModify));
                                            break;
                                        }
                                    }

                                    for (int k = 0; k < lstPathEditVideo.size(); k++) {
                                        if (lstPathEditVideo.get(k).getPathVideo().equals(countVideoInHomeLibrary.getVideoPath())) {
                                            lstPathEditVideo.remove(k);
                                            break;
                                        }
                                    }
                                    break;

                            }
                            Log.d("123d", "checkUpdateCount: ");
                            for (ItemVideo video : lstPathOriginVideo) {
                                Log.d("123d", "checkUpdateCount: " + video.getPathVideo());
                            }

                            // Waits 1500 ms off the main thread, then turns loading back on and
                            // restarts thumbnails. Items that already have a bitmap are skipped.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {

                                        Thread.sleep(1500);
                                        isLoading = true;
                                        getThumbnail();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }.start();
                        }
                    });

                }

            }.start();
        }


    }

    /**
     * Sticky, so a reload request posted before this fragment registered is still delivered once
     * it subscribes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkReloadFile(TranferReloadFile tranferReloadFile) {
        Log.d("Video", "checkReloadFile: ");
        if (tranferReloadFile != null) {
            if (tranferReloadFile.isReload()) {

                // Only media type 1301 triggers a rescan; other reload events are just removed.
                if (tranferReloadFile.getTypeMedia() == 1301) {
                    // Clears the selection on the page that owned it and hides the bar, then stops
                    // this loader and the edit-video fragment's loader.
                    EventBus.getDefault().post(new TranferUpdateListVideo(location, 207, lstVideoChoose));
                    layoutControl.setVisibility(View.GONE);
                    isLoading = false;
                    HomeEditVideoFragment.isLoading = false;
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // The 800 ms pause gives running loops time to see the cleared
                                // flag before getListVideo clears and refills the shared lists.
                                Thread.sleep(800);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            getListVideo();
                            getThumbnail();
                        }
                    }.start();

                }

            }
            // Removed whether or not a reload happened, so the same sticky event is not handled
            // again on the next registration.
            EventBus.getDefault().removeStickyEvent(tranferReloadFile);
        }
    }

}

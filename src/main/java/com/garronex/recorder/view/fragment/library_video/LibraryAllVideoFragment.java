/*
 * Shows one of three shared video lists in a vertical RecyclerView and tracks which entries the
 * user has marked as chosen. The constructor index picks both the static list from
 * HomeLibraryVideoFragment and the location code (200, 201 or 202) that goes with every selection
 * event posted on EventBus. Taps and long presses adjust a running chosen count, rebuild the
 * chosen paths and post a TranferVideoSelect; a tap with nothing chosen opens ActivityPlayVideo
 * instead. Delete and share buttons act on one path through BaseAction, and incoming
 * TranferUpdateListVideo events deselect or remove matching entries. lstVideo is the static list
 * itself, so removals made here change that shared list.
 */
package com.garronex.recorder.view.fragment.library_video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseAction;
import com.garronex.recorder.base.BaseFragment;
import com.garronex.recorder.base.base_interface.DeleteMediaSuccess;
import com.garronex.recorder.base.base_interface.IReloadFileDelete;
import com.garronex.recorder.base.base_interface.OnUpdateList;
import com.garronex.recorder.model.tranfer.TranferItemSelect;
import com.garronex.recorder.model.tranfer.TranferReloadFileEdit;
import com.garronex.recorder.model.tranfer.TranferUpdCountVideoInHome;
import com.garronex.recorder.model.tranfer.TranferUpdateListVideo;
import com.garronex.recorder.model.tranfer.TranferVideoSelect;
import com.garronex.recorder.view.ItemVideo;
import com.garronex.recorder.view.MyDialog;
import com.garronex.recorder.view.activity.ActivityPlayVideo;
import com.garronex.recorder.view.adapter.ItemVideoLibraryAdapter;
import com.garronex.recorder.view.fragment.edit_video.HomeEditVideoFragment;
import com.perfectgames.mysdk.Util;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LibraryAllVideoFragment extends BaseFragment implements ItemVideoLibraryAdapter.OnClickButtonItem, OnUpdateList {
    RecyclerView rcvLstVideo;
    TextView tvEmpty;
    ItemVideoLibraryAdapter itemVideoLibraryAdapter;
    ArrayList<ItemVideo> lstVideo;
    Context context;
    /**
     * Number of entries whose choose flag is set; click handlers step it by one and
     * checkUpdateLstVideo recounts it from the flags.
     */
    int countChoose = 0;
    /**
     * Location code sent in each TranferVideoSelect and TranferUpdCountVideoInHome posted from
     * here.
     */
    int location;
    /**
     * Paths of chosen entries, rebuilt from the flags on every click while the count is above
     * zero; this same instance is passed in each select event.
     */
    ArrayList<String> lstVideoChoose = new ArrayList<>();
    private View rootView;
    int fragment_index;

    public LibraryAllVideoFragment(int fragment_index) {
        this.fragment_index = fragment_index;
        // INDEX_FRM_ALL_VIDEO gives 200 and INDEX_FRM_EDIT_VIDEO gives 202; any other index gives
        // 201, matching init, which shows the origin list for every other index.
        if (fragment_index == HomeLibraryVideoFragment.INDEX_FRM_ALL_VIDEO) {
            location = 200;
        } else if (fragment_index == HomeLibraryVideoFragment.INDEX_FRM_EDIT_VIDEO) {
            location = 202;
        } else location = 201;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the empty label on each return to the screen, since the shared list can change
        // through events meanwhile.
        checkShowTvEmpty();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is only set when a container is given; the adapter, dialogs and player intent
        // all read this field.
        if (container != null) {
            context = container.getContext();
        }
        rootView = inflater.inflate(R.layout.fragment_library_video_pager_all, container, false);

        return rootView;
    }

    @Override
    protected void init() {
        rcvLstVideo = rootView.findViewById(R.id.rcvAllVideo);
        tvEmpty = rootView.findViewById(R.id.tvEmptyAllVideo);
        tvEmpty.setVisibility(View.GONE);
        // The list is only picked the first time, so a later init call keeps whatever reference
        // lstVideo already holds.
        if (lstVideo == null) {
            if (fragment_index == HomeLibraryVideoFragment.INDEX_FRM_ALL_VIDEO) {
                lstVideo = HomeLibraryVideoFragment.lstPathAllVideo;
            } else if (fragment_index == HomeLibraryVideoFragment.INDEX_FRM_EDIT_VIDEO) {
                lstVideo = HomeLibraryVideoFragment.lstPathEditVideo;
            } else {
                lstVideo = HomeLibraryVideoFragment.lstPathOriginVideo;
            }
        }
        if (lstVideo.isEmpty()) tvEmpty.setVisibility(View.VISIBLE);
        else tvEmpty.setVisibility(View.GONE);
        // The adapter is built on the same list reference, so notifyDataSetChanged after changing
        // lstVideo is enough to redraw.
        itemVideoLibraryAdapter = new ItemVideoLibraryAdapter(context, lstVideo, fragment_index);
        rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
        rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
        itemVideoLibraryAdapter.setOnClickButtonItem(this);
        rcvLstVideo.scrollToPosition(0);

    }

    /**
     * Delivered on the main thread, so the list and views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkUpdateLstVideo(TranferUpdateListVideo tranferUpdateListVideo) {
        if (tranferUpdateListVideo != null) {
            // Any of the three location codes is accepted, not just this fragment's own, so an
            // update sent for one list is also applied to the others.
            if (tranferUpdateListVideo.getLocation() == 200
                    || tranferUpdateListVideo.getLocation() == 201
                    || tranferUpdateListVideo.getLocation() == 202) {
                // Each entry is compared against every path in the event; a type other than 207 or
                // 206 leaves the entry as it is.
                for (int i = 0; i < lstVideo.size(); i++) {
                    if (tranferUpdateListVideo.getLstPathVideo() != null) {
                        for (String s : tranferUpdateListVideo.getLstPathVideo()) {
                            if (lstVideo.get(i).getPathVideo().equals(s)) {
                                // 207: deselect the video, 206: the video was deleted
                                switch (tranferUpdateListVideo.getTypeUpdate()) {
                                    case 207: {
                                        lstVideo.get(i).setChoose(false);
                                    }
                                    break;
                                    case 206: {
                                        // Stepping i back after the removal keeps the next entry
                                        // from being skipped: with [a, b, c] and path b, b is
                                        // removed at index 1, i drops to 0, and the loop's
                                        // increment brings it back to 1, which now holds c.
                                        lstVideo.remove(i--);
                                    }
                                    break;
                                }
                                // Stops comparing this entry with further paths once one has
                                // matched, so an entry is deselected or removed at most once per
                                // event.
                                break;
                            }
                        }
                    }
                }
                // The count is rebuilt from the flags rather than adjusted, so it matches the list
                // after any deselection or removal.
                countChoose = 0;
                for (ItemVideo itemVideo : lstVideo) {
                    if (itemVideo.isChoose()) countChoose++;
                }
                // Points lstVideo back at the static list for this index, the same choice init
                // makes.
                if (fragment_index == HomeLibraryVideoFragment.INDEX_FRM_ALL_VIDEO) {
                    lstVideo = HomeLibraryVideoFragment.lstPathAllVideo;
                } else if (fragment_index == HomeLibraryVideoFragment.INDEX_FRM_EDIT_VIDEO) {
                    lstVideo = HomeLibraryVideoFragment.lstPathEditVideo;
                } else {
                    lstVideo = HomeLibraryVideoFragment.lstPathOriginVideo;
                }
                if (itemVideoLibraryAdapter != null) {
                    // The adapter's selection mode follows whether anything is still chosen after
                    // the update.
                    itemVideoLibraryAdapter.isChoose = countChoose > 0;
                    itemVideoLibraryAdapter.notifyDataSetChanged();
                } else {
                    itemVideoLibraryAdapter = new ItemVideoLibraryAdapter(context, lstVideo, fragment_index);
                    rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
                    rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
                    itemVideoLibraryAdapter.setOnClickButtonItem(this);
                    rcvLstVideo.scrollToPosition(0);
                }
            }
            // Runs for any non-null event, even one whose location code is not handled.
            checkShowTvEmpty();
        }
    }

    @Override
    public void clickButton(int typeButton, int i, String pathVideo, int type) {
        // Delete and share both work on a list holding just the tapped path.
        ArrayList<String> lstPath = new ArrayList<>();
        lstPath.add(pathVideo);
        switch (typeButton) {

            case TYPE_BUTTON_DELETE: {
                // Nothing is deleted until the user confirms in the dialog.
                new MyDialog(context).
                        setContentText(getString(R.string.del_one_confirm))
                        .setTitleText("提示")
                        .setDetermineOnClickListener(() -> {
                            // Runs once BaseAction reports the outcome; on failure only the red
                            // toast is shown and selection state is left alone.
                            DeleteMediaSuccess deleteMediaSuccess = (isSuccess, countFile, lstFileDeleted) -> {
                                if (isSuccess) {
                                    // Deleting a chosen entry also drops it from the chosen paths
                                    // and the count, then posts the new selection state, or the
                                    // cleared state with count 0 and null paths when none remain.
                                    if (lstVideo.get(i).isChoose()) {
                                        lstVideoChoose.remove(pathVideo);
                                        countChoose--;
                                        if (countChoose > 0) {
                                            EventBus.getDefault().post(new TranferVideoSelect(location, true, countChoose, lstVideoChoose));
                                            itemVideoLibraryAdapter.isChoose = true;
                                        } else {
                                            EventBus.getDefault().post(new TranferVideoSelect(location, false, 0, null));
                                            itemVideoLibraryAdapter.isChoose = false;
                                        }
                                    }
                                    if (itemVideoLibraryAdapter != null) {
                                        itemVideoLibraryAdapter.notifyDataSetChanged();
                                    } else {
                                        itemVideoLibraryAdapter = new ItemVideoLibraryAdapter(context, lstVideo, fragment_index);
                                        rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
                                        rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
                                        itemVideoLibraryAdapter.setOnClickButtonItem(this);
                                        rcvLstVideo.scrollToPosition(0);
                                    }
                                    // Reports the deleted path under this fragment's location
                                    // code; the path is read from index i after the adapter
                                    // refresh.
                                    EventBus.getDefault().post(new TranferUpdCountVideoInHome(location, lstVideo.get(i).getPathVideo()));
                                    HomeEditVideoFragment.isLoading = false;
                                    // Posted sticky, so the event is kept for subscribers that
                                    // register after this call.
                                    EventBus.getDefault().postSticky(new TranferReloadFileEdit(true));
                                }
                                if (isSuccess) Util.showGreenToast(context.getString(R.string.del_file_success, countFile));
                                else Util.showRedToast(context.getString(R.string.del_file_fail, countFile));
                            };
                            // Installs a VM policy built with no detections enabled, replacing
                            // whatever VM policy the process had before the delete runs.
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            BaseAction.deleteBA(context, deleteMediaSuccess, lstPath);
                        })
                        .show();
                break;
            }
            case TYPE_BUTTON_SHARE: {
                // Same VM policy reset as in the delete path, applied before sharing the single
                // path.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                BaseAction.shareBA(context, 101, lstPath, false);
                break;
            }
        }

    }

    @Override
    public void clickView(int i, String pathVideo, int type) {

    }

    @Override
    public void clickItem(int i, String path, int type) {
        Log.d("rtrt", "clickItem: ");
        // When the entry at i is chosen the count goes up; when it is not and the count is above
        // zero, the count goes down; only when it is not chosen and nothing else is chosen does
        // the tap open the player.
        if (lstVideo.get(i).isChoose()) {
            countChoose++;
        } else {
            if (countChoose > 0) {
                countChoose--;
            } else {
                // Given to the player so it can remove an entry by index; an index at or past the
                // list size is ignored.
                IReloadFileDelete videoReload = new IReloadFileDelete() {
                    @Override
                    public void reload(int locationDelete) {
                        if (lstVideo != null && locationDelete < lstVideo.size()) {
                            lstVideo.remove(locationDelete);
                            if (itemVideoLibraryAdapter != null) {
                                itemVideoLibraryAdapter.notifyDataSetChanged();
                            } else {
                                itemVideoLibraryAdapter = new ItemVideoLibraryAdapter(context, lstVideo, fragment_index);
                                rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
                                rcvLstVideo.setAdapter(itemVideoLibraryAdapter);
                                itemVideoLibraryAdapter.setOnClickButtonItem(LibraryAllVideoFragment.this);
                                rcvLstVideo.scrollToPosition(0);
                            }
                        }
                    }
                };
                // Sticky post of the reload callback and tapped index, kept for a subscriber that
                // registers once the activity is running.
                EventBus.getDefault().postSticky(new TranferItemSelect(videoReload, i));
                Intent intent = new Intent(context, ActivityPlayVideo.class);
                // The video path travels to the player as the intent's action string.
                intent.setAction(path);
                startActivity(intent);
            }
        }
        // Opening the player leaves the count at zero, so it also posts the cleared selection
        // state.
        if (countChoose > 0) {
            lstVideoChoose.clear();
            for (ItemVideo itemVideo : lstVideo) {
                if (itemVideo.isChoose()) {
                    lstVideoChoose.add(itemVideo.getPathVideo());
                }
            }
            EventBus.getDefault().post(new TranferVideoSelect(location, true, countChoose, lstVideoChoose));
            itemVideoLibraryAdapter.isChoose = true;
        } else {
            EventBus.getDefault().post(new TranferVideoSelect(location, false, 0, null));
            itemVideoLibraryAdapter.isChoose = false;
        }

    }

    @Override
    public void longClick(int i, String path, int type) {
        // Same counting as clickItem, without the player branch, so a long press only changes
        // selection.
        if (lstVideo.get(i).isChoose()) {
            countChoose++;
        } else {
            if (countChoose > 0) countChoose--;
        }
        if (countChoose > 0) {
            lstVideoChoose.clear();
            for (ItemVideo itemVideo : lstVideo) {
                if (itemVideo.isChoose()) {
                    lstVideoChoose.add(itemVideo.getPathVideo());
                    // Logs each chosen path as the chosen list is rebuilt.
                    Log.d("888#", "longClick: " + itemVideo.getPathVideo());
                }
            }
            EventBus.getDefault().post(new TranferVideoSelect(location, true, countChoose, lstVideoChoose));
            itemVideoLibraryAdapter.isChoose = true;
        } else {
            EventBus.getDefault().post(new TranferVideoSelect(location, false, 0, null));
            itemVideoLibraryAdapter.isChoose = false;
        }
    }

    private void checkShowTvEmpty() {
        // A null or empty list shows the label; this reads tvEmpty, which init assigns.
        if (lstVideo == null) tvEmpty.setVisibility(View.VISIBLE);
        else if (lstVideo.isEmpty()) tvEmpty.setVisibility(View.VISIBLE);
        else tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void update() {

    }

    @Override
    public void onClick(View view) {

    }

}

/*
 * Lists the same shared videos in a selectable mode and lets the user clear the selection, delete
 * the chosen files or merge two or more of them. Taps in clickItem keep lstVideoIsChoose and count
 * in step with each item's chosen flag, and the control bar is visible only while count is above
 * zero. Deletion runs through BaseAction.deleteBA with a callback, and merging through a
 * MergeVideo task whose outcome arrives as a TranferSuccessMergeVideo event. Each success posts a
 * sticky TranferReloadFileEdit so HomeEditVideoFragment rescans the folder.
 */
package com.garronex.recorder.view.fragment.edit_video;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseAction;
import com.garronex.recorder.base.BaseFragment;
import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.base.MyApplication;
import com.garronex.recorder.base.base_interface.DeleteMediaSuccess;
import com.garronex.recorder.model.MergeVideo;
import com.garronex.recorder.model.tranfer.TranferReloadFile;
import com.garronex.recorder.model.tranfer.TranferReloadFileEdit;
import com.garronex.recorder.model.tranfer.TranferSuccessMergeVideo;
import com.garronex.recorder.model.tranfer.TranferUpdateEditFile;
import com.garronex.recorder.view.ItemVideo;
import com.garronex.recorder.view.MyDialog;
import com.garronex.recorder.view.adapter.ItemVideoEditAdapter;
import com.perfectgames.mysdk.Util;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MergeVideoFragment extends BaseFragment implements ItemVideoEditAdapter.OnClickItem {

    View rootView;

    Context context;


    RecyclerView rcvLstVideo;

    /**
     * Same object as HomeEditVideoFragment.lstVideo, read only in init, so removals during
     * deletion act on that shared list.
     */
    ArrayList<ItemVideo> lstVideo;

    /**
     * Paths of the chosen videos in the order they were tapped; deletion and merging both receive
     * this list.
     */
    ArrayList<String> lstVideoIsChoose;
    RelativeLayout layoutControl;
    RelativeLayout btnContinues;
    ImageView btnReSelect;
    ImageView btnDelete;
    TextView tvCountSelect;
    /**
     * Number shown in tvCountSelect; clickItem raises and lowers it alongside lstVideoIsChoose.
     */
    int count = 0;


    ItemVideoEditAdapter itemVideoEditAdapter;

    TextView tvEmpty;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            context = container.getContext();
        }
        rootView = inflater.inflate(R.layout.fragment_edit_pager_merge_video, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReSelectVideoMergerVideo:
                // Clearing every chosen flag, the path list and the count together leaves
                // clickItem starting from zero on the next selection.
                for (ItemVideo itemVideo : lstVideo
                ) {
                    itemVideo.setChoose(false);
                }
                lstVideoIsChoose.clear();
                count = 0;
                layoutControl.setVisibility(View.GONE);
                if (itemVideoEditAdapter != null) {
                    itemVideoEditAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.btnDeleteSelectVideoMergerVideo:
                String content;
                // Picks the singular message for one file; for three files del_confirm is
                // formatted with 3.
                if (lstVideoIsChoose.size() == 1) {
                    content = getString(R.string.del_one_confirm);
                } else {
                    content = getString(R.string.del_confirm, lstVideoIsChoose.size());
                }
                MyDialog myDialog = new MyDialog(context);
                // Nothing is deleted unless the dialog's confirm action runs.
                myDialog.setContentText(content).setDetermineOnClickListener(() -> {
                    DeleteMediaSuccess deleteMediaSuccess = new DeleteMediaSuccess() {
                        @Override
                        public void deleteSuccess(boolean isSuccess, int numberRemove, ArrayList<String> lstPathSuccess) {
                            if (isSuccess) {
                                // This local count shadows the field, which is set separately
                                // below.
                                int count = numberRemove;
                                // removing shifts the following items, so rescan until all deleted paths are gone
                                do {
                                    // For list [a, b, c] with a and b deleted: the pass removes a
                                    // at 0, b shifts to 0 while i moves to 1 and is missed, count
                                    // drops to 1, and a second pass removes b.
                                    for (int i = 0; i < lstVideo.size(); i++) {
                                        for (String path : lstPathSuccess
                                        ) {
                                            if (lstVideo.get(i).getPathVideo().equals(path)) {
                                                lstVideo.remove(i);
                                                count--;
                                                break;
                                            }
                                        }
                                    }
                                } while (count > 0);
                                lstVideoIsChoose.clear();
                                // With numberRemove 3 and 3 paths in lstPathSuccess, the selection
                                // count becomes 0.
                                MergeVideoFragment.this.count = numberRemove - lstPathSuccess.size();
                                if (itemVideoEditAdapter != null) {
                                    itemVideoEditAdapter.notifyDataSetChanged();
                                }
                                for (int i = 0; i < lstVideo.size(); i++) {
                                    lstVideo.get(i).setChoose(false);
                                }
                                layoutControl.setVisibility(View.GONE);
                                Util.showGreenToast(context.getString(R.string.del_file_success, numberRemove));
                                // The plain TranferReloadFile reaches only current subscribers,
                                // while the sticky TranferReloadFileEdit is also replayed to the
                                // home fragment if it registers later.
                                EventBus.getDefault().post(new TranferReloadFile(true, 1301));
                                EventBus.getDefault().postSticky(new TranferReloadFileEdit(true));

                            } else {
                                // The failure toast reports numberRemove minus the number of paths
                                // that were deleted.
                                Util.showRedToast(context.getString(R.string.del_file_fail, numberRemove - lstPathSuccess.size()));
                            }
                        }
                    };
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    // deleteBA is given the selection list itself; the callback clears it only on
                    // success, so a failed delete keeps the selection.
                    BaseAction.deleteBA(context, deleteMediaSuccess, lstVideoIsChoose);
                }).show();
                break;
            case R.id.btnContinuesMergerVideo:
                // With fewer than two chosen videos, a notice with a single dismiss button is
                // shown instead of merging.
                if (lstVideoIsChoose.size() < 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.notify));
                    builder.setMessage(getString(R.string.nhac_chon_2_video));
                    builder.setNegativeButton(getString(R.string.dong_y), null);
                    builder.show();
                } else {
                    Log.d("00099", "onClick: ");
                    // The result is not awaited here; checkMergeVideo reacts to a
                    // TranferSuccessMergeVideo event of type TYPE_MERGE.
                    new MergeVideo(context, false, FileUntil.TYPE_FOLDER_EDIT_VIDEO).execute(lstVideoIsChoose);
                }


                break;
        }
    }

    /**
     * Not sticky, so a result posted while this page is unregistered is not replayed; other
     * transfer types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkMergeVideo(TranferSuccessMergeVideo mergeVideo) {
        if (mergeVideo != null && mergeVideo.getTypeTranfer() == TranferSuccessMergeVideo.TYPE_MERGE) {
            // On success the selection is reset with the same steps as the reselect button,
            // MyApplication.showInterAds is called, and a sticky reload asks the home fragment to
            // rescan.
            if (mergeVideo.isSuccess()) {
                MyApplication.showInterAds(getActivity(), MyApplication.MERGE);
                Toast.makeText(context, "合并视频成功", Toast.LENGTH_LONG).show();
                for (ItemVideo itemVideo : lstVideo
                ) {
                    itemVideo.setChoose(false);
                }
                lstVideoIsChoose.clear();
                count = 0;
                layoutControl.setVisibility(View.GONE);
                if (itemVideoEditAdapter != null) {
                    itemVideoEditAdapter.notifyDataSetChanged();
                }
                Log.d("00099", "checkMergeVideo: ");
                EventBus.getDefault().postSticky(new TranferReloadFileEdit(true));
            } else {
                Toast.makeText(context, "合并视频失败，请稍后再试", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void checkUpdateListVideo(TranferUpdateEditFile tranferUpdateFile) {
        if (tranferUpdateFile != null) {
            if (lstVideo.isEmpty()) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
            if (itemVideoEditAdapter != null) {
                itemVideoEditAdapter.notifyDataSetChanged();
            } else {
                itemVideoEditAdapter = new ItemVideoEditAdapter(context, lstVideo, true);
                itemVideoEditAdapter.setOnClickItem(MergeVideoFragment.this);
                rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
                rcvLstVideo.setAdapter(itemVideoEditAdapter);
            }
            // Removes the sticky copy so it is not replayed to subscribers that register later.
            EventBus.getDefault().removeStickyEvent(tranferUpdateFile);
            checkShowTvEmpty();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkShowTvEmpty();
    }

    @Override
    protected void init() {
        layoutControl = rootView.findViewById(R.id.layouControMergerVideo);
        tvCountSelect = rootView.findViewById(R.id.tvCountVideoSelectMergerVideo);
        btnReSelect = rootView.findViewById(R.id.btnReSelectVideoMergerVideo);
        btnDelete = rootView.findViewById(R.id.btnDeleteSelectVideoMergerVideo);
        btnContinues = rootView.findViewById(R.id.btnContinuesMergerVideo);
        rcvLstVideo = rootView.findViewById(R.id.rcvMergeVideo);
        tvEmpty = rootView.findViewById(R.id.tvEmptyMergeVideo);
        btnReSelect.setOnClickListener(MergeVideoFragment.this);
        btnDelete.setOnClickListener(MergeVideoFragment.this);
        btnContinues.setOnClickListener(MergeVideoFragment.this);
        layoutControl.setVisibility(View.GONE);
        lstVideo = HomeEditVideoFragment.lstVideo;
        lstVideoIsChoose = new ArrayList<>();
        if (lstVideo.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
        // The adapter is built even for an empty list, with true as the mode flag where the edit
        // page passes false.
        itemVideoEditAdapter = new ItemVideoEditAdapter(context, lstVideo, true);
        itemVideoEditAdapter.setOnClickItem(MergeVideoFragment.this);
        rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
        rcvLstVideo.setAdapter(itemVideoEditAdapter);
        checkShowTvEmpty();
    }

    @Override
    public void clickItem(int pos, String uri) {
        // Uses the item's chosen flag as it stands when the callback fires: true adds the path,
        // false removes it. From a count of 1, choosing another video gives 2 and shows the bar;
        // deselecting both returns to 0 and hides it.
        if (lstVideo.get(pos).isChoose()) {
            lstVideoIsChoose.add(uri);
            count++;
        } else {
            lstVideoIsChoose.remove(uri);
            count--;
        }
        tvCountSelect.setText(getString(R.string.some_selected, count));
        if (count > 0) {
            layoutControl.setVisibility(View.VISIBLE);
        } else {
            layoutControl.setVisibility(View.GONE);
        }
    }

    private void checkShowTvEmpty() {
        // A null list is shown the same way as an empty one.
        if (lstVideo == null) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            if (lstVideo.isEmpty()) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
        }
    }
}

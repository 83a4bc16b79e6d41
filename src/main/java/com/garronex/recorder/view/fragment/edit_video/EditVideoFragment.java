/*
 * Shows the videos held in HomeEditVideoFragment.lstVideo as a list and opens VideoTrimActivity
 * with a tapped video's path and duration. init builds the adapter only when that list already has
 * items. Otherwise the first sticky TranferUpdateEditFile handled by checkUpdateListVideo builds
 * it, and later events only refresh it. Each update re-reads the static list reference, and the
 * empty-text view is recomputed on updates, in init and in onResume.
 */
package com.garronex.recorder.view.fragment.edit_video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseFragment;
import com.garronex.recorder.model.tranfer.TranferUpdateEditFile;
import com.garronex.recorder.view.ItemVideo;
import com.garronex.recorder.view.activity.VideoTrimActivity;
import com.garronex.recorder.view.adapter.ItemVideoEditAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditVideoFragment extends BaseFragment implements ItemVideoEditAdapter.OnClickItem {


    View rootView;

    /**
     * Set from the container in onCreateView and left null when the container is null; it is
     * handed to the adapter, the Intent and MediaPlayer.create.
     */
    Context context;


    RecyclerView rcvLstVideo;

    ItemVideoEditAdapter itemVideoEditAdapter;

    /**
     * Starts as a private empty list but is replaced by the static HomeEditVideoFragment.lstVideo
     * in init and on every update event.
     */
    ArrayList<ItemVideo> lstVideo = new ArrayList<>();

    TextView tvEmpty;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            context = container.getContext();
        }
        rootView = inflater.inflate(R.layout.fragment_edit_pager_edit_video, container, false);
        Log.d("###%", "onCreateView: ");
        return rootView;

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sticky subscription: the most recent TranferUpdateEditFile is also delivered when this
     * subscriber registers, and ThreadMode.MAIN runs the handler on the main thread because it
     * touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void checkUpdateListVideo(TranferUpdateEditFile tranferUpdateFile) {
        if (tranferUpdateFile != null) {
            Log.d("###%", "checkUpdateListVideo: ");
            // Re-read on each event because HomeEditVideoFragment.init assigns a new list to the
            // static field.
            lstVideo = HomeEditVideoFragment.lstVideo;
            if (lstVideo.isEmpty()) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
            // The adapter is still null when init found the list empty, so the first update after
            // that builds and attaches it here.
            if (itemVideoEditAdapter != null) {
                itemVideoEditAdapter.notifyDataSetChanged();
            } else {
                Log.d("###%", "checkUpdateListVideo:  newwwww");
                itemVideoEditAdapter = new ItemVideoEditAdapter(context, lstVideo, false);
                itemVideoEditAdapter.setOnClickItem(EditVideoFragment.this);
                rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
                rcvLstVideo.setAdapter(itemVideoEditAdapter);
                rcvLstVideo.scrollToPosition(0);
            }
            // Dropping the sticky copy keeps it from being replayed to subscribers that register
            // later; subscribers registered at posting time have already received it.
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
        rcvLstVideo = rootView.findViewById(R.id.rcvEditVideo);
        tvEmpty = rootView.findViewById(R.id.tvEmptyFrmEditVideo);
        lstVideo = HomeEditVideoFragment.lstVideo;
        if (lstVideo.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            itemVideoEditAdapter = new ItemVideoEditAdapter(context, lstVideo, false);
            itemVideoEditAdapter.setOnClickItem(EditVideoFragment.this);
            rcvLstVideo.setLayoutManager(new LinearLayoutManager(context));
            rcvLstVideo.setAdapter(itemVideoEditAdapter);
            rcvLstVideo.scrollToPosition(0);
        }
        checkShowTvEmpty();
    }

    @Override
    public void clickItem(int pos, String uri) {
        // The extras carry the video path string under video and its duration in milliseconds
        // under info, or 0 if it could not be read.
        Intent intent = new Intent(context, VideoTrimActivity.class);
        intent.putExtra("video", uri );
        intent.putExtra("info", getMediaDuration(Uri.parse(uri) ));
        startActivity(intent);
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
    public int getMediaDuration(Uri uriOfFile) {
        // MediaPlayer.create returns null when the URI cannot be opened; the resulting
        // NullPointerException is caught, so the method returns 0 instead of throwing.
        MediaPlayer mp = MediaPlayer.create(context, uriOfFile);
        int duration = 0;
        try {
            duration = mp.getDuration();
            mp.release();
        } catch (NullPointerException e) {
        }

        return duration;
    }
}

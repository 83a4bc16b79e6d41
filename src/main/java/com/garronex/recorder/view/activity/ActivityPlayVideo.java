/*
 * Plays the video file whose path arrives as the intent action, on a ResizeSurfaceView under a
 * VideoControllerView that drives the MediaPlayer through the control methods implemented here.
 * The player is created in init, prepared once the surface first exists, and started from the
 * prepared listener via the controller. Losing the surface pauses playback, and a new surface
 * resumes it if it had been playing. exit releases the player and nulls the field; every control
 * method checks for null and then does nothing or returns 0 or false.
 */
package com.garronex.recorder.view.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseActivity;
import com.garronex.recorder.base.MyApplication;
import com.garronex.recorder.model.tranfer.TranferItemSelect;
import com.garronex.recorder.service.MyService;
import com.garronex.recorder.view.library_video.ResizeSurfaceView;
import com.garronex.recorder.view.library_video.VideoControllerView;
import com.perfectgames.mysdk.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * 播放视频, 视频路径在 intent 的 action 里
 */
public class ActivityPlayVideo extends BaseActivity implements VideoControllerView.MediaPlayerControlListener {
    private String path;
    private MediaPlayer mediaPlayer;
    /**
     * Set by the completion listener and cleared by start; the controller reads it through
     * isComplete to rewind to 0 before replaying.
     */
    private boolean complete = false;
    /**
     * prepareStarted limits prepareAsync to the first surfaceCreated; playOnReturn remembers
     * whether playback was running when the surface was destroyed.
     */
    private boolean prepareStarted, playOnReturn;
    /**
     * Filled only if a sticky TranferItemSelect was posted; otherwise it stays null and
     * deleteAndClose skips the list reload.
     */
    private TranferItemSelect itemSelect;
    private VideoControllerView controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        init();
    }

    @Override
    protected void init() {
        path = getIntent().getAction();
        MyApplication.showInterAds(this, MyApplication.PLAY);
        findViewById(R.id.btnBackPlayVideo).setOnClickListener(this);
        findViewById(R.id.btnDeletePlayVideo).setOnClickListener(this);
        ResizeSurfaceView surfaceView = findViewById(R.id.videoPlay);
        FrameLayout container = findViewById(R.id.videoPlayContainer);
        controller = new VideoControllerView.Builder(this, this).withVideoSurfaceView(surfaceView)
                .canSeekVideo(true).pauseIcon(R.drawable.bt_pause).playIcon(R.drawable.bt_play).build(container);
        surfaceView.setOnClickListener(v -> controller.toggleControllerView());
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
        } catch (Exception e) {
            // With a bad path no listener or surface callback is installed; cannotPlay releases
            // the player and closes the screen.
            cannotPlay();
            return;
        }
        mediaPlayer.setOnPreparedListener(mp -> {
            // Duration is in milliseconds, so a 4500 ms clip shows 4 seconds in the total-time
            // label.
            controller.setTimeLengthVideo(MyService.changeCountTimeToString(mp.getDuration() / 1000));
            surfaceView.adjustSize(container.getWidth(), container.getHeight(), mp.getVideoWidth(), mp.getVideoHeight());
            // Starting through the controller also posts its progress updater and switches the
            // icon.
            controller.togglePlay();
        });
        mediaPlayer.setOnCompletionListener(mp -> complete = true);
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            cannotPlay();
            // Returning true marks the error handled, so MediaPlayer does not also invoke the
            // completion listener.
            return true;
        });
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaPlayer == null) return;
                mediaPlayer.setDisplay(holder);
                if (!prepareStarted) {
                    prepareStarted = true;
                    // Preparation waits for the first surface, so the display is already set when
                    // the prepared listener starts playback.
                    mediaPlayer.prepareAsync();
                } else if (playOnReturn) {
                    controller.togglePlay(); // back from the background: play on
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // the app goes to the background: pause and keep the player until the screen is destroyed
                playOnReturn = isPlaying();
                if (playOnReturn) controller.togglePlay();
                // Detach the surface being destroyed; the next surfaceCreated attaches the new
                // holder.
                if (mediaPlayer != null) mediaPlayer.setDisplay(null);
            }
        });
    }

    private void cannotPlay() {
        Util.showRedToast("视频无法播放");
        exit();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDeletePlayVideo) {
            // The player is released before the file it reads is deleted.
            exit();
            ViewImageActivity.deleteAndClose(this, path, itemSelect);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // exit nulls the field, so calling it again after cannotPlay or a delete does nothing.
        exit();
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getItemSelect(TranferItemSelect event) {
        // Removed so the same selection is not redelivered to a later screen.
        EventBus.getDefault().removeStickyEvent(event);
        itemSelect = event;
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            complete = false;
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int time) {
        if (mediaPlayer != null) mediaPlayer.seekTo(time);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public void exit() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

/*
 * Playback bar attached to the bottom of a FrameLayout that never holds a player itself: every
 * action goes through the MediaPlayerControlListener given to its Builder. togglePlay pauses, or
 * starts after rewinding a completed clip to 0. On start it posts a main-looper runnable that
 * refreshes the time, seek bar and icon every 500 ms while the listener reports playing. The seek
 * bar uses a 0 to 1000 scale mapped onto the listener's millisecond duration.
 */
package com.garronex.recorder.view.library_video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garronex.recorder.R;
import com.garronex.recorder.service.MyService;

/**
 * 视频播放控制条: 播放/暂停, 进度条, 已播放时间和总时长
 */
public class VideoControllerView extends FrameLayout {
    private static final int PROGRESS_MAX = 1000;
    private final MediaPlayerControlListener listener;
    private final int pauseIcon, playIcon;
    private final ImageView btnPlayPause;
    private final SeekBar seekBar;
    private final TextView tvPlayPause, tvCurrentTime, tvTotalTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Stops rescheduling once playback pauses or ends; togglePlay posts it again on the
            // next start.
            if (listener.isPlaying()) handler.postDelayed(this, 500);
        }
    };

    private VideoControllerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        pauseIcon = builder.pauseIcon;
        playIcon = builder.playIcon;
        LayoutInflater.from(builder.context).inflate(R.layout.view_video_controller, this);
        btnPlayPause = findViewById(R.id.btnPlayPauseController);
        tvPlayPause = findViewById(R.id.tvPlayPauseController);
        seekBar = findViewById(R.id.seekBarController);
        tvCurrentTime = findViewById(R.id.tvCurrentTimeController);
        tvTotalTime = findViewById(R.id.tvTotalTimeController);
        // Starts in the paused look until a refresh reads the real state.
        btnPlayPause.setImageResource(playIcon);
        btnPlayPause.setOnClickListener(v -> togglePlay());
        // A disabled bar takes no touches, so no user seek reaches onProgressChanged.
        seekBar.setEnabled(builder.canSeekVideo);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The long product avoids int overflow: progress 250 on a 240000 ms clip seeks
                    // to 240000 × 250 / 1000 = 60000 ms.
                    listener.seekTo((int) ((long) listener.getDuration() * progress / PROGRESS_MAX));
                    refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void togglePlay() {
        if (listener.isPlaying()) {
            listener.pause();
        } else {
            // A finished clip is rewound so start plays it again from the beginning.
            if (listener.isComplete()) listener.seekTo(0);
            listener.start();
            handler.post(updateProgress);
        }
        refresh();
    }

    private void refresh() {
        int duration = listener.getDuration();
        int position = listener.getCurrentPosition();
        tvCurrentTime.setText(MyService.changeCountTimeToString(position / 1000));
        // Skipped while duration is 0, as before prepare or after release, to avoid dividing by
        // zero; a position of 60000 in 240000 ms gives 250.
        if (duration > 0) seekBar.setProgress((int) ((long) position * PROGRESS_MAX / duration));
        btnPlayPause.setImageResource(listener.isPlaying() ? pauseIcon : playIcon);
        tvPlayPause.setText(listener.isPlaying() ? R.string.pause : R.string.play);
    }

    public void setTimeLengthVideo(String time) {
        tvTotalTime.setText(time);
    }

    public void toggleControllerView() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
        // Refresh on show, since the update loop may be stopped while paused.
        if (getVisibility() == VISIBLE) refresh();
    }

    public static class Builder {
        private final Context context;
        private final MediaPlayerControlListener listener;
        /**
         * Seeking is allowed unless canSeekVideo(false) is called; icons that are never set stay
         * 0.
         */
        private boolean canSeekVideo = true;
        private int pauseIcon, playIcon;

        public Builder(Context context, MediaPlayerControlListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder withVideoSurfaceView(SurfaceView surfaceView) {
            return this;
        }

        public Builder canSeekVideo(boolean canSeekVideo) {
            this.canSeekVideo = canSeekVideo;
            return this;
        }

        public Builder pauseIcon(int pauseIcon) {
            this.pauseIcon = pauseIcon;
            return this;
        }

        public Builder playIcon(int playIcon) {
            this.playIcon = playIcon;
            return this;
        }

        public VideoControllerView build(FrameLayout container) {
            VideoControllerView view = new VideoControllerView(this);
            // Full width, content height, pinned to the container's bottom edge.
            container.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            return view;
        }
    }

    /**
     * Host side of the controller; durations and positions are in milliseconds.
     */
    public interface MediaPlayerControlListener {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int time);

        boolean isPlaying();

        int getBufferPercentage();

        boolean isComplete();

        void exit();
    }
}

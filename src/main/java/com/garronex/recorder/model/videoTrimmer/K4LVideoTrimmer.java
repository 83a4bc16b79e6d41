/*
 * Video trimming view. A VideoView previews the video while two millisecond seek bars pick the
 * start and end, and a text line shows the length and the chosen range. setMaxDuration sets up the
 * bars, and setVideoURI supplies both the preview and the source path. Save cuts the file with
 * mp4parser on a new thread and reports the result or error through OnTrimVideoListener.
 */
package com.garronex.recorder.model.videoTrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.garronex.recorder.R;
import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.model.videoTrimmer.interfaces.OnK4LVideoListener;
import com.garronex.recorder.model.videoTrimmer.interfaces.OnTrimVideoListener;
import com.garronex.recorder.service.MyService;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 视频剪切: 预览视频, 选择开始和结束时间, 用 mp4parser 截取出新视频
 */
public class K4LVideoTrimmer extends FrameLayout {
    /**
     * Shortest cut, in milliseconds. A range under one second gives a null result and no file.
     */
    private static final int MIN_LENGTH = 1000;
    private final VideoView videoView;
    private final TextView tvInfo;
    private final SeekBar seekBarStart, seekBarEnd;
    private OnTrimVideoListener onTrimVideoListener;
    private OnK4LVideoListener onK4LVideoListener;
    private Uri src;
    private int maxDuration;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_trimmer, this);
        videoView = findViewById(R.id.videoViewTrimmer);
        tvInfo = findViewById(R.id.tvInfoTrimmer);
        seekBarStart = findViewById(R.id.seekBarStartTrimmer);
        seekBarEnd = findViewById(R.id.seekBarEndTrimmer);
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps start at or before end: dragging start past end pulls end along, and
                // dragging end below start pushes start down. The nested setProgress re-enters
                // this listener, but the bars are then equal, so it stops there.
                if (seekBarStart.getProgress() > seekBarEnd.getProgress()) {
                    if (seekBar == seekBarStart) seekBarEnd.setProgress(progress);
                    else seekBarStart.setProgress(progress);
                }
                // Only user drags seek the preview; programmatic changes such as setMaxDuration do
                // not.
                if (fromUser) videoView.seekTo(progress);
                showInformation();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        seekBarStart.setOnSeekBarChangeListener(rangeListener);
        seekBarEnd.setOnSeekBarChangeListener(rangeListener);
        findViewById(R.id.btnCancelTrimmer).setOnClickListener(v -> onTrimVideoListener.cancelAction());
        findViewById(R.id.btnSaveTrimmer).setOnClickListener(v -> save());
        videoView.setOnPreparedListener(mp -> {
            if (onK4LVideoListener != null) onK4LVideoListener.onVideoPrepared();
        });
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        // The cut starts as the whole video: start at 0 and end at the full length.
        seekBarStart.setMax(maxDuration);
        seekBarEnd.setMax(maxDuration);
        seekBarStart.setProgress(0);
        seekBarEnd.setProgress(maxDuration);
        showInformation();
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        this.onTrimVideoListener = onTrimVideoListener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener onK4LVideoListener) {
        this.onK4LVideoListener = onK4LVideoListener;
    }

    public void setVideoURI(Uri videoURI) {
        src = videoURI;
        videoView.setVideoURI(videoURI);
        videoView.requestFocus();
    }

    public void setVideoInformationVisibility(boolean visible) {
        tvInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showInformation() {
        // Progress is in milliseconds and divided by 1000 with integer division, so 65,400 ms is
        // shown as 65 seconds and fractions are dropped.
        tvInfo.setText("时长 " + MyService.changeCountTimeToString(maxDuration / 1000) + "    剪切 "
                + MyService.changeCountTimeToString(seekBarStart.getProgress() / 1000) + " - "
                + MyService.changeCountTimeToString(seekBarEnd.getProgress() / 1000));
    }

    private void save() {
        int start = seekBarStart.getProgress();
        int end = seekBarEnd.getProgress();
        // onTrimStarted fires on the UI thread, while getResult and onError below fire on the
        // worker thread.
        onTrimVideoListener.onTrimStarted();
        videoView.pause();
        new Thread(() -> {
            // Example: start 4,500 and end 5,200 is 700 ms, under MIN_LENGTH, so getResult gets
            // null.
            if (end - start < MIN_LENGTH) {
                onTrimVideoListener.getResult(null);
                return;
            }
            try {
                File out = new File(FileUntil.getFileName(getContext(), FileUntil.TYPE_FOLDER_EDIT_VIDEO));
                trim(src.getPath(), out, start / 1000.0, end / 1000.0);
                onTrimVideoListener.getResult(Uri.fromFile(out));
            } catch (Exception e) {
                onTrimVideoListener.onError("剪切失败: " + e.getMessage());
            }
        }).start();
    }

    /**
     * 截取 [start, end] 秒; 开始位置退到之前最近的关键帧, 否则视频开头无法解码
     */
    static void trim(String source, File out, double start, double end) throws IOException {
        try (DataSource data = new FileDataSourceImpl(source)) {
            Movie movie = MovieCreator.build(data);
            // Each track that has sync samples moves start back to a keyframe. Start is shared, so
            // a later such track searches from the value an earlier track already moved.
            for (Track track : movie.getTracks()) {
                long[] sync = track.getSyncSamples();
                if (sync != null && sync.length > 0) {
                    double syncTime = 0;
                    long[] durations = track.getSampleDurations();
                    double time = 0;
                    // Walks samples while their start time is at or before start, remembering the
                    // last sync sample's time. Example: at 30 fps with keyframes every 60 samples
                    // and start 4.5 s, samples 1, 61 and 121 begin at 0, 2 and 4 s, so start
                    // becomes 4.0.
                    for (int i = 0; i < durations.length && time <= start; i++) {
                        // Sync sample numbers are 1-based and sorted, hence i + 1 and the binary
                        // search.
                        if (Arrays.binarySearch(sync, i + 1) >= 0) syncTime = time;
                        time += (double) durations[i] / track.getTrackMetaData().getTimescale();
                    }
                    start = syncTime;
                }
            }
            Movie result = new Movie();
            for (Track track : movie.getTracks()) {
                long[] durations = track.getSampleDurations();
                // from is the first sample starting at or after start. to is the first sample
                // starting at or after end, exclusive, and stays at the sample count when end lies
                // past the last sample.
                long from = -1, to = durations.length;
                double time = 0;
                for (int i = 0; i < durations.length; i++) {
                    if (from < 0 && time >= start) from = i;
                    if (time >= end) {
                        to = i;
                        break;
                    }
                    time += (double) durations[i] / track.getTrackMetaData().getTimescale();
                }
                // A track with no samples in range is left out rather than added empty.
                if (from >= 0 && from < to) result.addTrack(new CroppedTrack(track, from, to));
            }
            // If every track was dropped the file would hold nothing, so the exception reaches
            // onError through save instead.
            if (result.getTracks().isEmpty()) throw new IOException("no samples in range");
            Container container = new DefaultMp4Builder().build(result);
            try (FileOutputStream fos = new FileOutputStream(out)) {
                container.writeContainer(fos.getChannel());
            }
        }
    }

    public void destroy() {
        videoView.stopPlayback();
    }
}

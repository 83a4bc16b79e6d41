/*
 * Robolectric tests for the video trimming screen and for the playback controller widget. trim()
 * opens VideoTrimActivity on a clip with an "info" value of 4000, sets both seek bars and presses
 * save. The outcome is read from the text of the latest dialog and from any non-empty edit_ file
 * in the edit folder. controllerDrivesThePlayer swaps the media player for a fake listener that
 * logs each call, so the order of starts, pauses and seeks can be compared as a string.
 */
package com.garronex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.coremedia.iso.IsoFile;
import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.view.activity.VideoTrimActivity;
import com.garronex.recorder.view.library_video.VideoControllerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoWidgetsTest extends AppTestBase {

    /**
     * start and end are seek-bar progress values; the cases below pass milliseconds of the 4000 ms
     * clip, such as 1500 and 3000.
     */
    private VideoTrimActivity trim(String path, int start, int end) {
        Intent intent = new Intent(app, VideoTrimActivity.class).putExtra("video", path).putExtra("info", 4000);
        VideoTrimActivity activity = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup().get();
        ((SeekBar) activity.findViewById(R.id.seekBarEndTrimmer)).setProgress(end);
        ((SeekBar) activity.findViewById(R.id.seekBarStartTrimmer)).setProgress(start);
        activity.findViewById(R.id.btnSaveTrimmer).performClick();
        return activity;
    }

    private static File edited(File folder) {
        // Only non-empty files named edit_… count, so an empty output file is treated as no
        // output; a missing folder makes listFiles return null, which also gives null.
        File[] files = folder.listFiles((dir, name) -> name.startsWith("edit_") && new File(dir, name).length() > 0);
        return files == null || files.length == 0 ? null : files[0];
    }

    private static String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty string rather than null while no dialog or content view exists, so polling with
        // equals() keeps waiting instead of throwing.
        return dialog == null || dialog.findViewById(R.id.dialog_content) == null ? ""
                : ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
    }

    @Test
    public void trimCutsTheChosenRangeIntoANewVideo() throws Exception {
        String path = copyClip("a.mp4");
        trim(path, 1500, 3000); // the clip's keyframes are a second apart: the cut starts at 1 s and still ends at 3 s
        waitFor(() -> dialogText().equals("视频剪切成功!"));
        File out = edited(new File(FileUntil.getFolder(app, FileUntil.TYPE_FOLDER_EDIT_VIDEO)));
        assertNotNull(out);
        try (IsoFile iso = new IsoFile(out.getPath())) {
            assertEquals(2, iso.getMovieBox().getBoxes(com.coremedia.iso.boxes.TrackBox.class).size());
            // The movie header's duration divided by its timescale gives seconds, which should be
            // 3 s minus 1 s, that is 2.0 within 0.15.
            double seconds = (double) iso.getMovieBox().getMovieHeaderBox().getDuration() / iso.getMovieBox().getMovieHeaderBox().getTimescale();
            assertEquals(2.0, seconds, 0.15);
        }
        // Trimming writes a new file and leaves the source clip in place.
        assertTrue(new File(path).exists());
    }

    @Test
    public void tooShortRangeAsksToRetry() throws Exception {
        // A 500 ms range, 1000 to 1500, brings the retry dialog and leaves no edit file behind.
        trim(copyClip("a.mp4"), 1000, 1500);
        waitFor(() -> dialogText().equals("剪切视频长度不满足要求，请调整剪切位置重试!"));
        assertEquals(null, edited(new File(FileUntil.getFolder(app, FileUntil.TYPE_FOLDER_EDIT_VIDEO))));
    }

    @Test
    public void cancelClosesTheTrimmer() {
        // The path points at no file, which shows that cancel needs no readable video to close the
        // screen.
        Intent intent = new Intent(app, VideoTrimActivity.class).putExtra("video", "/nowhere.mp4").putExtra("info", 4000);
        VideoTrimActivity activity = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnCancelTrimmer).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void controllerDrivesThePlayer() {
        List<String> calls = new ArrayList<>();
        boolean[] playing = {false};
        boolean[] complete = {false};
        // A fixed duration of 10000 and position of 2000 make every value the controller derives
        // predictable; only playing and complete change.
        VideoControllerView.MediaPlayerControlListener player = new VideoControllerView.MediaPlayerControlListener() {
            public void start() { calls.add("start"); playing[0] = true; }
            public void pause() { calls.add("pause"); playing[0] = false; }
            public int getDuration() { return 10000; }
            public int getCurrentPosition() { return 2000; }
            public void seekTo(int time) { calls.add("seek" + time); }
            public boolean isPlaying() { return playing[0]; }
            public int getBufferPercentage() { return 0; }
            public boolean isComplete() { return complete[0]; }
            public void exit() { }
        };
        FrameLayout container = new FrameLayout(app);
        VideoControllerView controller = new VideoControllerView.Builder(app, player).canSeekVideo(true)
                .pauseIcon(R.drawable.bt_pause).playIcon(R.drawable.bt_play).build(container);
        controller.setTimeLengthVideo("00:10");
        assertEquals("00:10", ((TextView) controller.findViewById(R.id.tvTotalTimeController)).getText().toString());

        // The first click sees isPlaying false and starts, the second sees true and pauses; the
        // time label then shows the 2000 ms position as "00:02".
        controller.findViewById(R.id.btnPlayPauseController).performClick();
        controller.findViewById(R.id.btnPlayPauseController).performClick();
        assertEquals("[start, pause]", calls.toString());
        assertEquals("00:02", ((TextView) controller.findViewById(R.id.tvCurrentTimeController)).getText().toString());

        SeekBar seekBar = controller.findViewById(R.id.seekBarController);
        // Progress 500 from the user becomes seek5000 against the 10000 ms duration, so progress
        // is read as thousandths of the duration.
        org.robolectric.Shadows.shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        assertEquals("seek5000", calls.get(calls.size() - 1));

        // With playback complete, play does not resume from where it was: it seeks to 0 first and
        // then starts.
        complete[0] = true;
        controller.findViewById(R.id.btnPlayPauseController).performClick();
        assertEquals("[seek0, start]", calls.subList(calls.size() - 2, calls.size()).toString());

        // One toggle after the clicks above has to leave the controller hidden.
        controller.toggleControllerView();
        assertFalse(controller.isShown());
    }
}

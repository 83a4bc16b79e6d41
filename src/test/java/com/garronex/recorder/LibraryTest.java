/*
 * Drives the video and image library tabs of MainActivity against files the tests place in the
 * app's folders. Videos are copied clips whose metadata is fed to Robolectric's retriever, and
 * their modification times set the list order, newest first. Screenshots are small PNGs written to
 * folder 160. Each test opens a tab and waits for the list or grid to reach an expected count. It
 * then clicks rows, buttons and dialogs, and checks files on disk, started intents, media store
 * inserts and toasts. confirm() presses the confirm button of the latest dialog and is used after
 * every delete and rename.
 */
package com.garronex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coremedia.iso.IsoFile;
import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.view.activity.ActivityPlayVideo;
import com.garronex.recorder.view.activity.MainActivity;
import com.garronex.recorder.view.activity.VideoTrimActivity;
import com.garronex.recorder.view.activity.ViewImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class LibraryTest extends AppTestBase {

    /** Robolectric has no decoder: tell its retriever what the test clip holds. */
    static void describeClip(String path) {
        // Duration 4000 ms is shown as 00:04 in the row. Width 48 and height 64 make the clip
        // portrait unless a test overrides them for the same path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
    }

    /**
     * Copies the clip under the given name, registers its metadata and sets its modification time,
     * which orders the list newest first.
     */
    private String video(String name, long modified) throws Exception {
        String path = copyClip(name);
        describeClip(path);
        new File(path).setLastModified(modified);
        return path;
    }

    private MainActivity openTab(int tab) {
        // Marks privacy as agreed and first_open as false before the activity is built, then
        // checks the requested tab's radio button.
        settings.writeFileBoolean("agree_privacy", true);
        settings.writeFileBoolean("first_open", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.<android.widget.RadioGroup>findViewById(R.id.rg_main).check(tab);
        idle();
        return activity;
    }

    /**
     * Waits until the adapter holds exactly count items, then measures and lays the list out at
     * 480x2000. Without a layout, findViewHolderForAdapterPosition returns null for every
     * position.
     */
    private RecyclerView videoList(MainActivity activity, int count) throws Exception {
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.rcvAllVideo);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        RecyclerView list = activity.findViewById(R.id.rcvAllVideo);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static View item(RecyclerView list, int position) {
        // Works only for positions bound by the layout in videoList; an unbound position gives a
        // null holder and a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Out of choose mode: the bar is hidden and a tap on a video plays it. */
    private void assertTapPlays(MainActivity activity, int count) throws Exception {
        RecyclerView list = videoList(activity, count);
        assertEquals(View.GONE, activity.findViewById(R.id.layouControLibraryVide).getVisibility());
        item(list, 0).performClick();
        assertNotNull(nextStartedActivity(ActivityPlayVideo.class));
    }

    private static void confirm() {
        // dialog_determine is the confirm button of the dialog; idle() runs the work it starts, so
        // callers can check files straight after.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_determine).performClick();
        idle();
    }

    @Test
    public void videoListShowsReadableVideosNewestFirst() throws Exception {
        String wide = video("old.mp4", 1_600_000_000_000L);
        // Overriding the size to 64x48 makes this clip landscape, the case the final wait covers.
        ShadowMediaMetadataRetriever.addMetadata(wide, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(wide, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        video("new.mp4", 1_700_000_000_000L);
        // An empty mp4 in folder 161 cannot be read as a video, so it is not listed and the count
        // is 2, not 3.
        new FileOutputStream(new File(FileUntil.getFolder(app, 161), "broken.mp4")).close();
        RecyclerView list = videoList(openTab(R.id.rb_works), 2);
        View first = item(list, 0);
        assertEquals("new.mp4", ((TextView) first.findViewById(R.id.videoNameItemVideo)).getText().toString());
        assertEquals("00:04", ((TextView) first.findViewById(R.id.tvSumTimeItemVideo)).getText().toString());
        // Only the unit is checked, since the number depends on the copied clip's byte count.
        assertTrue(((TextView) first.findViewById(R.id.videoZiseItemVideo)).getText().toString().endsWith("MB"));
        assertEquals("old.mp4", ((TextView) item(list, 1).findViewById(R.id.videoNameItemVideo)).getText().toString());
        // the thumbnails end, a landscape video without a decodable frame among them
        waitFor(() -> !com.garronex.recorder.view.fragment.library_video.HomeLibraryVideoFragment.isLoading);
    }

    @Test
    public void tapPlaysShareSharesCutTrims() throws Exception {
        String path = video("a.mp4", 1_600_000_000_000L);
        MainActivity activity = openTab(R.id.rb_works);
        View row = item(videoList(activity, 1), 0);
        // A tap outside choose mode starts the player with the file path carried as the intent's
        // action, not as data or an extra.
        row.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPlayVideo.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getAction());

        row.findViewById(R.id.btnShareSelectVideo).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video is shared through a content URI, not a plain file path.
        assertEquals("content", uri.getScheme());

        row.findViewById(R.id.btnCutVideo).performClick();
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTrimActivity.class.getName(), cut.getComponent().getClassName());
        // The trim screen receives the path in the 'video' string extra.
        assertEquals(path, cut.getStringExtra("video"));
    }

    /**
     * Opens the row's edit dialog, types the name into its text field and confirms it.
     */
    private void rename(View row, String name) {
        row.findViewById(R.id.btnEditItemVideo).performClick();
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_editText)).setText(name);
        confirm();
    }

    @Test
    public void renameRefusesEmptyAndTakenNames() throws Exception {
        String path = video("a.mp4", 1_600_000_000_000L);
        video("b.mp4", 1_500_000_000_000L);
        MainActivity activity = openTab(R.id.rb_works);
        View row = item(videoList(activity, 2), 0);
        // A name of only spaces is refused with a toast, and nothing is renamed.
        rename(row, "  ");
        assertEquals("请输入一个有效的文件名", ShadowToast.getTextOfLatestToast());
        // Renaming to the current name leaves the file in place.
        rename(row, "a.mp4");
        assertTrue(new File(path).exists());
        // 'b' clashes with b.mp4: the .mp4 extension is added before the name is checked, just as
        // 'holiday' becomes holiday.mp4 below.
        rename(row, "b");
        assertEquals("改文件名已存在，请换一个名字!", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(path).exists());
        rename(row, "holiday");
        assertEquals("重命名成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path).exists());
        String renamed = new File(new File(path).getParent(), "holiday.mp4").getPath();
        assertTrue(new File(renamed).exists());
        // Metadata is keyed by path, so the renamed file needs its own entry to be readable when
        // the list reloads.
        describeClip(renamed);
        // Waits until row 0 shows the new name, meaning the list has picked up the rename.
        waitFor(() -> ((TextView) item(((RecyclerView) activity.findViewById(R.id.rcvAllVideo)), 0).findViewById(R.id.videoNameItemVideo))
                .getText().toString().equals("holiday.mp4"));
        // the file went away meanwhile: the rename fails and says so
        assertTrue(new File(renamed).delete());
        // The row is fetched from the list again rather than reusing the earlier row view.
        rename(item(((RecyclerView) activity.findViewById(R.id.rcvAllVideo)), 0), "trip");
        assertEquals("重命名失败，请稍后再试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteOneAfterConfirm() throws Exception {
        String path = video("a.mp4", 1_600_000_000_000L);
        MainActivity activity = openTab(R.id.rb_works);
        // The delete button only opens the confirm dialog; the file still exists until confirm()
        // is pressed.
        item(videoList(activity, 1), 0).findViewById(R.id.btnDeleteItemVideo).performClick();
        idle();
        assertTrue(new File(path).exists());
        confirm();
        assertFalse(new File(path).exists());
        assertEquals(app.getString(R.string.del_file_success, 1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooseThenUnchooseAndMerge() throws Exception {
        video("a.mp4", 1_600_000_000_000L);
        String b = video("b.mp4", 1_500_000_000_000L);
        video("c.mp4", 1_400_000_000_000L);
        MainActivity activity = openTab(R.id.rb_works);
        RecyclerView list = videoList(activity, 3);
        View bar = activity.findViewById(R.id.layouControLibraryVide);
        // A long press enters choose mode, shows the control bar and picks that row, so the count
        // reads 1.
        item(list, 0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(app.getString(R.string.some_selected, 1), ((TextView) activity.findViewById(R.id.tvCountVideoSelect)).getText().toString());

        // fewer than two: the alert
        activity.findViewById(R.id.btnGhepVideoSelectVideo).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.nhac_chon_2_video), shadowOf(alert).getMessage().toString());
        // The alert is dismissed so that the following checks see the library screen again.
        alert.dismiss();

        // Re-select leaves choose mode, so the bar hides again and a tap plays the video.
        activity.findViewById(R.id.btnReSelectVideo).performClick();
        idle();
        assertTapPlays(activity, 3);

        // Rows 0 and 1 are a and b, the two newest videos.
        item(list, 0).performLongClick();
        item(list, 1).performLongClick();
        idle();
        assertEquals(app.getString(R.string.some_selected, 2), ((TextView) activity.findViewById(R.id.tvCountVideoSelect)).getText().toString());
        // Merged output goes to folder 162, under a name starting with edit_, which is what
        // merged() looks for.
        File videos = new File(FileUntil.getFolder(app, 162));
        // a merge that fails (a chosen file went away) does not stop the next one from reporting success
        File away = new File(b + ".away");
        // b is moved aside so the first merge fails, then put back before the second merge starts.
        assertTrue(new File(b).renameTo(away));
        activity.findViewById(R.id.btnGhepVideoSelectVideo).performClick();
        // The failed merge is over once the latest dialog stops showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(away.renameTo(new File(b)));
        activity.findViewById(R.id.btnGhepVideoSelectVideo).performClick();
        // Waits for a non-empty edit_ file larger than 30000 bytes, so that a partly written file
        // is not read.
        waitFor(() -> merged(videos) != null && merged(videos).length() > 30000);
        waitFor(() -> "视频合并成功，请前往相册查看".equals(ShadowToast.getTextOfLatestToast()));
        File merged = merged(videos);
        describeClip(merged.getPath());
        try (IsoFile iso = new IsoFile(merged.getPath())) {
            // The movie header's duration divided by its timescale gives whole seconds; the two
            // merged clips give 8.
            long duration = iso.getMovieBox().getMovieHeaderBox().getDuration() / iso.getMovieBox().getMovieHeaderBox().getTimescale();
            assertEquals(8, duration);
        }
        // The merge adds a fourth video to the list and leaves choose mode.
        assertTapPlays(activity, 4);
    }

    @Test
    public void deleteChosenVideos() throws Exception {
        String a = video("a.mp4", 1_600_000_000_000L);
        String b = video("b.mp4", 1_500_000_000_000L);
        video("c.mp4", 1_400_000_000_000L);
        MainActivity activity = openTab(R.id.rb_works);
        RecyclerView list = videoList(activity, 3);
        item(list, 0).performLongClick();
        item(list, 1).performLongClick();
        idle();
        // Both chosen videos are deleted after confirmation, leaving only c in the list.
        activity.findViewById(R.id.btnDeleteSelectVideo).performClick();
        idle();
        confirm();
        assertFalse(new File(a).exists());
        assertFalse(new File(b).exists());
        assertTapPlays(activity, 1);
    }

    private static File merged(File folder) {
        // Returns the first non-empty file whose name starts with edit_, or null when the folder
        // cannot be listed or holds none.
        File[] files = folder.listFiles((dir, name) -> name.startsWith("edit_") && new File(dir, name).length() > 0);
        return files == null || files.length == 0 ? null : files[0];
    }

    private String screenshot(String name, long modified) throws Exception {
        File file = new File(FileUntil.getFolder(app, 160), name);
        // Writes a real 8x8 PNG, although the callers give it a .jpg name.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The time set here orders the grid, newest first.
        file.setLastModified(modified);
        return file.getPath();
    }

    /**
     * Waits until the image grid's adapter reports count items, then returns the grid.
     */
    private GridView grid(MainActivity activity, int count) throws Exception {
        waitFor(() -> {
            GridView grid = activity.findViewById(R.id.gridViewLibraryImage);
            return grid != null && grid.getAdapter().getCount() == count;
        });
        return activity.findViewById(R.id.gridViewLibraryImage);
    }

    @Test
    public void emptyImageFolderShowsEmptyText() throws Exception {
        MainActivity activity = openTab(R.id.rb_edit);
        // With no screenshots in folder 160, the empty-state text becomes visible.
        waitFor(() -> activity.findViewById(R.id.tvEmptyLibraryImage).getVisibility() == View.VISIBLE);
    }

    @Test
    public void imageGridNewestFirstAndTapOpensViewer() throws Exception {
        screenshot("shot_1.jpg", 1_600_000_000_000L);
        String newest = screenshot("shot_2.jpg", 1_700_000_000_000L);
        MainActivity activity = openTab(R.id.rb_edit);
        GridView grid = grid(activity, 2);
        assertEquals(newest, ((com.garronex.recorder.view.ItemImage) grid.getAdapter().getItem(0)).getPathImage());
        // A tap outside choose mode opens the viewer with the image path as the intent data.
        grid.performItemClick(null, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(newest, view.getData().toString());
    }

    @Test
    public void chooseImagesThenSaveAndDelete() throws Exception {
        String first = screenshot("shot_1.jpg", 1_600_000_000_000L);
        String second = screenshot("shot_2.jpg", 1_700_000_000_000L);
        MainActivity activity = openTab(R.id.rb_edit);
        GridView grid = grid(activity, 2);
        // Enters choose mode by calling the grid's long-click listener directly, with a null view.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid.performItemClick(null, 0, 0); // the click that ends the long press
        grid.performItemClick(null, 1, 1);
        // The count label reads 2 only if both item clicks chose their images.
        assertEquals(app.getString(R.string.so_luong_da_chon_anh, 2), ((TextView) activity.findViewById(R.id.tvCountChooseLibraryImage)).getText().toString());

        activity.findViewById(R.id.btnDownLibraryImage).performClick();
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Counts inserts into the external images table whose RELATIVE_PATH is the Pictures
        // directory; there is one per chosen image, 2 here.
        long saved = resolver.getInsertStatements().stream()
                .filter(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        && Environment_PICTURES.equals(s.getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH)))
                .count();
        assertEquals(2, saved);
        // The toast carries the number of images saved, 2.
        assertEquals(app.getString(R.string.saved_to_gallery, 2), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnDeleteLibraryImage).performClick();
        idle();
        confirm();
        assertFalse(new File(first).exists());
        assertFalse(new File(second).exists());
        // The grid's adapter is empty straight after confirm(), with no further wait.
        assertEquals(0, grid.getAdapter().getCount());
    }

    /**
     * Android's Pictures directory name, compared with each insert's RELATIVE_PATH above.
     */
    private static final String Environment_PICTURES = android.os.Environment.DIRECTORY_PICTURES;
}

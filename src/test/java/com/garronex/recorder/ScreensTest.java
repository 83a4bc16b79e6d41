/*
 * Robolectric tests that drive the app's screens through their visible outcomes: the recorder's
 * audio-permission request before capture, the finish-capture buttons, the image and video
 * viewers, and the in-app web page. The test instance doubles as an EventBus subscriber, so any
 * test that registers it gets the values of posted TranferAction and TranferReloadFile events
 * collected in events. Delete tests post a sticky TranferItemSelect whose callback writes the
 * reported position into a one-element array, and -1 there means no screen reported a removal.
 * Services, timing, clips and permission answers come from helpers of the base class.
 */
package com.garronex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.base.base_interface.IReloadFileDelete;
import com.garronex.recorder.model.recoder.RecorderScreen;
import com.garronex.recorder.model.tranfer.TranferAction;
import com.garronex.recorder.model.tranfer.TranferItemSelect;
import com.garronex.recorder.model.tranfer.TranferReloadFile;
import com.garronex.recorder.service.MyService;
import com.garronex.recorder.service.ServiceHandlingCapture;
import com.garronex.recorder.view.activity.ActivityFinishCapture;
import com.garronex.recorder.view.activity.ActivityPlayVideo;
import com.garronex.recorder.view.activity.ActivityRequestPermission;
import com.garronex.recorder.view.activity.ViewImageActivity;
import com.garronex.recorder.view.activity.WebViewActivity;
import com.perfectgames.ui.PrivacyDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ScreensTest extends AppTestBase {
    /**
     * Shared by both subscribers in arrival order, so one list holds action strings and media-type
     * numbers alike; it fills only in tests that register this instance.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onAction(TranferAction action) {
        events.add(action.actionValue);
    }

    @Subscribe
    public void onReload(TranferReloadFile reload) {
        events.add(reload.getTypeMedia());
    }

    /**
     * Writes a 4x4 bitmap, PNG-compressed, under the name shot_1.jpg in FileUntil.getFolder(app,
     * 160) and returns the path. Every call reuses that name, so a later call recreates a file
     * that an earlier step deleted, as the ServiceHandlingCapture step does after the delete
     * button removed it.
     */
    private String image() throws Exception {
        File file = new File(FileUntil.getFolder(app, 160), "shot_1.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void recorderAsksForMissingPermissionsThenCapture() throws Exception {
        startServices();
        // Denying audio while the audio setting is on leaves the recorder a permission it must
        // request before it can start.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        settings.writeFileBoolean("setting_enable_audio", true);
        // The start command is called directly on the running service instance, with flags 0 and
        // start id 1, rather than through startService.
        services.get(MyService.class).onStartCommand(new Intent(app, MyService.class).setAction(MyService.ACTION_RECODER), 0, 1);
        deliverStartedServices();
        Intent next = nextStartedActivity(ActivityRequestPermission.class);
        ActivityRequestPermission activity = Robolectric.buildActivity(ActivityRequestPermission.class, next).setup().get();
        // The permission screen must ask for RECORD_AUDIO first; asked is handed back unchanged as
        // the result's permission array.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        // Granted in the shadow before the result arrives, so any check the app makes afterwards
        // agrees with the granted result it is given.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(130, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        // granted: the recorder goes on to ask for screen capture
        answerCaptureRequest(true);
        // Passes only once capture has been set up, which shows that the grant leads on to the
        // screen-capture request.
        waitFor(() -> RecorderScreen.mediaProjection != null);
    }

    /**
     * Same setup as the test above, but the result is a denial: the user sees the
     * not_enable_capture text as a toast and no projection is created.
     */
    @Test
    public void refusedPermissionShowsMessage() throws Exception {
        startServices();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        settings.writeFileBoolean("setting_enable_audio", true);
        services.get(MyService.class).onStartCommand(new Intent(app, MyService.class).setAction(MyService.ACTION_RECODER), 0, 1);
        deliverStartedServices();
        ActivityRequestPermission activity = Robolectric.buildActivity(ActivityRequestPermission.class, nextStartedActivity(ActivityRequestPermission.class)).setup().get();
        activity.onRequestPermissionsResult(130, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.not_enable_capture), ShadowToast.getTextOfLatestToast());
        assertNull(RecorderScreen.mediaProjection);
    }

    @Test
    public void finishCaptureButtonsPostTheirActions() throws Exception {
        // Set before any activity is built, and the same screenshot serves all three rounds of the
        // loop.
        MyService.mFileCapture = image();
        EventBus.getDefault().register(this);
        String[][] buttons = {{"action_share"}, {"action_close"}, {"action_save"}};
        int[] ids = {R.id.btnShareFinishCapture, R.id.btnDeleteFinishCapture, R.id.btnSaveFinishCapture};
        // buttons[i] pairs with ids[i]: share posts "action_share", the delete button posts
        // "action_close" and save posts "action_save". Each round builds a new activity because
        // the click finishes the old one, and only the newest event is compared.
        for (int i = 0; i < ids.length; i++) {
            ActivityFinishCapture activity = Robolectric.buildActivity(ActivityFinishCapture.class).setup().get();
            activity.findViewById(ids[i]).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(buttons[i][0], events.get(events.size() - 1));
        }
    }

    @Test
    public void finishCaptureDeleteAndSaveReachTheService() throws Exception {
        startServices();
        EventBus.getDefault().register(this);
        String shot = image();
        MyService.mFileCapture = shot;
        Robolectric.buildActivity(ActivityFinishCapture.class).setup().get().findViewById(R.id.btnSaveFinishCapture).performClick();
        // Saving has to produce the value 1300 among the collected events.
        assertTrue(events.contains(1300));
        // Cleared between steps so that each contains() check sees only what the last step posted.
        events.clear();
        Robolectric.buildActivity(ActivityFinishCapture.class).setup().get().findViewById(R.id.btnDeleteFinishCapture).performClick();
        // The delete button removes the screenshot file itself as well as producing the same 1300
        // value.
        assertFalse(new File(shot).exists());
        assertTrue(events.contains(1300));
        // deleted from the screenshot's pop-up notification: the grid reloads too
        events.clear();
        // image() recreates the file removed above, and its path goes to ServiceHandlingCapture as
        // the intent data with ACTION_DELETE.
        services.get(ServiceHandlingCapture.class).onStartCommand(new Intent(ServiceHandlingCapture.ACTION_DELETE).setData(Uri.parse(image())), 0, 1);
        assertTrue(events.contains(1300));
    }

    @Test
    public void viewImageFromGridDeletesAndTellsTheGrid() throws Exception {
        String path = image();
        int[] removed = {-1};
        IReloadFileDelete reload = position -> removed[0] = position;
        // Posted sticky before the activity is built, so the activity receives it on registration
        // as if it had been opened from the grid at position 3.
        EventBus.getDefault().postSticky(new TranferItemSelect(reload, 3));
        ViewImageActivity activity = Robolectric.buildActivity(ViewImageActivity.class, new Intent().setData(Uri.parse(path))).setup().get();
        activity.findViewById(R.id.btnDeleteViewImage).performClick();
        idle();
        assertFalse(new File(path).exists());
        // The callback received the position from the selection, so the screen reported the
        // removal back to the grid.
        assertEquals(3, removed[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewImageFromNotificationIgnoresAnOldGridSelection() throws Exception {
        String path = image();
        int[] removed = {-1};
        EventBus.getDefault().postSticky(new TranferItemSelect(position -> removed[0] = position, 3));
        // The intent action "view_image" is the only difference from the test above; the same kind
        // of sticky selection is present but must not be used.
        Intent intent = new Intent("view_image").setData(Uri.parse(path));
        ViewImageActivity activity = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnDeleteViewImage).performClick();
        idle();
        assertFalse(new File(path).exists());
        // Still -1: the file is deleted, yet the stale grid callback is never called.
        assertEquals(-1, removed[0]);
    }

    @Test
    public void playVideoPlaysAndDeletes() throws Exception {
        String path = copyClip("a.mp4");
        // Registers a 4000 ms duration with no preparation delay for this path, so the shadow
        // player can prepare it and report that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        int[] removed = {-1};
        EventBus.getDefault().postSticky(new TranferItemSelect(position -> removed[0] = position, 0));
        // The clip's path is passed as the intent's action.
        ActivityPlayVideo activity = Robolectric.buildActivity(ActivityPlayVideo.class, new Intent(path)).setup().get();
        SurfaceView surface = activity.findViewById(R.id.videoPlay);
        // Robolectric creates no real surface, so the holder's callbacks are invoked by hand to
        // start playback.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle();
        assertTrue(activity.isPlaying());
        assertEquals(4000, activity.getDuration());
        // the controls follow the playback from its start
        idleFor(2100);
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.tvCurrentTimeController)).getText().toString());
        assertTrue(((android.widget.SeekBar) activity.findViewById(R.id.seekBarController)).getProgress() > 0);
        assertEquals(R.drawable.bt_pause, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.btnPlayPauseController)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.pause), ((TextView) activity.findViewById(R.id.tvPlayPauseController)).getText().toString());
        // to the background and back: the same video plays on
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
            assertFalse(activity.isPlaying());
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(activity.isPlaying());
        activity.findViewById(R.id.btnDeletePlayVideo).performClick();
        idle();
        assertFalse(new File(path).exists());
        // Position 0 comes from the sticky selection posted above.
        assertEquals(0, removed[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unplayableVideoTellsUserAndCloses() throws Exception {
        // broken.mp4 is never written, so the player has nothing to open, and the user gets the
        // "video cannot be played" toast before the screen closes.
        String path = new File(FileUntil.getFolder(app, 161), "broken.mp4").getPath();
        ActivityPlayVideo activity = Robolectric.buildActivity(ActivityPlayVideo.class, new Intent(path)).setup().get();
        assertEquals("视频无法播放", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewShowsTitleAndPage() {
        // The url comes from PrivacyDialog.getPrivacyUrl(), and the title extra must appear
        // unchanged in the header.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("title", "隐私政策").putExtra("url", PrivacyDialog.getPrivacyUrl());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.tvTitleWebView)).getText().toString());
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        activity.findViewById(R.id.btnBackWebView).performClick();
        assertTrue(activity.isFinishing());
    }
}

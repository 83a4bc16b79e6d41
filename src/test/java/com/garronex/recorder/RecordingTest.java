package com.garronex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.garronex.recorder.model.recoder.RecorderScreen;
import com.garronex.recorder.model.tranfer.TranferAction;
import com.garronex.recorder.service.MyService;
import com.garronex.recorder.view.activity.ActivityFinishCapture;
import com.garronex.recorder.view.activity.ActivityRequestPermission;
import com.garronex.recorder.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Runs real recordings through the shadowed MediaRecorder, MediaPlayer, sensors and surfaces,
 * starting from the record screen, the notification or the floating menu.
 */
public class RecordingTest extends AppTestBase {

    private MainActivity openRecordScreen() {
        settings.writeFileBoolean("agree_privacy", true);
        settings.writeFileBoolean("first_open", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The recorder field is static, so this always reads the most recently created recorder.
     */
    private static ShadowMediaRecorder recorderShadow() throws Exception {
        Field field = RecorderScreen.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        return shadowOf((MediaRecorder) field.get(null));
    }

    /** Saves the recording settings and opens the record screen with the services running. */
    private MainActivity openWithSettings(boolean landscape) throws Exception {
        // Services start first and settings are written before the screen opens, so both the
        // screen and the recorder read these values.
        startServices();
        settings.writeFileString("setting_count_down", "无");
        settings.writeFileString("setting_resolution", "480P");
        settings.writeFileString("setting_bit_rate", "4");
        settings.writeFileString("setting_fps", "24");
        settings.writeFileBoolean("setting_enable_audio", true);
        settings.writeFileBoolean("setting_hide_window", false);
        settings.writeFileBoolean("setting_can_shake", true);
        settings.writeFileBoolean("setting_screen_oriention", landscape);
        MainActivity activity = openRecordScreen();
        // Delivers whatever the opening screen started, so later checks begin with no pending
        // services.
        deliverStartedServices();
        return activity;
    }

    /** Presses the record button and answers the capture dialog; returns when MediaRecorder runs. */
    private MainActivity startRecording(boolean landscape) throws Exception {
        MainActivity activity = openWithSettings(landscape);
        activity.findViewById(R.id.circle).performClick();
        idle();
        deliverStartedServices();
        // The capture grant is answered here; recording starts asynchronously, hence the wait on
        // the flag.
        answerCaptureRequest(true);
        waitFor(() -> RecorderScreen.recording);
        return activity;
    }

    @Test
    public void recordButtonRecordsWithSavedSettings() throws Exception {
        MainActivity activity = startRecording(false);
        ShadowMediaRecorder recorder = recorderShadow();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(24, recorder.getVideoFrameRate());
        // The saved "4" becomes 4 * 1024 * 1024 = 4194304 bits per second.
        assertEquals(4 * 1024 * 1024, recorder.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.AudioSource.DEFAULT, recorder.getAudioSource());
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
        // Portrait keeps height above width; landscape swaps them.
        assertTrue(recorder.getVideoHeight() > recorder.getVideoWidth());
        assertTrue(recorder.getOutputPath().contains("/NBRecorder/videos/recoder_"));
        assertTrue(new File(recorder.getOutputPath()).exists());
        assertEquals(150, MyService.statusRecoder);
        // A little over a second passes so the timers have ticked; "00:0" holds for the first ten
        // seconds.
        idleFor(1100);
        assertTrue(((com.garronex.recorder.view.windows_widget.ViewHomeWidget) getField(services.get(MyService.class), "viewHomeWidget"))
                .tvTimeValue.getText().toString().startsWith("00:0"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlRecorderStop).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.itemTvTime)).getText().toString().startsWith("00:0"));
    }

    @Test
    public void landscapeSwapsTheVideoSize() throws Exception {
        openWithSettings(true);
        // started from the notification, not the 录屏 tab: the saved orientation holds all the same
        services.get(MyService.class).onStartCommand(new Intent(app, MyService.class).setAction(MyService.ACTION_RECODER), 0, 1);
        deliverStartedServices();
        answerCaptureRequest(true);
        waitFor(() -> RecorderScreen.recording);
        ShadowMediaRecorder recorder = recorderShadow();
        assertTrue(recorder.getVideoWidth() > recorder.getVideoHeight());
    }

    @Test
    public void pauseAndResumeFromRecordScreen() throws Exception {
        MainActivity activity = startRecording(false);
        activity.findViewById(R.id.btnRecorderPause).performClick();
        idle();
        assertEquals(152, MyService.statusRecoder);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlRecorderResume).getVisibility());
        // the floating menu's words follow: its record button resumes, its home button stops
        View menu = (View) getField(services.get(MyService.class), "viewMenuFourLeft");
        assertEquals(app.getString(R.string.resume), ((TextView) menu.findViewById(R.id.tvRecordMenu)).getText().toString());
        assertEquals(app.getString(R.string.stop), ((TextView) menu.findViewById(R.id.tvHomeMenu)).getText().toString());
        activity.findViewById(R.id.btnRecorderResume).performClick();
        idle();
        assertEquals(150, MyService.statusRecoder);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlRecorderPause).getVisibility());
        // the floating menu's record button while paused resumes the same recording, it starts no new one
        activity.findViewById(R.id.btnRecorderPause).performClick();
        deliverStartedServices();
        // Posted while paused, so it must resume the same recording and start no service.
        EventBus.getDefault().post(new TranferAction("action_reecord"));
        assertEquals(150, MyService.statusRecoder);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stopSavesLongRecordingAndShowsPreview() throws Exception {
        MainActivity activity = startRecording(false);
        String path = recorderShadow().getOutputPath();
        // 5000 ms is long enough to keep the file; the too-short test uses 1000 ms, so the cutoff
        // lies between.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        LibraryTest.describeClip(path);
        // Visiting the works tab and coming back creates the video list before the stop, so the
        // new file appears in it.
        activity.<android.widget.RadioGroup>findViewById(R.id.rg_main).check(R.id.rb_works);
        idle();
        activity.<android.widget.RadioGroup>findViewById(R.id.rg_main).check(R.id.rb_home);
        idle();
        activity.findViewById(R.id.btnRecorderStop).performClick();
        idle();
        assertFalse(RecorderScreen.recording);
        assertEquals(151, MyService.statusRecoder);
        assertTrue(new File(path).exists());
        assertEquals(app.getString(R.string.record_finish), ShadowToast.getTextOfLatestToast());
        android.app.Dialog preview = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(preview.findViewById(R.id.videoSurfaceContainer));
        // the preview's surface goes away and comes back while the dialog shows
        android.view.SurfaceView surface = preview.findViewById(R.id.videoPreview);
        // Each callback sees create, destroy and create again, as when the preview is hidden and
        // shown.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceDestroyed(surface.getHolder());
            callback.surfaceCreated(surface.getHolder());
        }
        // The list loads asynchronously, so it is polled until it holds the one saved video.
        waitFor(() -> {
            androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.rcvAllVideo);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void stopDeletesTooShortRecording() throws Exception {
        startRecording(false);
        String path = recorderShadow().getOutputPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent stop = new Intent(app, MyService.class).setAction(MyService.ACTION_STOP);
        // Stops through the service intent rather than the screen button.
        services.get(MyService.class).onStartCommand(stop, 0, 1);
        idle();
        // A recording too short to keep is deleted and reported as failed.
        assertFalse(new File(path).exists());
        assertEquals(app.getString(R.string.record_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedCaptureGrantShowsMessage() throws Exception {
        MainActivity activity = openWithSettings(false);
        activity.findViewById(R.id.circle).performClick();
        idle();
        deliverStartedServices();
        answerCaptureRequest(false);
        assertFalse(RecorderScreen.recording);
        assertEquals(app.getString(R.string.not_enable_capture), ShadowToast.getTextOfLatestToast());
        // the 录屏 tab works again: its rows open, a second press asks again
        assertTrue(activity.findViewById(R.id.rlRecorderOri).isClickable());
        activity.findViewById(R.id.circle).performClick();
        deliverStartedServices();
        assertNotNull(nextStartedActivity(ActivityRequestPermission.class));

        // a refused screenshot: the failure message, and the floating widget back
        EventBus.getDefault().post(new TranferAction("action_capture"));
        // Gives the capture request time to go out before it is answered.
        idleFor(100);
        answerCaptureRequest(false);
        assertEquals("截屏失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ((View) getField(services.get(MyService.class), "viewHomeWidget")).getVisibility());
    }

    @Test
    public void refusedSavedGrantShowsMessageAndAsksAgain() throws Exception {
        MainActivity activity = openWithSettings(false);
        // A refused grant is stored before the press, so the press reports the failure without
        // asking, and only the second press asks again.
        RecorderScreen.setItenData(captureGrant(false));
        activity.findViewById(R.id.circle).performClick();
        idle();
        deliverStartedServices();
        assertEquals(app.getString(R.string.not_enable_capture), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.rlRecorderOri).isClickable());
        activity.findViewById(R.id.circle).performClick();
        deliverStartedServices();
        assertNotNull(nextStartedActivity(ActivityRequestPermission.class));
    }

    @Test
    public void recordingWithoutVirtualDisplayEndsAsFailed() throws Exception {
        // the system refuses the virtual display (a projection without a registered callback)
        android.compat.Compatibility.clearOverrides();
        startRecording(false);
        String path = recorderShadow().getOutputPath();
        // The path cannot be read back, so the stop treats the recording as failed and deletes it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new java.io.IOException("no video frames"));
        services.get(MyService.class).onStartCommand(new Intent(app, MyService.class).setAction(MyService.ACTION_STOP), 0, 1);
        idle();
        assertFalse(RecorderScreen.recording);
        assertFalse(new File(path).exists());
        assertEquals(app.getString(R.string.record_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shakeStopsRecordingAndVibrates() throws Exception {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        startRecording(false);
        long start = SystemClock.elapsedRealtimeNanos();
        // Alternates x between +30 and -30 every 20 ms (20_000_000 ns), at most 40 events or 800
        // ms, and stops early once recording ends.
        for (int i = 0; i < 40 && RecorderScreen.recording; i++) {
            float a = i % 2 == 0 ? 30f : -30f;
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{a, 30f, 30f})
                    .setTimestamp(start + i * 20_000_000L).build());
            idle();
        }
        assertFalse(RecorderScreen.recording);
        assertTrue(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // the recording's detector stops with it: a later recording with the setting off is not stopped by a shake
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void floatingMenuCaptureSavesScreenshot() throws Exception {
        MyService myService = startServices();
        settings.writeFileBoolean("setting_no_popup_when_capture", false);
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().<android.widget.RadioGroup>findViewById(R.id.rg_main).check(R.id.rb_edit);
        idle();
        // The activity goes to the background before the capture, as when the floating menu is
        // used over another app.
        main.pause().stop();
        EventBus.getDefault().post(new TranferAction("action_capture"));
        idleFor(100);
        answerCaptureRequest(true);
        // the system compositor draws the screen into the virtual display's surface
        ImageReader reader = (ImageReader) getField(getField(myService, "mCaptureScreen"), "mImageReader");
        Surface surface = reader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLUE);
        surface.unlockCanvasAndPost(canvas);
        // Allows the image to be read, saved and the result screen started.
        idleFor(400);
        String shot = MyService.mFileCapture;
        assertTrue(shot, shot.contains("/NBRecorder/images/shot_"));
        assertTrue(new File(shot).length() > 0);
        assertEquals(ActivityFinishCapture.class.getName(), nextStartedActivity(ActivityFinishCapture.class).getComponent().getClassName());
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(10).bigContentView);
        assertTrue(notifications.getNotificationChannel("success_capture").getImportance() > android.app.NotificationManager.IMPORTANCE_NONE);
        // Resuming reloads the gallery, which then shows the one saved screenshot.
        main.start().resume();
        waitFor(() -> ((android.widget.GridView) main.get().findViewById(R.id.gridViewLibraryImage)).getAdapter().getCount() == 1);
    }
}

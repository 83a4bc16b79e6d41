package com.garronex.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.compat.Compatibility;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Looper;

import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.model.capture.CaptureScreen;
import com.garronex.recorder.model.recoder.RecorderScreen;
import com.garronex.recorder.model.tranfer.TranferShowWidget;
import com.garronex.recorder.service.MyService;
import com.garronex.recorder.service.ServiceHandlingCapture;
import com.garronex.recorder.service.ServiceRecoder;
import com.garronex.recorder.view.activity.ActivityRequestPermission;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: resets the app's static state between tests and stands in for the system where Robolectric has no
 * stand-in (the screen-capture grant, delivering started services to their instances).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected FileUntil settings;
    /**
     * Service instances by class, filled by startServices and used to deliver started intents.
     */
    protected final Map<Class<?>, Service> services = new HashMap<>();

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        settings = new FileUntil(app);
        // A fresh default bus drops the last test's subscribers and sticky events.
        setStatic(EventBus.class, "defaultInstance", null);
        // Every test starts from this recording status.
        MyService.statusRecoder = 151;
        Field counting = MyService.class.getDeclaredField("countTimeThread");
        counting.setAccessible(true);
        // Waits at most 3 s.
        if (counting.get(null) != null) ((Thread) counting.get(null)).join(3000); // the last test's recording clock stops
        MyService.mFileCapture = "";
        setStatic(MyService.class, "createWidgeted", false);
        RecorderScreen.setItenData(null);
        RecorderScreen.mediaProjection = null;
        RecorderScreen.recording = false;
        CaptureScreen.setResultData(null);
        setStatic(ServiceRecoder.class, "recorderScreen", null);
        // FileProvider keeps the roots of the first app it served; each test has its own folders
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Granted up front so the app never stops to ask for these permissions.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.FOREGROUND_SERVICE);
        // the system applies MEDIA_PROJECTION_REQUIRES_CALLBACK only to apps targeting 34+; this app targets 30
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
    }

    @After
    public void stopThreads() {
        // Clears the recording state as soon as the test ends, before the next setUpApp waits for
        // the counting thread.
        MyService.statusRecoder = 151;
        RecorderScreen.recording = false;
    }

    /**
     * Static fields only; private ones are made accessible first.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Looks only at fields declared on the object's own class, not inherited ones; otherwise
     * NoSuchFieldException.
     */
    static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void idle() {
        // Runs only the main-looper tasks already due; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the looper clock forward, so delayed posts within that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work done on the app's own threads), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s of real time. Each round also moves the looper
        // clock 20 ms, so delayed posts from the app's threads get run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idleFor(20);
            Thread.sleep(20);
        }
        // Checked once more after the last round, so a condition met on the final round still
        // passes.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    /** MyService running with its floating widget (overlay permission granted, window switch on). */
    protected MyService startServices() {
        // Overlay permission and the window switch are set before the service is created, which
        // reads them.
        ShadowSettings.setCanDrawOverlays(true);
        settings.writeFileBoolean("open_float", true);
        // Started once, with flags 0 and start id 1.
        MyService myService = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        services.put(MyService.class, myService);
        // The other two services are only created; their starts arrive through
        // deliverStartedServices.
        services.put(ServiceRecoder.class, Robolectric.buildService(ServiceRecoder.class).create().get());
        services.put(ServiceHandlingCapture.class, Robolectric.buildService(ServiceHandlingCapture.class).create().get());
        // Sticky, so subscribers registered later still receive it.
        EventBus.getDefault().postSticky(new TranferShowWidget(true));
        idle();
        return myService;
    }

    /** Hands each service start that the app asked for to the running service, as Android does. */
    protected void deliverStartedServices() throws Exception {
        Intent intent;
        // Drains the whole queue. Starts of services not in the map are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Service service = services.get(Class.forName(intent.getComponent().getClassName()));
            // Every delivery uses start id 1.
            if (service != null) service.onStartCommand(intent, 0, 1);
        }
        idle();
    }

    /** The system's screen-capture dialog, answered by the user: the app's ActivityRequestPermission gets the result. */
    protected ActivityRequestPermission answerCaptureRequest(boolean allow) {
        // Any activities started before it are consumed from the queue.
        Intent next = nextStartedActivity(ActivityRequestPermission.class);
        ActivityController<ActivityRequestPermission> controller = Robolectric.buildActivity(ActivityRequestPermission.class, next).setup();
        // ActivityRequestPermission asked for the capture dialog through startActivityForResult;
        // this is that request.
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        // A refusal returns no data, as the system dialog does.
        shadowOf(controller.get()).receiveResult(request.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, allow ? captureGrant() : null);
        idle();
        return controller.get();
    }

    /** The next activity of that class that the app started (others started before it are skipped). */
    protected Intent nextStartedActivity(Class<?> type) {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName())));
        return next;
    }

    /** What the system's capture dialog returns on "start now": an Intent carrying a MediaProjection token. */
    protected static Intent captureGrant() {
        return captureGrant(true);
    }

    /** A grant token; an invalid one is refused by the system when the app starts the projection. */
    protected static Intent captureGrant(boolean valid) {
        // The stub accepts everything except start() on an invalid token, where it throws like a
        // reused grant.
        IMediaProjection.Stub projection = new IMediaProjection.Stub() {
            public void start(IMediaProjectionCallback callback) {
                if (!valid) throw new SecurityException("token already used");
            }
            public void stop() {}
            public boolean canProjectAudio() { return true; }
            public boolean canProjectVideo() { return true; }
            public boolean canProjectSecureVideo() { return false; }
            public int applyVirtualDisplayFlags(int flags) { return flags; }
            public void registerCallback(IMediaProjectionCallback callback) {}
            public void unregisterCallback(IMediaProjectionCallback callback) {}
            public android.app.ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
            public int getTaskId() { return -1; }
            public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) {}
            public void setTaskId(int id) {}
            public boolean isValid() { return true; }
            public void notifyVirtualDisplayCreated(int displayId) {}
        };
        Intent data = new Intent();
        // The extra the system reads when the app turns the result into a MediaProjection.
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection.asBinder());
        return data;
    }

    /** Copies a test MP4 (4 s, 64x48, H.264 + AAC) into the app's videos folder. */
    protected String copyClip(String name) throws Exception {
        // A file of the same name is overwritten.
        File out = new File(FileUntil.getFolder(app, FileUntil.TYPE_FOLDER_RECODER), name);
        try (InputStream in = getClass().getResourceAsStream("/media/clip.mp4"); FileOutputStream fos = new FileOutputStream(out)) {
            // Copies in 8 KB blocks until read() reports the end.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) fos.write(buffer, 0, read);
        }
        return out.getPath();
    }
}

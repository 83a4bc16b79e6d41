/*
 * Tests MainActivity's tabs, its settings rows and dialogs, the feedback screen, and the service's
 * floating widget and notification actions. The class subscribes to EventBus for recording-start
 * and close events, registers only in the tests that need them, and collects the events in one
 * list. Settings are written before an activity is built or an event is posted, so the code under
 * test reads them. Results are checked on views, stored settings, the MediaRecorder shadow,
 * started intents and toasts. Helpers imitate seek-bar drags and touches, and reflection reads the
 * service's private window fields.
 */
package com.garronex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.garronex.recorder.base.BaseActivity;
import com.garronex.recorder.model.recoder.RecorderScreen;
import com.garronex.recorder.model.tranfer.TranferCloseApp;
import com.garronex.recorder.model.tranfer.TranferStartRecoder;
import com.garronex.recorder.model.tranfer.TranferStatusRecoder;
import com.garronex.recorder.service.MyService;
import com.garronex.recorder.view.activity.AdviseActivity;
import com.garronex.recorder.view.activity.MainActivity;
import com.garronex.recorder.view.activity.WebViewActivity;
import com.garronex.recorder.view.fragment.LibraryImageFragment;
import com.garronex.recorder.view.fragment.library_video.HomeLibraryVideoFragment;
import com.garronex.recorder.view.fragment.setting.HomeSettingFragment;
import com.garronex.recorder.view.windows_widget.ViewHomeWidget;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestBase {
    /**
     * Filled by the two subscriber methods once a test calls register(this); each event is stored
     * as received.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onStart(TranferStartRecoder start) {
        events.add(start);
    }

    @Subscribe
    public void onClose(TranferCloseApp close) {
        events.add(close);
    }

    private MainActivity open() {
        settings.writeFileBoolean("agree_privacy", true);
        settings.writeFileBoolean("first_open", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void everyLayoutInflates() {
        MainActivity activity = open();
        // Each layout must inflate in the activity's context. The count check below fails if an
        // entry is dropped from the array.
        int[] layouts = {R.layout.activity_home, R.layout.activity_advise, R.layout.activity_video_trim, R.layout.dialog_change_speed_video,
                R.layout.dialog_confirm, R.layout.custom_choice_dialog_layout, R.layout.seekbar_choice_dialog_layout,
                R.layout.dialog_finish_recoder_video, R.layout.fragment_record, R.layout.fragment_setting, R.layout.fragment_library_video,
                R.layout.fragment_library_video_pager_all, R.layout.fragment_library_image, R.layout.fragment_library_all, R.layout.fragment_edit,
                R.layout.fragment_edit_pager_edit_video, R.layout.fragment_edit_pager_merge_video, R.layout.item_video_select_library,
                R.layout.item_video_selecct_edit_video, R.layout.item_image_library, R.layout.widget_home, R.layout.widget_menu_four_left,
                R.layout.widget_menu_four_top, R.layout.widget_menu_four_right, R.layout.widget_menu_four_bottom, R.layout.widget_camera,
                R.layout.widget_close_wd, R.layout.widget_count_time, R.layout.gray_frame_layout, R.layout.notifi_big, R.layout.notifi_small,
                R.layout.notifi_recoder, R.layout.notifi_show_popup};
        assertEquals(33, layouts.length);
        for (int layout : layouts) {
            // Inflating with a FrameLayout parent but without attaching gives the root layout
            // parameters and leaves the parent empty.
            assertNotNull(LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), false));
        }
    }

    @Test
    public void tabsSwitchFragmentsAndEditOpensVideos() {
        MainActivity activity = open();
        activity.<android.widget.RadioGroup>findViewById(R.id.rg_main).check(R.id.rb_edit);
        idle();
        assertTrue(visibleFragment(activity) instanceof LibraryImageFragment);
        activity.<android.widget.RadioGroup>findViewById(R.id.rg_main).check(R.id.rb_setting);
        idle();
        assertTrue(visibleFragment(activity) instanceof HomeSettingFragment);
        // Back pressed on the settings tab finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // An intent with the TYPE_EDIT_FM action opens directly on the video library fragment.
        MainActivity edit = Robolectric.buildActivity(MainActivity.class, new Intent(MainActivity.TYPE_EDIT_FM)).setup().get();
        idle();
        assertTrue(visibleFragment(edit) instanceof HomeLibraryVideoFragment);
    }

    private static androidx.fragment.app.Fragment visibleFragment(MainActivity activity) {
        // Returns the first visible fragment of the support manager, or null when none is visible.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) return fragment;
        }
        return null;
    }

    /** The user drags a seek bar of the parameters dialog to an item and lets go. */
    private static void slide(Dialog dialog, int id, int progress) {
        SeekBar bar = dialog.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone is not a user drag, so the dialog's listener is driven through
        // onStopTrackingTouch by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void parameterDialogSavesAndEveryItemConfiguresTheRecorder() throws Exception {
        MainActivity activity = open();
        // The summary the screen shows before any parameter is changed.
        assertEquals("240P * 1 Mbps * 15 fps", text(activity, R.id.tvSettingParam));
        String[] resolutions = app.getResources().getStringArray(R.array.labels_resolution);
        String[] bitrates = app.getResources().getStringArray(R.array.labels_bitrate);
        String[] fps = app.getResources().getStringArray(R.array.labels_fps);
        // Steps i across the longest label array and clamps each bar to its last item. For
        // example, with 3 resolutions and 5 fps labels, i = 4 keeps the resolution bar on item 2,
        // so every item of every array is tried.
        for (int i = 0; i < Math.max(resolutions.length, Math.max(bitrates.length, fps.length)); i++) {
            activity.findViewById(R.id.rlRecorderParam).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            slide(dialog, R.id.seekbar_res, Math.min(i, resolutions.length - 1));
            slide(dialog, R.id.seekbar_bitrate, Math.min(i, bitrates.length - 1));
            slide(dialog, R.id.seekbar_fps, Math.min(i, fps.length - 1));
            // The summary text is checked only after the dialog is dismissed and idle() has run.
            dialog.dismiss();
            idle();
            String shown = resolutions[Math.min(i, resolutions.length - 1)] + " * " + bitrates[Math.min(i, bitrates.length - 1)]
                    + " Mbps * " + fps[Math.min(i, fps.length - 1)] + " fps";
            assertEquals(shown, text(activity, R.id.tvSettingParam));
            // A fresh RecorderScreen reads the saved choices. Its MediaRecorder lives in a static
            // field, so it is read by reflection with a null target.
            RecorderScreen screen = new RecorderScreen(app);
            screen.initMediaRecoder();
            screen.createVirturalDisplay();
            Field field = RecorderScreen.class.getDeclaredField("mediaRecorder");
            field.setAccessible(true);
            ShadowMediaRecorder recorder = shadowOf((android.media.MediaRecorder) field.get(null));
            String b = bitrates[Math.min(i, bitrates.length - 1)];
            String f = fps[Math.min(i, fps.length - 1)];
            // A numeric bitrate label means Mbps, so '2' gives 2 * 1024 * 1024 = 2097152; the auto
            // label is treated as 3.
            assertEquals((b.equals(app.getString(R.string.auto)) ? 3 : Integer.parseInt(b)) * 1024 * 1024, recorder.getVideoEncodingBitRate());
            // The auto frame rate label gives 30 fps; any other label is parsed as the rate.
            assertEquals(f.equals(app.getString(R.string.auto)) ? 30 : Integer.parseInt(f), recorder.getVideoFrameRate());
        }
    }

    @Test
    public void orientationDialogSavesChoice() {
        MainActivity activity = open();
        assertEquals(app.getString(R.string.screen_portrait), text(activity, R.id.tvSettingOri));
        activity.findViewById(R.id.rlRecorderOri).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView_choice);
        // Item 1 is the landscape choice: picking it closes the dialog and stores true.
        list.performItemClick(null, 1, 1);
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(settings.readFileBoolean("setting_screen_oriention"));
        assertEquals(app.getString(R.string.screen_horizontal), text(activity, R.id.tvSettingOri));
    }

    @Test
    public void floatingWindowSwitch() {
        MyService service = startServices();
        MainActivity activity = open();
        // The switch starts checked while the service's widget is showing.
        Switch display = activity.findViewById(R.id.switchDisplay);
        assertTrue(display.isChecked());
        // Tapping the row unchecks the switch, shows a toast and detaches the home widget; a
        // second tap reattaches it.
        activity.findViewById(R.id.llswitchDisplay).performClick();
        idle();
        assertFalse(display.isChecked());
        assertEquals("悬浮窗已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(homeWidget(service).isAttachedToWindow());
        activity.findViewById(R.id.llswitchDisplay).performClick();
        idle();
        assertTrue(display.isChecked());
        assertTrue(homeWidget(service).isAttachedToWindow());

        // Without the overlay permission, the tap opens a dialog that asks for it.
        ShadowSettings.setCanDrawOverlays(false);
        activity.findViewById(R.id.llswitchDisplay).performClick();
        assertEquals("打开悬浮窗", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
    }

    private static ViewHomeWidget homeWidget(MyService service) {
        try {
            return (ViewHomeWidget) getField(service, "viewHomeWidget");
        } catch (Exception e) {
            // Turns the reflection's checked exception into an assertion failure, so the helper
            // can be used inside asserts.
            throw new AssertionError(e);
        }
    }

    @Test
    public void settingsRowsSaveAndShow() {
        MainActivity activity = open();
        activity.<android.widget.RadioGroup>findViewById(R.id.rg_main).check(R.id.rb_setting);
        idle();
        // Each row pairs its clickable layout with its switch, and keys holds the stored setting
        // for each row in the same order.
        int[][] rows = {{R.id.setting_audio, R.id.swAudio}, {R.id.lnHideRecordSettingRemote, R.id.swHideRecordSettingRemote},
                {R.id.lnShakePhoneSettingRemote, R.id.swSettingShake}, {R.id.lnNoCloseSettingRemote, R.id.swNoCloseSettingRemote},
                {R.id.lnOffPopUpAfterSettingRemote, R.id.swOffPopUpAfterSettingRemote}};
        String[] keys = {"setting_enable_audio", "setting_hide_window", "setting_can_shake", "setting_noclose_remote", "setting_no_popup_when_capture"};
        for (int i = 0; i < rows.length; i++) {
            boolean before = ((Switch) activity.findViewById(rows[i][1])).isChecked();
            activity.findViewById(rows[i][0]).performClick();
            // One tap on the row flips both the switch and the stored value.
            assertEquals(!before, ((Switch) activity.findViewById(rows[i][1])).isChecked());
            assertEquals(!before, settings.readFileBoolean(keys[i]));
        }
        activity.findViewById(R.id.lnCountDownSettingRemote).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView_choice);
        idle();
        // The count-down dialog marks item 1 as the current choice; idle() is run first so the
        // list has laid out its children.
        assertTrue(((android.widget.Checkable) list.getChildAt(1)).isChecked());
        // Item 3 is saved as its label string and shown in the row.
        list.performItemClick(null, 3, 3);
        assertEquals("10秒", settings.readFileString("setting_count_down"));
        assertEquals("10秒", text(activity, R.id.tvCountDownSettingRemote));
        // a switch tapped itself after the count-down choice is saved too
        activity.findViewById(R.id.swSettingShake).performClick();
        assertEquals(((Switch) activity.findViewById(R.id.swSettingShake)).isChecked(), settings.readFileBoolean("setting_can_shake"));

        activity.findViewById(R.id.settingUser).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        activity.findViewById(R.id.settingPrivacy).performClick();
        assertEquals("用户协议", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
        activity.findViewById(R.id.settingFeed).performClick();
        assertEquals(AdviseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionChecksFollowWhatTheDeviceAsksFor() throws Exception {
        MainActivity activity = open();
        // Kept so the check below can prove that no new dialog was shown.
        Dialog shown = ShadowDialog.getLatestDialog();
        // Android 8.1 has no foreground-service permission to grant: nothing is missing
        shadowOf(app).denyPermissions(android.Manifest.permission.FOREGROUND_SERVICE);
        int sdk = android.os.Build.VERSION.SDK_INT;
        // SDK_INT is changed by reflection and restored in finally, so a failure cannot leave the
        // wrong level for later tests.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 27);
        try {
            // At SDK 27 the denied foreground-service permission does not count as missing, so
            // requestSuccess shows no dialog.
            activity.requestSuccess(BaseActivity.TYPE_PERMISSTION_DRAW, false, null);
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }
        assertSame(shown, ShadowDialog.getLatestDialog());
        // write storage refused in the permission dialog: no success, the app says so and closes
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A denied result for the all-permissions request finishes the activity.
        activity.onRequestPermissionsResult(BaseActivity.REQUESTCODE_ALL_PREMISSION, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackNeedsText() {
        AdviseActivity activity = Robolectric.buildActivity(AdviseActivity.class).setup().get();
        // An empty submit only shows a toast and keeps the screen open; with text filled in,
        // submit finishes the activity.
        activity.findViewById(R.id.advise_submit).performClick();
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.advise_context)).setText("很好用");
        activity.findViewById(R.id.advise_submit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyCountDownStartsTheRecording() throws Exception {
        startServices();
        EventBus.getDefault().register(this);
        // Set once before the loop; each pass saves one count-down item, then posts one sticky
        // status event.
        settings.writeFileBoolean("setting_hide_window", true);
        String[] items = app.getResources().getStringArray(R.array.dialog_count_down_data);
        for (String item : items) {
            settings.writeFileString("setting_count_down", item);
            // Each sticky TranferStatusRecoder(160, false) must lead to one TranferStartRecoder,
            // whatever count-down item is saved.
            EventBus.getDefault().postSticky(new TranferStatusRecoder(160, false));
            idle();
        }
        // Waits until each count-down item has produced its start event.
        waitFor(() -> events.size() == items.length);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, with meta state 0, and the event
        // is dispatched straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static int openMenus(MyService service) throws Exception {
        // Counts how many of the four menu windows, named by the service's fields, are attached.
        int menus = 0;
        for (String name : new String[]{"viewMenuFourLeft", "viewMenuFourTop", "viewMenuFourRight", "viewMenuFourBotton"}) {
            if (((View) getField(service, name)).isAttachedToWindow()) menus++;
        }
        return menus;
    }

    @Test
    public void widgetTapOpensMenuAndDropOnCloseTargetClosesApp() throws Exception {
        MyService service = startServices();
        EventBus.getDefault().register(this);
        View widget = homeWidget(service).findViewById(R.id.layoutWidget);
        // A down and an up at the same spot count as a tap, which opens exactly one menu.
        touch(widget, MotionEvent.ACTION_DOWN, 10, 10);
        touch(widget, MotionEvent.ACTION_UP, 10, 10);
        idle();
        assertEquals(1, openMenus(service));
        // The widget's size field is positive while a menu is open.
        assertTrue(homeWidget(service).size > 0);
        // a drag to the left, the widget's height kept, closes the menu and is no tap (here the window's location
        // leaves out the status bar that a device adds: the finger's y makes up for it)
        android.view.WindowManager.LayoutParams home = (android.view.WindowManager.LayoutParams) getField(service, "paramsHome");
        // For example, with y = 100 and a 24 px status bar, fingerY = 100 + 10 + 24 - 2 = 132: the
        // finger ends 2 px above where it started, in window terms.
        int y = home.y, fingerY = y + 10 + (int) getField(service, "statusBarHeight") - 2;
        touch(widget, MotionEvent.ACTION_DOWN, home.x + 10, y + 10);
        // The raw x moves from 150 to 100, a drag to the left, so the up is not treated as a tap.
        touch(widget, MotionEvent.ACTION_MOVE, 150, fingerY);
        touch(widget, MotionEvent.ACTION_MOVE, 100, fingerY);
        touch(widget, MotionEvent.ACTION_UP, 100, fingerY);
        idle();
        // The widget's y is unchanged by the drag, and the open menu is closed.
        assertEquals(y, home.y);
        assertEquals(0, openMenus(service));

        android.view.WindowManager.LayoutParams close = (android.view.WindowManager.LayoutParams) getField(service, "paramsClose");
        int size = (int) getField(service, "sizeViewClose");
        int bar = (int) getField(service, "statusBarHeight");
        touch(widget, MotionEvent.ACTION_DOWN, 10, 10);
        // Drags to the centre of the close target. Its window y leaves out the status bar, so the
        // bar height is added to reach raw screen coordinates.
        touch(widget, MotionEvent.ACTION_MOVE, close.x + size / 2f, close.y + bar + size / 2f);
        touch(widget, MotionEvent.ACTION_UP, close.x + size / 2f, close.y + bar + size / 2f);
        idle();
        // Dropping on the close target posts TranferCloseApp as the latest event and removes the
        // home widget.
        assertTrue(events.get(events.size() - 1) instanceof TranferCloseApp);
        assertFalse(homeWidget(service).isAttachedToWindow());
    }

    @Test
    public void notificationButtonsPauseResumeHomeAndClose() throws Exception {
        MyService service = startServices();
        // Starting the services puts this one in the foreground under the SCREEN_LOCK_NOTIFICATION
        // id.
        assertEquals(MyService.SCREEN_LOCK_NOTIFICATION, shadowOf(service).getLastForegroundNotificationId());
        EventBus.getDefault().register(this);
        // Pause moves the status from 150 to 152 and play moves it back to 150.
        MyService.statusRecoder = 150;
        service.onStartCommand(new Intent(MyService.ACTION_PAUSE), 0, 1);
        assertEquals(152, MyService.statusRecoder);
        service.onStartCommand(new Intent(MyService.ACTION_PLAY), 0, 1);
        assertEquals(150, MyService.statusRecoder);
        // a tap on the recording notification's body opens the app
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Sends the notification's content PendingIntent; deliverStartedServices runs before the
        // started activity is looked for.
        shadowOf(notifications).getNotification(MyService.SCREEN_LOCK_NOTIFICATION).contentIntent.send();
        deliverStartedServices();
        assertNotNull(nextStartedActivity(MainActivity.class));
        // With the status at 151, ACTION_HOME also opens MainActivity.
        MyService.statusRecoder = 151;
        service.onStartCommand(new Intent(MyService.ACTION_HOME), 0, 1);
        assertEquals(MainActivity.class.getName(), nextStartedActivity(MainActivity.class).getComponent().getClassName());
        service.onStartCommand(new Intent(MyService.ACTION_CLOSE), 0, 1);
        // Close stops the service itself, and after idle() the home widget is detached.
        assertTrue(shadowOf(service).isStoppedBySelf());
        idle();
        assertFalse(homeWidget(service).isAttachedToWindow());
    }
}

package com.garronex.recorder.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseAction;
import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.base.base_interface.SaveImageSuccess;
import com.garronex.recorder.model.MergeVideo;
import com.garronex.recorder.model.capture.CaptureScreen;
import com.garronex.recorder.model.recoder.RecorderScreen;
import com.garronex.recorder.model.recoder.Shake;
import com.garronex.recorder.model.tranfer.TranferAction;
import com.garronex.recorder.model.tranfer.TranferCloseApp;
import com.garronex.recorder.model.tranfer.TranferCloseViewCamera;
import com.garronex.recorder.model.tranfer.TranferErrorCamera;
import com.garronex.recorder.model.tranfer.TranferErrorRecoder;
import com.garronex.recorder.model.tranfer.TranferPauseRecoder;
import com.garronex.recorder.model.tranfer.TranferRecordTime;
import com.garronex.recorder.model.tranfer.TranferReloadFile;
import com.garronex.recorder.model.tranfer.TranferReloadFileEdit;
import com.garronex.recorder.model.tranfer.TranferRemovePopupNotifi;
import com.garronex.recorder.model.tranfer.TranferShowDialogPermisstion;
import com.garronex.recorder.model.tranfer.TranferShowWidget;
import com.garronex.recorder.model.tranfer.TranferSizeViewClose;
import com.garronex.recorder.model.tranfer.TranferStartRecoder;
import com.garronex.recorder.model.tranfer.TranferStatusRecoder;
import com.garronex.recorder.model.tranfer.TranferStopForeground;
import com.garronex.recorder.model.tranfer.TranferStopRecoder;
import com.garronex.recorder.model.tranfer.TranferSuccessMergeVideo;
import com.garronex.recorder.view.activity.ActivityFinishCapture;
import com.garronex.recorder.view.activity.MainActivity;
import com.garronex.recorder.view.activity.ViewImageActivity;
import com.garronex.recorder.view.windows_widget.ViewCamera;
import com.garronex.recorder.view.windows_widget.ViewCloseWd;
import com.garronex.recorder.view.windows_widget.ViewCountTime;
import com.garronex.recorder.view.windows_widget.ViewFrame;
import com.garronex.recorder.view.windows_widget.ViewHomeWidget;
import com.garronex.recorder.view.windows_widget.ViewMenuFourBotton;
import com.garronex.recorder.view.windows_widget.ViewMenuFourLeft;
import com.garronex.recorder.view.windows_widget.ViewMenuFourRight;
import com.garronex.recorder.view.windows_widget.ViewMenuFourTop;
import com.perfectgames.mysdk.Util;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A started, unbound service whose instance fields are read and written both on the main thread
 * and on several worker threads; only isMoved and isStopMove are declared volatile.
 */
public class MyService extends Service {
    //region PARAMETTER
    private static final String TAG = "MyService";
    /**
     * Intent actions handled in onStartCommand; the notification buttons built in
     * startForegroundService and updateNotification deliver them back to this service through
     * PendingIntent.getService.
     */
    public final static String ACTION_RECODER = "action_recoder";
    public final static String ACTION_CAPTURE = "action_capture";
    public final static String ACTION_EYE_VIEW = "action_eye_view";
    public final static String ACTION_CLOSE = "action_close";
    public final static String ACTION_PAUSE = "action_pause";
    public final static String ACTION_HOME = "action_home";
    public final static String ACTION_PLAY = "action_play";
    public final static String ACTION_STOP = "action_stop";
    /**
     * Idle time in milliseconds after the last interaction before the check-time thread collapses
     * the bubble or closes its open menu.
     */
    public final static int TIME_SHOW_WIDGET = 4000;
    /**
     * Screen size in pixels, refreshed by getSizeScreen on each touch-down so drag limits follow a
     * rotation; public static, so it can be read without a reference to the service.
     */
    public static int HEIGTH_SCREEN;
    public static int WIDTH_SCREEN;
    /**
     * Modes held in typeShowWidget: HIDE shows viewHide, SHOW shows viewShow, MENU means a menu
     * window is attached beside the bubble, COUNT_TIME shows the elapsed-time label.
     */
    public final static int TYPE_SHOW_RECODER_MENU = -2;
    public final static int TYPE_SHOW_WIDGET_HIDE = -1;
    public final static int TYPE_SHOW_WIDGET_SHOW = 0;
    public final static int TYPE_SHOW_WIDGET_MENU = 1;
    public final static int TYPE_SHOW_COUNT_TIME = 2;
    /**
     * Edge codes returned by checkLocationParam and passed to moveParams, which uses them to pick
     * the coordinate to step and the bound that ends the slide.
     */
    public final static int MOVE_TO_TOP = 100;
    public final static int MOVE_TO_BOTTON = 101;
    public final static int MOVE_TO_LEFT = 102;
    public final static int MOVE_TO_RIGHT = 103;
    /**
     * Which menu variant is attached, kept in typeAddView so removeViewMenu removes that same
     * window; 0 means no menu is attached.
     */
    public final static int ADD_VIEW_MENU_FOUR_LEFT = 200;
    public final static int ADD_VIEW_MENU_FOUR_TOP = 201;
    public final static int ADD_VIEW_MENU_FOUR_RIGHT = 202;
    public final static int ADD_VIEW_MENU_FOUR_BOTTON = 203;
    /**
     * Time in ms of the last interaction; 0 pauses the idle timeout checked by the check-time
     * thread.
     */
    private long timeOnTouch = 0;
    /**
     * -3 matches none of the TYPE_SHOW constants, so the idle switch does nothing until
     * showWindowWidget sets SHOW.
     */
    private int typeShowWidget = -3;
    private int typeAddView = 0;
    /**
     * Written on the main thread and read by the check-time and move threads, hence volatile:
     * isMoved requests a snap to the nearest edge after a release, isStopMove ends a running snap
     * when a new touch begins.
     */
    private volatile boolean isMoved = false;
    private volatile boolean isStopMove = false;
    /**
     * paramsHome x and y captured at touch-down; compared on move and on release to tell a tap
     * (under 2 px of change) from a drag.
     */
    private int[] locationLastParamsHome = new int[]{0, 0};
    /**
     * While true the check-time thread skips its work; set by clearnAllViewWM and cleared each
     * time setTouchWindowmanager reinstalls the listeners.
     */
    private boolean stopThreadShow = false;

    Context context;

    /**
     * Size limits for the resizable camera preview, computed in getSizeScreen as screen size minus
     * 150 and a quarter of that result.
     */
    private int sizeViewCameraMinW = 0;
    private int sizeViewCameraMaxW = 0;
    private int sizeViewCameraMinH = 0;
    private int sizeViewCameraMaxH = 0;
    /**
     * sizeViewClose arrives in a TranferSizeViewClose event; sizeViewHome is the width of the
     * bubble's viewShow, read after its first layout pass and used to centre the bubble on the
     * close target.
     */
    private int sizeViewClose = 0;
    private int sizeViewHome = 0;
    private WindowManager windowManager;    //Add view above all activity
    private WindowManager.LayoutParams paramsHome, paramsMenu, paramsClose, paramsFrame, paramViewCamera;    //setting param for view
    private ViewCloseWd viewCloseWd;
    private ViewFrame viewFrame;    //View chứa frame
    private ViewHomeWidget viewHomeWidget;
    private ViewMenuFourLeft viewMenuFourLeft;
    private ViewMenuFourTop viewMenuFourTop;
    private ViewMenuFourRight viewMenuFourRight;
    private ViewMenuFourBotton viewMenuFourBotton;
    private ViewCamera viewCamera;
    private ViewCountTime viewCountTime;
    /**
     * isClearn is true while a drag hovers over the close target. isRecoder is set by
     * startNotCountDown and cleared on stop or wait; on stop it decides whether
     * RecorderScreen.filePath joins lstFilePath before a merge.
     */
    private boolean isClearn = false;
    private boolean isRecoder = false;
    /**
     * Segment paths merged by MergeVideo when a stop arrives with at least one entry; deleted and
     * emptied in checkMergeVideo once a merge result comes back.
     */
    private ArrayList<String> lstFilePath = new ArrayList<>();
    //endregion
    //region THREAD
    private Thread checkTime;   //Check time show with no action to ViewHomeWidget
    private Thread move;    //Move ViewHomeWidget to top, bottom, right, left
    /**
     * Static, so the isAlive check in runThreadCountTime also covers a counter started by an
     * earlier instance of this service.
     */
    private static Thread countTimeThread;    //Calculate time showed on menu widget when recorder screen
    /**
     * Set just before moveParams is requested and cleared when the move thread begins running, so
     * neither the check-time loop nor its posted runnables request a second snap in the gap.
     */
    private boolean isStartMovedThread = false;
    //endregion
    private CaptureScreen mCaptureScreen = null;
    /**
     * Shake detector created when setting_can_shake is on at recording start; stopped when a
     * TYPE_STOP status arrives.
     */
    private Shake shake;
    /**
     * Filled in init; converts raw touch y into window y and keeps the bubble and preview below
     * the status bar.
     */
    private static int statusBarHeight;
    /**
     * Path of the most recent successful capture; the menu's share and close actions work on this
     * path.
     */
    public static String mFileCapture = "";


    /**
     * True while viewFrame is attached, so removeViewMenu removes it only once per opened menu.
     */
    private boolean bIsShowViewFrame = false;

    /**
     * Created in init; the setting reads in this class go through it, so they depend on init
     * having run.
     */
    FileUntil fileUntil;

    //region NOTIFI
    public static String STR_ID_NOTIFI = "Notification";
    /**
     * Fixed id for the capture popup, so a new capture replaces the previous popup and
     * removePopupNotifi can cancel it by id.
     */
    private static int ID_POPUP_NOTIFI = 10;

    NotificationCompat.Builder builder;
    NotificationManager notificationManager;
    RemoteViews smallViewNotifi;

    /**
     * Id shared by startForeground and updateNotification, so each notify replaces the foreground
     * notification's content instead of adding a second notification.
     */
    public static int SCREEN_LOCK_NOTIFICATION = 1;
    //endregion
    public static int statusRecoder = 151;   //150: Starting, 151: Waiting, 152: Pause

    /**
     * Static guard so the overlay views are built only once; cleared in onDestroy and after the
     * bubble is dropped on the close target.
     */
    private static boolean createWidgeted = false;

    /**
     * Registers with EventBus first, so a sticky TranferShowWidget posted before the service
     * existed is delivered right after registration.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        // The application context, not the service itself, is later used to build overlay views
        // and start activities.
        context = getApplicationContext();
    }

    /**
     * Unregistering releases EventBus's reference to this instance; clearing createWidgeted lets a
     * new instance build the overlay again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        createWidgeted = false;
    }

    /**
     * Dispatches notification and widget intents by action; a null intent, a null action or any
     * unknown action runs init, which posts the foreground notification.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_CAPTURE:
                        // Closing system dialogs collapses the notification shade the button was
                        // tapped from; the 650 ms wait on a worker thread gives it time to
                        // disappear before the capture, which then runs on the main looper.
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        new Thread(() -> {
                            try {
                                Thread.sleep(650);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            new Handler(Looper.getMainLooper()).post(() -> {
                                captureScreen();
                            });
                        }).start();
                        break;
                    case ACTION_RECODER:
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        // false asks ServiceRecoder for a fresh recording rather than a resume.
                        startRecoder(false);
                        break;
                    case ACTION_EYE_VIEW:
                        // Toggles the floating camera preview. It uses windowManager and
                        // paramViewCamera, which exist only after showWindowWidget has run;
                        // listeners are reinstalled so a new preview gets its drag and resize
                        // handler.
                        if (viewCamera == null) {
                            viewCamera = new ViewCamera(context);
                            windowManager.addView(viewCamera, paramViewCamera);
                            setTouchWindowmanager();
                        } else {
                            viewCamera.closeCamera();
                            windowManager.removeView(viewCamera);
                            viewCamera = null;
                            setTouchWindowmanager();
                        }
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        break;
                    case ACTION_HOME:
                        Log.d(TAG, "ACTION_HOME");
                        // CLEAR_TOP reuses an existing MainActivity instance; NEW_TASK is needed
                        // because the start comes from a non-activity context.
                        Intent intentHome = new Intent(context, MainActivity.class);
                        intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentHome);
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        break;
                    case ACTION_PAUSE:
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        pauseRecoder();
                        break;
                    case ACTION_PLAY:
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        resumeRecoder();
                        break;
                    case ACTION_STOP:
                        // Stop is honoured only while recording (150) or paused (152); when idle
                        // the tap just closes the shade.
                        if (statusRecoder == 150 || statusRecoder == 152) {
                            stopRecoder();
                        }
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        break;
                    // Stops any recording, removes the overlays, tells listeners through
                    // TranferStopForeground, then drops foreground state and stops. onDestroy is
                    // also called directly here, which unregisters from EventBus and clears
                    // createWidgeted right away.
                    case ACTION_CLOSE:
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        if (RecorderScreen.recording) {
                            stopRecoder();
                        }
                        clearnAllViewWM();
                        EventBus.getDefault().post(new TranferStopForeground(true));
                        stopForeground(true);
                        stopSelf();
                        onDestroy();
                        break;
                    default:
                        init();
                        break;
                }
            } else {
                init();
            }
        } else {
            init();
        }
        // Returns the default start mode of Service for this command.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on a plain start; code that reads fileUntil or statusBarHeight relies on it having run.
     */
    private void init() {
        statusBarHeight = getStatusBarHeight();  //Get toolbar height

        //region NOTIFI   -> Add notifi foreground
        startForegroundService();
        //endregion
        fileUntil = new FileUntil(context);
    }

    /**
     * Builds the idle notification from two custom layouts, collapsed and expanded, whose buttons
     * start this service with record, capture, eye or close actions or open MainActivity, then
     * makes the service foreground with it. Also called after a recording stops to bring back this
     * idle layout.
     */
    private void startForegroundService() {
        RemoteViews notifiBig = new RemoteViews(getPackageName(), R.layout.notifi_big);
        RemoteViews notifiSmall = new RemoteViews(getPackageName(), R.layout.notifi_small);
        smallViewNotifi = new RemoteViews(getPackageName(), R.layout.notifi_recoder);
        // Prepares smallViewNotifi for later pause and resume updates; it also notifies under
        // SCREEN_LOCK_NOTIFICATION, and startForeground below then replaces that content.
        updateNotification(false);

        Intent clickHome = new Intent(this, MainActivity.class);
        clickHome.setAction("left");
        clickHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each PendingIntent gets its own request code: with FLAG_CANCEL_CURRENT, asking again
        // with the same code and an equal intent would cancel the one already attached to another
        // button.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1001, clickHome, PendingIntent.FLAG_CANCEL_CURRENT);
        notifiBig.setOnClickPendingIntent(R.id.home_big_noti, pendingIntent);
        PendingIntent pendingIntent1 = PendingIntent.getActivity(this, 1002, clickHome, PendingIntent.FLAG_CANCEL_CURRENT);
        notifiSmall.setOnClickPendingIntent(R.id.home_small_noti, pendingIntent1);

        Intent statusRecoder = new Intent(this, MyService.class);
        statusRecoder.setAction(ACTION_RECODER);
        PendingIntent pendingIntentRecoderStatus = PendingIntent.getService(this, 1003, statusRecoder, PendingIntent.FLAG_CANCEL_CURRENT);
        notifiBig.setOnClickPendingIntent(R.id.record_big_noti, pendingIntentRecoderStatus);
        PendingIntent pendingIntentRecoderStatusBig = PendingIntent.getService(this, 1004, statusRecoder, PendingIntent.FLAG_CANCEL_CURRENT);
        notifiBig.setOnClickPendingIntent(R.id.btn_status_big_noti, pendingIntentRecoderStatusBig);
        PendingIntent pendingIntentRecoderStatus1 = PendingIntent.getService(this, 10005, statusRecoder, PendingIntent.FLAG_CANCEL_CURRENT);
        notifiSmall.setOnClickPendingIntent(R.id.recoder_small_noti, pendingIntentRecoderStatus1);

        Intent screenCapture = new Intent(this, MyService.class);
        screenCapture.setAction(ACTION_CAPTURE);
        PendingIntent pendingIntentCapture = PendingIntent.getService(this, 1006, screenCapture, PendingIntent.FLAG_CANCEL_CURRENT);
        notifiBig.setOnClickPendingIntent(R.id.capture_big_noti, pendingIntentCapture);
        PendingIntent pendingIntentCapture2 = PendingIntent.getService(this, 1007, screenCapture, PendingIntent.FLAG_CANCEL_CURRENT);
        notifiSmall.setOnClickPendingIntent(R.id.capture_small_noti, pendingIntentCapture2);

        Intent viewEye = new Intent(this, MyService.class);
        viewEye.setAction(ACTION_EYE_VIEW);
        PendingIntent pendingIntentEye = PendingIntent.getService(this, 1008, viewEye, PendingIntent.FLAG_CANCEL_CURRENT);
        notifiBig.setOnClickPendingIntent(R.id.eye_big_noti, pendingIntentEye);
        PendingIntent pendingIntentEye2 = PendingIntent.getService(this, 1009, viewEye, PendingIntent.FLAG_CANCEL_CURRENT);
        notifiSmall.setOnClickPendingIntent(R.id.eye_small_noti, pendingIntentEye2);

        Intent close = new Intent(this, MyService.class);
        close.setAction(ACTION_CLOSE);
        PendingIntent pendingIntentClosse = PendingIntent.getService(this, 1010, close, PendingIntent.FLAG_CANCEL_CURRENT);
        notifiBig.setOnClickPendingIntent(R.id.close_big_noti, pendingIntentClosse);
        PendingIntent pendingIntentClosse2 = PendingIntent.getService(this, 1011, close, PendingIntent.FLAG_CANCEL_CURRENT);
        notifiSmall.setOnClickPendingIntent(R.id.close_small_noti, pendingIntentClosse2);


        PendingIntent pendingIntentHome = PendingIntent.getActivity(this, 1012, clickHome, PendingIntent.FLAG_CANCEL_CURRENT);

        builder = new NotificationCompat.Builder(this, STR_ID_NOTIFI)
                .setSmallIcon(R.drawable.ic_app)
                .setAutoCancel(true)
                .setCustomContentView(notifiSmall)
                .setCustomBigContentView(notifiBig)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentIntent(pendingIntentHome);

        Notification notification = builder.build();
        // Plain assignment replaces every flag the builder set, so the notification becomes
        // ongoing and the auto-cancel flag from setAutoCancel no longer applies.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // On Android O and later a channel must exist before posting; it is created once and later
        // calls reuse it, and the platform keeps an existing channel's importance and vibration
        // even if this code changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(STR_ID_NOTIFI);
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationChannel = new NotificationChannel(STR_ID_NOTIFI, STR_ID_NOTIFI, importance);
                //Set the vibration pattern for notifications. Pattern is in milliseconds with the format {delay,play,sleep,play,sleep...}
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);
            }

        } else {
            // Before O, priority is set on the notification object itself.
            notification.priority = Notification.PRIORITY_DEFAULT;
        }
        // Promotes the service to foreground; sharing the id with updateNotification lets the
        // content be swapped later without a second notification.
        startForeground(SCREEN_LOCK_NOTIFICATION, notification);
    }

    /**
     * Rebuilds the recorder-state notification from smallViewNotifi and reposts it under the
     * foreground id. Any status other than 151 shows a pause or resume button plus stop; 151 hides
     * the pause group and shows record. isPause picks whether pause or resume is offered.
     */
    private void updateNotification(boolean isPause) {
        Log.d(TAG, "updateNotification: " + isPause);
        if (statusRecoder != 151) {
            smallViewNotifi.setViewVisibility(R.id.lay_pause_recoder_notifi, View.VISIBLE);
            // While paused the button offers resume by sending ACTION_PLAY, otherwise
            // ACTION_PAUSE; the distinct codes 1020 and 1021 keep the two PendingIntents apart.
            if (isPause) {
                smallViewNotifi.setImageViewResource(R.id.pause_recoder_notifi, R.drawable.ic_btn_resume_widget);
                smallViewNotifi.setTextViewText(R.id.text_pause_recoder_notifi, getString(R.string.resume));
                Intent pauseRecoder = new Intent(this, MyService.class);
                pauseRecoder.setAction(ACTION_PLAY);
                PendingIntent pauseRecoderIntent = PendingIntent.getService(this, 1020, pauseRecoder, PendingIntent.FLAG_CANCEL_CURRENT);
                smallViewNotifi.setOnClickPendingIntent(R.id.pause_recoder_notifi, pauseRecoderIntent);
            } else {
                smallViewNotifi.setImageViewResource(R.id.pause_recoder_notifi, R.drawable.ic_btn_pause_widget);
                smallViewNotifi.setTextViewText(R.id.text_pause_recoder_notifi, getString(R.string.pause));
                Intent pauseRecoder = new Intent(this, MyService.class);
                pauseRecoder.setAction(ACTION_PAUSE);
                PendingIntent pauseRecoderIntent = PendingIntent.getService(this, 1021, pauseRecoder, PendingIntent.FLAG_CANCEL_CURRENT);
                smallViewNotifi.setOnClickPendingIntent(R.id.pause_recoder_notifi, pauseRecoderIntent);
            }
            // While recording or paused, the record slot turns into a stop button that sends
            // ACTION_STOP.
            smallViewNotifi.setImageViewResource(R.id.record_recoder_notifi, R.drawable.ic_btn_stop_widget);
            smallViewNotifi.setTextViewText(R.id.text_record_recoder_notifi, getString(R.string.stop));
            Intent stopRecoder = new Intent(this, MyService.class);
            stopRecoder.setAction(ACTION_STOP);
            PendingIntent stopRecoderIntent = PendingIntent.getService(this, 1022, stopRecoder, PendingIntent.FLAG_CANCEL_CURRENT);
            smallViewNotifi.setOnClickPendingIntent(R.id.record_recoder_notifi, stopRecoderIntent);
        } else {
            // INVISIBLE keeps the space of the pause group in the layout, whereas GONE would
            // collapse it.
            smallViewNotifi.setViewVisibility(R.id.lay_pause_recoder_notifi, View.INVISIBLE);
            smallViewNotifi.setImageViewResource(R.id.record_recoder_notifi, R.drawable.ic_record);
            smallViewNotifi.setTextViewText(R.id.text_record_recoder_notifi, getString(R.string.record));
            Intent recoder = new Intent(this, MyService.class);
            recoder.setAction(ACTION_RECODER);
            PendingIntent recoderIntent = PendingIntent.getService(this, 1023, recoder, PendingIntent.FLAG_CANCEL_CURRENT);
            smallViewNotifi.setOnClickPendingIntent(R.id.record_recoder_notifi, recoderIntent);
        }
        Intent screenCapture = new Intent(this, MyService.class);
        screenCapture.setAction(ACTION_CAPTURE);
        PendingIntent pendingIntentCapture = PendingIntent.getService(this, 1024, screenCapture, PendingIntent.FLAG_CANCEL_CURRENT);
        smallViewNotifi.setOnClickPendingIntent(R.id.capture_recoder_notifi, pendingIntentCapture);

        Intent viewEye = new Intent(this, MyService.class);
        viewEye.setAction(ACTION_EYE_VIEW);
        PendingIntent pendingIntentEye = PendingIntent.getService(this, 1025, viewEye, PendingIntent.FLAG_CANCEL_CURRENT);
        smallViewNotifi.setOnClickPendingIntent(R.id.live_recoder_notifi, pendingIntentEye);

        Intent clickHome = new Intent(this, MyService.class);
        clickHome.setAction(ACTION_HOME);
        PendingIntent pendingIntentHome = PendingIntent.getService(this, 1026, clickHome, PendingIntent.FLAG_CANCEL_CURRENT);
        smallViewNotifi.setOnClickPendingIntent(R.id.home_recoder_notifi, pendingIntentHome);


        // Tapping the notification body sends ACTION_HOME to this service, which opens
        // MainActivity.
        PendingIntent contentPendingIntent = PendingIntent.getService(this, 1027, clickHome, PendingIntent.FLAG_CANCEL_CURRENT);

        builder = new NotificationCompat.Builder(this, STR_ID_NOTIFI)
                .setSmallIcon(R.drawable.ic_app)
                .setAutoCancel(true)
                .setCustomContentView(smallViewNotifi)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentIntent(contentPendingIntent);

        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(STR_ID_NOTIFI);
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationChannel = new NotificationChannel(STR_ID_NOTIFI, STR_ID_NOTIFI, importance);
                //Set the vibration pattern for notifications. Pattern is in milliseconds with the format {delay,play,sleep,play,sleep...}
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);
            }

        } else {
            // This path uses high priority before O, while startForegroundService uses default
            // priority.
            notification.priority = Notification.PRIORITY_HIGH;
        }
        // notify under the foreground id replaces the shown content while the service stays in the
        // foreground.
        notificationManager.notify(SCREEN_LOCK_NOTIFICATION, notification);

    }

    /**
     * Reads the display size and derives the camera preview limits. Example: 1080 by 1920 gives
     * max width 930, min width 232, max height 1770 and min height 442.
     */
    private void getSizeScreen() {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        WIDTH_SCREEN = size.x;
        HEIGTH_SCREEN = size.y;
        sizeViewCameraMaxW = WIDTH_SCREEN - 150;
        sizeViewCameraMinW = sizeViewCameraMaxW / 4;
        sizeViewCameraMaxH = HEIGTH_SCREEN - 150;
        sizeViewCameraMinH = sizeViewCameraMaxH / 4;
    }

    /**
     * Builds every overlay view once, places the bubble and the close target, then starts the idle
     * timer and touch handling. Only the close view and the bubble are attached here; menus,
     * frame, camera and count-down views are attached on demand.
     */
    private void showWindowWidget() {
        windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        context = getApplicationContext();
        if (context == null) {
            Log.d(TAG, "showWindowWidget context = null");
        } else {
            Log.d(TAG, "showWindowWidget context = " + context);
        }
        viewHomeWidget = new ViewHomeWidget(context);
        viewMenuFourBotton = new ViewMenuFourBotton(context);
        viewMenuFourRight = new ViewMenuFourRight(context);
        viewMenuFourTop = new ViewMenuFourTop(context);
        viewMenuFourLeft = new ViewMenuFourLeft(context);
        viewCountTime = new ViewCountTime(context);
        viewFrame = new ViewFrame(context);
        viewFrame.setWeightSum(1f);

        // Must run before the bubble position below, which reads WIDTH_SCREEN and HEIGTH_SCREEN.
        getSizeScreen();
        viewHomeWidget.viewHide.setVisibility(View.GONE);
        viewHomeWidget.tvTimeValue.setVisibility(View.GONE);

        // Each overlay gets its own LayoutParams, so moving one window never shifts another.
        paramsHome = getBaseParams();
        paramsClose = getBaseParams();
        paramsMenu = getBaseParams();
        paramsFrame = getBaseParams();
        paramViewCamera = getBaseParams();
        viewCloseWd = new ViewCloseWd(context);


        //region PARAMETTER VIEW FRAME
        paramsFrame.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // The frame fills the screen, so a touch anywhere outside the menu reaches its listener
        // and closes the menu.
        paramsFrame.width = WindowManager.LayoutParams.MATCH_PARENT;
        paramsFrame.height = WindowManager.LayoutParams.MATCH_PARENT;
        paramsFrame.x = 0;
        paramsFrame.y = 0;
        //endregion

        //region PARAMETTER VIEW CAMERA
        paramViewCamera.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // The camera preview starts 10 px from the top-left corner.
        paramViewCamera.x = 10;
        paramViewCamera.y = 10;
        //endregion

        paramsMenu.x = -100;
        paramsMenu.y = -100;


        //region SET PARAMETTERS FOR HOME WIDGET
        viewHomeWidget.measure(0, 0);
        // measure(0, 0) is an unspecified measure, giving the bubble's natural size before it is
        // attached. Example: screen 1080 by 1920, status bar 63 and size 150 give x 930, flush
        // right, and y 853, centred below the status bar.
        int sizeHomeWidget = viewHomeWidget.getMeasuredHeight();
        paramsHome.x = WIDTH_SCREEN - sizeHomeWidget;
        paramsHome.y = (HEIGTH_SCREEN - statusBarHeight - sizeHomeWidget) / 2;
        viewHomeWidget.viewShow.setVisibility(View.VISIBLE);
        Log.d(TAG, "paramsHome:x:" + paramsHome.x + ", y:" + paramsHome.y);
        //endregion

        //region ADD VIEW
        try {
            // The close target is added first and hidden, so the bubble added after it sits on
            // top; a failure is logged and the method goes on.
            windowManager.addView(viewCloseWd, paramsClose);
            windowManager.addView(viewHomeWidget, paramsHome);
            viewCloseWd.setVisibility(View.GONE);
            windowManager.updateViewLayout(viewHomeWidget, paramsHome);
        } catch (Exception e) {
            Log.e(TAG, "showWindowWidget:" + e.getLocalizedMessage());
        }

        //endregion

        if (Build.VERSION.SDK_INT >= 23) {
            Log.d(TAG, "isfloatOpen = " + isFlotOpen());
            // From API 23 the bubble is visible only with overlay permission and the open_float
            // setting on; otherwise it is made invisible.
            if (Settings.canDrawOverlays(context) && isFlotOpen()) {
                viewHomeWidget.setVisibility(View.VISIBLE);
            } else {
                viewHomeWidget.setVisibility(View.INVISIBLE);
            }
        }

        // Width is 0 until the first layout pass, so it is read in a posted runnable; the
        // drag-to-close snap uses it to centre the bubble on the target.
        viewHomeWidget.viewShow.post(new Runnable() {
            @Override
            public void run() {
                sizeViewHome = viewHomeWidget.viewShow.getWidth();
            }
        });

        // Starting in SHOW with timeOnTouch set to now makes the bubble collapse after
        // TIME_SHOW_WIDGET if it is left untouched.
        typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
        runThreadCheckTimeShow();
        setTouchWindowmanager();
        timeOnTouch = System.currentTimeMillis();

    }

    /**
     * Reads the stored open_float flag through its own FileUntil rather than the field.
     */
    private boolean isFlotOpen() {
        FileUntil fileUntil = new FileUntil(context);
        return fileUntil.readFileBoolean("open_float");
    }

    /**
     * Base params shared by all floating windows: wrap content, translucent, not focusable so key
     * input keeps going to the app underneath, and top-left gravity so x and y are offsets from
     * the top-left corner.
     */
    private WindowManager.LayoutParams getBaseParams() {
        WindowManager.LayoutParams param;
        // TYPE_APPLICATION_OVERLAY is the overlay type required from Android O, while older
        // versions use TYPE_PHONE; FLAG_LAYOUT_NO_LIMITS on O lets a window sit partly off screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            param = new WindowManager.LayoutParams
                    (   /*int width*/ WindowManager.LayoutParams.WRAP_CONTENT
                            , /*int height*/  WindowManager.LayoutParams.WRAP_CONTENT
                            , /*int type*/ WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            , /*int flags*/ WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            , PixelFormat.TRANSLUCENT);
        } else {
            param = new WindowManager.LayoutParams
                    (   /*int width*/ WindowManager.LayoutParams.WRAP_CONTENT
                            , /*int height*/  WindowManager.LayoutParams.WRAP_CONTENT
                            , /*int type*/ WindowManager.LayoutParams.TYPE_PHONE
                            , /*int flags*/ WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            , PixelFormat.TRANSLUCENT);
        }

        param.gravity = Gravity.TOP | Gravity.LEFT;       //Define the position of the window within its parent.
        return param;
    }

    /**
     * Looks up the framework dimension named status_bar_height; returns 0 when the id is not
     * found, so callers still work, just without the offset.
     */
    private int getStatusBarHeight() {
        //Find the identifier with the given name in the given package.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {//Trả về mục giá trị cụ thể theo ID
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Installs touch listeners on the bubble, the menu frame and, when present, the camera
     * preview, and lets the check-time thread run again. Called after most overlay changes; each
     * call replaces the listeners rather than adding more.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setTouchWindowmanager() {  //Đợi sự kiến thay đổi layout của các widget
        stopThreadShow = false;  //Let the check-time thread run again

        //setTouch for view home width
        viewHomeWidget.findViewById(R.id.layoutWidget).setOnTouchListener(new View.OnTouchListener() {
            // xValue and yValue keep the finger's offset from the bubble's top-left at touch-down,
            // so dragging keeps that offset instead of snapping the corner under the finger.
            private float xLayout, yLayout, xTouch, yTouch;
            int[] temp = new int[2];
            int xValue, yValue;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.layoutWidget) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            // Refreshes the screen size in case of rotation and stops any edge
                            // snap still running.
                            getSizeScreen();
                            isStopMove = true;
                            // Unless the time label is showing, a touch expands the collapsed
                            // bubble and pauses the idle timer by zeroing timeOnTouch.
                            if (typeShowWidget != TYPE_SHOW_COUNT_TIME) {
                                viewHomeWidget.viewHide.setVisibility(View.GONE);
                                viewHomeWidget.tvTimeValue.setVisibility(View.GONE);
                                viewHomeWidget.viewShow.setVisibility(View.VISIBLE);
                                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                                timeOnTouch = 0;
                            }

                            viewHomeWidget.findViewById(R.id.layoutWidget).getLocationOnScreen(temp);
                            xLayout = temp[0];
                            yLayout = temp[1];
                            xTouch = event.getRawX();
                            yTouch = event.getRawY();
                            xValue = (int) Math.abs(xLayout - xTouch);
                            yValue = (int) Math.abs(yLayout - yTouch);
                            locationLastParamsHome[0] = paramsHome.x;
                            locationLastParamsHome[1] = paramsHome.y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The close target appears as soon as a drag starts.
                            viewCloseWd.setVisibility(View.VISIBLE);

                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            // Hit test against the close target in raw screen coordinates, so its
                            // y is shifted by the status bar height. On a hit the bubble is
                            // centred on the target: target x 440, size 200 and bubble width 120
                            // give paramsHome.x 440 + 100 - 60 = 480.
                            if (x >= paramsClose.x && x <= paramsClose.x + sizeViewClose && y >= paramsClose.y + statusBarHeight && y <= paramsClose.y + sizeViewClose + statusBarHeight) {
                                paramsHome.x = paramsClose.x + sizeViewClose / 2 - sizeViewHome / 2;
                                paramsHome.y = paramsClose.y + sizeViewClose / 2 - sizeViewHome / 2;
                                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                                isClearn = true;
                            } else {
                                isClearn = false;
                                // Dragging more than 2 px while the menu is open closes the menu,
                                // since it would no longer line up with the bubble.
                                if ((Math.abs(paramsHome.y - locationLastParamsHome[1]) > 2 || Math.abs(paramsHome.x - locationLastParamsHome[0]) > 2) && typeShowWidget == TYPE_SHOW_WIDGET_MENU) {
                                    removeViewMenu();
                                    typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
                                }
                                int sizeWidthViewHomeWidget = viewHomeWidget.getWidth();
                                int sizeHeightViewHomeWidget = viewHomeWidget.getHeight();
                                // Moves only while the whole bubble stays inside the screen and
                                // below the status bar; otherwise the event is left unconsumed and
                                // the bubble stays put. The +2 nudges y down slightly after the
                                // status bar height is removed.
                                if (x - xValue > 0 && sizeWidthViewHomeWidget + x - xValue < WIDTH_SCREEN && y - yValue > statusBarHeight && sizeHeightViewHomeWidget + y - yValue < HEIGTH_SCREEN) {
                                    paramsHome.x = x - xValue;
                                    paramsHome.y = y - yValue - statusBarHeight + 2;
                                    windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                                    viewHomeWidget.findViewById(R.id.layoutWidget).getLocationOnScreen(temp);
                                } else {
                                    return false;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Dropped on the close target: unless setting_noclose_remote is on,
                            // recording stops and the service stops; in both cases every overlay
                            // goes away and createWidgeted is cleared so a later TranferShowWidget
                            // can rebuild them.
                            if (isClearn) {
                                if (!fileUntil.readFileBoolean("setting_noclose_remote")) {
                                    if (RecorderScreen.recording)
                                        stopRecoder();
                                    stopForeground(true);
                                    EventBus.getDefault().post(new TranferCloseApp(true));
                                    stopSelf();
                                }
                                windowManager.removeView(viewCloseWd);
                                clearnAllViewWM();
                                createWidgeted = false;
                                isMoved = true;
                            } else {

                                viewCloseWd.setVisibility(View.GONE);
                                // The idle timer restarts from the moment of release.
                                timeOnTouch = System.currentTimeMillis();
                                isMoved = true;  //Call moved to edge of screen action
                                isStopMove = false;
                                // Less than 2 px of movement on both axes counts as a tap and
                                // toggles the menu: an open menu closes, the time label opens the
                                // menu while keeping the time shown, and any other form opens the
                                // menu with the icon.
                                if (Math.abs(paramsHome.y - locationLastParamsHome[1]) < 2 && Math.abs(paramsHome.x - locationLastParamsHome[0]) < 2) {

                                    if (typeShowWidget == TYPE_SHOW_WIDGET_MENU) { // from case: show menu -> remove menu
                                        removeViewMenu();
                                        typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
                                    } else if (typeShowWidget != TYPE_SHOW_WIDGET_MENU && typeShowWidget == TYPE_SHOW_COUNT_TIME) { // from case: show time -> show menu
                                        checkShowMenuWidget(true);
                                        setTouchWindowmanager();
                                    } else {    // from case: hide menu -> show menu
                                        checkShowMenuWidget(false);
                                        setTouchWindowmanager();
                                    }

                                } else {
                                    // After a real drag the bubble stays expanded, unless it is in
                                    // time-label mode.
                                    if (typeShowWidget != TYPE_SHOW_COUNT_TIME) {
                                        typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
                                    }

                                }
                            }
                            isClearn = false;
                            break;
                    }
                }
                return true;
            }
        });

        //region SET TOUCH Frame
        viewFrame.findViewById(R.id.layoutFrame).setOnTouchListener(new View.OnTouchListener() {
            // Any touch-down on the full-screen frame closes the menu; returning false leaves the
            // event unconsumed.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.layoutFrame) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            removeViewMenu();
                            break;
                    }
                }
                return false;
            }
        });
        //endregion
        if (viewCamera != null) {
            // The camera preview is dragged or resized depending on where the touch starts.
            viewCamera.findViewById(R.id.viewTextureCamera).setOnTouchListener(new View.OnTouchListener() {
                private float xLayout, yLayout, xTouch, yTouch;
                int[] temp = new int[2];
                int xValue, yValue;
                boolean enableMove = true;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            getSizeScreen();
                            viewCamera.findViewById(R.id.viewTextureCamera).getLocationOnScreen(temp);
                            xLayout = temp[0];
                            yLayout = temp[1];
                            xTouch = event.getRawX();
                            yTouch = event.getRawY();
                            Log.d(TAG, "onTouch: " + xLayout + "_" + yLayout + "_" + viewCamera.getWidth() + "_" + viewCamera.getHeight() + "_" + xTouch + "_" + yTouch);
                            // a touch in the bottom-right corner resizes instead of moving
                            enableMove = !(xTouch > xLayout + viewCamera.getWidth() - 100 && yTouch > yLayout + viewCamera.getHeight() - 100);
                            Log.d(TAG, "setTouchWindowmanager: 2222222____" + sizeViewCameraMinW);
                            // As with the bubble, the finger's offset from the preview's corner is
                            // kept while dragging.
                            xValue = (int) Math.abs(xLayout - xTouch);
                            yValue = (int) Math.abs(yLayout - yTouch);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            viewCamera.isMove();
                            if (enableMove) {
                                Log.d(TAG, "onTouch: 66666666");
                                int width = viewCamera.getWidth();
                                int height = viewCamera.getHeight();
                                int x = (int) event.getRawX();
                                int y = (int) event.getRawY();

                                // Moves only while the whole preview stays on screen and below the
                                // status bar; unlike the bubble, no status-bar correction is
                                // applied to y.
                                if (x - xValue > 0 && width + x - xValue < WIDTH_SCREEN && y - yValue > statusBarHeight && height + y - yValue < HEIGTH_SCREEN) {
                                    paramViewCamera.x = x - xValue;
                                    paramViewCamera.y = y - yValue;
                                    windowManager.updateViewLayout(viewCamera, paramViewCamera);

                                    viewCamera.findViewById(R.id.viewTextureCamera).getLocationOnScreen(temp);
                                } else {
                                    return false;
                                }
                            } else {
                                Log.d(TAG, "onTouch: move zooooom");
                                int width = viewCamera.getWidth();
                                int height = viewCamera.getHeight();
                                int x = (int) event.getRawX();
                                int y = (int) event.getRawY();

                                // A preview whose current width is already outside the limits
                                // ignores resize moves.
                                if (width < sizeViewCameraMinW || width > sizeViewCameraMaxW) {
                                    Log.d(TAG, "onTouch: utour");
                                    return false;
                                }
                                //region MOVE CONTROLLLER
                                int disCompareX = x - (int) xTouch;
                                // The larger of the x and y drag distances since the last event
                                // grows or shrinks the width. Example: moving 30 px right and 10
                                // px down turns a width of 300 into 330.
                                int disCompareY = y - (int) yTouch;
                                int viewCameraW = ((RelativeLayout.LayoutParams) viewCamera.layout.getLayoutParams()).width;
                                if (disCompareX > disCompareY) {
                                    width = viewCameraW + disCompareX;
                                } else {
                                    width = viewCameraW + disCompareY;
                                }
                                //region CHECKWIDTH
                                if (width > sizeViewCameraMaxW) {
                                    // Widths past a limit are pulled 10 px inside it. Example: max
                                    // 930 and a request of 960 give 920.
                                    width = sizeViewCameraMaxW - 10;
                                }
                                if (width < sizeViewCameraMinW) {
                                    width = sizeViewCameraMinW + 10;
                                }
                                // endregion

                                int widthImage = viewCamera.getPreviewSize().getWidth();
                                // Height follows the preview aspect, longer side over shorter, so
                                // the preview is always taller than wide. Example: a 1280 by 720
                                // preview and width 330 give 330 * 1280 / 720 = 586; an unknown
                                // size gives 0, raised to the minimum below.
                                int heightImage = viewCamera.getPreviewSize().getHeight();
                                if (widthImage > 0 && heightImage > 0) {
                                    if (widthImage > heightImage) {
                                        height = width * widthImage / heightImage;
                                    } else {
                                        height = width * heightImage / widthImage;
                                    }
                                } else {
                                    height = 0;
                                }

                                //region CHECKHEIGHT
                                if (height > sizeViewCameraMaxH) {
                                    height = sizeViewCameraMaxH - 10;
                                }
                                // Height limits clamp the same way, 10 px inside.
                                if (height < sizeViewCameraMinH) {
                                    height = sizeViewCameraMinH + 10;
                                }
                                //endregion

                                Log.d(TAG, "Move: width=" + width + ", height=" + height);

                                //region SET VALUES
                                viewCamera.layout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                                // The inner layout is resized first, then the window is laid out
                                // again so its wrap-content size follows.
                                windowManager.updateViewLayout(viewCamera, paramViewCamera);
                                //endregion

                                //endregion

                                viewCamera.findViewById(R.id.viewTextureCamera).getLocationOnScreen(temp);

                                // The current point becomes the new reference, so each move
                                // applies only its own delta.
                                xTouch = x;
                                yTouch = y;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                    }
                    // Returning false leaves every event on the preview unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * Closes the open menu: removes the frame if attached and whichever menu typeAddView names,
     * then resets menu state. With no menu open typeAddView is 0 and no menu window is removed.
     */
    private void removeViewMenu() { //Hide menu
        try {
            if (bIsShowViewFrame) {
                bIsShowViewFrame = false;
                windowManager.removeView(viewFrame);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }


        switch (typeAddView) {
            case ADD_VIEW_MENU_FOUR_LEFT:   // 200
                windowManager.removeView(viewMenuFourLeft);
                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                break;
            case ADD_VIEW_MENU_FOUR_TOP:    //201
                windowManager.removeView(viewMenuFourTop);
                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                break;
            case ADD_VIEW_MENU_FOUR_RIGHT:  //202
                windowManager.removeView(viewMenuFourRight);
                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                break;
            case ADD_VIEW_MENU_FOUR_BOTTON: //203
                windowManager.removeView(viewMenuFourBotton);
                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                break;
        }
        // Menu params return to zero before the next placement; time-label mode survives, other
        // modes go back to SHOW.
        paramsMenu.x = 0;
        paramsMenu.y = 0;
        setTouchWindowmanager();
        if (typeShowWidget != TYPE_SHOW_COUNT_TIME) {
            typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
        }
        typeAddView = 0;

    }

    /**
     * Attaches the frame and the menu chosen by typeAddView. The bubble is removed and added again
     * last so it stays above both, which requires it to be attached on entry.
     */
    private void addViewMenu() {    //Show menu widget

        windowManager.removeView(viewHomeWidget);
        windowManager.addView(viewFrame, paramsFrame);
        bIsShowViewFrame = true;
        switch (typeAddView) {
            case ADD_VIEW_MENU_FOUR_LEFT:   //200
                windowManager.addView(viewMenuFourLeft, paramsMenu);
                break;
            case ADD_VIEW_MENU_FOUR_TOP:    //201
                windowManager.addView(viewMenuFourTop, paramsMenu);
                break;
            case ADD_VIEW_MENU_FOUR_RIGHT:  //202
                windowManager.addView(viewMenuFourRight, paramsMenu);
                break;
            case ADD_VIEW_MENU_FOUR_BOTTON: //203
                windowManager.addView(viewMenuFourBotton, paramsMenu);
                break;
        }
        windowManager.addView(viewHomeWidget, paramsHome);
        setTouchWindowmanager();
        timeOnTouch = System.currentTimeMillis();
        // timeOnTouch restarts the idle timer, which closes the menu after TIME_SHOW_WIDGET.
        typeShowWidget = TYPE_SHOW_WIDGET_MENU;
    }

    private boolean bIsMergePause = false;

    /**
     * Opens the menu beside the bubble, choosing the variant by screen quadrant and nearest edge
     * and shifting the bubble where the menu would not fit. isCountTime keeps the time label
     * visible instead of the icon.
     */
    private void checkShowMenuWidget(boolean isCountTime) {
        typeShowWidget = TYPE_SHOW_WIDGET_MENU; // 1
        viewHomeWidget.viewHide.setVisibility(View.GONE);
        if (isCountTime) {
            viewHomeWidget.tvTimeValue.setVisibility(View.VISIBLE);
            viewHomeWidget.viewShow.setVisibility(View.GONE);
        } else {
            viewHomeWidget.viewShow.setVisibility(View.VISIBLE);
            viewHomeWidget.tvTimeValue.setVisibility(View.GONE);
        }
        windowManager.updateViewLayout(viewHomeWidget, paramsHome);
        Log.d(TAG, "onTouch: sau" + typeShowWidget);
        timeOnTouch = 0;

        //region ADD MENU
        int locationXleft = paramsHome.x;
        // Distances from the bubble to each screen edge; the bottom one excludes the status bar,
        // since window y starts below it.
        int locationXright = WIDTH_SCREEN - viewHomeWidget.getWidth() - paramsHome.x;
        int locationYTop = paramsHome.y;
        int locationYbotton = HEIGTH_SCREEN - statusBarHeight - viewHomeWidget.getHeight() - paramsHome.y;
        // Left half: the distance to the left edge is compared with the distance to the top or
        // bottom to choose the side menu or a top or bottom menu.
        if (locationXleft <= WIDTH_SCREEN / 2) {
            // layout top_left, bottom_left
            if (locationYTop <= HEIGTH_SCREEN / 2) {
                // Closer to the left edge than to the top: the left menu opens vertically centred
                // on the bubble.
                if (locationXleft <= locationYTop) {
                    // xử lý move menu tôp left tùy vào vtri của widget
                    if (locationYTop < viewMenuFourLeft.getHeight() / 2) {
                        // Pushes the bubble down until half the menu fits above it. Example: menu
                        // height 600, bubble 120 and y 100 give y 242, then menu y 242 - 300 + 60
                        // = 2.
                        paramsHome.y = viewMenuFourLeft.getHeight() / 2 + 2 - viewHomeWidget.getHeight() / 2;
                        windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                    }
                    if (viewMenuFourLeft.getHeight() > 0) {
                        paramsMenu.y = (paramsHome.y - viewMenuFourLeft.getHeight() / 2 + viewHomeWidget.getHeight() / 2);
                    } else {
                        // Fallback when the menu has not been measured yet and reports height 0:
                        // offset by one and a half bubble heights.
                        paramsMenu.y = (paramsHome.y - viewHomeWidget.getHeight() * 3 / 2 + 1);
                    }
                    paramsMenu.x = paramsHome.x;
                    typeAddView = ADD_VIEW_MENU_FOUR_LEFT;
                    addViewMenu();
                } else {
                    // Top menu: the bubble shifts right until half the menu width fits to its
                    // left, then the menu is centred horizontally on it.
                    if (locationXleft < viewMenuFourTop.getWidth() / 2) {
                        paramsHome.x = viewMenuFourTop.getWidth() / 2 + 2 - viewHomeWidget.getWidth() / 2;
                        windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                    }
                    if (viewMenuFourTop.getWidth() > 0) {
                        paramsMenu.x = (paramsHome.x - viewMenuFourTop.getWidth() / 2 + viewHomeWidget.getWidth() / 2);
                    } else {
                        paramsMenu.x = (paramsHome.x - viewHomeWidget.getWidth() * 3 / 2 + 1);
                    }
                    paramsMenu.y = paramsHome.y;
                    typeAddView = ADD_VIEW_MENU_FOUR_TOP;
                    addViewMenu();
                }
            } else {
                if (locationXleft <= locationYbotton) {
                    // xử lý move menu left bottom tùy vào vtri của widget
                    if (locationYTop >= HEIGTH_SCREEN - statusBarHeight - viewMenuFourLeft.getHeight() / 2) {
                        // Near the bottom the bubble is lifted so the lower half of the menu stays
                        // on screen.
                        paramsHome.y = HEIGTH_SCREEN - statusBarHeight - viewMenuFourLeft.getHeight() / 2 + 2 - viewHomeWidget.getHeight() / 2;
                        windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                    }
                    if (viewMenuFourLeft.getHeight() > 0) {
                        paramsMenu.y = (paramsHome.y - viewMenuFourLeft.getHeight() / 2 + viewHomeWidget.getHeight() / 2);
                    } else {
                        paramsMenu.y = (paramsHome.y - viewHomeWidget.getHeight() * 3 / 2 + 1);
                    }
                    paramsMenu.x = paramsHome.x;

                    typeAddView = ADD_VIEW_MENU_FOUR_LEFT;
                    addViewMenu();
                } else {

                    // Bottom menu: the bubble is pinned to the bottom edge and the menu placed one
                    // and a half bubble heights above it.
                    paramsHome.y = HEIGTH_SCREEN - statusBarHeight - viewHomeWidget.getHeight();
                    if (locationXleft <= viewMenuFourBotton.getWidth() / 2) {
                        paramsHome.x = viewMenuFourBotton.getWidth() / 2 + 2 - viewHomeWidget.getWidth() / 2;
                    }
                    windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                    if (viewMenuFourBotton.getWidth() > 0) {
                        paramsMenu.x = (paramsHome.x - viewMenuFourBotton.getWidth() / 2 + viewHomeWidget.getWidth() / 2);
                    } else {
                        paramsMenu.x = (paramsHome.x - viewHomeWidget.getWidth() * 3 / 2 + 1);
                    }
                    paramsMenu.y = (paramsHome.y - viewHomeWidget.getHeight() * 3 / 2 + 1);
                    typeAddView = ADD_VIEW_MENU_FOUR_BOTTON;
                    addViewMenu();
                }
            }
        } else {
            // layout top_right, bottom_right
            if (locationYTop <= HEIGTH_SCREEN / 2) {
                //xử lý move menu right right tùy vào vtri của widget
                if (locationXright <= locationYTop) {
                    // Right half: the bubble is pinned flush to the right edge before the right
                    // menu is placed to its left.
                    paramsHome.x = WIDTH_SCREEN - viewHomeWidget.getWidth();
                    if (locationYTop < viewMenuFourRight.getHeight() / 2) {
                        paramsHome.y = viewMenuFourRight.getHeight() / 2 + 2 - viewHomeWidget.getHeight() / 2;
                    }
                    windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                    if (viewMenuFourRight.getHeight() > 0) {
                        paramsMenu.y = (paramsHome.y - viewMenuFourRight.getHeight() / 2 + viewHomeWidget.getHeight() / 2);
                    } else {
                        paramsMenu.y = (paramsHome.y - viewHomeWidget.getHeight() * 3 / 2 + 1);
                    }
                    // The right menu starts one and a half bubble widths left of the bubble.
                    paramsMenu.x = paramsHome.x - viewHomeWidget.getWidth() * 3 / 2 + 1;
                    typeAddView = ADD_VIEW_MENU_FOUR_RIGHT;
                    addViewMenu();
                } else {
                    // Close to the right edge the bubble is pulled left so the top menu has room.
                    if (locationXleft > WIDTH_SCREEN - viewMenuFourTop.getWidth() / 2 + 3) {
                        paramsHome.x = WIDTH_SCREEN - viewMenuFourTop.getWidth() / 2 + 2 - viewHomeWidget.getWidth() / 2;
                        windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                    }
                    if (viewMenuFourTop.getWidth() > 0) {
                        paramsMenu.x = (paramsHome.x - viewMenuFourTop.getWidth() / 2 + viewHomeWidget.getWidth() / 2);
                    } else {
                        paramsMenu.x = (paramsHome.x - viewHomeWidget.getWidth() * 3 / 2 + 1);
                    }
                    paramsMenu.x = paramsHome.x - viewHomeWidget.getWidth() * 3 / 2 + 1;
                    typeAddView = ADD_VIEW_MENU_FOUR_TOP;
                    addViewMenu();
                }
            } else {
                if (locationXright <= locationYbotton) {
                    paramsHome.x = WIDTH_SCREEN - viewHomeWidget.getWidth();
                    // xử lý move menu right bottom tùy vào vtri của widget
                    if (locationYTop > HEIGTH_SCREEN - statusBarHeight - viewMenuFourRight.getHeight() / 2) {
                        paramsHome.y = HEIGTH_SCREEN - statusBarHeight - viewMenuFourRight.getHeight() / 2 + 2 - viewHomeWidget.getHeight() / 2;
                    }
                    windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                    if (viewMenuFourRight.getHeight() > 0) {
                        paramsMenu.y = (paramsHome.y - viewMenuFourRight.getHeight() / 2 + viewHomeWidget.getHeight() / 2);
                    } else {
                        paramsMenu.y = (paramsHome.y - viewHomeWidget.getHeight() * 3 / 2 + 1);
                    }
                    paramsMenu.x = paramsHome.x - viewHomeWidget.getWidth() * 3 / 2 + 1;
                    typeAddView = ADD_VIEW_MENU_FOUR_RIGHT;
                    addViewMenu();
                } else {
                    // Bottom-right: the bubble is pinned to the bottom and pulled left only when
                    // the bottom menu would run past the right edge.
                    paramsHome.y = HEIGTH_SCREEN - statusBarHeight - viewHomeWidget.getHeight();
                    if (locationXleft > WIDTH_SCREEN - viewMenuFourBotton.getWidth() / 2) {
                        paramsHome.x = WIDTH_SCREEN - viewMenuFourBotton.getWidth() / 2 + 2 - viewHomeWidget.getWidth() / 2;

                        windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                    }
                    if (viewMenuFourBotton.getWidth() > 0) {
                        paramsMenu.x = (paramsHome.x - viewMenuFourBotton.getWidth() / 2 + viewHomeWidget.getWidth() / 2);
                    } else {
                        paramsMenu.x = (paramsHome.x - viewHomeWidget.getWidth() * 3 / 2 + 1);
                    }
                    paramsMenu.y = (paramsHome.y - viewHomeWidget.getHeight() * 3 / 2 + 1);
                    typeAddView = ADD_VIEW_MENU_FOUR_BOTTON;
                    addViewMenu();
                }
            }
        }

        // Listeners are reinstalled because addViewMenu removed and re-added the bubble.
        setTouchWindowmanager();
    }

    /**
     * Starts, at most once while alive, a loop polling every 100 ms that snaps the bubble to an
     * edge after a drag and collapses it after TIME_SHOW_WIDGET of idleness. UI changes are posted
     * to the main looper because the loop runs on a worker thread.
     */
    private void runThreadCheckTimeShow() {
        if (checkTime != null && checkTime.isAlive()) {
            Log.d(TAG, "runThreadCheckTimeShow start already");
            return;
        } else {
            Log.d(TAG, "runThreadCheckTimeShow start");
        }

        checkTime = new Thread() {
            @Override
            public void run() {
                super.run();
                Log.d(TAG, "runThreadCheckTimeShow run");
                while (true) {
                    if (!stopThreadShow) {
                        // isMoved is set on release; isStartMovedThread blocks a second request
                        // before the move thread has started.
                        if (isMoved && !isStartMovedThread) {
                            Log.d(TAG, "moveParams - 1 - runThreadCheckTimeShow:" + isStartMovedThread);
                            isStartMovedThread = true;
                            moveParams(checkLocationParam());
                            isMoved = false;
                        }
                        // Idle timeout check: timeOnTouch 0 means the timer is paused, and the
                        // null checks guard the bubble and its params.
                        if (timeOnTouch != 0 && System.currentTimeMillis() - timeOnTouch > TIME_SHOW_WIDGET && viewHomeWidget != null && paramsHome != null) {
                            switch (typeShowWidget) {
                                case TYPE_SHOW_WIDGET_SHOW: {
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (statusRecoder == 150) {  //Recoder screen
                                                viewHomeWidget.viewHide.setVisibility(View.GONE);
                                                viewHomeWidget.tvTimeValue.setVisibility(View.VISIBLE);
                                                viewHomeWidget.viewShow.setVisibility(View.GONE);
                                                // While recording the bubble collapses to the
                                                // elapsed-time label, otherwise to its hidden form.
                                                typeShowWidget = TYPE_SHOW_COUNT_TIME;
                                            } else {
                                                viewHomeWidget.viewHide.setVisibility(View.VISIBLE);
                                                viewHomeWidget.tvTimeValue.setVisibility(View.GONE);
                                                viewHomeWidget.viewShow.setVisibility(View.GONE);
                                                typeShowWidget = TYPE_SHOW_WIDGET_HIDE;
                                            }

                                            try {
                                                // The bubble may be detached, for example after
                                                // clearnAllViewWM, so the layout update is skipped
                                                // then.
                                                if (viewHomeWidget.isAttachedToWindow()) {
                                                    windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                                                }
                                            } catch (IllegalArgumentException e) {
                                                Log.e(TAG, e.getMessage());
                                            }


                                            setTouchWindowmanager();
                                            // After collapsing, the bubble snaps to the nearest
                                            // edge unless a snap is already pending.
                                            if (!isStartMovedThread) {
                                                Log.d(TAG, "moveParams - 2 - runThreadCheckTimeShow: " + isStartMovedThread);
                                                isStartMovedThread = true;
                                                moveParams(checkLocationParam());
                                            }
                                        }
                                    });
                                }
                                break;
                                case TYPE_SHOW_WIDGET_MENU: {
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Closes the menu first, then collapses as in the SHOW
                                            // branch; timeOnTouch is zeroed so the timeout does
                                            // not fire again before the next touch.
                                            removeViewMenu();
                                            if (statusRecoder == 150) {  //Recoder screen
                                                viewHomeWidget.viewHide.setVisibility(View.GONE);
                                                viewHomeWidget.tvTimeValue.setVisibility(View.VISIBLE);
                                                viewHomeWidget.viewShow.setVisibility(View.GONE);
                                                typeShowWidget = TYPE_SHOW_COUNT_TIME;
                                            } else {
                                                viewHomeWidget.viewHide.setVisibility(View.VISIBLE);
                                                viewHomeWidget.tvTimeValue.setVisibility(View.GONE);
                                                viewHomeWidget.viewShow.setVisibility(View.GONE);
                                                typeShowWidget = TYPE_SHOW_WIDGET_HIDE;
                                            }
                                            try {
                                                windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                            }
                                            setTouchWindowmanager();
                                            timeOnTouch = 0;
                                            Log.d(TAG, "moveParams - 3 - runThreadCheckTimeShow");
                                            if (!isStartMovedThread) {
                                                isStartMovedThread = true;
                                                moveParams(checkLocationParam());
                                            }

                                        }
                                    });


                                }
                                break;
                            }
                        }
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        checkTime.start();
    }

    /**
     * Returns the MOVE_TO code of the edge nearest the bubble's top-left corner, with ties going
     * to top or bottom. Example: screen 1080 by 1920 and bubble at (100, 900) give left 100, right
     * 980, top 900, bottom 1020, so MOVE_TO_LEFT.
     */
    private int checkLocationParam() {
        float leftDistance = paramsHome.x;
        float rightDistance = WIDTH_SCREEN - paramsHome.x;
        float topDistance = paramsHome.y;
        float bottomDistance = HEIGTH_SCREEN - paramsHome.y;
        if (leftDistance <= rightDistance) {
            if (topDistance <= bottomDistance) {
                if (topDistance <= leftDistance) {
                    return MyService.MOVE_TO_TOP;
                } else {
                    return MyService.MOVE_TO_LEFT;
                }
            } else {
                if (bottomDistance <= leftDistance) {
                    return MyService.MOVE_TO_BOTTON;
                } else {
                    return MyService.MOVE_TO_LEFT;
                }
            }
        } else {
            if (topDistance <= bottomDistance) {
                if (topDistance <= rightDistance) {
                    return MyService.MOVE_TO_TOP;
                } else {
                    return MyService.MOVE_TO_RIGHT;
                }
            } else {
                if (bottomDistance <= rightDistance) {
                    return MyService.MOVE_TO_BOTTON;
                } else {
                    return MyService.MOVE_TO_RIGHT;
                }
            }
        }
    }

    /**
     * Slides the bubble toward the given edge 2 px per step on a worker thread, posting each new
     * position to the main looper. A call while the move thread is alive returns without starting
     * another.
     */
    private void moveParams(final int valueTypeMove) {
        if (move != null && move.isAlive()) {
            Log.d(TAG, "Start-move already");
            return;
        } else {
            move = new Thread() {
                @Override
                public void run() {
                    super.run();

                    // Cleared at start so the check-time thread may request the next snap once
                    // this one is running.
                    isStartMovedThread = false;
                    // the loop keeps running until the widget reaches the edge
                    for (int paramsspped = 1; paramsspped >= -50; ) {
                        try {
                            sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // isStopMove is set by a new touch-down, which ends the slide where the
                        // bubble is.
                        if (isStopMove) {
                            return;
                        }
                        switch (valueTypeMove) {
                            case MOVE_TO_TOP:
                                // Each case returns when its bound is reached, which is how the
                                // slide normally ends.
                                if (paramsHome.y <= 0) {
                                    return;
                                }
                                paramsHome.y -= 2;
                                paramsspped = paramsHome.y;
                                break;
                            case MOVE_TO_BOTTON:
                                // A collapsed bubble may go 15 px further past the bottom or right
                                // edge, leaving part of it off screen, which FLAG_LAYOUT_NO_LIMITS
                                // permits on Android O and later.
                                if (typeShowWidget == TYPE_SHOW_WIDGET_HIDE) {
                                    if (paramsHome.y >= (HEIGTH_SCREEN - viewHomeWidget.getHeight() - statusBarHeight + 15)) {
                                        return;
                                    }
                                } else {
                                    if (paramsHome.y >= (HEIGTH_SCREEN - viewHomeWidget.getHeight() - statusBarHeight)) {
                                        return;
                                    }
                                }
                                paramsHome.y += 2;
                                paramsspped = paramsHome.y;
                                break;
                            case MOVE_TO_LEFT:
                                if (paramsHome.x <= 0) {
                                    return;
                                }
                                paramsHome.x -= 2;
                                paramsspped = paramsHome.x;
                                break;
                            case MOVE_TO_RIGHT:
                                if (typeShowWidget == TYPE_SHOW_WIDGET_HIDE) {
                                    if (paramsHome.x > WIDTH_SCREEN - viewHomeWidget.getWidth() + 15)
                                        return;
                                } else {
                                    if (paramsHome.x >= (WIDTH_SCREEN - viewHomeWidget.getWidth())) {
                                        return;
                                    }
                                }
                                paramsHome.x += 2;
                                paramsspped = paramsHome.x;
                                break;
                        }
                        // Only the layout update is posted; paramsHome itself is changed on this
                        // worker thread and read on the main thread.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    windowManager.updateViewLayout(viewHomeWidget, paramsHome);
                                } catch (IllegalArgumentException e) {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                        });
                    }
                }
            };
            Log.d(TAG, "Start-move");
            move.start();
        }


    }

    /**
     * Returns null: the service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //region GET EVENTBUS

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSizeViewClose(TranferSizeViewClose tranferSizeViewClose) {
        // Receives the close target's size and places it centred horizontally, two sizes above the
        // bottom. Example: size 200 on 1080 by 1920 gives x 440 and y 1520. Needs paramsClose and
        // viewCloseWd from showWindowWidget.
        Log.d("556", "run:ssss ");
        if (tranferSizeViewClose != null) {
            sizeViewClose = tranferSizeViewClose.getSize();
            paramsClose.x = (WIDTH_SCREEN - sizeViewClose) / 2;
            paramsClose.y = HEIGTH_SCREEN - sizeViewClose * 2;
            Log.d(TAG, "run: " + sizeViewClose + "_" + WIDTH_SCREEN + "_" + HEIGTH_SCREEN);
            windowManager.updateViewLayout(viewCloseWd, paramsClose);
        }
    }

    /**
     * Handles menu button taps posted as TranferAction: the menu is closed first for every action,
     * then actionValue selects the work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkClickViewMenu(TranferAction tranferAction) {
        if (tranferAction != null) {
            removeViewMenu();
            switch (tranferAction.actionValue) {
                case "action_eye":
                    if (viewCamera == null) {
                        viewCamera = new ViewCamera(context);
                        windowManager.addView(viewCamera, paramViewCamera);
                        setTouchWindowmanager();
                    } else {
                        viewCamera.closeCamera();
                        windowManager.removeView(viewCamera);
                        viewCamera = null;
                        setTouchWindowmanager();
                    }
                    break;
                case "action_share":
                    ArrayList<String> lstFilePathShare = new ArrayList<>();
                    lstFilePathShare.add(mFileCapture);

                    // Replaces the VM policy with an empty one, which lifts the platform's
                    // file-URI exposure detection before the raw path is shared.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    BaseAction.shareBA(context, 100, lstFilePathShare, true);
                    break;
                case "action_pause":
                    pauseRecoder();
                    break;
                case "action_capture":
                    captureScreen();
                    break;

                case "action_close":
                    // Discards the last capture: deletes its file and asks file lists to reload
                    // with code 1300.
                    ArrayList<String> lstFilePathDelete = new ArrayList<>();
                    lstFilePathDelete.add(mFileCapture);
                    BaseAction.deleteBA(context, null, lstFilePathDelete);
                    EventBus.getDefault().post(new TranferReloadFile(true, 1300));
                    break;

                case "action_save":
                    EventBus.getDefault().post(new TranferReloadFile(true, 1300));
                    break;

                case "action_home":
                    Log.d(TAG, "checkClickViewMenu: " + statusRecoder);
                    // While recording or paused the home button acts as stop, matching the stop
                    // icon that changeButtonIconMenu puts on it.
                    if (statusRecoder == 150 || statusRecoder == 152) {
                        stopRecoder();
                    } else {
                        Intent intentHome = new Intent(context, MainActivity.class);
                        intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentHome);
                    }
                    break;

                case "action_resume":
                    resumeRecoder();
                    break;

                case "action_refresh":
                    Log.d("checkClickViewMenu", "Refresh");

                    // Resets the preview height from its current width and the preview aspect,
                    // longer over shorter, with 4:3 when the preview size is unknown. Example:
                    // width 300 with a 1920 by 1080 preview gives 533. Needs an open viewCamera.
                    int newHeightViewCamera = 0;
                    int newWidthViewCamera = 0;
                    RelativeLayout.LayoutParams layoutPrams = (RelativeLayout.LayoutParams) viewCamera.layout.getLayoutParams();
                    int widthImage = viewCamera.getPreviewSize().getWidth();
                    int heightImage = viewCamera.getPreviewSize().getHeight();
                    newWidthViewCamera = layoutPrams.width;
                    newHeightViewCamera = newWidthViewCamera * 4 / 3;   //if case: value null, auto fix 4/3
                    if (widthImage > 0 && heightImage > 0) {
                        if (widthImage > heightImage) {
                            newHeightViewCamera = newWidthViewCamera * widthImage / heightImage;
                        } else {
                            newHeightViewCamera = newWidthViewCamera * heightImage / widthImage;
                        }
                    }
                    viewCamera.layout.setLayoutParams(new RelativeLayout.LayoutParams(newWidthViewCamera, newHeightViewCamera));
                    windowManager.updateViewLayout(viewCamera, paramViewCamera);
                    break;

                case "action_reecord":

                    // The record button cycles state: recording pauses, paused resumes, idle
                    // starts a new recording.
                    if (statusRecoder == 150) {
                        pauseRecoder();
                        changeButtonIconMenu();
                    } else if (statusRecoder == 152) {
                        resumeRecoder();
                    } else {
                        Log.d(TAG, "checkStopRecoder: 9999");

                        startRecoder(false);
                    }
                    break;
            }
        }
    }

    /**
     * On a camera failure the preview window is removed if attached and the reference dropped, so
     * the next eye action creates a new preview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkErrorCamera(TranferErrorCamera tranferErrorCamera) {
        if (tranferErrorCamera != null) {
            if (tranferErrorCamera.isError()) {
                try {
                    windowManager.removeView(viewCamera);
                } catch (RuntimeException e) {   //Exe when not add in windows
                    e.printStackTrace();
                }
                viewCamera = null;
                setTouchWindowmanager();
            }
        }
    }

    /**
     * Sticky, so a request posted before this service registered still arrives; the event is
     * removed afterwards so it is not redelivered, and createWidgeted stops the overlay from being
     * built twice.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkShowWidget(TranferShowWidget tranferShowWidget) {
        if (tranferShowWidget != null) {
            if (tranferShowWidget.isEnable()) {
                Log.d(TAG, "checkShowWidget: " + createWidgeted);
                if (!createWidgeted) {
                    createWidgeted = true;
                    showWindowWidget();
                }
            }
            EventBus.getDefault().removeStickyEvent(tranferShowWidget);
        }
    }

    /**
     * Closes the preview only when one exists, releasing the camera before removing its window.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkCloseViewCamera(TranferCloseViewCamera tranferCloseViewCamera) {
        if (tranferCloseViewCamera != null) {
            if (tranferCloseViewCamera.isClose() && viewCamera != null) {
                viewCamera.closeCamera();
                windowManager.removeView(viewCamera);
                viewCamera = null;
                setTouchWindowmanager();
            }
        }
    }

    /**
     * isRemoveView true removes every overlay; false re-adds the bubble on the main looper and
     * restarts the idle timer and touch handling. An addView failure, such as for an already
     * attached bubble, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkShowDialogPermisstion(TranferShowDialogPermisstion tranferShowDialogPermisstion) {
        Log.d(TAG, "checkShowDialogPermisstion: " + tranferShowDialogPermisstion.isRemoveView());
        if (tranferShowDialogPermisstion != null && windowManager != null) {
            if (tranferShowDialogPermisstion.isRemoveView()) {
                clearnAllViewWM();
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopThreadShow = false;
                        try {
                            viewHomeWidget.setVisibility(View.VISIBLE);
                            windowManager.addView(viewHomeWidget, paramsHome);
                        } catch (Exception e) {
                        }
                        typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
                        runThreadCheckTimeShow();
                        setTouchWindowmanager();
                        timeOnTouch = System.currentTimeMillis();
                    }
                });
            }
        }
    }

    /**
     * On a recorder error shows a red toast carrying the event's message and asks ServiceRecoder
     * to start again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkErrorRecoder(TranferErrorRecoder tranferErrorRecoder) {
        if (tranferErrorRecoder != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                Util.showRedToast("视频录制失败，请重启软件。" + tranferErrorRecoder.getMessage());
                startRecoder(false);
            });
        }
    }
    //endregion

    private void clearnAllViewWM() {
        // Detaches the bubble, the four menus and the frame, each in its own try so one failure
        // does not leave the rest attached; stopThreadShow halts the idle and snap work. Camera,
        // count-down and close views are left as they are.
        stopThreadShow = true;

        //region REMOVE VIEW
        try {
            if (viewHomeWidget.isAttachedToWindow())
                windowManager.removeView(viewHomeWidget);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (viewMenuFourBotton.isAttachedToWindow())
                windowManager.removeView(viewMenuFourBotton);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (viewMenuFourRight.isAttachedToWindow())
                windowManager.removeView(viewMenuFourRight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (viewMenuFourTop.isAttachedToWindow())
                windowManager.removeView(viewMenuFourTop);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (viewMenuFourLeft.isAttachedToWindow())
                windowManager.removeView(viewMenuFourLeft);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (viewFrame.isAttachedToWindow())
                windowManager.removeView(viewFrame);
            bIsShowViewFrame = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //endregion

    }

    /**
     * Delegates to ServiceRecoder; the action string carries the resume flag, and each call in
     * this class passes false.
     */
    private void startRecoder(boolean isResume) {
        Intent intent = new Intent(context, ServiceRecoder.class);
        if (isResume) {
            intent.setAction("True");
        } else {
            intent.setAction("False");
        }
        startService(intent);   //Start recoder in ServiceRecoder
    }

    /**
     * Returns this service to idle: bubble re-added and expanded, status 151, idle icons and
     * notification, then a sticky TranferStopRecoder announcing the stop. The addView failure for
     * an already attached bubble is caught and logged.
     */
    private void stopRecoder() {
        try {
            windowManager.addView(viewHomeWidget, paramsHome);
        } catch (RuntimeException e) {   //When viewhome was addded
            e.printStackTrace();
        }
        viewHomeWidget.tvTimeValue.setVisibility(View.GONE);
        viewHomeWidget.viewHide.setVisibility(View.GONE);
        viewHomeWidget.viewShow.setVisibility(View.VISIBLE);
        Log.d(TAG, "checkChangeStatusRecoder: 12123");
        typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
        statusRecoder = 151;
        changeButtonIconMenu();


        setTouchWindowmanager();
        // Rebuilds the idle foreground notification, replacing the recording layout.
        startForegroundService();

        // Sticky, so a subscriber that registers later still receives the final state.
        EventBus.getDefault().postSticky(new TranferStopRecoder(statusRecoder, false));
    }

    /**
     * Pausing sets status 152, which the counter thread reads to freeze the count and blink the
     * label; the notification switches to offer resume.
     */
    private void pauseRecoder() {
        statusRecoder = 152;
        updateNotification(true);
        changeButtonIconMenu();
        RecorderScreen.RecordPause(true);
        EventBus.getDefault().postSticky(new TranferPauseRecoder(true));
    }

    /**
     * Status 150 lets the counter thread continue counting from where the pause froze it.
     */
    private void resumeRecoder() {
        statusRecoder = 150; //Starting
        updateNotification(false);
        changeButtonIconMenu();
        RecorderScreen.RecordPause(false);
        EventBus.getDefault().postSticky(new TranferPauseRecoder(false));
    }

    /**
     * Hides the menu and bubble so they are not in the shot, then starts CaptureScreen; the
     * callback shows the bubble again whatever the result.
     */
    private void captureScreen() {
        SaveImageSuccess saveImageSuccess = new SaveImageSuccess() {
            @Override
            public void success(boolean isSuccess, String fileName) {
                viewHomeWidget.setVisibility(View.VISIBLE);
                if (isSuccess) {
                    EventBus.getDefault().post(new TranferReloadFile(true, 1300));


                    // Unless setting_no_popup_when_capture is on, a successful capture vibrates,
                    // shows a toast and posts a popup notification with a thumbnail and view,
                    // share and delete buttons.
                    if (!fileUntil.readFileBoolean("setting_no_popup_when_capture")) {
                        BaseAction.playVibrator(context);
                        Util.showGreenToast("截屏成功!");
                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


                        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notifi_show_popup);
                        // The full image file is decoded for the thumbnail.
                        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                        views.setImageViewBitmap(R.id.img_capture, bitmap);
                        //region IMAGEVIEW
                        Intent intent = new Intent(context, ViewImageActivity.class);
                        intent.setAction("view_image");

                        intent.setData(Uri.parse(fileName));

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Two PendingIntents wrap the same view intent under different codes: one
                        // for tapping the body, one for the check button.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1013, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                        PendingIntent pendingIntentVeiw = PendingIntent.getActivity(context, 1014, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        views.setOnClickPendingIntent(R.id.btn_check_success_capture, pendingIntentVeiw);
                        //endregion

                        //region SHARE
                        Intent intentShare = new Intent(context, ServiceHandlingCapture.class);
                        // Share and delete go to ServiceHandlingCapture, with the image path as
                        // the intent data.
                        intentShare.setAction("share_image");

                        intentShare.setData(Uri.parse(fileName));

                        PendingIntent pendingIntentShare = PendingIntent.getService(context, 1015, intentShare, PendingIntent.FLAG_UPDATE_CURRENT);
                        views.setOnClickPendingIntent(R.id.btn_share_capture, pendingIntentShare);
                        //endregion

                        //region DELETE
                        Intent intentDelte = new Intent(context, ServiceHandlingCapture.class);
                        intentDelte.setAction("delete_image");

                        intentDelte.setData(Uri.parse(fileName));

                        PendingIntent pendingIntentDelete = PendingIntent.getService(context, 1016, intentDelte, PendingIntent.FLAG_UPDATE_CURRENT);
                        //endregion
                        views.setOnClickPendingIntent(R.id.btn_delete_capture, pendingIntentDelete);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "success_capture")
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.ic_app)
                                .setCustomContentView(views)
                                .setColor(context.getResources().getColor(R.color.colorPrimary))
                                .setContentIntent(pendingIntent)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            // On O and later the capture channel has low importance; before O the
                            // builder gets high priority instead.
                            NotificationChannel notificationChannel = notificationManager.getNotificationChannel("success_capture");
                            if (notificationChannel == null) {
                                int importance = NotificationManager.IMPORTANCE_LOW;
                                notificationChannel = new NotificationChannel("success_capture", "ds", importance);
                                //Set the vibration pattern for notifications. Pattern is in milliseconds with the format {delay,play,sleep,play,sleep...}
                                notificationChannel.setVibrationPattern(new long[]{0});
                                notificationManager.createNotificationChannel(notificationChannel);
                            }

                        } else {
                            builder.setPriority(Notification.PRIORITY_HIGH);
                        }
                        builder.setCustomBigContentView(views);

                        notificationManager.notify(ID_POPUP_NOTIFI, builder.build());

                        // Stores the path for the menu's share and close actions, then opens
                        // ActivityFinishCapture through the handler.
                        mFileCapture = fileName;
                        handlerShowImage.sendMessage(handlerShowImage.obtainMessage());
                    }
                } else {
                    Util.showRedToast("截屏失败!");
                }
            }
        };
        removeViewMenu();
        viewHomeWidget.setVisibility(View.GONE);
        if (mCaptureScreen == null) {
            mCaptureScreen = new CaptureScreen(context, saveImageSuccess);
        }
        mCaptureScreen.startCapture();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs it, the main thread
     * for a service, so the activity is started from there.
     */
    private Handler handlerShowImage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(context, ActivityFinishCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    };

    /**
     * Cancels the capture popup on request; notificationManager stays null until a notification
     * has been built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removePopupNotifi(TranferRemovePopupNotifi tranferRemovePopupNotifi) {
        if (tranferRemovePopupNotifi != null) {
            if (tranferRemovePopupNotifi.isRemove() && notificationManager != null) {
                notificationManager.cancel(ID_POPUP_NOTIFI);
            }
        }
    }

    /**
     * Reacts to ServiceRecoder status: TYPE_RUN runs the optional count-down and the recording UI,
     * TYPE_STOP finishes files and resets the UI, TYPE_WAIT clears isRecoder. The sticky event is
     * removed after handling so the same status is not handled twice.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkChangeStatusRecoder(TranferStatusRecoder tranferStatusRecoder) {
        if (null != tranferStatusRecoder) {
            switch (tranferStatusRecoder.getStatus()) {
                case ServiceRecoder.TYPE_RUN:
                    removeViewMenu();

                    // A resume skips the count-down, and so does missing overlay permission, since
                    // the count-down is drawn as an overlay.
                    if (!tranferStatusRecoder.isPause()) {
                        if (!Settings.canDrawOverlays(context)) {
                            startNotCountDown();
                        } else {
                            // The count-down setting is a number with a seconds suffix; the
                            // alternative suffix form is mapped to s first, and a value without s
                            // starts at once.
                            String countTimeCustom = fileUntil.readFileString("setting_count_down").replace("秒", "s");
                            if (countTimeCustom.contains("s")) {
                                try {
                                    if (viewHomeWidget.isAttachedToWindow())
                                        windowManager.removeView(viewHomeWidget);
                                } catch (Exception e) {
                                }
                                if (!viewCountTime.isAttachedToWindow()) {
                                    windowManager.addView(viewCountTime, paramsFrame);
                                }

                                // Leading number, for example 3s gives 3; kept in a one-element
                                // array so the worker thread and its posted runnables share it.
                                int[] count = {Integer.parseInt(countTimeCustom.split("s")[0])};
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        // Each tick shows the number for 700 ms, then hides it for
                                        // 300 ms, so a setting of 3 takes about 3 s.
                                        while (count[0] > 0) {
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    viewCountTime.setVisibility(View.VISIBLE);
                                                    viewCountTime.setCountTime(count[0]);
                                                }
                                            });
                                            try {
                                                sleep(700);
                                                Handler mainHandler2 = new Handler(Looper.getMainLooper());
                                                mainHandler2.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        viewCountTime.setCountTime(count[0] - 1);
                                                        viewCountTime.setVisibility(View.GONE);
                                                    }
                                                });
                                                sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            count[0]--;
                                        }
                                        // Recording is requested only after the count-down has
                                        // finished.
                                        EventBus.getDefault().post(new TranferStartRecoder(true));

                                        boolean isShake = fileUntil.readFileBoolean("setting_can_shake");
                                        if (isShake) {
                                            //region SHAKE

                                            Shake.ShakeListener listener = new Shake.ShakeListener() {
                                                @Override
                                                public void hearShake() {
                                                    if (RecorderScreen.recording && isShake) {
                                                        stopRecoder();
                                                        BaseAction.playVibrator(context);
                                                    }
                                                }
                                            };
                                            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                                            shake = new Shake(listener);
                                            shake.start(sensorManager);
                                            //endregion
                                        }

                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // With setting_hide_window on, all overlays go away
                                                // during recording; otherwise the bubble returns in
                                                // time-label mode. Both paths set status 150 and
                                                // start the elapsed-time counter.
                                                if (fileUntil.readFileBoolean("setting_hide_window")) {
                                                    clearnAllViewWM();

                                                    statusRecoder = 150; //Starting
                                                    changeButtonIconMenu();
                                                    updateNotification(false);
                                                } else {
                                                    if (viewCountTime.isAttachedToWindow())
                                                        windowManager.removeView(viewCountTime);
                                                    windowManager.addView(viewHomeWidget, paramsHome);
                                                    viewHomeWidget.tvTimeValue.setVisibility(View.VISIBLE);
                                                    viewHomeWidget.viewHide.setVisibility(View.GONE);
                                                    viewHomeWidget.viewShow.setVisibility(View.GONE);
                                                    statusRecoder = 150;
                                                    typeShowWidget = TYPE_SHOW_COUNT_TIME;
                                                    Log.d(TAG, "changeButtonIconMenu: ");
                                                    updateNotification(false);
                                                    changeButtonIconMenu();
                                                    setTouchWindowmanager();
                                                }
                                                runThreadCountTime();
                                            }
                                        });
                                    }
                                }.start();


                            } else {
                                startNotCountDown();
                            }
                        }
                    } else {
                        startNotCountDown();
                    }
                    break;
                case ServiceRecoder.TYPE_STOP:
                    if (shake != null) shake.stop();
                    // Earlier segments exist: the current file is appended when this run began
                    // through startNotCountDown, and all segments are merged; bIsMergePause tells
                    // checkMergeVideo the merge came from here.
                    if (lstFilePath.size() >= 1) {
                        if (isRecoder) {
                            bIsMergePause = true;
                            lstFilePath.add(RecorderScreen.filePath);
                            new MergeVideo(context, true, FileUntil.TYPE_FOLDER_RECODER).execute(new ArrayList[]{lstFilePath});
                        } else {
                            if (lstFilePath.size() > 1) {
                                bIsMergePause = true;
                                new MergeVideo(context, true, FileUntil.TYPE_FOLDER_RECODER).execute(new ArrayList[]{lstFilePath});
                            } else {
                                // A single segment is kept only when CheckRecordFileValid accepts
                                // the recorder's file; otherwise the list's files are deleted and
                                // a failure toast is shown.
                                if (!CheckRecordFileValid(RecorderScreen.filePath)) {
                                    BaseAction.deleteBA(context, null, lstFilePath);
                                    Util.showRedToast(getString(R.string.record_fail));
                                } else {
                                    showDialogPreview(lstFilePath.get(0));
                                    Util.showGreenToast(getString(R.string.record_finish));
                                }

                                Log.d(TAG, "checkChangeStatusRecoder: ");
                            }
                        }
                    } else {
                        // No segments: the file RecorderScreen wrote is deleted when shorter than
                        // 3 s or unreadable, otherwise a preview is offered.
                        if (!CheckRecordFileValid(RecorderScreen.filePath)) {
                            ArrayList<String> lstFilePathDelete = new ArrayList<>();
                            lstFilePathDelete.add(RecorderScreen.filePath);
                            BaseAction.deleteBA(context, null, lstFilePathDelete);
                            Util.showRedToast(getString(R.string.record_fail));
                        } else {
                            showDialogPreview(RecorderScreen.filePath);
                            Util.showGreenToast(getString(R.string.record_finish));
                        }

                    }

                    // Brings the bubble back in its expanded idle form; the failure when it is
                    // already attached is caught and logged.
                    try {
                        windowManager.addView(viewHomeWidget, paramsHome);
                    } catch (RuntimeException e) {   //Exe when not add in windows
                        e.printStackTrace();
                    }
                    viewHomeWidget.tvTimeValue.setVisibility(View.GONE);
                    viewHomeWidget.viewHide.setVisibility(View.GONE);
                    viewHomeWidget.viewShow.setVisibility(View.VISIBLE);
                    Log.d(TAG, "checkChangeStatusRecoder: 1");
                    typeShowWidget = TYPE_SHOW_WIDGET_SHOW;
                    statusRecoder = 151;
                    changeButtonIconMenu();
                    startForegroundService();

                    setTouchWindowmanager();

                    isRecoder = false;
                    // Code 1301 and the sticky edit-list event ask file lists to refresh after a
                    // recording.
                    EventBus.getDefault().post(new TranferReloadFile(true, 1301));
                    EventBus.getDefault().postSticky(new TranferReloadFileEdit(true));
                    break;
                case ServiceRecoder.TYPE_WAIT:
                    isRecoder = false;
                    break;
            }

            EventBus.getDefault().removeStickyEvent(tranferStatusRecoder);

        }
    }

    /**
     * Accepts a video only if MediaPlayer can open it and it lasts at least 3000 ms. Any open or
     * prepare failure leaves duration 0, so a 2.5 s or unreadable file returns false. prepare runs
     * synchronously on the caller's thread, and the player is released after the check.
     */
    private boolean CheckRecordFileValid(String path) {
        MediaPlayer mp = new MediaPlayer();
        int duration = 0;
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(path);
            mp.prepare();
            duration = mp.getDuration();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        mp.release();
        return duration >= 3000;
    }

    /**
     * Handles only recorder merges. Segment files are deleted and the list cleared whatever the
     * outcome; on success bIsMergePause selects a validity check with a toast instead of the
     * preview dialog, and the flag is reset at the end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkMergeVideo(TranferSuccessMergeVideo tranferSuccessMergeVideo) {
        Log.d(TAG, "checkMergeVideo: ");
        if (tranferSuccessMergeVideo != null && tranferSuccessMergeVideo.getTypeTranfer() == TranferSuccessMergeVideo.TYPE_MERGE_RECODER) {
            Log.d(TAG, "checkMergeVideo:555 ");
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            BaseAction.deleteBA(context, null, lstFilePath);
            lstFilePath.clear();
            if (tranferSuccessMergeVideo.isSuccess()) {
                if (bIsMergePause) {
                    if (!CheckRecordFileValid(tranferSuccessMergeVideo.getPathFile())) {
                        ArrayList<String> lstFilePathDelete = new ArrayList<>();
                        lstFilePathDelete.add(tranferSuccessMergeVideo.getPathFile());
                        BaseAction.deleteBA(context, null, lstFilePathDelete);
                        Util.showRedToast(getString(R.string.record_fail));
                    } else {
                        Util.showGreenToast(getString(R.string.record_finish));
                    }
                } else {
                    showDialogPreview(tranferSuccessMergeVideo.getPathFile());
                }
                EventBus.getDefault().post(new TranferReloadFile(true, 1301));
            } else {
                Util.showRedToast("合并失败");
            }
            bIsMergePause = false;
        }
    }

    /**
     * Posts RecordingPreview for the file to the main looper unless setting_no_popup_when_capture
     * is on, the same setting that suppresses capture popups.
     */
    private void showDialogPreview(String fileName) {
        if (!fileUntil.readFileBoolean("setting_no_popup_when_capture")) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new RecordingPreview(this, fileName));
        }
    }

    /**
     * Starts recording at once: posts TranferStartRecoder, switches the overlay to hidden or
     * time-label mode by setting_hide_window, starts the elapsed-time counter and optional
     * shake-to-stop, and marks isRecoder.
     */
    private void startNotCountDown() {
        EventBus.getDefault().post(new TranferStartRecoder(true));

        if (fileUntil.readFileBoolean("setting_hide_window")) {
            clearnAllViewWM();

            statusRecoder = 150; //Starting
            changeButtonIconMenu();
            updateNotification(false);
        } else {
            try {
                windowManager.addView(viewHomeWidget, paramsHome);
            } catch (Exception e) {
            }
            viewHomeWidget.tvTimeValue.setVisibility(View.VISIBLE);
            viewHomeWidget.viewHide.setVisibility(View.GONE);
            viewHomeWidget.viewShow.setVisibility(View.GONE);
            statusRecoder = 150;
            typeShowWidget = TYPE_SHOW_COUNT_TIME;
            Log.d(TAG, "changeButtonIconMenu: ");
            updateNotification(false);
            changeButtonIconMenu();
            setTouchWindowmanager();
        }
        runThreadCountTime();

        boolean isShake = fileUntil.readFileBoolean("setting_can_shake");
        if (isShake) {
            //region SHAKE
            Shake.ShakeListener listener = new Shake.ShakeListener() {
                @Override
                public void hearShake() {
                    // A shake stops only while RecorderScreen reports recording, then vibrates as
                    // feedback.
                    if (RecorderScreen.recording && isShake) {
                        stopRecoder();
                        BaseAction.playVibrator(context);
                    }
                }
            };
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            shake = new Shake(listener);
            shake.start(sensorManager);
            //endregion
        }

        isRecoder = true;
    }

    /**
     * Sets record and home icons and labels on all four menu variants so whichever opens next
     * matches statusRecoder: 150 shows pause and stop, 152 resume and stop, and any other value
     * record and home.
     */
    private void changeButtonIconMenu() {
        Log.d(TAG, "changeButtonIconMenu: " + statusRecoder);
        int recordWord = R.string.record, homeWord = R.string.home;
        switch (statusRecoder) {
            case 150: //Start recoder // PAUSE
                viewMenuFourLeft.btnRecord.setImageResource(R.drawable.ic_btn_pause_widget);
                viewMenuFourLeft.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                viewMenuFourTop.btnRecord.setImageResource(R.drawable.ic_btn_pause_widget);
                viewMenuFourTop.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                viewMenuFourRight.btnRecord.setImageResource(R.drawable.ic_btn_pause_widget);
                viewMenuFourRight.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                viewMenuFourBotton.btnRecord.setImageResource(R.drawable.ic_btn_pause_widget);
                viewMenuFourBotton.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                recordWord = R.string.pause;
                homeWord = R.string.stop;
                break;

            // The default case sits between the others; every case breaks, so their order does not
            // change the result.
            default: //Stop recoder // RECODE
                viewMenuFourLeft.btnRecord.setImageResource(R.drawable.ic_record);
                viewMenuFourLeft.btnHome.setImageResource(R.drawable.ic_home);
                viewMenuFourTop.btnRecord.setImageResource(R.drawable.ic_record);
                viewMenuFourTop.btnHome.setImageResource(R.drawable.ic_home);
                viewMenuFourRight.btnRecord.setImageResource(R.drawable.ic_record);
                viewMenuFourRight.btnHome.setImageResource(R.drawable.ic_home);
                viewMenuFourBotton.btnRecord.setImageResource(R.drawable.ic_record);
                viewMenuFourBotton.btnHome.setImageResource(R.drawable.ic_home);
                break;

            case 152: //Pause recoder  // RESUME
                Log.d(TAG, "changeButtonIconMenu: pausweee");
                viewMenuFourLeft.btnRecord.setImageResource(R.drawable.ic_btn_resume_widget);
                viewMenuFourLeft.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                viewMenuFourTop.btnRecord.setImageResource(R.drawable.ic_btn_resume_widget);
                viewMenuFourTop.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                viewMenuFourRight.btnRecord.setImageResource(R.drawable.ic_btn_resume_widget);
                viewMenuFourRight.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                viewMenuFourBotton.btnRecord.setImageResource(R.drawable.ic_btn_resume_widget);
                viewMenuFourBotton.btnHome.setImageResource(R.drawable.ic_btn_stop_widget);
                recordWord = R.string.resume;
                homeWord = R.string.stop;
                break;
        }
        // Labels use the string ids chosen above, which default to record and home.
        for (View menu : new View[]{viewMenuFourLeft, viewMenuFourTop, viewMenuFourRight, viewMenuFourBotton}) {
            ((TextView) menu.findViewById(R.id.tvRecordMenu)).setText(recordWord);
            ((TextView) menu.findViewById(R.id.tvHomeMenu)).setText(homeWord);
        }
    }

    /**
     * Formats seconds as mm:ss with zero padding, and minutes are never split into hours.
     * Examples: 5 gives 00:05, 75 gives 01:15, 3725 gives 62:05.
     */
    static public String changeCountTimeToString(int timeCount) {
        String strTimeCount = "";
        if (timeCount < 60) {//tu 0s den 59s
            if (timeCount < 10)
                strTimeCount = "00:0" + timeCount;
            else {
                strTimeCount = "00:" + timeCount;
            }
        } else {//tu 1p0s
            int timeLeft = timeCount % 60;//seconds left over
            timeCount = timeCount / 60;//60s -> 1p
            if (timeCount < 10) {
                if (timeLeft < 10)
                    strTimeCount = "0" + timeCount + ":0" + timeLeft;
                else
                    strTimeCount = "0" + timeCount + ":" + timeLeft;
            } else {
                if (timeLeft < 10)
                    strTimeCount = timeCount + ":0" + timeLeft;
                else
                    strTimeCount = timeCount + ":" + timeLeft;
            }

        }
        return strTimeCount;
    }

    /**
     * Keeps one counter thread at a time, since the reference is static. It starts at 0 seconds
     * and publishes the time every loop as TranferRecordTime, and on the bubble label when the
     * float window is shown, until status returns to 151.
     */
    private void runThreadCountTime() {   //Calculate time is showed on menu widget when recorder screen
        if (countTimeThread != null && countTimeThread.isAlive()) {
            Log.d(TAG, "runThreadCountTime start already");
            return;
        } else {
            Log.d(TAG, "runThreadCountTime start");
        }
        final int[] countTime = {0};
        countTimeThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The hide-window setting is read once, so changing it during a recording does not
                // affect this run.
                final boolean showFloatWindow = !fileUntil.readFileBoolean("setting_hide_window");
                while (statusRecoder != 151) {
                    final String timeValue = changeCountTimeToString(countTime[0]);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new TranferRecordTime(timeValue));
                            if (showFloatWindow) {
                                viewHomeWidget.tvTimeValue.setText(timeValue);
                                viewHomeWidget.viewShow.setVisibility(View.GONE);
                                viewHomeWidget.viewHide.setVisibility(View.GONE);
                                viewHomeWidget.tvTimeValue.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    try {
                        // While paused the count is frozen and the label blinks: blank for 400 ms,
                        // then the time for 600 ms.
                        if (statusRecoder == 152) {
                            if (showFloatWindow) {
                                Handler mainHandler2 = new Handler(Looper.getMainLooper());
                                mainHandler2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewHomeWidget.tvTimeValue.setText("");
                                    }
                                });
                                sleep(400);
                                Handler mainHandler3 = new Handler(Looper.getMainLooper());
                                mainHandler3.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewHomeWidget.tvTimeValue.setText(timeValue);
                                    }
                                });
                                sleep(600);
                            }
                        } else {
                            // While recording each loop adds one second, so the shown time
                            // approximates recorded seconds without the paused time.
                            sleep(1000);
                            countTime[0] = countTime[0] + 1;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        countTimeThread.start();
    }

}

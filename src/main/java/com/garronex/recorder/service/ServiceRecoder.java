/*
 * Drives screen recording through one RecorderScreen held in a static field, shared across service
 * instances and created on demand. Start intents begin recording, and the action "True" selects
 * resume mode. After that, control arrives as EventBus events on the main thread, with the service
 * registered for its whole lifetime. Stop events end the recording, with or without saving, and
 * drop the recorder so the next start builds a new one.
 */
package com.garronex.recorder.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.garronex.recorder.model.recoder.RecorderScreen;
import com.garronex.recorder.model.tranfer.TranferCaptureWhenRecoder;
import com.garronex.recorder.model.tranfer.TranferStartRecoder;
import com.garronex.recorder.model.tranfer.TranferStatusRecoder;
import com.garronex.recorder.model.tranfer.TranferStopForeground;
import com.garronex.recorder.model.tranfer.TranferStopRecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceRecoder extends Service {
    boolean isResume = false;
    boolean notifiIsShow = false;
    /**
     * Static so the recorder outlives a recreated service. Null means no recorder exists, and
     * every start path creates one before use.
     */
    static RecorderScreen recorderScreen;
    Context context;

    private static final int ID_NOTIFI_RECODER = 10;
    /**
     * Status codes for TranferStatusRecoder. Only TYPE_STOP is posted here.
     */
    public static final int TYPE_RUN = 160;
    public static final int TYPE_STOP = 161;
    public static final int TYPE_WAIT = 162;
    private static final String STRID_NOTIFI_RECODER = "Notification";
    RemoteViews smallViewNotifi;
    NotificationCompat.Builder builder;
    NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so events are handled only while the
        // service exists. A sticky stop event posted earlier is delivered on registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        Log.d("checkStopRecoder", "ServiceRecoder onStartCommand");
        if (intent!=null){
            // Only the exact action "True" requests resume mode. Any other non-null action starts
            // with false.
            if (intent.getAction().equals("True")){
                if (recorderScreen!=null){
                    recorderScreen.startRecord(true);
                }else {
                    recorderScreen = new RecorderScreen(context);
                    recorderScreen.startRecord(true);
                }
            }else{
                if (recorderScreen!=null){
                    recorderScreen.startRecord(false);
                }else {
                    recorderScreen = new RecorderScreen(context);
                    recorderScreen.startRecord(false);
                }
            }
        }else{
            // A null intent, as on a system restart, also starts with resume set to false.
            if (recorderScreen!=null){
                recorderScreen.startRecord(false);
            }else {
                recorderScreen = new RecorderScreen(context);
                recorderScreen.startRecord(false);
            }
        }

        // Uses the default start mode, so after a system restart the null-intent branch above
        // runs.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Does nothing below Android 5.0 (API 21), where screen capture is unavailable. Otherwise it
     * stops only if RecorderScreen reports an active recording, then always drops the recorder so
     * the next start creates a fresh one.
     */
    private void stopRecoder(boolean isSave){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Log.d("TranferStopRecoder", "stopRecoder: ");
            if (RecorderScreen.recording) recorderScreen.stopRecord(isSave);
            recorderScreen = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops further event delivery to this destroyed instance.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkStopFore(TranferStopForeground stopForeground){
        if (stopForeground!= null){
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }
    }

    /**
     * Sticky, so a request posted before this service registered is still delivered. Each case
     * removes the event once it has acted, except a no-save stop with no recorder, which keeps it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void checkStopRecoder(TranferStopRecoder stopRecoder){
        Log.d("checkStopRecoder", "checkStopRecoder: "+"0000000000000");
        if (stopRecoder!= null){
            switch (stopRecoder.getType()){
                case 152: // stop and save
                    // Removed before stopping, so the event is cleared even when no recorder
                    // exists.
                    EventBus.getDefault().removeStickyEvent(stopRecoder);
                    if (recorderScreen != null){
                        stopRecoder(true);
                    }
                    break;
                case 151: // stop without saving
                    if (recorderScreen != null){
                        stopRecoder(false);
                        EventBus.getDefault().removeStickyEvent(stopRecoder);
                    }else {
                        // With no recorder to stop, the stop event stays sticky and a sticky
                        // stopped status is posted for subscribers.
                        EventBus.getDefault().postSticky(new TranferStatusRecoder(TYPE_STOP, false));
                    }
                    break;
                case 150: // start or resume
                    // Reuses the existing recorder or creates one and passes the event's resume
                    // flag. The event is removed afterwards on every API level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        if (recorderScreen != null){
                            recorderScreen.startRecord(stopRecoder.isResume());
                        } else {
                            recorderScreen = new RecorderScreen(context);
                            recorderScreen.startRecord(stopRecoder.isResume());
                        }
                    }
                    EventBus.getDefault().removeStickyEvent(stopRecoder);

                    break;
                default:
                    break;
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkStartRecoder(TranferStartRecoder startRecoder){
        if (startRecoder!= null){
            if (startRecoder.isStart()){
                // Calls run() on the existing recorder, which an earlier start or resume must
                // already have created.
                recorderScreen.run();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkClickCapture(TranferCaptureWhenRecoder captureWhenRecoder){
        // Only logs; no capture action is taken here.
        Log.d("3333333", "checkClickCapture: ");
    }
}

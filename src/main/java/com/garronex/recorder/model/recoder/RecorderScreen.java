/*
 * Records the screen to an MP4 file by feeding a MediaProjection virtual display into a
 * MediaRecorder surface, with settings read through FileUntil. startRecord reads the audio and
 * orientation settings, requestPermission checks runtime permissions, and createMediaProject
 * obtains a projection, asking the user through ActivityRequestPermission when no grant is stored;
 * recoder then only posts a RUN status event. run does the actual start by configuring the
 * recorder, creating the display and starting recording. The recorder, projection, grant, output
 * path and recording flag are static, so CaptureScreen and the static pause call share them with
 * the current instance.
 */
package com.garronex.recorder.model.recoder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.garronex.recorder.R;
import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.base.base_interface.IResnpondCapture;
import com.garronex.recorder.base.base_interface.ISuccessRequesrPermission;
import com.garronex.recorder.model.tranfer.TranferErrorRecoder;
import com.garronex.recorder.model.tranfer.TranferPermissiontoActivity;
import com.garronex.recorder.model.tranfer.TranferRequestCaptureScreen;
import com.garronex.recorder.model.tranfer.TranferStartRecoder;
import com.garronex.recorder.model.tranfer.TranferStatusRecoder;
import com.garronex.recorder.model.tranfer.TranferStopForeground;
import com.garronex.recorder.service.ServiceRecoder;
import com.garronex.recorder.view.activity.ActivityRequestPermission;
import com.perfectgames.mysdk.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RecorderScreen implements ISuccessRequesrPermission {
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * The user's capture grant, static so that later instances build a projection from it without
     * showing the system prompt.
     */
    static Intent intenData = null;
    public static String TAG = "RecoderScreen";
    public static String filePath = "";
    private MediaProjectionManager mediaProjectionManager;
    private static MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    public static MediaProjection mediaProjection;

    /**
     * Screen size in pixels from getSizeScreen; HEIGHT_SCREEN is made even, and the error listener
     * lowers it by one more.
     */
    private int WIDTH_SCREEN = 0;
    private int HEIGHT_SCREEN = 0;

    private Context context;

    /**
     * LANDSCAPE has the same value as Configuration.ORIENTATION_LANDSCAPE, which is what
     * initMediaRecoder and createVirturalDisplay compare against when they swap width and height.
     */
    public static final int LANDSCAPE = 2;
    public static final int PORTRAIT = 1;
    private static int mOrientation = PORTRAIT;

    /**
     * Set only after mediaRecorder.start succeeds in run, and cleared by stopRecord; CaptureScreen
     * reads it to decide whether to borrow the projection and keep it running.
     */
    public static boolean recording = false;

    boolean enableAudio;
    private FileUntil fileUntil;

    public RecorderScreen(Context context) {
        this.context = context;
        fileUntil = new FileUntil(context);
        getSizeScreen();
        mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Each new instance replaces the static recorder, so RecordPause acts on the recorder of
        // the most recently built instance.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                // On a recorder error, the stored flag makes later getSizeScreen calls take one
                // more pixel off the height, and this instance's height drops by one now; the
                // error event is posted a second after the stop-foreground event, on a separate
                // thread.
                fileUntil.writeFileBoolean("setting_custom_height", true);
                HEIGHT_SCREEN = HEIGHT_SCREEN - 1;
                EventBus.getDefault().post(new TranferStopForeground(true));
                new Thread(() -> {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new TranferErrorRecoder("Error recoder: " + what + "_" + extra));
                }).start();
            }
        });
    }

    public void requestPermission(boolean isResum) {
        // Runtime permissions apply from API 23; RECORD_AUDIO is requested only when audio is
        // enabled, and when nothing is missing the projection step runs at once.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> listPermission = new ArrayList<>();
            if (enableAudio && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) listPermission.add(Manifest.permission.RECORD_AUDIO);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (listPermission.isEmpty()) createMediaProject(isResum);
            else {
                // This instance is passed along as the callback, so the permission activity's
                // answer returns through onSuccsee; the event is sticky so the activity started
                // next still receives it.
                TranferPermissiontoActivity transferToActivity = new TranferPermissiontoActivity(130, listPermission, this);
                EventBus.getDefault().postSticky(transferToActivity);

                Intent intent = new Intent(context, ActivityRequestPermission.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        } else {
            createMediaProject(isResum);
        }
    }

    public static void setItenData(Intent intent) {
        intenData = intent;
    }

    private void recoder(boolean isResume) {
        // Without a projection a STOP status is posted; otherwise a RUN status carrying isResume
        // is posted sticky from a new thread, and no recording is started here.
        if (mediaProjection == null) {
            EventBus.getDefault().postSticky(new TranferStatusRecoder(ServiceRecoder.TYPE_STOP, false));
            return;
        }
        new Thread(() -> EventBus.getDefault().postSticky(new TranferStatusRecoder(ServiceRecoder.TYPE_RUN, isResume))).start();
    }

    public void run() {
        // Order matters: the recorder must be prepared before its surface can back the virtual
        // display, and start comes last. Any exception is only printed, which leaves recording
        // false.
        try {
            initMediaRecoder();
            createVirturalDisplay();
            mediaRecorder.start();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createMediaProject(boolean isResume) {
        Log.d(TAG, "createMediaProject: isResume:" + isResume);
        // With no stored grant, the capture intent and a callback go out as a sticky event while
        // the permission activity starts in a new task; a granted result is stored, and the
        // projection is built from a clone of it.
        if (intenData == null) {
            Intent intent = mediaProjectionManager.createScreenCaptureIntent();
            IResnpondCapture iResnpondCapture = new IResnpondCapture() {
                @Override
                public void onRespontCapture(boolean isSucces, int resultCode, Intent data) {
                    if (isSucces) {
                        intenData = data;
                        mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, (Intent) intenData.clone());
                        recoder(isResume);
                    } else {
                        Util.showRedToast(context.getString(R.string.not_enable_capture));
                        EventBus.getDefault().post(new TranferStartRecoder(false));
                    }
                }
            };
            Intent intent1 = new Intent(context, ActivityRequestPermission.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent1);
            EventBus.getDefault().postSticky(new TranferRequestCaptureScreen(intent, 130, iResnpondCapture));
        } else {
            try {
                // A stored grant is reused without prompting; if building the projection from it
                // throws, failure is reported by a toast and a start event carrying false.
                mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, intenData);
                recoder(isResume);
            } catch (Exception e) {
                Log.e("recdev", "crash: ");
                intenData = null; // the saved grant is refused: the next start asks again
                Util.showRedToast(context.getString(R.string.not_enable_capture));
                EventBus.getDefault().post(new TranferStartRecoder(false));
            }

        }
    }

    public void startRecord(boolean isResume) {
        Log.d(TAG, "startRecord: isResume = " + isResume);
        enableAudio = fileUntil.readFileBoolean("setting_enable_audio");
        // The orientation setting is read before permissions are requested, so it holds for the
        // recording that follows.
        SetConfig(fileUntil.readFileBoolean("setting_screen_oriention") ? LANDSCAPE : PORTRAIT);
        requestPermission(isResume);
    }

    public void stopRecord(boolean isNextRecord) {
        // Stop, reset and release run only while recording; stop can throw when no data was
        // captured yet, and the reset after it returns the recorder to its initial state for the
        // next run.
        if (isRecording()) {
            try {
                mediaRecorder.stop();
                Log.d(TAG, "Media recorder stopped.");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Did you get what the exception was?");
            }

            mediaRecorder.reset();
            if (virtualDisplay != null) virtualDisplay.release(); // null when it could not be created
            mediaProjection.stop();
            mediaProjection = null;

            // WAIT is posted when another recording is to follow and STOP otherwise, with
            // isNextRecord passed along.
            EventBus.getDefault().postSticky(new TranferStatusRecoder(isNextRecord ? ServiceRecoder.TYPE_WAIT : ServiceRecoder.TYPE_STOP, isNextRecord));

        }
        // Cleared in every case, so a call in any state leaves the flag false.
        recording = false;
    }


    public void getSizeScreen() {
        Display display;
        Point point = new Point();
        // This assigns the windowManager field declared further down in the class.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        display.getSize(point);
        WIDTH_SCREEN = point.x;
        HEIGHT_SCREEN = point.y;


        // An odd height, or the flag set by the error listener, takes one pixel off: 2341 becomes
        // 2340, and with the flag set an even 2340 becomes 2339.
        if (fileUntil.readFileBoolean("setting_custom_height") || HEIGHT_SCREEN % 2 == 1)
            HEIGHT_SCREEN = HEIGHT_SCREEN - 1;
    }

    public void createVirturalDisplay() {
        // The resolution setting is used as the display density: a stored value such as 720P
        // becomes 720. A value that does not parse throws from here up to run's catch.
        String resolution = fileUntil.readFileString("setting_resolution").replaceAll("P", "").trim();
        int dpi = Integer.valueOf(resolution);
        int width, height;
        // In landscape the screen's width and height are swapped, matching the recorder size set
        // in initMediaRecoder.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = HEIGHT_SCREEN;
            height = WIDTH_SCREEN;
        } else {
            width = WIDTH_SCREEN;
            height = HEIGHT_SCREEN;
        }

        try {
            Log.d(TAG, "createVirturalDisplay: 1111");
            // The display renders into the recorder's input surface, so frames go straight to the
            // encoder; a failure here is only logged.
            virtualDisplay = mediaProjection.createVirtualDisplay(TAG, width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, mediaRecorder.getSurface(), null, null);

            Log.d(TAG, "createVirturalDisplay: 2222");
        } catch (Exception e) {
            Log.d(TAG, "createVirturalDisplay: error");
        }
    }

    public void initMediaRecoder() {
        int width = WIDTH_SCREEN;
        int height = HEIGHT_SCREEN;

        // MediaRecorder needs its sources before the output format, and the format before the
        // output file, encoders and size, with prepare last; these calls keep that order.
        if (enableAudio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = HEIGHT_SCREEN;
            height = WIDTH_SCREEN;
        }


        // Each recording gets a new output path, stored in the static filePath, and the file is
        // created ahead of time if it is missing.
        filePath = FileUntil.getFileName(context, FileUntil.TYPE_FOLDER_RECODER);
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.d(TAG, "create file error:" + e.getMessage());
            }
        }
        mediaRecorder.setOutputFile(filePath);
        if (enableAudio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);


        mediaRecorder.setVideoSize(width, height);

        // A bit rate setting such as 8 Mbps keeps its first word, 8, so the encoder gets 8 * 1024
        // * 1024 = 8388608 bits per second; the auto setting keeps 3, which gives 3145728.
        String b = fileUntil.readFileString("setting_bit_rate");
        int bit_rate = 3;
        if (!b.equals(context.getString(R.string.auto))) {
            b = b.trim();
            b = b.split(" ")[0];
            bit_rate = Integer.valueOf(b.trim());
        }

        mediaRecorder.setVideoEncodingBitRate(bit_rate * 1024 * 1024);

        // The frame rate setting has any P removed and is parsed, so 60P gives 60 fps; the auto
        // setting keeps 30.
        String f = fileUntil.readFileString("setting_fps");
        int fps = 30;
        if (!f.equals(context.getString(R.string.auto))) {
            f = f.replaceAll("P", "").trim();
            fps = Integer.valueOf(f);

        }
        mediaRecorder.setVideoFrameRate(fps);


        try {
            // A prepare failure is only printed, which leaves the recorder unprepared for the
            // surface and start calls in run.
            mediaRecorder.prepare();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Log.d(TAG, "initMediaRecoder: " + fps + "___" + bit_rate);
    }


    public boolean isRecording() {
        return recording;
    }


    WindowManager windowManager;

    /**
     * The success value passed in is replaced by a fresh check of the same permissions
     * requestPermission asked for, and a grant always starts a new, not resumed, recording; below
     * API 23 nothing happens.
     */
    @Override
    public void onSuccsee(boolean success, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("##%", "onRequestPermissionsResult:eeeee " + success);
            success = true;
            if (enableAudio && context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) success = false;
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) success = false;
            if (success) {
                Log.d(TAG, "onSuccsee: ");
                createMediaProject(false);
            } else {
                Util.showRedToast(context.getString(R.string.not_enable_capture));
                EventBus.getDefault().post(new TranferStartRecoder(false));
            }
        }
    }

    public static void SetConfig(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Acts on the static recorder only while recording; pause and resume exist from Android N, so
     * on older versions the call does nothing.
     */
    public static void RecordPause(boolean isPause) {
        if (recording) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isPause) {
                    mediaRecorder.pause();
                } else {
                    mediaRecorder.resume();
                }
            }
        }
    }
}

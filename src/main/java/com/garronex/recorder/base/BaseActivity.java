/*
 * Shared base for the app's activities: it lets content draw under a transparent status bar,
 * reports resume and pause to Umeng analytics, and keeps each activity on the default EventBus
 * only between onStart and onStop. It runs three consent flows (overlay drawing, the runtime
 * storage/audio/camera/foreground-service permissions, and the screen-capture prompt), each
 * started by a show… method and finished in onRequestPermissionsResult or onActivityResult.
 * Results go to the one SuccessPermission listener as a TYPE_ code, a success flag and any result
 * Intent. The back key on MainActivity is handed to the ad SDK held by MyApplication.
 */
package com.garronex.recorder.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.garronex.recorder.model.capture.CaptureScreen;
import com.garronex.recorder.model.recoder.RecorderScreen;
import com.garronex.recorder.view.MyDialog;
import com.garronex.recorder.view.activity.MainActivity;
import com.perfectgames.mysdk.Util;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * REQUESTCODE_ values are handed to Android and matched when its result callbacks fire; the
     * TYPE_ values below are what the SuccessPermission listener receives to tell which flow
     * finished.
     */
    public static final int REQUESTCODE_ALL_PREMISSION = 102;
    public static final int TYPE_PERMISSTION_All = 80;
    public static final int REQUESTCODE_READ_FILE_PREMISSION = 101;
    public static final int REQUESTCODE_DRAW_PREMISSION = 123;
    public static final int REQUESTCODE_CAPTURE_SCREEN = 141;
    public static final int TYPE_PERMISSTION_DRAW = 81;
    public static final int TYPE_CAPTURE_SCREEN = 82;
    public static final int TYPE_PERMISSTION_FILE = 83;
    protected int indexRequestPermission = -10;
    /**
     * One listener serves every flow and must be set before any show… method runs, because only
     * the capture-screen result branch checks it for null.
     */
    SuccessPermission successPermistion;

    protected abstract void init();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Layout flags let the content extend under the status bar while keeping the insets stable
        // as bars show or hide.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ the window must draw the system bar backgrounds itself, or the
            // transparent status bar colour has no effect.
            window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with onStop, so events reach an activity only while it is
        // started; greenrobot EventBus rejects a subscriber with no @Subscribe method, so each
        // subclass needs one.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void setSuccessPermistion(SuccessPermission successPermistion) {
        this.successPermistion = successPermistion;
    }

    protected boolean checkAllPermission() {
        // Below API 23 this is always true; otherwise it is false if WRITE_EXTERNAL_STORAGE,
        // RECORD_AUDIO or CAMERA is missing, or if on API 28+ FOREGROUND_SERVICE is missing.
        // Example: API 30 with all three granted but FOREGROUND_SERVICE denied returns false.
        return Build.VERSION.SDK_INT >= 23 ? ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT >= 28 && checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED ? false : true) : true;
    }

    protected void showDialogAllPermistion() {
        // When everything is already granted or the device is below API 23, no dialog opens and
        // the listener is not called. Confirming requests all four permissions and the answer
        // arrives in onRequestPermissionsResult; backing out reports TYPE_PERMISSTION_All as
        // failed.
        if (Build.VERSION.SDK_INT >= 23 && !checkAllPermission()) {
            new MyDialog(BaseActivity.this).setTitleText("通知").setContentText("本应用功能需要授予某些权限才能使用，现在去授权？")
                    .setDetermineText("授权").setDetermineOnClickListener(() -> {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.FOREGROUND_SERVICE}, REQUESTCODE_ALL_PREMISSION);
                    }).setBackOnClickListener(() -> {
                        successPermistion.requestSuccess(TYPE_PERMISSTION_All, false, null);
                    }).show();
        }
    }

    protected void showDialogDrawPermission() {
        // Confirming opens the system overlay settings for this package and the outcome is read
        // back in onActivityResult under REQUESTCODE_DRAW_PREMISSION.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            new MyDialog(BaseActivity.this).setTitleText("打开悬浮窗").setContentText("要使用悬浮窗功能，你需要给应用授权'在其他应用上层显示'.")
                    .setDetermineText("授权").setDetermineOnClickListener(() -> {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName())), REQUESTCODE_DRAW_PREMISSION);
                    }).setBackOnClickListener(() -> {
                        successPermistion.requestSuccess(TYPE_PERMISSTION_DRAW, false, null);
                    }).show();
        } else {
            // Only when overlays are already allowed, or below API 23, does this chain on to the
            // runtime permission dialog; a grant made in the settings screen is reported as
            // TYPE_PERMISSTION_DRAW and does not chain.
            showDialogAllPermistion();
        }
    }

    /**
     * @param data screen capture request intent
     * @param type 是否先显示提示对话框
     */
    protected void showRequestCapture(final Intent data, boolean type) {
        // Both branches launch the same Intent; the dialog path can also end early, reporting
        // TYPE_CAPTURE_SCREEN as failed when backed out of.
        if (type) {
            new MyDialog(BaseActivity.this).setTitleText("通知").setContentText("本应用需要获得截屏的权限才能正常工作.")
                    .setDetermineText("去打开").setDetermineOnClickListener(() -> {
                        startActivityForResult(data, REQUESTCODE_CAPTURE_SCREEN);
                    }).setBackOnClickListener(() -> {
                        successPermistion.requestSuccess(TYPE_CAPTURE_SCREEN, false, null);
                    }).show();
        } else {
            startActivityForResult(data, REQUESTCODE_CAPTURE_SCREEN);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not read; the current state is queried again, so a partial grant counts
        // as failure. Below API 23 neither case calls the listener.
        switch (requestCode) {
            case REQUESTCODE_READ_FILE_PREMISSION:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        successPermistion.requestSuccess(TYPE_PERMISSTION_FILE, true, null);
                    } else {
                        successPermistion.requestSuccess(TYPE_PERMISSTION_FILE, false, null);
                    }
                }
                break;
            case REQUESTCODE_ALL_PREMISSION:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkAllPermission()) {
                        successPermistion.requestSuccess(TYPE_PERMISSTION_All, true, null);
                    } else {
                        successPermistion.requestSuccess(TYPE_PERMISSTION_All, false, null);
                    }
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two switches on the same code: at most one case matches, so each result reaches one
        // branch.
        switch (requestCode) {
            case REQUESTCODE_DRAW_PREMISSION:
                if (Build.VERSION.SDK_INT >= 23) {
                    // The overlay state is re-read rather than trusting resultCode, since the
                    // settings screen does not report the user's choice through it.
                    if (Settings.canDrawOverlays(this)) {
                        successPermistion.requestSuccess(TYPE_PERMISSTION_DRAW, true, data);
                    } else {
                        Util.showRedToast("你现在无法使用悬浮窗功能，请给应用功能授予必要的权限.");
                        successPermistion.requestSuccess(TYPE_PERMISSTION_DRAW, false, data);
                    }
                }
                break;
        }
        switch (requestCode) {
            case REQUESTCODE_CAPTURE_SCREEN:
                if (successPermistion != null) {
                    // The listener is notified before the two holders are given the result, and
                    // each holder gets its own Intent.clone() copy rather than sharing one object.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        successPermistion.requestSuccess(TYPE_CAPTURE_SCREEN, true, data);
                        CaptureScreen.setResultData((Intent) data.clone());
                        RecorderScreen.setItenData((Intent) data.clone());
                    } else {
                        successPermistion.requestSuccess(TYPE_CAPTURE_SCREEN, false, data);
                    }
                }
                break;
        }

    }

    @Override
    public abstract void onClick(View v);

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void onBackPressed() {
        // MainActivity's back key goes to the ad SDK instead of finishing; every other activity
        // uses the default behaviour.
        if (this instanceof MainActivity) {
            MyApplication.mSdk.onBackKeyPress(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * type is a TYPE_ constant; data is null for runtime permission flows and is the activity
     * result Intent for the overlay and capture flows.
     */
    public interface SuccessPermission {
        void requestSuccess(int type, boolean success, Intent data);
    }
}

/*
 * Opens the system screen-capture intent or the runtime-permission dialog on behalf of sticky
 * EventBus requests and hands the outcome to the callback carried in the request. Each request is
 * removed from the sticky store once taken, and the stored callback is cleared and the activity
 * finished before the callback runs, so each request is answered once.
 */
package com.garronex.recorder.view.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.garronex.recorder.base.BaseActivity;
import com.garronex.recorder.base.base_interface.IResnpondCapture;
import com.garronex.recorder.base.base_interface.ISuccessRequesrPermission;
import com.garronex.recorder.model.tranfer.TranferPermissiontoActivity;
import com.garronex.recorder.model.tranfer.TranferRequestCaptureScreen;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 透明界面: 替服务向系统申请截屏授权和运行时权限, 把结果交回请求者后关闭
 */
public class ActivityRequestPermission extends BaseActivity {
    private IResnpondCapture respondCapture;
    private ISuccessRequesrPermission successPermission;

    @Override
    protected void init() {
    }

    @Override
    public void onClick(View v) {
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void requestCapture(TranferRequestCaptureScreen request) {
        // A finishing instance returns before removing the event, leaving it sticky for the next
        // instance.
        if (isFinishing()) return;
        EventBus.getDefault().removeStickyEvent(request);
        respondCapture = request.getCallback();
        startActivityForResult(request.getCaptureIntent(), request.getRequestCode());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void requestPermission(TranferPermissiontoActivity request) {
        if (isFinishing()) return;
        EventBus.getDefault().removeStickyEvent(request);
        successPermission = request.getCallback();
        ActivityCompat.requestPermissions(this, request.getPermissions().toArray(new String[0]), request.getRequestCode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (respondCapture != null) {
            // Cleared first so a second result cannot reach the same callback.
            IResnpondCapture callback = respondCapture;
            respondCapture = null;
            finish();
            // Success needs RESULT_OK and a non-null Intent; the raw code and data are still
            // passed on in every case.
            callback.onRespontCapture(resultCode == RESULT_OK && data != null, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (successPermission != null) {
            // Starts true only for a non-empty array, so an interrupted request with no results
            // counts as denied; one denial clears it, e.g. [GRANTED, DENIED] gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            ISuccessRequesrPermission callback = successPermission;
            successPermission = null;
            finish();
            callback.onSuccsee(granted, requestCode);
        }
    }
}

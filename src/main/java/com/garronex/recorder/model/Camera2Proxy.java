/*
 * Wraps Camera2 to show a live preview on a SurfaceTexture. openCamera picks a camera for the
 * current lens facing, checks the camera permission, chooses a preview size and opens the device
 * asynchronously. When the device opens, the state callback starts a repeating preview request,
 * but only if a surface is already set. switchCamera flips the facing and reopens; releaseCamera
 * closes the session and the device. Callbacks run on a main-looper handler, and every failure
 * goes to the log and the optional error listener.
 */
package com.garronex.recorder.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garronex.recorder.base.base_interface.IErrorOpenCamera;
import com.garronex.recorder.view.windows_widget.Camera2View;

import java.util.Collections;

/**
 * Camera2 预览: 打开前/后摄像头, 把预览画到 Camera2View 的 SurfaceTexture 上
 */
public class Camera2Proxy {
    private static final String TAG = "Camera2Proxy";
    private final Context context;
    private final CameraManager cameraManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera2View parentView;
    private IErrorOpenCamera errorListener;
    /**
     * If this is still null when the device opens, startPreview returns and nothing retries later.
     */
    private SurfaceTexture previewSurface;
    private Size previewSize = new Size(0, 0);
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private int lensFacing = CameraCharacteristics.LENS_FACING_BACK;

    public Camera2Proxy(Context context) {
        this.context = context;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public void SetParentView(Camera2View view) {
        parentView = view;
    }

    public void setErrorListener(IErrorOpenCamera errorListener) {
        this.errorListener = errorListener;
    }

    public void setPreviewSurface(SurfaceTexture surface) {
        previewSurface = surface;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public void openCamera(int width, int height) {
        try {
            String cameraId = null;
            // Takes the first camera as a fallback, then replaces it with any camera whose facing
            // matches, so the last matching id wins. With no match, the first id is used.
            for (String id : cameraManager.getCameraIdList()) {
                Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (cameraId == null || (facing != null && facing == lensFacing)) cameraId = id;
            }
            if (cameraId == null) {
                error("没有可用的摄像头");
                return;
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                error("没有摄像头权限");
                return;
            }
            StreamConfigurationMap map = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // A missing configuration map passes null, and chooseSize then falls back to the
            // view's own size.
            previewSize = chooseSize(map == null ? null : map.getOutputSizes(SurfaceTexture.class), width, height);
            cameraManager.openCamera(cameraId, stateCallback, handler);
        } catch (CameraAccessException | RuntimeException e) {
            error("摄像头打开失败: " + e.getMessage());
        }
    }

    /**
     * 选宽高比最接近视图的尺寸, 同样接近时取能盖住视图的最小尺寸
     */
    private static Size chooseSize(Size[] sizes, int width, int height) {
        // Works in landscape terms (long side by short side), so a 1080x1920 portrait view
        // compares directly with 1920x1080 sensor sizes.
        int viewLong = Math.max(width, height), viewShort = Math.min(width, height);
        // With no sizes, returns the view size with the long side first, e.g. 1920x1080 for a
        // 1080x1920 view.
        if (sizes == null || sizes.length == 0) return new Size(viewLong, viewShort);
        // A zero short side would divide by zero, so the ratio is taken as 1.
        float viewRatio = viewShort == 0 ? 1f : (float) viewLong / viewShort;
        Size best = null;
        double bestScore = Double.MAX_VALUE;
        for (Size size : sizes) {
            // Example for a 1920x1080 view. 1920x1080 scores 2,073,600 (its area). 1280x720 has
            // the same ratio but is smaller than the view, so it scores 50,000,000 - 921,600.
            // 1440x1080 is off by ratio 0.444 and adds 444e8. So 1920x1080 wins. Among smaller
            // sizes, a larger area scores lower.
            int l = Math.max(size.getWidth(), size.getHeight()), s = Math.min(size.getWidth(), size.getHeight());
            // the ratio, to a thousandth, outweighs any area (at most 5e7)
            double score = Math.round(Math.abs((float) l / s - viewRatio) * 1000) * 1e8 + (l >= viewLong ? l * s : 50000000 - l * s);
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Clears the field only if it still holds this device, so a late callback for an older
            // device cannot drop a newer one.
            camera.close();
            if (cameraDevice == camera) cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            error("摄像头打开失败: " + error);
        }
    };

    private void startPreview() {
        // Needs both a surface and an open device. If either is missing, nothing happens and no
        // error is reported.
        if (previewSurface == null || cameraDevice == null) return;
        try {
            previewSurface.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(previewSurface);
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        // The repeating request streams frames until the session closes. The null
                        // listener means per-frame results are ignored.
                        session.setRepeatingRequest(builder.build(), null, handler);
                    } catch (CameraAccessException | RuntimeException e) {
                        Log.e(TAG, "preview: " + e.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    error("摄像头预览失败");
                }
            }, handler);
        } catch (CameraAccessException | RuntimeException e) {
            error("摄像头预览失败: " + e.getMessage());
        }
    }

    public void switchCamera(int width, int height) {
        lensFacing = lensFacing == CameraCharacteristics.LENS_FACING_BACK ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        releaseCamera();
        openCamera(width, height);
    }

    public void releaseCamera() {
        // Closes the session before the device and nulls both fields, so a second call does
        // nothing.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    private void error(String message) {
        Log.e(TAG, message);
        // The listener is optional; with none set, errors only reach the log.
        if (errorListener != null) errorListener.isError(message);
    }
}

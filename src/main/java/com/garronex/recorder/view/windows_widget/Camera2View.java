/*
 * Hosts a camera preview on a TextureView: it builds a Camera2Proxy tied to this view and
 * registers a surface listener that drives the camera's lifecycle. When the surface appears, the
 * listener gives the SurfaceTexture to the proxy, opens the camera at the surface size, fits the
 * preview with a transform matrix and asks for a new layout. A size change redoes the transform
 * and layout request without reopening the camera. Destroying the surface releases the camera. If
 * the surface is square and the preview size is positive, an "action_refresh" TranferAction is
 * posted on the default EventBus.
 */
package com.garronex.recorder.view.windows_widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.garronex.recorder.model.Camera2Proxy;
import com.garronex.recorder.model.tranfer.TranferAction;

import org.greenrobot.eventbus.EventBus;

public class Camera2View extends TextureView {
    private static final String TAG = "CameraTextureView";
    /**
     * Created once in init and handed out by getCameraProxy, so owners of this view work on the
     * same proxy instance.
     */
    private Camera2Proxy mCameraProxy;
    private Context mContext;

    public Camera2View(Context context) {
        this(context, null);
    }

    public Camera2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Camera2View(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Camera2View(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Every shorter constructor chains here, so init, and with it the listener and proxy, is
        // set up however the view is created.
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Without this listener the camera is never opened, transformed or released, since all of
        // that happens in its callbacks.
        setSurfaceTextureListener(mSurfaceTextureListener);
        mCameraProxy = new Camera2Proxy(context);
        mCameraProxy.SetParentView(this);
    }

    /**
     * Throws IllegalArgumentException if either size is negative; otherwise it only requests a new
     * layout pass.
     */
    private void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        requestLayout();
    }

    private SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.v(TAG, "onSurfaceTextureAvailable. width: " + width + ", height: " + height);

            // The texture is handed over before openCamera, so the proxy already holds its output
            // surface when the camera is opened.
            mCameraProxy.setPreviewSurface(surface);

            // 创建并打开摄像头
            mCameraProxy.openCamera(width, height);

            // 设置TextureView的变换矩阵
            configureTransform(width, height);

            // The preview size is read only after openCamera and configureTransform have run for
            // this surface.
            int cameraWidth = mCameraProxy.getPreviewSize().getWidth();
            // In landscape (width > height) the camera size is passed as is, otherwise swapped, so
            // a 1920x1080 preview on a 720x1280 surface is passed as 1080x1920.
            int cameraHeight = mCameraProxy.getPreviewSize().getHeight();
            // 调整TextureView的长宽比
            if (width > height)
                setAspectRatio(cameraWidth, cameraHeight);
            else
                setAspectRatio(cameraHeight, cameraWidth);

            // A 1080x1080 surface with a 1920x1080 preview posts the refresh event; a 1080x1920
            // surface does not, nor does a zero preview size.
            if(cameraWidth > 0 && cameraHeight> 0 && width == height){

                EventBus.getDefault().post(new TranferAction("action_refresh"));

            }

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.v(TAG, "onSurfaceTextureSizeChanged. width: " + width + ", height: " + height);
            // 设置TextureView的变换矩阵
            configureTransform(width, height);
            // Repeats the aspect step from onSurfaceTextureAvailable with the new surface size;
            // the camera stays open.
            int cameraWidth = mCameraProxy.getPreviewSize().getWidth();
            int cameraHeight = mCameraProxy.getPreviewSize().getHeight();
            // 调整TextureView的长宽比
            if (width > height)
                setAspectRatio(cameraWidth, cameraHeight);
            else
                setAspectRatio(cameraHeight, cameraWidth);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.v(TAG, "onSurfaceTextureDestroyed");
            // 释放摄像头
            mCameraProxy.releaseCamera();
            // Returning false tells TextureView not to release the SurfaceTexture itself after
            // this callback.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

    };

    public Camera2Proxy getCameraProxy() {
        return mCameraProxy;
    }
    /**
     * Returns with no change while the proxy has no preview size or the context is null; otherwise
     * it builds one matrix from the display rotation and applies it as the view's transform.
     */
    public void configureTransform(int width, int height) {
        if (mCameraProxy.getPreviewSize() == null || mContext == null) {
            return;
        }

        // The rotation and the display size both come from the default display, fetched through
        // the window service each time.
        int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        Point point = new Point();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, width, height);
        // The buffer rect swaps the display size, so with getSize giving (2340, 1080) the rect is
        // 1080 wide and 2340 high.
        RectF bufferRect = new RectF(0, 0, point.y, point.x);

        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        int mPreviewWidth = mCameraProxy.getPreviewSize().getWidth();
        int mPreviewHeight = mCameraProxy.getPreviewSize().getHeight();

        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            // The buffer rect is centred on the view centre first, so the rect mapping and the
            // later scale and rotate all pivot on the same point.
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // With a 2340x1080 view and a display size of (2340, 1080), both scale and scaleXY
            // come to 1, so only the rect mapping and rotation change the image.
            float scale = Math.max((float) height / point.y, (float) width / point.x);
            float scaleXY = Math.min((point.y / (float) height), (point.x / (float) width));
            matrix.postScale(scale, scaleXY, centerX, centerY);
            // ROTATION_90 has the value 1 and ROTATION_270 the value 3, so this rotates by 270 or
            // by 810 degrees, which is a 90-degree turn.
            matrix.postRotate(270 * rotation, centerX, centerY);
        } else {
            // This branch covers ROTATION_0 and ROTATION_180, and it maps from the view's laid-out
            // size rather than the width and height arguments.
            RectF rectVideo = new RectF(0, 0, getWidth(), getHeight());
            // The preview size is swapped here, so a 1920x1080 preview gives a 1080x1920 rect.
            RectF rectPrivew = new RectF(0, 0, mPreviewHeight, mPreviewWidth);

            float centerXVideo = rectVideo.centerX();
            float centerYVideo = rectVideo.centerY();

            rectPrivew.offset(centerXVideo - rectPrivew.centerX(), centerYVideo - rectPrivew.centerY());
            matrix.setRectToRect(rectVideo, rectPrivew, Matrix.ScaleToFit.FILL);
            // The larger ratio is used on both axes: for a 1080x1080 view and a 1920x1080 preview,
            // max(1080/1920 = 0.5625, 1080/1080 = 1) gives 1.
            float scale = Math.max((float) height / mPreviewWidth, (float) width / mPreviewHeight);
            matrix.postScale(scale, scale, centerXVideo, centerYVideo);
            matrix.postRotate(0, centerXVideo, centerYVideo);

            Log.d(TAG, "configureTransform. scale: " + scale + ", centerX: " + centerXVideo + ", centerY: " + centerYVideo + ", preW=" + mPreviewWidth + ", PreH=" + mPreviewHeight + ", width:" + width + ", height:" + height);
        }

        // Applied on every call, so each size change replaces the previous matrix.
        setTransform(matrix);
    }
}

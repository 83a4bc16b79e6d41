/*
 * Wraps a Camera2View and a control bar in a RelativeLayout, shares that view's Camera2Proxy and
 * registers itself as the proxy's error listener. Tapping the preview toggles the bar. The switch
 * button asks the proxy to change camera at the current view size. The close button stops the hide
 * loop and posts TranferCloseViewCamera. A background thread started in the constructor polls
 * timeClick and isShowControler while isRuning is true and hides the bar on the main thread once
 * 3000 ms pass without interaction. An error stops the loop, makes closeCamera skip the release
 * and posts TranferErrorCamera.
 */
package com.garronex.recorder.view.windows_widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garronex.recorder.R;
import com.garronex.recorder.base.base_interface.IErrorOpenCamera;
import com.garronex.recorder.model.Camera2Proxy;
import com.garronex.recorder.model.tranfer.TranferCloseViewCamera;
import com.garronex.recorder.model.tranfer.TranferErrorCamera;

import org.greenrobot.eventbus.EventBus;

public class ViewCamera extends RelativeLayout implements IErrorOpenCamera {

    private Camera2Proxy mCameraProxy;
    Camera2View mCameraView;
    boolean isShowControler = false;
    /**
     * Read by the hide thread on each pass; setting it false ends that thread's loop.
     */
    volatile boolean isRuning = false;
    /**
     * Time of the last interaction in milliseconds; 0 means no hide countdown is running.
     */
    volatile long timeClick = 0;
    RelativeLayout vControler;
    public RelativeLayout layout;
    /**
     * Set by isMove(); while true, a tap on the preview does not hide the bar, and only the timed
     * hide clears it.
     */
    boolean isMove = false;
    Context context;
    /**
     * Set once by the error callback and never cleared, so closeCamera stops releasing the camera
     * from then on.
     */
    boolean isError = false;

    public ViewCamera(Context context) {
        super(context);
        this.context = context;
        View views = LayoutInflater.from(context).inflate(R.layout.widget_camera, this);
        mCameraView = views.findViewById(R.id.viewTextureCamera);
        vControler = views.findViewById(R.id.viewControlerCamera);
        vControler.setVisibility(GONE);
        // Taken from the inflated Camera2View so this class and the preview share one proxy.
        mCameraProxy = mCameraView.getCameraProxy();
        mCameraProxy.setErrorListener(this);

        OnClickListener onClickListener = view -> {
            int id = view.getId();
            switch (id) {
                case R.id.btnXoayCamera: {
                    // xoay camera
                    changeCamera();
                    // Restarting the timer keeps the bar up for another 3 seconds after a camera
                    // switch.
                    timeClick = System.currentTimeMillis();
                    isShowControler = true;
                    break;
                }
                case R.id.btnCloseCamera: {
                    // close camera
                    isRuning = false;
                    EventBus.getDefault().post(new TranferCloseViewCamera(true));
                    break;
                }
                case R.id.viewTextureCamera: {
                    // show controler camera
                    if (!isShowControler) {
                        vControler.setVisibility(VISIBLE);
                        timeClick = System.currentTimeMillis();
                        isShowControler = true;
                    } else {
                        // Hiding by tap is skipped while isMove is set, but the timed hide still
                        // fires.
                        if (!isMove) {
                            vControler.setVisibility(GONE);
                            timeClick = 0;
                            isShowControler = false;
                        }
                    }
                    break;
                }
            }
        };

        views.findViewById(R.id.btnCloseCamera).setOnClickListener(onClickListener);
        views.findViewById(R.id.btnXoayCamera).setOnClickListener(onClickListener);
        mCameraView.setOnClickListener(onClickListener);
        layout = views.findViewById(R.id.frameViewCamera);
        // Must be true before the thread starts, or its loop would end at once.
        isRuning = true;
        runThreadHideView();
    }

    /**
     * Shows the bar, restarts the 3-second countdown and sets isMove so taps cannot hide the bar
     * before the timer does.
     */
    public void isMove() {
        vControler.setVisibility(VISIBLE);
        timeClick = System.currentTimeMillis();
        isShowControler = true;
        isMove = true;
    }

    // close camera
    public void closeCamera() {
        if (!isError)
            mCameraProxy.releaseCamera();
    }

    // change camera before and after
    private void changeCamera() {

        // get kich thuoc cameraView
        int widthView = mCameraView.getWidth();
        // The current view size is passed on; before the first layout it is 0x0.
        int heightView = mCameraView.getHeight();
        Log.v("ViewCamera", "changeCamera, width=" + widthView + ", height=" + heightView);
        mCameraProxy.switchCamera(widthView, heightView);

    }

    // hide controler camera after 3s
    private void runThreadHideView() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The flags are checked over and over with no pause between passes.
                while (isRuning) {
                    if (timeClick != 0 && isShowControler) {
                        // With timeClick = 10000, the hide is posted once the clock passes 13000;
                        // timeClick is only reset inside the posted task, so several identical
                        // hide tasks may be posted before the first one runs.
                        if (System.currentTimeMillis() - timeClick > 3000) {
                            // Visibility and the flags are changed on the main looper because view
                            // changes must happen on the UI thread.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                vControler.setVisibility(GONE);
                                timeClick = 0;
                                isShowControler = false;
                                isMove = false;
                            });

                        }
                    }
                }
            }
        };
        thread.start();

    }

    @Override
    public void isError(String errorMessage) {
        // Stopping the loop here also ends the hide thread before the error event is posted.
        isError = true;
        isRuning = false;
        EventBus.getDefault().post(new TranferErrorCamera(true));
    }

    public Size getPreviewSize() {
        return mCameraProxy.getPreviewSize();
    }
}

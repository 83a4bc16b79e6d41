/*
 * Takes one screenshot through MediaProjection and saves it as a PNG, reporting the path or a
 * failure through a SaveImageSuccess callback. startCapture is the entry point: when no virtual
 * display exists it schedules startVirtual, which mirrors the screen into an ImageReader if a
 * projection is already held and otherwise obtains one first, asking the user through a permission
 * activity when no grant is stored. Each display setup schedules startCapture again after a delay,
 * so capture retries until a frame arrives. While a recording runs, the projection is borrowed
 * from RecorderScreen; otherwise it is released after the save.
 */
package com.garronex.recorder.model.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.base.base_interface.IResnpondCapture;
import com.garronex.recorder.base.base_interface.SaveImageSuccess;
import com.garronex.recorder.model.recoder.RecorderScreen;
import com.garronex.recorder.model.tranfer.TranferRequestCaptureScreen;
import com.garronex.recorder.view.activity.ActivityRequestPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class CaptureScreen
{
    public static String TAG = "CaptureScreen";
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private int mScreenDensity;
    private int mScreenWidth, mScreenHeight;
    private ImageReader mImageReader;
    /**
     * Static so the user's capture grant outlives this instance; later screenshots build a
     * projection from it without prompting again.
     */
    private static Intent mResultData;
    SaveImageSuccess iSaveImage;
    Context context;

    public CaptureScreen(Context context, SaveImageSuccess iSaveImage)
    {
        this.iSaveImage = iSaveImage;
        this.context = context;
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);

        mScreenDensity = metrics.densityDpi;

        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        // The reader matches the screen size in RGBA and holds a single image, so each frame must
        // be closed before another can be acquired.
        mImageReader = ImageReader.newInstance(mScreenWidth, mScreenHeight, PixelFormat.RGBA_8888, 1);
    }

    private void startScreenShot()
    {
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted on the main looper after a short delay; startVirtual then decides whether a
        // projection must be obtained first.
        handler.postDelayed(this::startVirtual, 5);
    }

    private void startVirtual()
    {
        if (mMediaProjection != null) virtualDisplay();
        else setUpMediaProjection();
    }

    public static void setResultData(Intent intent)
    {
        Log.d("cbf", "setResultData: ");
        mResultData = intent;
    }

    private void setUpMediaProjection()
    {

        // With no stored grant, the system capture intent and a callback go out as a sticky event
        // while the permission activity starts in a new task, so it can launch from a non-activity
        // context and still receive the request once it subscribes.
        if (mResultData == null)
        {
            Log.d(TAG, "khacs nulll:  false");
            Intent intent = getMediaProjectionManager().createScreenCaptureIntent();
            IResnpondCapture iResnpondCapture = new IResnpondCapture() {
                @Override
                public void onRespontCapture(boolean isSucces, int resultCode, Intent data)
                {
                    if (isSucces) {
                        mResultData = data;
                        // The projection is built from a clone of the result intent, and the
                        // original is kept for later captures.
                        mMediaProjection = getMediaProjectionManager().getMediaProjection(Activity.RESULT_OK, (Intent) data.clone());
                        virtualDisplay();
                    } else iSaveImage.success(false, null);
                }
            };
            Intent intent1 = new Intent(context, ActivityRequestPermission.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent1);
            EventBus.getDefault().postSticky(new TranferRequestCaptureScreen(intent, 131, iResnpondCapture));
        } else {
            // While recording, the recorder's projection is reused instead of creating a second
            // one from the same grant, and save then leaves it running.
            if (RecorderScreen.recording)
            {
                mMediaProjection = RecorderScreen.mediaProjection;
                virtualDisplay();
            } else {
                mMediaProjection = getMediaProjectionManager().getMediaProjection(Activity.RESULT_OK, mResultData);
                virtualDisplay();
            }
        }
    }

    private MediaProjectionManager getMediaProjectionManager()
    {
        return (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

    }

    private void virtualDisplay()
    {
        // The display is created once and reused on every retry; the random suffix from 0 to 999
        // only changes its name.
        if (mVirtualDisplay == null)
        {
            int random = new Random().nextInt(1000);
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-mirror" + random,
                    mScreenWidth, mScreenHeight, mScreenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // The 300 ms delay gives the mirrored display time to render a frame into the reader
        // before startCapture reads it.
        handler.postDelayed(this::startCapture, 300);

    }

    public void startCapture()
    {
        if (mVirtualDisplay == null)
        {
            startScreenShot();
        } else {
            // acquireLatestImage returns null while no frame has arrived, which sends control back
            // through startScreenShot and virtualDisplay, retrying about every 305 ms until a
            // frame exists.
            Image image = mImageReader.acquireLatestImage();
            if (image == null) startScreenShot();
            else save(image);
        }
    }


    private void save(Image image)
    {

        final int width = image.getWidth();
        final int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        //每个像素的间距
        int rowStride = planes[0].getRowStride();
        //总的间距
        int rowPadding = rowStride - pixelStride * width;
        // Rows can carry padding beyond width * pixelStride bytes: with width 1080, pixelStride 4
        // and rowStride 4352 there are 32 padding bytes, so the bitmap is made 1088 pixels wide to
        // match the buffer and then cropped to 1080.
        Bitmap bmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buffer);
        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, width, height);
        // Closing the image frees the reader's single slot; the pixels already live in the bitmap.
        image.close();
        if (bitmap != null)
        {
            try
            {
                // A fresh path comes from FileUntil for each shot; the callback gets true with
                // that path, or false with null when any step of the write throws.
                String imageFile = FileUntil.getFileName(context, FileUntil.TYPE_FOLDER_CAPTURE);
                Log.d("sfas", "save: " + imageFile);
                File fileImage = new File(imageFile);
                if (!fileImage.exists())
                {
                    fileImage.createNewFile();
                }
                try (FileOutputStream out = new FileOutputStream(fileImage)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }
                iSaveImage.success(true, imageFile);
            } catch (Exception e) {
                e.printStackTrace();
                iSaveImage.success(false, null);
            }
            // Outside a recording, the display and projection are released, so the next
            // startCapture creates them again from the stored grant; during a recording the
            // projection belongs to RecorderScreen and stays running.
            if (!RecorderScreen.recording)
            {
                if (mVirtualDisplay != null)
                {
                    mVirtualDisplay.release();
                    mVirtualDisplay = null;
                }
                if (mMediaProjection != null)
                {
                    mMediaProjection.stop();
                    mMediaProjection = null;
                }
            }
        }
    }


}

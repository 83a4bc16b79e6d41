/*
 * Resizes a SurfaceView so that video of a given size keeps its aspect ratio. In portrait it fits
 * a caller-supplied box, and in landscape it fits the screen. It also fixes the surface buffer at
 * the video's size.
 */
package com.garronex.recorder.view.library_video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class ResizeSurfaceView extends SurfaceView {

    /**
     * Zero, so every margin subtraction below leaves the height unchanged.
     */
    private static final int MARGIN_DP = 0;

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public void adjustSize(int width, int height, int videoWidth, int videoHeight) {
        // A zero or negative video dimension skips the whole resize, so the layout and visibility
        // stay as they were.
        if (videoWidth > 0 && videoHeight > 0) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();

            float ratio;
            int margin;

            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            margin = (int) (MARGIN_DP * getContext().getResources().getDisplayMetrics().density);

            float ratio1;
            float ratio2;
            // In portrait the ratio is width over height, and in landscape it is height over
            // width. The two branches below use it in opposite directions.
            if (screenWidth < screenHeight) {
                ratio1 = videoWidth;
                ratio2 = videoHeight;
            } else {
                ratio1 = videoHeight;
                ratio2 = videoWidth;
            }
            ratio = ratio1 / ratio2;

            if (screenWidth < screenHeight) { //portrait
                if (videoWidth > videoHeight) {
                    // A wide video in a portrait box is height-bound when fitting its width would
                    // overflow. For example, box 1080x600 and video 1920x1080 give a ratio of
                    // about 1.78. Since 1080/1.78 is about 607 and exceeds 600, the size becomes
                    // 600 tall by about 1066 wide.
                    if (width / ratio > height) {
                        layoutParams.height = height;
                        layoutParams.width = (int) (height * ratio);
                    } else {
                        layoutParams.height = (int) (width / ratio);
                        layoutParams.width = width;
                    }
                } else if (videoWidth <= videoHeight) {
                    if (height * ratio > width) {
                        layoutParams.height = (int) (width / ratio);
                        layoutParams.width = width;
                    } else {
                        layoutParams.height = height;
                        layoutParams.width = (int) (height * ratio);
                    }
                }
            } else if (screenWidth > screenHeight) { //landscape
                if (videoWidth > videoHeight) {
                    // In landscape the screen size replaces the width and height arguments. For
                    // example, screen 2340x1080 and video 1920x1080 give a ratio of 0.5625. Since
                    // 2340*0.5625 is about 1316 and exceeds 1080, the size becomes 1080 tall by
                    // 1920 wide.
                    if (screenWidth * ratio > screenHeight) {
                        layoutParams.height = screenHeight - margin;
                        layoutParams.width = (int) (layoutParams.height / ratio);
                    } else {
                        layoutParams.height = (int) (screenWidth * ratio);
                        layoutParams.width = screenWidth;
                    }
                } else if (videoWidth < videoHeight) {
                    // A tall video always fills the screen height. For example, 1080x1920 gives a
                    // ratio of about 1.78, so on a 1080-high screen the width is about 607.
                    layoutParams.width = (int) ((screenHeight - margin) / ratio);
                    layoutParams.height = screenHeight - margin;
                } else {
                    layoutParams.height = screenHeight - margin;
                    layoutParams.width = layoutParams.height ;
                }
            }

            setLayoutParams(layoutParams);
            // Pins the surface buffer to the video's pixel size, independent of the view size set
            // above.
            getHolder().setFixedSize(videoWidth, videoHeight);

            setVisibility(VISIBLE);
        }
    }
}

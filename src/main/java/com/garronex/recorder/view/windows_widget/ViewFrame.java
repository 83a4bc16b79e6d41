/*
 * Adds the gray_frame_layout layout to this LinearLayout and has no behaviour of its own.
 */
package com.garronex.recorder.view.windows_widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garronex.recorder.R;

public class ViewFrame extends LinearLayout {

    View rootView;
    ImageView frame;

    public ViewFrame(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.gray_frame_layout,this);
    }
}

package com.garronex.recorder.view.windows_widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garronex.recorder.R;

/**
 * Inflates widget_home and exposes its show and hide icons, container and time text as public
 * fields, along with a height measured once at construction.
 */
public class ViewHomeWidget extends LinearLayout {

    View rootView;
    public ImageView viewShow;
    public ImageView viewHide;
    public RelativeLayout layoutHome;
    public TextView tvTimeValue;
    public int size = 0;


    public ViewHomeWidget(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_home, this);
        viewShow = rootView.findViewById(R.id.viewShow_Widget);
        viewHide = rootView.findViewById(R.id.viewHide_Widget);
        layoutHome = rootView.findViewById(R.id.layoutWidget);
        tvTimeValue = rootView.findViewById(R.id.tvTimeValue);
        // measure(0, 0) passes UNSPECIFIED specs on both axes, so size is the content's natural
        // height, worked out before any parent lays it out.
        rootView.measure(0, 0);
        size = rootView.getMeasuredHeight();
    }
}

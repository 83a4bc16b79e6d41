/*
 * Inflates widget_count_time and shows a number in its tvCountTime text view.
 */
package com.garronex.recorder.view.windows_widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garronex.recorder.R;

public class ViewCountTime extends RelativeLayout {

    View rootView;
    TextView tvCountValue;

    public ViewCountTime(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_count_time, this);
        tvCountValue = rootView.findViewById(R.id.tvCountTime);
    }

    /**
     * Replaces the text with the number in decimal, so 3 shows "3" and -1 shows "-1".
     */
    public void setCountTime(int number)
    {
        tvCountValue.setText(String.valueOf(number));
    }
}

/*
 * Inflates the bottom four-button menu and sets this object as the click listener of each button.
 * Each click becomes a TranferAction posted on the default EventBus with an action string.
 * Receivers tell the buttons apart only by that string: "action_capture", "action_eye",
 * "action_home" or "action_reecord".
 */
package com.garronex.recorder.view.windows_widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garronex.recorder.R;
import com.garronex.recorder.model.tranfer.TranferAction;

import org.greenrobot.eventbus.EventBus;

public class ViewMenuFourBotton extends RelativeLayout implements View.OnClickListener {

    View rootView;
    public ImageView btnHome;
    public ImageView btnRecord;
    public ImageView btnCapture;
    public ImageView btnEye;

    public ViewMenuFourBotton(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_menu_four_bottom,this);
        init();
    }

    /**
     * Runs after inflation because every lookup goes through rootView; the ids end in 4Botton and
     * belong only to this layout.
     */
    private void init() {
        btnCapture = rootView.findViewById(R.id.btnCapture4Botton);
        btnEye = rootView.findViewById(R.id.btnEye4Botton);
        btnHome = rootView.findViewById(R.id.btnHome4Botton);
        btnRecord = rootView.findViewById(R.id.btnRecord4Botton);

        btnCapture.setOnClickListener(this);
        btnEye.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnHome.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click from a view whose id is not one of the four cases posts nothing.
        int id = v.getId();
        switch (id) {
            case R.id.btnCapture4Botton: {
                EventBus.getDefault().post(new TranferAction("action_capture"));
                break;
            }
            case R.id.btnEye4Botton: {
                EventBus.getDefault().post(new TranferAction("action_eye"));
                break;
            }
            case R.id.btnHome4Botton: {
                EventBus.getDefault().post(new TranferAction("action_home"));
                break;
            }
            case R.id.btnRecord4Botton: {
                // Sends the exact text "action_reecord"; all four menu classes send the same text,
                // so a change must be made in each of them.
                EventBus.getDefault().post(new TranferAction("action_reecord"));
                break;
            }
        }
    }
}

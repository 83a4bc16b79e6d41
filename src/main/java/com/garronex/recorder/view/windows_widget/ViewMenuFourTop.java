/*
 * Inflates the top four-button menu and sets this object as the click listener of each button.
 * Each click becomes a TranferAction posted on the default EventBus. Receivers tell the buttons
 * apart only by the action string, which is the same as in the other three menus.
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

public class ViewMenuFourTop extends RelativeLayout implements View.OnClickListener {

    View rootView;
    public ImageView btnHome;
    public ImageView btnRecord;
    public ImageView btnCapture;
    public ImageView btnEye;

    public ViewMenuFourTop(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_menu_four_top,this);
        init();
    }

    /**
     * Runs after inflation because every lookup goes through rootView; the ids end in 4Top and
     * belong only to this layout.
     */
    private void init() {
        btnCapture = rootView.findViewById(R.id.btnCapture4Top);
        btnEye = rootView.findViewById(R.id.btnEye4Top);
        btnHome = rootView.findViewById(R.id.btnHome4Top);
        btnRecord = rootView.findViewById(R.id.btnRecord4Top);

        btnCapture.setOnClickListener(this);
        btnEye.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnHome.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click whose id matches none of the four cases posts nothing.
        int id = v.getId();
        switch (id) {
            case R.id.btnCapture4Top: {
                EventBus.getDefault().post(new TranferAction("action_capture"));
                break;
            }
            case R.id.btnEye4Top: {
                EventBus.getDefault().post(new TranferAction("action_eye"));
                break;
            }
            case R.id.btnHome4Top: {
                EventBus.getDefault().post(new TranferAction("action_home"));
                break;
            }
            case R.id.btnRecord4Top: {
                // Sends the exact text "action_reecord", so a receiver handles a record tap from
                // this menu the same as from the other three.
                EventBus.getDefault().post(new TranferAction("action_reecord"));
                break;
            }
        }
    }
}

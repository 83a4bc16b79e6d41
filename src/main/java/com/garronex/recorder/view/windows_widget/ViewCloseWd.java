/*
 * Inflates widget_close_wd and, once the ImageView layoutValue has been laid out, posts its width
 * on the EventBus as a TranferSizeViewClose so other code can size itself against it.
 */
package com.garronex.recorder.view.windows_widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garronex.recorder.R;
import com.garronex.recorder.model.tranfer.TranferSizeViewClose;

import org.greenrobot.eventbus.EventBus;

public class ViewCloseWd extends LinearLayout {

    View rootView;
    ImageView layoutValue;

    public ViewCloseWd(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_close_wd, this);
        layoutValue = rootView.findViewById(R.id.layoutValue);
        getSize();
    }

    private void getSize() {
        // The read is queued on the view's message queue rather than done at once, because in the
        // constructor the view has no layout yet and getWidth would return 0.
        layoutValue.post(new Runnable() {
            @Override
            public void run() {
                int s = layoutValue.getWidth();
                EventBus.getDefault().post(new TranferSizeViewClose(s));
                Log.d("556", "run: ");
            }
        });

    }
}

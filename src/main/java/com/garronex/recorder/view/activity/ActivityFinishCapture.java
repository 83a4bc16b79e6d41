/*
 * Shows the captured image stored at MyService.mFileCapture and turns each of its three buttons
 * into an EventBus post of a TranferAction carrying a fixed action string, after which the
 * activity closes; whoever subscribes to TranferAction carries out the share, close or save.
 */
package com.garronex.recorder.view.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.garronex.recorder.R;
import com.garronex.recorder.model.tranfer.TranferAction;
import com.garronex.recorder.service.MyService;

import org.greenrobot.eventbus.EventBus;

/**
 * 截屏完成后的弹窗: 分享, 删除或保存刚截的图
 */
public class ActivityFinishCapture extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_capture);
        ((ImageView) findViewById(R.id.imgFinishCapture)).setImageBitmap(BitmapFactory.decodeFile(MyService.mFileCapture));
        findViewById(R.id.btnShareFinishCapture).setOnClickListener(v -> post("action_share"));
        findViewById(R.id.btnDeleteFinishCapture).setOnClickListener(v -> post("action_close"));
        findViewById(R.id.btnSaveFinishCapture).setOnClickListener(v -> post("action_save"));
    }

    private void post(String action) {
        EventBus.getDefault().post(new TranferAction(action));
        finish();
    }
}

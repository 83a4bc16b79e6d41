/*
 * Hosts a trimming timeline for one video, whose path and maximum duration arrive as intent
 * extras; the trimmer view reports back through this activity as its listener. A non-cancelable
 * progress dialog covers the trim from start until a result, error or cancel arrives. On success
 * it posts sticky reload events so library screens refresh, confirms, and closes. A null result
 * keeps the user here to adjust the range.
 */
package com.garronex.recorder.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseActivity;
import com.garronex.recorder.base.MyApplication;
import com.garronex.recorder.model.tranfer.TranferItemSelect;
import com.garronex.recorder.model.tranfer.TranferReloadFile;
import com.garronex.recorder.model.tranfer.TranferReloadFileEdit;
import com.garronex.recorder.model.videoTrimmer.K4LVideoTrimmer;
import com.garronex.recorder.model.videoTrimmer.interfaces.OnK4LVideoListener;
import com.garronex.recorder.model.videoTrimmer.interfaces.OnTrimVideoListener;
import com.garronex.recorder.view.MyDialog;
import com.perfectgames.mysdk.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoTrimActivity extends BaseActivity implements OnTrimVideoListener, OnK4LVideoListener {

    private K4LVideoTrimmer mVideoTrimmer;
    private ProgressDialog mProgressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        Intent extraIntent = getIntent();
        String path = "";
        // 10 is the fallback maximum duration when there is no intent or no info extra.
        int info=10;
        if (extraIntent != null) {
            path = extraIntent.getStringExtra("video");
            info = extraIntent.getIntExtra("info",10);
        }
        //setting progress dialog
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("正在剪切视频...");
        mVideoTrimmer=findViewById(R.id.timeLine);
        // All trimmer setup is skipped if the layout has no timeLine view.
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration(info);
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnK4LVideoListener(this);
            mVideoTrimmer.setVideoURI(Uri.parse(path));
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
    }
    @Override
    protected void init() {

    }
    @Override
    public void onClick(View v) {

    }
    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }
    @Override
    public void getResult(final Uri uri) {
        // The ad and result dialog go through runOnUiThread, so this callback may arrive off the
        // main thread.
        mProgressDialog.cancel();

        runOnUiThread(() -> {
            MyApplication.showInterAds(VideoTrimActivity.this,MyApplication.TRIM);
            if(uri !=null){
                // Posted as sticky so a library screen that subscribes later still sees the reload
                // request with code 1301.
                EventBus.getDefault().postSticky(new TranferReloadFile(true,1301));
                new MyDialog(VideoTrimActivity.this)
                        .hideCancelButton()
                        .setTitleText(getString(R.string.notify))
                        .setContentText("视频剪切成功!")
                        .setDetermineOnClickListener(()->{
                            // The edit-list reload is posted only after the user confirms, then
                            // the screen closes.
                            EventBus.getDefault().postSticky(new TranferReloadFileEdit(true));
                            onBackPressed();
                            finish();
                        })
                        .show();
            }else{
                // A null uri means no output was produced; the empty click handler leaves the user
                // on this screen to retry.
                new MyDialog(VideoTrimActivity.this)
                        .hideCancelButton()
                        .setTitleText(getString(R.string.notify))
                        .setContentText("剪切视频长度不满足要求，请调整剪切位置重试!")
                        .setDetermineOnClickListener(()->{

                        })
                        .show();
            }
        });
    }

    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        // The trimmer is released before the activity finishes.
        mVideoTrimmer.destroy();
        finish();
    }

    @Override
    public void onError(final String message) {
        // The error text from the trimmer is shown unchanged as a red toast.
        mProgressDialog.cancel();

        runOnUiThread(() -> Util.showRedToast(message));
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void getInterface(TranferItemSelect itemSelect){
    }


    @Override
    public void onVideoPrepared() {
    }
}

/*
 * Drives the screen-recording control page. It sends start, pause, resume and stop requests as
 * TranferAction events on the default EventBus, and it updates its buttons from the start, stop,
 * time and pause events it receives back. Recording state lives in isRecording and startToRecord,
 * refreshed in onResume from MyService.statusRecoder, and changeRecorderIcon turns that state into
 * which controls are visible. Recording parameters and orientation are read from FileUntil, shown
 * as text and edited through two dialogs. A row toggles the floating window, first asking for the
 * overlay permission through system settings when it is missing.
 */
package com.garronex.recorder.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseFragment;
import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.base.MyApplication;
import com.garronex.recorder.base.SeekBarChoiceDialog;
import com.garronex.recorder.base.base_interface.ImageChoiceDialog;
import com.garronex.recorder.model.tranfer.TranferAction;
import com.garronex.recorder.model.tranfer.TranferPauseRecoder;
import com.garronex.recorder.model.tranfer.TranferRecordTime;
import com.garronex.recorder.model.tranfer.TranferShowDialogPermisstion;
import com.garronex.recorder.model.tranfer.TranferShowWidget;
import com.garronex.recorder.model.tranfer.TranferStartRecoder;
import com.garronex.recorder.model.tranfer.TranferStopRecoder;
import com.garronex.recorder.service.MyService;
import com.perfectgames.mysdk.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecorderFragment extends BaseFragment {


    /**
     * Request code for the overlay permission settings screen; onActivityResult matches it to
     * handle the return.
     */
    public static final int DRAW_PREMISSION = 555;

    TextView tvParam, tvTime, tvOri;
    View rootView;
    Context context;
    boolean iShow = false;
    /**
     * True from the moment a start is confirmed (or found in onResume) until a stop event arrives.
     * Pause, resume and stop clicks are ignored while it is false.
     */
    boolean isRecording = false;
    /**
     * Set when the circle is tapped and cleared by the start event, so further taps are ignored
     * while a start is pending.
     */
    boolean startToRecord = false;
    boolean isHorizontal = false;
    Switch switchDisplay;
    LinearLayout llSwitchDisplay;
    RelativeLayout rlCircle, rlRecorderParam, rlRecorderOri, rlRecorderSwitch, rlRecordPause, rlRecordResume, rlRecordStop;
    ImageView btnRecordPause, btnRecordResume, btnRecordStop;
    boolean isChecked = false;
    FileUntil fileUntil;
    /**
     * Current parameter strings, reloaded by refreshParam and passed to the parameter dialog.
     */
    String res, bitrate, fps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is taken only from the container, so it stays null when the fragment is inflated
        // without one; init and the dialogs use it.
        if (container != null) {
            context = container.getContext();
        }

        rootView = inflater.inflate(R.layout.fragment_record, container, false);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle:
                // Locks the parameter and orientation rows so settings cannot change while a start
                // is pending or recording runs. checkStartRecoder unlocks them if the start event
                // reports false, and the stop button unlocks them too.
                if (!startToRecord) {
                    rlRecorderParam.setClickable(false);
                    rlRecorderOri.setClickable(false);
                    startToRecord = true;
                    EventBus.getDefault().post(new TranferAction("action_reecord"));
                }
                break;

            case R.id.rlRecorderParam:
                SeekBarChoiceDialog.Builder paramBuilder = new SeekBarChoiceDialog.Builder(context);
                paramBuilder.setTitle(getString(R.string.screen_param));
                paramBuilder.setParams(res, bitrate, fps);
                SeekBarChoiceDialog paramDialog = paramBuilder.create();
                // The label is re-read from storage whenever the dialog closes, however it was
                // closed.
                paramDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshParam();
                    }
                });
                paramDialog.show();
                break;

            case R.id.rlRecorderOri:
                ImageChoiceDialog.Builder oriBuilder = new ImageChoiceDialog.Builder(context);
                oriBuilder.setTitle(getString(R.string.screen_ori));
                oriBuilder.setOri(isHorizontal);
                ImageChoiceDialog oriDialog = oriBuilder.create();
                oriDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshOri();
                    }
                });
                oriDialog.show();
                break;

            case R.id.btnRecorderPause:
                if (isRecording) {
                    EventBus.getDefault().post(new TranferAction("action_pause"));
                }
                break;

            case R.id.btnRecorderResume:
                if (isRecording) {
                    EventBus.getDefault().post(new TranferAction("action_resume"));
                }
                break;

            case R.id.btnRecorderStop:
                if (isRecording) {
                    rlRecorderParam.setClickable(true);
                    rlRecorderOri.setClickable(true);
                    // Stop posts action_home; isRecording stays true until a stop event of type
                    // 151 arrives.
                    EventBus.getDefault().post(new TranferAction("action_home"));
                }
                break;
        }
    }


    /**
     * The parameter shadows the isChecked field and is the state being requested, not the current
     * one. Below Android 6.0 nothing happens. Without the overlay permission, the method only
     * shows a dialog that opens the system settings screen, and the result comes back in
     * onActivityResult.
     */
    private void showFloat(boolean isChecked) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                //没有悬浮窗权限。打开设置界面申请，或者提示用户。
                MyDialog dialog = new MyDialog(context);
                dialog.setTitleText("打开悬浮窗");
                dialog.setContentText("要使用悬浮窗功能，你需要给应用授权'在其他应用上层显示'.");
                dialog.setDetermineText("授权");
                dialog.setBackOnClickListener(dialog::dismiss);
                dialog.setDetermineOnClickListener(() -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    startActivityForResult(intent, DRAW_PREMISSION);
                });
                dialog.show();
            } else {
                // With permission, the choice is saved under open_float and the opposite flag is
                // posted. For example, requesting true saves true and posts
                // TranferShowDialogPermisstion(false).
                fileUntil.writeFileBoolean("open_float", isChecked);
                EventBus.getDefault().post(new TranferShowDialogPermisstion(!isChecked));
                if (isChecked) {
                    switchDisplay.setChecked(true);
                    Util.showGreenToast("悬浮窗已打开");

                } else {
                    switchDisplay.setChecked(false);
                    Util.showGreenToast("悬浮窗已关闭");
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Only the parameters are reloaded here; the orientation label is refreshed when its
            // own dialog closes.
            refreshParam();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Android 6.0申请悬浮窗权限
        if (requestCode == DRAW_PREMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Settings.canDrawOverlays方法在Android 6.0以上版本才提供
            if (Settings.canDrawOverlays(context)) {
                // Granting turns the floating window on directly and saves that choice. It also
                // posts TranferShowWidget as a sticky event, so a subscriber registered later
                // still receives it.
                switchDisplay.setChecked(true);
                fileUntil.writeFileBoolean("open_float", true);
                EventBus.getDefault().postSticky(new TranferShowWidget(true));
            } else {
                //权限申请失败
                Util.showRedToast("你现在无法使用悬浮窗功能，请给应用功能授予必要的权限.");
                switchDisplay.setChecked(false);
                fileUntil.writeFileBoolean("open_float", false);
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        iShow = false;
    }

    @Override
    protected void init() {
        // Uses context and rootView from onCreateView, so it must run after the view is inflated.
        fileUntil = new FileUntil(context);
        tvTime = rootView.findViewById(R.id.itemTvTime);
        //控制按钮
        rlRecordPause = rootView.findViewById(R.id.rlRecorderPause);
        rlRecordResume = rootView.findViewById(R.id.rlRecorderResume);
        rlRecordStop = rootView.findViewById(R.id.rlRecorderStop);

        rlCircle = rootView.findViewById(R.id.circle);
        rlRecorderSwitch = rootView.findViewById(R.id.rlRecorderSwitch);
        btnRecordPause = rootView.findViewById(R.id.btnRecorderPause);
        btnRecordResume = rootView.findViewById(R.id.btnRecorderResume);
        btnRecordStop = rootView.findViewById(R.id.btnRecorderStop);

        //悬浮窗开关
        llSwitchDisplay = rootView.findViewById(R.id.llswitchDisplay);
        switchDisplay = rootView.findViewById(R.id.switchDisplay);

        //录屏参数
        rlRecorderParam = rootView.findViewById(R.id.rlRecorderParam);
        tvParam = rootView.findViewById(R.id.tvSettingParam);
        // tvParam must be found before this call, since refreshParam writes to it; the same holds
        // for tvOri and refreshOri.
        refreshParam();

        rlRecorderOri = rootView.findViewById(R.id.rlRecorderOri);
        tvOri = rootView.findViewById(R.id.tvSettingOri);
        refreshOri();


        btnRecordPause.setOnClickListener(this);
        btnRecordResume.setOnClickListener(this);
        btnRecordStop.setOnClickListener(this);
        rlCircle.setOnClickListener(this);
        rlRecorderParam.setOnClickListener(this);
        rlRecorderOri.setOnClickListener(this);
        // Restores the saved floating-window choice only if the permission is still granted;
        // otherwise the switch is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                isChecked = fileUntil.readFileBoolean("open_float");
                switchDisplay.setChecked(isChecked);
                EventBus.getDefault().post(new TranferShowDialogPermisstion(!isChecked));
            }
        }
        // The whole row handles the tap and asks for the opposite of the switch's current state,
        // so a checked switch requests off.
        llSwitchDisplay.setOnClickListener(view -> {
            isChecked = switchDisplay.isChecked();
            showFloat(!isChecked);
        });


        //加载横幅广告
        MyApplication.mSdk.loadBanner(getActivity(), rootView.findViewById(R.id.feed_container), "YOUR_BANNER_SLOT_ID", "YOUR_BANNER_PLACEMENT_ID");
    }

    private void refreshParam() {
        // Defaults apply to missing keys, so with no saved values the label reads "240P * 1 Mbps *
        // 15 fps".
        res = fileUntil.readFileString("setting_resolution", "240P");
        bitrate = fileUntil.readFileString("setting_bit_rate", "1");
        fps = fileUntil.readFileString("setting_fps", "15");
        String param = res + " * " + bitrate + " Mbps * " + fps + " fps";
        tvParam.setText(param);
    }

    private void refreshOri() {
        isHorizontal = fileUntil.readFileBoolean("setting_screen_oriention", false);
        if (isHorizontal) {
            tvOri.setText(R.string.screen_horizontal);
        } else {
            tvOri.setText(R.string.screen_portrait);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        iShow = true;
        // Only statusRecoder values 150 and 152 count as recording; any other value shows the
        // start circle.
        isRecording = MyService.statusRecoder == 150 || MyService.statusRecoder == 152;
        changeRecorderIcon();
    }

    /**
     * Sticky, so a start posted while this fragment was not registered is still delivered.
     * Removing it afterwards stops it from being handled again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkStartRecoder(TranferStartRecoder tranferStartRecoder) {
        if (tranferStartRecoder != null) {
            if (tranferStartRecoder.isStart()) {
                isRecording = true;
                startToRecord = false;
                changeRecorderIcon();
            } else {
                // A false start clears the pending flag and unlocks the settings rows, leaving the
                // start circle shown.
                startToRecord = false;
                rlRecorderParam.setClickable(true);
                rlRecorderOri.setClickable(true);
            }
            EventBus.getDefault().removeStickyEvent(tranferStartRecoder);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkStopRecoder(TranferStopRecoder tranferStopRecoder) {
        if (tranferStopRecoder != null) {
            // Only type 151 ends recording here; the timer label is reset to 00:00 for the next
            // run.
            if (tranferStopRecoder.getType() == 151) {
                isRecording = false;
                changeRecorderIcon();
                tvTime.setText("00:00");
            }
        }

        EventBus.getDefault().removeStickyEvent(tranferStopRecoder);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkRecordTime(TranferRecordTime tranferRecordTime) {
        if (tranferRecordTime != null) {
            tvTime.setText(tranferRecordTime.getTime());
            EventBus.getDefault().removeStickyEvent(tranferRecordTime);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkPauseRecord(TranferPauseRecoder recoder) {
        // The event carries nothing used here: changeRecorderIcon reads MyService.statusRecoder
        // itself to pick pause or resume.
        if (recoder != null) {
            changeRecorderIcon();
            EventBus.getDefault().removeStickyEvent(recoder);
        }
    }

    /**
     * While recording, statusRecoder 152 shows resume and stop, and any other value shows pause
     * and stop; the timer is shown and the circle and switch row are hidden. Otherwise the reverse
     * holds. INVISIBLE rather than GONE keeps each view's space, so the layout does not shift.
     */
    private void changeRecorderIcon() {
        if (isRecording) {
            if (MyService.statusRecoder == 152) {
                rlRecordResume.setVisibility(View.VISIBLE);
                rlRecordStop.setVisibility(View.VISIBLE);
                rlRecordPause.setVisibility(View.INVISIBLE);
            } else {
                rlRecordPause.setVisibility(View.VISIBLE);
                rlRecordStop.setVisibility(View.VISIBLE);
                rlRecordResume.setVisibility(View.INVISIBLE);
            }

            tvTime.setVisibility(View.VISIBLE);
            rlCircle.setVisibility(View.INVISIBLE);
            rlRecorderSwitch.setVisibility(View.INVISIBLE);
        } else {
            rlCircle.setVisibility(View.VISIBLE);
            rlRecorderSwitch.setVisibility(View.VISIBLE);

            rlRecordPause.setVisibility(View.INVISIBLE);
            rlRecordResume.setVisibility(View.INVISIBLE);
            rlRecordStop.setVisibility(View.INVISIBLE);
            tvTime.setVisibility(View.INVISIBLE);
        }
    }
}

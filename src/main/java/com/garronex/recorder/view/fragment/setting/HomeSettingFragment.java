/*
 * Drives the settings screen, keeping its switches, count-down label and recording-parameter
 * summary in step with values that FileUntil reads and writes under string keys. init wires the
 * listeners, creates the FileUntil and loads the stored values. After that, row clicks and switch
 * toggles write each change straight back. Each settings row and its switch share the
 * isClickLayout flag so that a single change is written once. Showing the fragment again re-reads
 * the resolution, bit rate and frame rate.
 */
package com.garronex.recorder.view.fragment.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseFragment;
import com.garronex.recorder.base.CustomChoiceDialog;
import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.base.MyApplication;
import com.garronex.recorder.base.SeekBarChoiceDialog;
import com.garronex.recorder.model.tranfer.TranferReloadFile;
import com.garronex.recorder.view.activity.AdviseActivity;
import com.garronex.recorder.view.activity.WebViewActivity;
import com.perfectgames.ui.PrivacyDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set by a row click just before it toggles its switch, so the onCheckedChanged that follows
     * skips its own write and clears the flag, leaving the click handler to write the value.
     */
    boolean isClickLayout=false;
    Switch swAudio;
    TextView tvParams;
    /**
     * Last values read by refreshParam; the parameter dialog is seeded with them.
     */
    String res,bitrate,fps;
    private Switch swSettingRemote,swShake,swNoCloseRemote,swOffPopup;
    private TextView tvCountDown;
    FileUntil fileUntil;
    private View rootView;
    private Context context;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The fragment is shown or hidden rather than recreated, so the summary is refreshed each
        // time it becomes visible again.
        if(!hidden){
            refreshParam();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for dialogs, intents and FileUntil, which is built only later in init.
        context=container.getContext() ;
        rootView=inflater.inflate(R.layout.fragment_setting, container, false);
        return rootView;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The parameter dialog is opened with the current values, and its dismissal refreshes
            // the summary because the dialog may have changed them.
            case R.id.setting_params:
                SeekBarChoiceDialog.Builder paramBuilder = new SeekBarChoiceDialog.Builder(context);
                paramBuilder.setTitle(getString(R.string.screen_param));
                paramBuilder.setParams(res,bitrate,fps);
                SeekBarChoiceDialog paramDialog = paramBuilder.create();
                paramDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        refreshParam();
                    }
                });
                paramDialog.show();
                break;
            case R.id.setting_audio:
                // The flag must be set before setChecked, because setChecked calls
                // onCheckedChanged synchronously.
                isClickLayout=true;
                if(swAudio.isChecked()) {
                    swAudio.setChecked(false);
                    fileUntil.writeFileBoolean("setting_enable_audio",false);

                }else {
                    swAudio.setChecked(true);
                    fileUntil.writeFileBoolean("setting_enable_audio",true);
                }
                break;
            case R.id.lnCountDownSettingRemote:
                // Finds the array index whose text matches the label now shown, so the dialog
                // opens with that entry selected. If there is no match it falls back to index 1.
                final String[] listItem = getResources().getStringArray(R.array.dialog_count_down_data);
                int pos = 1;
                for (int i = 0; i < listItem.length; i++) {
                    if (listItem[i].equals(tvCountDown.getText().toString())) {
                        pos = i;
                        break;
                    }
                }
                final CustomChoiceDialog.Builder builder = new CustomChoiceDialog.Builder(context);
                builder.setTitle(getString(R.string.count_down));
                builder.setItems(listItem, pos);
                builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // The chosen text itself, not its index, is stored, and the next opening
                        // matches against it.
                        String count = listItem[position];
                        fileUntil.writeFileString("setting_count_down",count);
                        tvCountDown.setText(count);
                    }
                });
                builder.create().show();
                break;
            case R.id.lnHideRecordSettingRemote:
                isClickLayout=true;
                // Reads the current state before toggling, so the switch and the stored value both
                // get the inverse.
                boolean hideWindow=swSettingRemote.isChecked();
                swSettingRemote.setChecked(!hideWindow);
                fileUntil.writeFileBoolean("setting_hide_window",!hideWindow);
                break;
            case R.id.lnShakePhoneSettingRemote:
                isClickLayout=true;
                boolean canShake=swShake.isChecked();
                swShake.setChecked(!canShake);
                fileUntil.writeFileBoolean("setting_can_shake",!canShake);
                break;
            case R.id.lnNoCloseSettingRemote:
                isClickLayout=true;
                boolean noCloseRemote=swNoCloseRemote.isChecked();
                swNoCloseRemote.setChecked(!noCloseRemote);
                fileUntil.writeFileBoolean("setting_noclose_remote",!noCloseRemote);
                break;
            case R.id.lnOffPopUpAfterSettingRemote:
                isClickLayout=true;
                boolean noPopup=swOffPopup.isChecked();
                swOffPopup.setChecked(!noPopup);
                fileUntil.writeFileBoolean("setting_no_popup_when_capture",!noPopup);
                break;
            case R.id.settingFeed:
                Intent intent=new Intent(context, AdviseActivity.class);
                context.startActivity(intent);
                break;
            case R.id.settingUser:
                Intent intent1=new Intent(context,WebViewActivity.class);
                intent1.putExtra("title","隐私政策");
                intent1.putExtra("url", PrivacyDialog.getPrivacyUrl());
                context.startActivity(intent1);
                break;
            case R.id.settingPrivacy:
                Intent intent2=new Intent(context,WebViewActivity.class);
                intent2.putExtra("title","用户协议");
                intent2.putExtra("url", PrivacyDialog.getUserUrl());
                context.startActivity(intent2);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each case writes the new state only when the change came from touching the switch
        // itself. In every case the flag is cleared afterwards, so the next direct toggle is saved
        // again.
        switch (compoundButton.getId()) {
            case R.id.swAudio:
                if(!isClickLayout){
                    fileUntil.writeFileBoolean("setting_enable_audio",b);
                }
                isClickLayout=false;
                break;
            case R.id.swHideRecordSettingRemote:
                if(!isClickLayout){
                    fileUntil.writeFileBoolean("setting_hide_window",b);
                }
                isClickLayout=false;
                break;
            case R.id.swSettingShake:
                if(!isClickLayout){
                    fileUntil.writeFileBoolean("setting_can_shake",b);
                }
                isClickLayout=false;
                break;
            case R.id.swNoCloseSettingRemote:
                if(!isClickLayout){
                    fileUntil.writeFileBoolean("setting_noclose_remote",b);
                }
                isClickLayout=false;
                break;
            case R.id.swOffPopUpAfterSettingRemote:
                if(!isClickLayout){
                    fileUntil.writeFileBoolean("setting_no_popup_when_capture",b);
                }
                isClickLayout=false;
                break;

        }
    }

    /**
     * Rebuilds the summary from stored strings. For example, stored values "720", "4" and "30"
     * give "720 * 4 Mbps * 30 fps".
     */
    private void refreshParam() {
        res=fileUntil.readFileString("setting_resolution");
        bitrate=fileUntil.readFileString("setting_bit_rate");
        fps=fileUntil.readFileString("setting_fps");
        tvParams.setText(res + " * " + bitrate + " Mbps * " + fps+" fps");
    }

    @Override
    protected void init() {
        // The feed ad is loaded only when the SDK reports ads as open.
        if(MyApplication.mSdk.isAdOpen()){
            MyApplication.mSdk.loadFeedAd(getActivity(), rootView.findViewById(R.id.feed_container),"YOUR_FEED_AD_ID","YOUR_FEED_AD_ID");
        }
        rootView.findViewById(R.id.setting_params).setOnClickListener(this);
        tvParams=rootView.findViewById(R.id.tvSettingParams);
        rootView.findViewById(R.id.setting_audio).setOnClickListener(this);
        swAudio=rootView.findViewById(R.id.swAudio);
        swAudio.setOnCheckedChangeListener(this);
        rootView.findViewById(R.id.lnHideRecordSettingRemote).setOnClickListener(this);
        swSettingRemote=rootView.findViewById(R.id.swHideRecordSettingRemote);
        rootView.findViewById(R.id.lnShakePhoneSettingRemote).setOnClickListener(this);
        swShake=rootView.findViewById(R.id.swSettingShake);
        rootView.findViewById(R.id.lnNoCloseSettingRemote).setOnClickListener(this);
        swNoCloseRemote=rootView.findViewById(R.id.swNoCloseSettingRemote);
        rootView.findViewById(R.id.lnOffPopUpAfterSettingRemote).setOnClickListener(this);
        swOffPopup=rootView.findViewById(R.id.swOffPopUpAfterSettingRemote);
        rootView.findViewById(R.id.lnCountDownSettingRemote).setOnClickListener(this);
        tvCountDown=rootView.findViewById(R.id.tvCountDownSettingRemote);
        // The switch listeners are attached before fillDataInFile runs. Any switch it changes from
        // its default therefore goes through onCheckedChanged with the flag clear and writes the
        // value it was just given.
        swSettingRemote.setOnCheckedChangeListener(this);
        swShake.setOnCheckedChangeListener(this);
        swNoCloseRemote.setOnCheckedChangeListener(this);
        swOffPopup.setOnCheckedChangeListener(this);
        rootView.findViewById(R.id.settingUser).setOnClickListener(this);
        rootView.findViewById(R.id.settingPrivacy).setOnClickListener(this);
        rootView.findViewById(R.id.settingFeed).setOnClickListener(this);
        // Must exist before fillDataInFile, which reads every setting through it.
        fileUntil=new FileUntil(context);
        fillDataInFile();
        getAllStorageLocations();
    }

    private void fillDataInFile() {
        refreshParam();
        swAudio.setChecked(fileUntil.readFileBoolean("setting_enable_audio"));
        String count=fileUntil.readFileString("setting_count_down");
        swSettingRemote.setChecked(fileUntil.readFileBoolean("setting_hide_window"));
        swShake.setChecked(fileUntil.readFileBoolean("setting_can_shake"));
        swNoCloseRemote.setChecked(fileUntil.readFileBoolean("setting_noclose_remote"));
        swOffPopup.setChecked(fileUntil.readFileBoolean("setting_no_popup_when_capture"));
        // An empty stored count-down means none was saved yet. The time_3s string is shown and
        // persisted, so later dialog lookups find a matching entry.
        if (count.equals("")) {
            tvCountDown.setText(getString(R.string.time_3s));
            fileUntil.writeFileString("setting_count_down",getString(R.string.time_3s));
        } else {
            tvCountDown.setText(count);
        }

    }

    //文件路径
    final String SD_CARD = "sdCard";
    final String EXTERNAL_SD_CARD = "externalSdCard";
    final String ENV_SECONDARY_STORAGE = "SECONDARY_STORAGE";
    /**
     * Maps storage names to roots: the primary external storage under SD_CARD, then each entry of
     * the SECONDARY_STORAGE environment variable. It also logs how many app-specific external
     * directories exist and how much space is free on the primary root.
     */
    public Map<String, File> getAllStorageLocations() {
        Map<String,File> map = new HashMap<>(10);

        int length = ContextCompat.getExternalFilesDirs(context, null).length;
        Log.d("asfaf", "getAllStorageLocations: "+length);
        map.put(SD_CARD,Environment.getExternalStorageDirectory());

        //判断第二个卡路径
        String paths = System.getenv(ENV_SECONDARY_STORAGE);

        // The variable holds a colon-separated list. For example, "/a:/b" yields externalSdCard
        // for /a and externalSdCard_1 for /b, because index 0 uses an empty format and later
        // indexes use "_%d".
        if (!TextUtils.isEmpty(paths)) {
            String[] pathsArr = paths.split(":");
            for(int i = 0; i < pathsArr.length; i++) {
                String path = pathsArr[i];
                map.put(EXTERNAL_SD_CARD + (String.format((i == 0 ? "" : "_%d"), i)), new File(path));
            }
        }

        StatFs statFs = new StatFs(map.get(SD_CARD).getPath());
        // Free bytes are available blocks times block size. The log divides by 1024 cubed to show
        // GiB.
        long available = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();

        Log.d("asfaf", "getstore: "+available/Math.pow(1024,3));

        return map;
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void checkReloadFile(TranferReloadFile tranferReloadFile) {

    }


}

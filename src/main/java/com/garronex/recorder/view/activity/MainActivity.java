/*
 * Hosts the four bottom tabs, swapping fragments keyed by radio-button id, and drives first-run
 * setup. A normal launch waits for privacy consent, then writes default recording settings, asks
 * for overlay and other permissions, and starts the background service. A launch whose action
 * equals TYPE_EDIT_FM skips all of that and opens the works tab. Permission outcomes come back
 * through requestSuccess, and EventBus events from elsewhere can switch to the works tab or close
 * the activity. A stored counter decides when opening the settings tab shows an interstitial ad.
 */
package com.garronex.recorder.view.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseActivity;
import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.base.MyApplication;
import com.garronex.recorder.model.tranfer.TranferCloseApp;
import com.garronex.recorder.model.tranfer.TranferShowFragmentEdit;
import com.garronex.recorder.model.tranfer.TranferShowWidget;
import com.garronex.recorder.service.MyService;
import com.garronex.recorder.view.RecorderFragment;
import com.garronex.recorder.view.fragment.LibraryImageFragment;
import com.garronex.recorder.view.fragment.library_video.HomeLibraryVideoFragment;
import com.garronex.recorder.view.fragment.setting.HomeSettingFragment;
import com.perfectgames.mysdk.Util;
import com.perfectgames.ui.CommonDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity  implements BaseActivity.SuccessPermission {
    /**
     * These three indexes are matched against indexRequestPermission when a file-permission result
     * arrives.
     */
    private static final int INDEX_FRAGMENT_LIB_VIDEO=0;
    private static final int INDEX_FRAGMENT_LIB_IMAGE=1;
    private static final int INDEX_FRAGMENT_EDIT=2;
    public static final String TYPE_EDIT_FM="Edit";
    /**
     * Every tab fragment is created up front in initFragment, so switching tabs only hides, adds
     * or shows existing instances.
     */
    private SparseArray<Fragment> mFragmentSparseArray;
    Fragment currentFragment;
    RadioGroup rg_main;
    FileUntil fileUntil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null means no saved fragment state is restored, so the fragments built in init
        // are the only ones attached.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        init();
        fileUntil.saveInt("open_setting_time",0);//reset the ad counter of the settings tab
    }

    @Override
    protected void init() {
        // Registers this activity as the receiver of permission results, which arrive in
        // requestSuccess.
        setSuccessPermistion(this);
        fileUntil=new FileUntil(this);
        initFragment();
        // A null intent, a missing action or any other action takes the normal startup path; only
        // the edit action skips consent, permissions and the service start.
        if(getIntent()==null ||getIntent().getAction()==null|| !getIntent().getAction().equals(TYPE_EDIT_FM)){
            // Until consent is stored, continuesInit runs only from the privacy dialog's confirm
            // click.
            if(!fileUntil.readFileBoolean("agree_privacy",false)){
                CommonDialog commonDialog=new CommonDialog(this);
                commonDialog.setPricacyDialog().setConfirmClick((v)-> {
                    fileUntil.writeFileBoolean("agree_privacy",true);
                    continuesInit();
                });
            }else continuesInit();
        }else showFragment(R.id.rb_works);

    }

    /**
     * Only the home fragment is attached here; the others are added the first time showFragment
     * selects them.
     */
    private void initFragment() {
        mFragmentSparseArray=new SparseArray<>();
        mFragmentSparseArray.append(R.id.rb_home,new RecorderFragment());
        mFragmentSparseArray.append(R.id.rb_works,new HomeLibraryVideoFragment());
        mFragmentSparseArray.append(R.id.rb_edit,new LibraryImageFragment());
        mFragmentSparseArray.append(R.id.rb_setting,new HomeSettingFragment());
        currentFragment= mFragmentSparseArray.get(R.id.rb_home);
        rg_main=findViewById(R.id.rg_main);
        // The rg_main.check call inside showFragment does not loop back here, because
        // RadioGroup.check returns early when the id is already checked.
        rg_main.setOnCheckedChangeListener((group, checkedId) -> showFragment(checkedId));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, mFragmentSparseArray.get(R.id.rb_home)).commit();
    }
    /**
     * Checks the tab button, then hides the current fragment and adds or shows the target in one
     * transaction; checkID must be one of the four ids registered in initFragment.
     */
    private void showFragment(int checkID) {
        rg_main.check(checkID);
        Fragment next= mFragmentSparseArray.get(checkID);
        FragmentTransaction transaction= getSupportFragmentManager().beginTransaction();
        if(currentFragment!=next){
            if(!next.isAdded()) transaction.hide(currentFragment).add(R.id.fragment_container, next).commit();
            else  transaction.hide(currentFragment).show(next).commit();
            currentFragment=next;
        }
        // The counter grows on every visit to settings, including repeats, and is reset in
        // onCreate; visits 1, 3 and 5 (counts 0, 2, 4) show an ad, and a sixth visit reads 5 and
        // only increments.
        if(checkID==R.id.rb_setting){
            int time= fileUntil.getInt("open_setting_time",0);
            if(time==0||time==2||time==4) MyApplication.showInterAds(this,MyApplication.SETTINGS);
            time++;
            fileUntil.saveInt("open_setting_time",time);
        }
    }

    /**
     * On first run this writes defaults and, on Android 6 and later, asks for the overlay
     * permission, whose result marks the app as opened; older versions are marked opened at once.
     * Later runs ask again only if checkAllPermission fails.
     */
    private void continuesInit() {
        if (isFirstOpen())
        {
            settingDefault();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                showDialogDrawPermission();
            }else{
                setHasOpened();
            }
        }
        else {
            if (!checkAllPermission())
            {
                showDialogAllPermistion();
            }
        }
        // The running-service scan avoids a repeated startService when MyService is already up.
        if(!checkMyServiceIsRunning()) startService(new Intent(MainActivity.this, MyService.class));
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The sticky post lets widget subscribers that register later still receive the show
        // request.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)){//the widget needs the overlay permission
        } else EventBus.getDefault().postSticky(new TranferShowWidget(true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkShowFragmentEdit(TranferShowFragmentEdit event){
        // A null event, or one whose isShow is false, is ignored.
        if(event!=null&&event.isShow()) showFragment(R.id.rb_works);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkCloseApp(TranferCloseApp event){
        if(event!=null&&event.isClose()) finish();
    }

    private boolean isFirstOpen()
    {
        return fileUntil.readFileBoolean("first_open",true);
    }

    private void setHasOpened()
    {
        fileUntil.writeFileBoolean("first_open",false);
    }
    /**
     * Uses its own FileUntil instance; string settings are stored as resource text rather than
     * ids, so readers must compare against the same resources.
     */
    private void settingDefault(){
        FileUntil fileUntil=new FileUntil(this);
        fileUntil.writeFileString("setting_resolution",getString(R.string.res_240p));
        fileUntil.writeFileString("setting_bit_rate",getString(R.string.quality_1));
        fileUntil.writeFileString("setting_fps",getString(R.string.fps_15));
        fileUntil.writeFileBoolean("setting_enable_audio",true);
        fileUntil.writeFileBoolean("setting_hide_window",true);
        fileUntil.writeFileBoolean("setting_can_shake",true);
        fileUntil.writeFileBoolean("setting_no_popup_when_capture",false);
        fileUntil.writeFileString("setting_count_down",getString(R.string.time_3s));
        fileUntil.writeFileBoolean("setting_screen_oriention",false);
    }

    @Override
    public void requestSuccess(int requestCode, boolean select,Intent data) {
        // Overlay result: ends first run, chains to the all-permissions dialog when needed, and
        // shows the widget only if granted.
        if(requestCode==TYPE_PERMISSTION_DRAW){
            if(isFirstOpen())  setHasOpened();
            if(!checkAllPermission())  showDialogAllPermistion();
            if(select) EventBus.getDefault().postSticky(new TranferShowWidget(true));
        }
        if(requestCode==TYPE_PERMISSTION_FILE){
            if(select) {
                // Every listed index leads to the works tab; any other value, including the -10
                // reset, switches nothing, and the reset marks the pending request as consumed.
                switch (indexRequestPermission){
                    case INDEX_FRAGMENT_LIB_VIDEO:
                    case INDEX_FRAGMENT_LIB_IMAGE:
                        showFragment(R.id.rb_works);break;
                    case INDEX_FRAGMENT_EDIT:
                        showFragment(R.id.rb_works);
                }
                indexRequestPermission=-10;
            }
            else {
                Util.showRedToast(getString(R.string.loi_uy_quyen));
                finish();
            }
        }
        // Granting goes on to the screen-capture consent and refusing closes the app; either way
        // first run is marked done.
        if(requestCode==TYPE_PERMISSTION_All){
            if(select) requestCapturePermission(true);
            else {
                Util.showRedToast(getString(R.string.loi_uy_quyen));
                finish();
            }
            setHasOpened();
        }
    }
    private boolean checkMyServiceIsRunning(){
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // On Android 8 and later, getRunningServices lists only this app's own services, which is
        // enough to find MyService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    public void requestCapturePermission(boolean from) {
        // MediaProjection exists only from Android 5, so older versions request nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        // The system consent intent and the from flag are handed to BaseActivity, which launches
        // the request.
        showRequestCapture(captureIntent,from);
    }
}

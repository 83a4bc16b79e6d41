/*
 * Application entry point that creates the static ad SDK, configures it with splash IDs for two ad
 * networks and a target activity, and initialises BaseAction with the application context. The
 * static helpers show reward videos and interstitials by way of that SDK and log Umeng events;
 * they rely on onCreate having run first, since mSdk is only set there.
 */
package com.garronex.recorder.base;

import android.app.Activity;

import androidx.multidex.MultiDexApplication;

import com.perfectgames.mysdk.SDK;
import com.perfectgames.mysdk.VideoCallBack;
import com.umeng.analytics.MobclickAgent;

public class MyApplication extends MultiDexApplication {

    private final String GDT_APP_ID="YOUR_GDT_APP_ID";
    private final String GDT_SPLASH_ID="YOUR_GDT_SPLASH_ID";
    private final String CSJ_APP_ID="YOUR_CSJ_APP_ID";
    private final String CSJ_SPLASH_ID="YOUR_CSJ_SPLASH_ID";
    public static final String CSJ_BANNER_ID="YOUR_CSJ_BANNER_ID";
    public static final String CSJ_FEED_ID="YOUR_CSJ_FEED_ID";
    public static final String CSJ_INTER_ID="YOUR_CSJ_INTER_ID";
    public static final String GDT_BANNER_ID="YOUR_GDT_BANNER_ID";
    public static final String GDT_INTER_ID="YOUR_GDT_INTER_ID";

    /**
     * Codes for showInterAds naming which user action triggered the ad.
     */
    public static final int PLAY=0;
    public static final int TRIM=1;
    public static final int MERGE=2;
    public static final int SETTINGS=3;


    private static final String CSJ_REWARD_ID="YOUR_CSJ_REWARD_ID";
    private static final String GDT_REWARD_ID="YOUR_GDT_REWARD_ID";

    /**
     * Shared by every activity, for example BaseActivity.onBackPressed, and null until onCreate
     * runs.
     */
    public static SDK mSdk;
    /**
     * Static counter for PLAY calls, shared across all activities for the life of the process.
     */
    static int count=0;
    @Override
    public void onCreate() {
        super.onCreate();
        mSdk=new SDK(this);
        mSdk.setAdConfig(new String[]{CSJ_APP_ID,CSJ_SPLASH_ID},new String[]{GDT_APP_ID,GDT_SPLASH_ID});
        SDK.TARGET_ACTIVITY="com.garronex.recorder.view.activity.MainActivity";
        BaseAction.getInstance().init(getApplicationContext());
    }

    public static void showRewardVideo(Activity activity,VideoCallBack videoCallBack){
        mSdk.showRewardVideo(activity,CSJ_REWARD_ID,GDT_REWARD_ID,videoCallBack);
    }

    public static void showInterAds(Activity activity, int type){
        // Trace for PLAY: the first call raises count from 0 to 1 with no ad; the second sees 1,
        // resets to 0 and shows one. TRIM, MERGE and SETTINGS log and show an ad every time; any
        // other code does nothing.
        switch (type){
            case PLAY:
                MobclickAgent.onEvent(activity,"play");
                // only every second play shows an interstitial
                if (count>=1) {
                    count = 0;
                    mSdk.showInterAd(activity, CSJ_INTER_ID, GDT_INTER_ID);
                }else
                    count++;
                break;
            case TRIM:
                MobclickAgent.onEvent(activity,"trim");
                mSdk.showInterAd(activity,CSJ_INTER_ID,GDT_INTER_ID);
                break;
            case MERGE:
                MobclickAgent.onEvent(activity,"merge");
                mSdk.showInterAd(activity,CSJ_INTER_ID,GDT_INTER_ID);
                break;
            case SETTINGS:
                MobclickAgent.onEvent(activity,"setting");
                mSdk.showInterAd(activity,CSJ_INTER_ID,GDT_INTER_ID);
                break;
        }
    }

}

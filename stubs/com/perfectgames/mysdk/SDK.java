// Stand-in for the maker's own SDK (com.perfectgames), which is not served here.
// Ads are a plain stand-in: no ad is loaded or shown, and a reward video never reports that it finished.
package com.perfectgames.mysdk;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

public class SDK {
    public static String TARGET_ACTIVITY;
    public static boolean isGDTInited = false;

    public SDK(Application app) {
        Util.context = app.getApplicationContext();
    }

    public void setAdConfig(String[] csjIds, String[] gdtIds) {
    }

    public void showRewardVideo(Activity activity, String csjRewardId, String gdtRewardId, VideoCallBack callBack) {
    }

    public void showInterAd(Activity activity, String csjInterId, String gdtInterId) {
    }

    public void loadBanner(Activity activity, ViewGroup container, String csjId, String gdtId) {
    }

    public void loadFeedAd(Activity activity, ViewGroup container, String csjId, String gdtId) {
    }

    public boolean isAdOpen() {
        return false;
    }

    public void onBackKeyPress(Activity activity) {
        activity.finish();
    }
}

/*
 * Wraps the GDT ad SDK for banner, interstitial and rewarded video ads, initialising the SDK once
 * per process through the shared SDK.isGDTInited flag. Each load method builds a fresh ad object
 * with its own listener, and the listener callbacks set or clear the readiness flags that the show
 * methods test before displaying anything. Interstitials loaded by loadInterAd reload after each
 * close, and rewarded ads reload after closing unless they were requested with auto-show.
 * loadRewardAd must run before showRewardAd, and loadInterAd before showInterAD, because the show
 * methods only act on an ad that already exists and is ready.
 */
package com.velvolor;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.perfectgames.mysdk.Config;
import com.perfectgames.mysdk.SDK;
import com.perfectgames.mysdk.Util;
import com.perfectgames.mysdk.VideoCallBack;
import com.perfectgames.ui.LoadingDialog;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class GDTSdk {
    /**
     * Readiness flags are set by listener callbacks and cleared on close or on a new load.
     * showInterAD reads isInterVideoAdReady for pattern type 2 and isInterAdReady for any other
     * type.
     */
    boolean isInterAdReady = false, isInterVideoAdReady = false, videoAdLoaded = false, videoCached = false;
    UnifiedInterstitialAD iad;
    Context mContext;
    RewardVideoAD rewardVideoAD;
    VideoCallBack videoCallBack;
    String rewardId;
    int bannerHeight;
    /**
     * Gates showMsg; while true, every listener event is written to the log.
     */
    boolean DEBUG = true;

    public GDTSdk(Context context) {
        this.mContext = context;
        //初始化广点通SDK
        if (!SDK.isGDTInited) {
            // The guard flag lives on SDK, so constructing several GDTSdk instances initialises
            // the SDK only once.
            GDTADManager.getInstance().initWith(context, Config.GDT_APP_ID);
            SDK.isGDTInited = true;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 50 dp to pixels, truncated by the cast; for example, density 2.75 gives 137.5,
        // stored as 137.
        bannerHeight = (int) (50 * density);
    }


    /**
     * 展示banner广告
     *
     * @param activity
     * @param posId    posId
     * @param rl_Ad    加载到该布局
     */

    public UnifiedBannerView loadBanner(Activity activity, String posId, RelativeLayout rl_Ad) {
        // The view is added to rl_Ad at full width, centred horizontally, before loadAD starts the
        // request; the returned view is the one placed in the layout.
        UnifiedBannerView bv = new UnifiedBannerView(activity, posId, new BannerADListener());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_Ad.addView(bv, params);
        bv.loadAD();
        return bv;
    }

    public void loadRewardAd(String rewardId) {
        // Preloads with no activity, dialog or callback; because showWhenLoaded is false, the
        // listener never touches the null activity, and it reloads the ad after each close.
        loadRewardAd(null, rewardId, null, null, false);

    }

    public void loadRewardAd(Activity activity, String rewardId, VideoCallBack videoCallBack, LoadingDialog loadingDialog, boolean showWhenLoaded) {
        this.rewardId = rewardId;
        this.videoCallBack = videoCallBack;
        // Each call replaces the previous RewardVideoAD and the stored callback, so only the
        // latest request's listener updates the shared flags.
        rewardVideoAD = new RewardVideoAD(mContext, rewardId, new GDTRewardVideoADListener(activity, loadingDialog, showWhenLoaded));
        // Flags are reset before loadAD so isVideoReady stays false until this ad's onVideoCached
        // fires.
        videoAdLoaded = false;
        videoCached = false;
        rewardVideoAD.loadAD();
    }

    public void loadInterAd(final Activity activity, String interId) {
        showMsg("load interAd");
        // The anonymous listener captures activity so that onADClosed can reapply options and
        // reload with the same activity.
        iad = new UnifiedInterstitialAD(activity, interId, new InterstitialADListener() {
            @Override
            public void onADReceive() {
                Util.LOGI("inter Ad Receive");
                isInterAdReady = true;
                super.onADReceive();
            }

            @Override
            public void onVideoCached() {
                Util.LOGI("inter Video Ad Receive");
                isInterVideoAdReady = true;
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                //重新加载，并清空标志位
                setVideoOption(activity);
                iad.loadAD();
                isInterAdReady = false;
                isInterVideoAdReady = false;
            }
        });
        // Options are applied before loadAD because, per the comments below, the duration limits
        // only take effect while loading.
        setVideoOption(activity);
        iad.loadAD();
    }

    private void setVideoOption(Activity activity) {
        // Video autoplays muted under the ALWAYS policy, while the detail page plays with sound.
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS).setDetailPageMuted(false)
                .build();
        iad.setVideoOption(option);
        iad.setMinVideoDuration(15);//设置插屏视频广告最小时长，只在加载插屏视频广告时生效
        iad.setMaxVideoDuration(30);//设置插屏视频广告最大时长，只在加载插屏视频广告时生效
        // With the ALWAYS policy set above, getVideoPlayPolicy returns 1.
        iad.setVideoPlayPolicy(getVideoPlayPolicy(option.getAutoPlayPolicy(), activity));
    }

    // 返回值: 1 自动播放, 2 手动播放, 0 未知
    public static int getVideoPlayPolicy(int autoPlayPolicy, Context context) {
        // Mapping: ALWAYS gives 1; WIFI gives 1 only when Wi-Fi is connected, otherwise 2; NEVER
        // gives 2; any other value gives 0. For example, WIFI on mobile data gives 2, and a null
        // Wi-Fi NetworkInfo also gives 2.
        int result;
        if (autoPlayPolicy == VideoOption.AutoPlayPolicy.ALWAYS) {
            result = 1;
        } else if (autoPlayPolicy == VideoOption.AutoPlayPolicy.WIFI) {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                result = 1;
            } else {
                result = 2;
            }
        } else if (autoPlayPolicy == VideoOption.AutoPlayPolicy.NEVER) {
            result = 2;
        } else {
            result = 0;
        }
        return result;
    }

    // 广告类型 2 为视频广告
    public boolean showInterAD(Activity activity) {
        // The show runs later on the UI thread, while the return value is computed on the calling
        // thread from the same condition, so it reports readiness at call time, not that the ad
        // appeared.
        activity.runOnUiThread(() -> {
            if (iad != null){
                // Pattern type 2 is a video interstitial and needs onVideoCached; any other type
                // needs only onADReceive.
                if ((iad.getAdPatternType() == 2 && isInterVideoAdReady) || iad.getAdPatternType() != 2 && isInterAdReady) {
                    iad.show();
                }

            }
        });
        return iad != null && ((iad.getAdPatternType() == 2 && isInterVideoAdReady) || iad.getAdPatternType() != 2 && isInterAdReady);
    }

    /**
     * One-shot path: tears down any existing iad, including one loaded by loadInterAd along with
     * its reload listener, then shows the new ad as soon as it arrives. The readiness flags are
     * not set here, and after the close iad is null, so showInterAD returns false until
     * loadInterAd runs again.
     */
    public void showInterAd(final Activity activity, String interId) {
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        if (iad == null) {
            iad = new UnifiedInterstitialAD(activity, interId, new InterstitialADListener() {
                @Override
                public void onADReceive() {
                    super.onADReceive();
                    iad.show();
                }

                @Override
                public void onADClosed() {
                    super.onADClosed();
                    if (iad != null) {
                        iad.close();
                        iad.destroy();
                        iad = null;
                    }

                }
            });
        }
        iad.loadAD();

    }


    /**
     * Base listener that only logs each event; subclasses override the events they need and call
     * super to keep the logging.
     */
    class InterstitialADListener implements UnifiedInterstitialADListener {
        @Override
        public void onADReceive() {
            showMsg("广告加载成功 ！ ");
        }

        @Override
        public void onNoAD(AdError adError) {
            String erroMsg = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                    adError.getErrorCode(), adError.getErrorMsg());
            showMsg(erroMsg);
        }

        @Override
        public void onADOpened() {
            showMsg("onInterADOpened");
        }

        @Override
        public void onADExposure() {
            showMsg("onInterADExposure");
        }

        @Override
        public void onADClicked() {
            showMsg("onInterADClicked");
        }

        @Override
        public void onADLeftApplication() {
            showMsg("onADLeftApplication");
        }

        @Override
        public void onADClosed() {
            showMsg("onInterADClosed");
        }

        @Override
        public void onVideoCached() {
        }

    }

    /**
     * True only after the current reward ad's onVideoCached; cleared by a new load or by
     * onADClose.
     */
    public boolean isVideoReady() {
        return videoCached;
    }

    public void showRewardAd(Activity activity, VideoCallBack videoCallBack) {
        // Replaces the stored callback so that onReward notifies this caller.
        this.videoCallBack = videoCallBack;
        activity.runOnUiThread(() -> {
            if (videoCached && rewardVideoAD != null) {
                // An ad that was already shown is reloaded instead of shown again; videoCached is
                // not cleared on this path.
                if (rewardVideoAD.hasShown()) {
                    rewardVideoAD.loadAD();
                    showMsg("此条广告已经展示过，请再次请求广告后进行广告展示！");
                } else if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - 1000)) {
                    rewardVideoAD.showAD();
                } else {
                    rewardVideoAD.loadAD();
                    showMsg("激励视频广告已过期，请再次请求广告后进行广告展示！");
                }
            } else {
                showMsg("成功加载广告后再进行广告展示！");
            }
        });
    }


    /**
     * One listener is created per load, carrying that request's activity, dialog and auto-show
     * choice.
     */
    class GDTRewardVideoADListener implements RewardVideoADListener {
        Activity activity;
        LoadingDialog loadingDialog;
        boolean isShowWhenLoaded = false;

        public GDTRewardVideoADListener(Activity activity, LoadingDialog loadingDialog, boolean isShowWhenLoaded) {
            this.activity = activity;
            this.loadingDialog = loadingDialog;
            this.isShowWhenLoaded = isShowWhenLoaded;
        }

        @Override
        public void onADLoad() {
            videoAdLoaded = true;
            // Converts the expiry from the elapsedRealtime clock to wall time as currentTimeMillis
            // + (expire − elapsedRealtime); for example, expire 1000000 at elapsed 400000 lies
            // 600000 ms ahead.
            String msg = "load ad success ! expireTime = " + new Date(System.currentTimeMillis() + rewardVideoAD.getExpireTimestamp() - SystemClock.elapsedRealtime());
            showMsg(msg);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Auto-show fires on load, before onVideoCached, and requires a non-null activity.
            if (isShowWhenLoaded) {
                activity.runOnUiThread(() -> {
                    rewardVideoAD.showAD();
                });
            }
        }

        @Override
        public void onVideoCached() {
            videoCached = true;
            showMsg("onVideoCached");
        }

        @Override
        public void onADShow() {
            showMsg("onVideoADShow");
        }

        @Override
        public void onADExpose() {
            showMsg("onVideoADExpose");
        }

        @Override
        public void onReward(Map<String, Object> map) {
            showMsg("onReward");
            // Notifies whichever callback was stored last, by loadRewardAd or showRewardAd.
            if (videoCallBack != null) {
                videoCallBack.onVideoFinished();
            }
        }

        @Override
        public void onADClick() {
            showMsg("onADClick");
        }

        @Override
        public void onVideoComplete() {
            showMsg("onVideoComplete");
        }

        @Override
        public void onADClose() {
            showMsg("onADClose");
            videoAdLoaded = false;
            videoCached = false;
            // Auto-show requests are one-shot; only preloaded ads reload after closing.
            if(!isShowWhenLoaded) {
                rewardVideoAD.loadAD();
            }

        }

        @Override
        public void onError(AdError adError) {
            String erroMsg = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                    adError.getErrorCode(), adError.getErrorMsg());
            showMsg(erroMsg);
            // The toast appears only when a loading dialog was open, so failed background preloads
            // are only logged.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                Util.showRedToast("视频加载失败，请检查网络");
            }
        }
    }


    /**
     * Banner events are only logged; no state changes.
     */
    class BannerADListener implements UnifiedBannerADListener {

        @Override
        public void onNoAD(AdError adError) {
            String erroMsg = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                    adError.getErrorCode(), adError.getErrorMsg());
            showMsg(erroMsg);
        }

        @Override
        public void onADReceive() {
            showMsg("onBanerReceive");
        }

        @Override
        public void onADExposure() {
            showMsg("onBanerExposure");
        }

        @Override
        public void onADClosed() {
            showMsg("onBanerClosed");
        }

        @Override
        public void onADClicked() {
            showMsg("onBanerClicked");
        }

        @Override
        public void onADLeftApplication() {
            showMsg("onBanerLeftApplication");
        }

        @Override
        public void onADOpenOverlay() {
            showMsg("onBanerOpenOverlay");
        }

        @Override
        public void onADCloseOverlay() {
            showMsg("onBanerCloseOverlay");
        }
    }

    /**
     * All diagnostics go through Util.LOGI, and only when DEBUG is set.
     */
    private void showMsg(String msg) {
        if (DEBUG) {
            Util.LOGI(msg);
        }
    }
	
}

// Stand-in for the GDT (Tencent) ad SDK, which is not served here: no ad is ever loaded or shown.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        // onNoAD runs inside loadAD here; the SDK reports asynchronously.
        listener.onNoAD(AdError.noAd());
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public int getAdPatternType() {
        return 0;
    }

    public void show() {
    }

    public void close() {
    }

    public void destroy() {
    }
}

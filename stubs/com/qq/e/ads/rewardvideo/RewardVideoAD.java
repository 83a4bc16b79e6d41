// Stand-in for the GDT (Tencent) ad SDK, which is not served here: no ad is ever loaded or shown.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        // onError runs before loadAD returns, unlike the SDK's later callback.
        listener.onError(AdError.noAd());
    }

    public boolean hasShown() {
        return false;
    }

    public long getExpireTimestamp() {
        return 0;
    }

    public void showAD() {
    }
}

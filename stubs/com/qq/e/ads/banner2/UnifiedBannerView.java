// Stand-in for the GDT (Tencent) ad SDK, which is not served here: no ad is ever loaded or shown.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        // Fires before loadAD returns; the SDK calls back later, after its request.
        listener.onNoAD(AdError.noAd());
    }
}

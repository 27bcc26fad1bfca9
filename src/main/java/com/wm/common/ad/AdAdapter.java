package com.wm.common.ad;

import android.widget.RelativeLayout;

import com.wm.common.ad.banner.BannerAdapter;
import com.wm.common.ad.interstitial.InterstitialAdapter;
import com.wm.common.ad.rewardvideo.RewardVideoAdapter;

/**
 * One ad platform's banner, interstitial and reward-video requests.
 */
public abstract class AdAdapter implements BannerAdapter, InterstitialAdapter, RewardVideoAdapter {

    /** Destroys this platform's banner only when it sits in the given container. */
    public void destroyBannerByContainer(RelativeLayout adContainer) {
        if (isCurrentAdContainer(adContainer)) {
            destroyBanner();
        }
    }
}

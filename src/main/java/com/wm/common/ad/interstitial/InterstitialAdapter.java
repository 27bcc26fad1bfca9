/*
 * Contract for an ad platform's interstitial ads: one call both requests and shows the ad, and a
 * listener reports each stage of its life.
 */
package com.wm.common.ad.interstitial;

import android.app.Activity;

public interface InterstitialAdapter {
    /**
     * 请求并展示插屏广告
     */
    void showInterstitial(Activity activity, String adId, InterstitialListener listener);

    /**
     * 释放插屏广告
     */
    void destroyInterstitial();

    interface InterstitialListener {
        void onLoaded();

        void onShow();

        void onError(String platform, String msg);

        void onClick();

        void onClose();
    }
}

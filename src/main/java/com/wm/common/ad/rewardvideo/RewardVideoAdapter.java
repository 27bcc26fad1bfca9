/*
 * Contract for reward-video ads, split into two steps: preload fetches the ad with a listener, and
 * show displays what was loaded. onReward reports that the user earned the reward.
 */
package com.wm.common.ad.rewardvideo;

import android.app.Activity;

public interface RewardVideoAdapter {
    /**
     * 预加载激励视频广告
     */
    void preloadRewardVideo(Activity activity, String adId, RewardVideoListener listener);

    /**
     * 展示已加载的激励视频广告
     */
    void showRewardVideo(Activity activity);

    /**
     * 释放激励视频广告
     */
    void destroyRewardVideo();

    interface RewardVideoListener {
        void onLoaded();

        void onShow();

        void onReward();

        void onError(String platform, String msg);

        void onClick();

        void onClose();
    }
}

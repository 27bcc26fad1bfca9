/*
 * Loads a rewarded video in two steps: preloadRewardVideo picks the placement's first configured
 * platform, starts loading through its adapter and remembers that adapter, and showRewardVideo
 * later asks the remembered adapter to play. The wrapper listener logs each event except the
 * reward and forwards it to the caller's listener. On the first load error it switches to the
 * second configuration and preloads there, updating targetManager so a later show or destroy goes
 * to the adapter that took the retry.
 */
package com.wm.common.ad.rewardvideo;

import android.app.Activity;

import com.wm.common.ad.AdAdapter;
import com.wm.common.ad.AdConfigManager;
import com.wm.common.ad.AdManager;
import com.wm.common.ad.util.TrackUtil;
import com.wm.common.bean.AdBean;

/**
 * 激励视频广告策略
 */

public final class RewardVideo {

    /**
     * Read by the wrapper's tracking calls when each event fires, so it holds whatever the latest
     * preload set.
     */
    public String source;
    private RewardVideo() {
    }

    public static RewardVideo getInstance() {
        return RewardVideoHolder.INSTANCE;
    }

    public static final class RewardVideoHolder {
        public static final RewardVideo INSTANCE = new RewardVideo();
    }

    public RewardVideoAdapter.RewardVideoListener mRewardVideoListener;

    /**
     * 当前使用的广告配置序号（1：首选配置，2：失败后的备用配置）
     */
    public int currentTimeIndex = 1;

    /**
     * 广告管理对象
     */
    public AdAdapter targetManager;

    /**
     * Does nothing unless an adapter was recorded; otherwise it releases the video there and
     * clears both the adapter and the wrapper listener.
     */
    public void destroyRewardVideo() {
        if (targetManager != null) {
            targetManager.destroyRewardVideo();
            targetManager = null;
            mRewardVideoListener = null;
        }
    }

    // 预加载激励视频广告
    public void preloadRewardVideo(final Activity activity, final String placementId, final RewardVideoAdapter.RewardVideoListener listener, String source) {
        this.source = source;
        // Each preload gets its own single retry.
        currentTimeIndex = 1;
        //获取广告平台列表
        AdBean adBean = AdConfigManager.getRewardConfig(placementId, 1);
        // Without a config or a registered adapter nothing loads, no callback fires and
        // targetManager keeps whatever an earlier preload stored.
        if (adBean != null) {
            AdAdapter manager = AdManager.adManagers.get(adBean.getPlatform());
            if (manager != null) {
                targetManager = manager;
                //定义广告加载状态回调
                initRewardListener(activity, placementId, listener, adBean);
                //请求广告源
                manager.preloadRewardVideo(activity, adBean.getAdId(), mRewardVideoListener);
            }
        }
    }

    /**
     * Plays through the adapter last recorded by a preload or retry; with none recorded it does
     * nothing.
     */
    public void showRewardVideo(Activity activity) {
        if (targetManager != null) {
            targetManager.showRewardVideo(activity);
        }
    }

    private void initRewardListener(Activity activity, String placementId, RewardVideoAdapter.RewardVideoListener rewardVideoListener, AdBean adBean) {
        // The request is logged when the wrapper is built, so a retry logs its own ad_request for
        // the second platform.
        TrackUtil.trackRewardVideo("ad_request", adBean.getPlatform(), source);
        mRewardVideoListener = new RewardVideoAdapter.RewardVideoListener() {
            @Override
            public void onLoaded() {
                TrackUtil.trackRewardVideo("ad_request_success", adBean.getPlatform(), source);
                if (rewardVideoListener != null) {
                    rewardVideoListener.onLoaded();
                }
            }

            @Override
            public void onShow() {
                TrackUtil.trackRewardVideo("ad_show", adBean.getPlatform(), source);
                if (rewardVideoListener != null) {
                    rewardVideoListener.onShow();
                }
            }

            // The reward is forwarded without a tracking event.
            @Override
            public void onReward() {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onReward();
                }
            }

            @Override
            public void onError(String platform, String msg) {
                TrackUtil.trackRewardVideo("ad_request_fail", adBean.getPlatform(), source);
                // Only the first failure switches to config 2. A later failure, or one with no
                // second config or adapter to switch to, goes to the caller.
                if (currentTimeIndex == 1) {
                    // E.g. the first load fails while the index is 1; config 2 is found with a
                    // registered adapter, so targetManager moves to it, the index becomes 2 and a
                    // new preload starts at once. A failure there finds index 2 and reaches the
                    // caller.
                    AdBean adConfig = AdConfigManager.getRewardConfig(placementId, 2);
                    if (adConfig != null) {
                        AdAdapter curManager = AdManager.adManagers.get(adConfig.getPlatform());
                        if (curManager != null) {
                            targetManager = curManager;
                            currentTimeIndex = 2;
                            //首个广告加载失败，改用第二个配置重试
                            // The retry gets its own listener, so its events carry its platform.
                            initRewardListener(activity, placementId, rewardVideoListener, adConfig);
                            //请求广告源
                            curManager.preloadRewardVideo(activity, adConfig.getAdId(), mRewardVideoListener);
                            return;
                        }
                    }
                }
                // The caller gets the failing adapter's platform and message.
                if (rewardVideoListener != null) {
                    rewardVideoListener.onError(platform, msg);
                }
            }

            @Override
            public void onClick() {
                TrackUtil.trackRewardVideo("ad_clicked", adBean.getPlatform(), source);
                if (rewardVideoListener != null) {
                    rewardVideoListener.onClick();
                }
            }

            @Override
            public void onClose() {
                TrackUtil.trackRewardVideo("ad_close", adBean.getPlatform(), source);
                if (rewardVideoListener != null) {
                    rewardVideoListener.onClose();
                }
            }
        };
    }
}

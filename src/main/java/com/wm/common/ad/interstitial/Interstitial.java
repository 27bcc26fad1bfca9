/*
 * Shows an interstitial for a placement by looking up its first ad configuration, passing the
 * request to the matching platform adapter and wrapping the caller's listener so every event is
 * tracked. On the first error the wrapper switches to the placement's second configuration and
 * asks that adapter instead; a second error, or a retry that cannot be set up, reaches the caller.
 * The singleton keeps the adapter in use in targetManager, so destroyInterstitial releases the ad
 * through whichever platform last took the request.
 */
package com.wm.common.ad.interstitial;

import android.app.Activity;

import com.wm.common.ad.AdAdapter;
import com.wm.common.ad.AdConfigManager;
import com.wm.common.ad.AdManager;
import com.wm.common.ad.util.AdUtil;
import com.wm.common.ad.util.TrackUtil;
import com.wm.common.bean.AdBean;

/**
 * @description Interstitial 广告策略
 */
public final class Interstitial {
    private Interstitial() {
    }

    public static Interstitial getInstance() {
        return InterstitialHolder.INSTANCE;
    }

    public static final class InterstitialHolder {
        public static final Interstitial INSTANCE = new Interstitial();
    }

    public InterstitialAdapter.InterstitialListener mInterstitialListener;

    public String source;

    /**
     * 当前请求的序号（1：首次请求，2：失败后的重试）
     */
    public int currentTimeIndex = 1;

    /**
     * 广告管理对象
     */
    public AdAdapter targetManager;

    /**
     * Releases only through the adapter that last took a request, then forgets it; a second call
     * does nothing. mInterstitialListener is left as it is.
     */
    public void destroyInterstitial() {
        if (targetManager != null) {
            targetManager.destroyInterstitial();
        }
        targetManager = null;
    }

    /***
     * Interstitial 广告策略
     */
    public void showInterstitial(final Activity activity, final String placementId, final InterstitialAdapter.InterstitialListener listener, String source) {
        this.source = source;
        // VIP users get no request and no callback; the source tag is still updated.
        if (AdUtil.isVip()) {
            return;
        }
        // Resetting here gives each show call its own single retry, even if an earlier call used
        // its retry.
        currentTimeIndex = 1;
        //获取广告平台列表
        AdBean adBean = AdConfigManager.getInterstitialConfig(placementId, 1);
        // A missing config or unregistered platform ends the call with no callback and leaves
        // targetManager unchanged.
        if (adBean != null) {
            AdAdapter manager = AdManager.adManagers.get(adBean.getPlatform());
            if (manager != null) {
                targetManager = manager;
                //定义广告加载状态回调
                initInterstitialListener(activity, placementId, listener, adBean);
                //请求广告源
                manager.showInterstitial(activity, adBean.getAdId(), mInterstitialListener);

            }
        }
    }

    /***
     * Interstitial广告状态监听回调
     */
    private void initInterstitialListener(Activity activity, String placementId, InterstitialAdapter.InterstitialListener interstitialListener, AdBean adBean) {
        // The request is logged as soon as the wrapper is built, so a retry logs its own
        // ad_request for the second platform. Events read the source field when they fire.
        TrackUtil.trackInterstitial("ad_request", adBean.getPlatform(), source);
        mInterstitialListener = new InterstitialAdapter.InterstitialListener() {
            @Override
            public void onLoaded() {
                TrackUtil.trackInterstitial("ad_request_success", adBean.getPlatform(), source);
                if (interstitialListener != null) {
                    interstitialListener.onLoaded();
                }
            }

            @Override
            public void onShow() {
                TrackUtil.trackInterstitial("ad_show", adBean.getPlatform(), source);
                if (interstitialListener != null) {
                    interstitialListener.onShow();
                }
            }

            @Override
            public void onError(String platform, String msg) {
                // A retry happens only on the first failure. Later failures, or one whose retry
                // cannot be set up, go to the caller.
                TrackUtil.trackInterstitial("ad_request_fail", adBean.getPlatform(), source);
                //策略控制包含重试机制
                if (currentTimeIndex == 1) {
                    // E.g. config 1 fails while the index is 1; config 2 is found and its adapter
                    // is registered, so targetManager moves to it, the index becomes 2 and the new
                    // request is sent at once on the thread that delivered the error.
                    AdBean adConfig = AdConfigManager.getInterstitialConfig(placementId, 2);
                    if (adConfig != null) {
                        AdAdapter curManager = AdManager.adManagers.get(adConfig.getPlatform());
                        if (curManager != null) {
                            targetManager = curManager;
                            currentTimeIndex = 2;
                            //首个广告加载失败，改用第二个配置重试
                            // The retry gets its own listener, so its events carry its platform.
                            initInterstitialListener(activity, placementId, interstitialListener, adConfig);
                            //请求广告源
                            curManager.showInterstitial(activity, adConfig.getAdId(), mInterstitialListener);
                            return;
                        }
                    }
                }
                // Forwards the failing adapter's platform and message.
                if (interstitialListener != null) {
                    interstitialListener.onError(platform, msg);
                }
            }

            @Override
            public void onClick() {
                TrackUtil.trackInterstitial("ad_clicked", adBean.getPlatform(), source);
                if (interstitialListener != null) {
                    interstitialListener.onClick();
                }

            }

            @Override
            public void onClose() {
                TrackUtil.trackInterstitial("ad_close", adBean.getPlatform(), source);
                if (interstitialListener != null) {
                    interstitialListener.onClose();
                }
            }
        };
    }

}

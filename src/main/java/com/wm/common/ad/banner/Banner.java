/*
 * Requests a banner ad for a placement by looking up its first ad configuration, handing the
 * container to that platform's adapter, and wrapping the caller's listener so each event is
 * tracked. If that configuration fails, the wrapper retries once with the placement's second
 * configuration before reporting the error. The singleton holds source, the active wrapper, the
 * retry index and the top padding, so each new request overwrites what an earlier one set. The
 * wrapper also sets the container's top padding when a banner shows and resets it when the banner
 * closes.
 */
package com.wm.common.ad.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wm.common.ad.AdAdapter;
import com.wm.common.ad.AdConfigManager;
import com.wm.common.ad.AdManager;
import com.wm.common.ad.util.AdUtil;
import com.wm.common.ad.util.TrackUtil;
import com.wm.common.bean.AdBean;

/***
 * @description Banner广告策略
 */
public final class Banner {


    private Banner() {
    }

    /**
     * Lazy holder: the instance is built when BannerHolder is first initialized, which the JVM
     * does once and thread-safely.
     */
    public static Banner getInstance() {
        return BannerHolder.INSTANCE;
    }

    public static final class BannerHolder {
        public static final Banner INSTANCE = new Banner();
    }

    /**
     * Tag sent with every tracking event; the wrappers read this field when an event fires, so it
     * holds whatever the latest showBanner call set.
     */
    public String source;

    /**
     * Wrapper for the request in flight; each initBannerListener call replaces it and both destroy
     * methods clear it.
     */
    public BannerAdapter.BannerListener mBannerListener;

    /**
     * 当前使用的广告配置序号（1：首选配置，2：失败后的备用配置）
     */
    public int currentTimeIndex = 1;

    /**
     * Top padding in dp applied when a banner shows; the six-argument showBanner overwrites it,
     * and the value then stays for later calls of the five-argument form.
     */
    public float containerPaddingTop = 8;

    /**
     * The padding is stored rather than passed on because the onShow wrapper reads
     * containerPaddingTop at show time.
     */
    public void showBanner(Activity activity, String placementId, RelativeLayout adContainer, float containerPaddingTop, BannerAdapter.BannerListener bannerListener, String source) {
        this.containerPaddingTop = containerPaddingTop;
        showBanner(activity, placementId, adContainer, bannerListener, source);
    }

    /**
     * @param activity    调用Banner广告的activity
     * @param placementId 用于查询广告配置的广告位标识
     * @param bannerListener 广告组件加载状态监听回调
     */
    public void showBanner(Activity activity, String placementId, RelativeLayout adContainer, BannerAdapter.BannerListener bannerListener, String source) {
        this.source = source;
        // For VIP users nothing is requested and the caller's listener gets no callback; only
        // source has been updated.
        if (AdUtil.isVip()) {
            return;
        }
        adContainer.setBackgroundColor(Color.parseColor("#F2F2F2"));
        //1、销毁已有的Banner广告
        destroyBannerByAdContainer(adContainer);
        //2、判断是否需要显示广告
        currentTimeIndex = 1;
        //获取广告平台列表
        AdBean adBean = AdConfigManager.getBannerConfig(placementId, 1);
        // With no config at index 1, or no adapter registered for its platform, the call ends with
        // no callback.
        if (adBean != null) {
            AdAdapter manager = AdManager.adManagers.get(adBean.getPlatform());
            // The wrapper must be built after destroyBannerByAdContainer above, because that step
            // sets mBannerListener to null and would discard it.
            if (manager != null) {
                //定义广告状态回调
                initBannerListener(activity, placementId, adContainer, bannerListener, adBean);
                //请求广告
                manager.showBanner(activity, adContainer, adBean.getAdId(), mBannerListener);
            }
        }
    }

    // 销毁不同广告源的Banner广告
    public void destroyBanner() {
        // Asks every registered adapter to release its banner, since the singleton keeps no record
        // of which platform showed one.
        for (String key : AdManager.adManagers.keySet()) {
            AdAdapter manager = AdManager.adManagers.get(key);
            if (manager != null) {
                manager.destroyBanner();
            }
        }
        mBannerListener = null;
    }

    /***
     * 销毁Banner广告
     */
    public void destroyBannerByAdContainer(RelativeLayout adContainer) {
        // Same sweep as destroyBanner, but each adapter is handed the container, so what gets
        // released is decided per container by the adapter.
        for (String key : AdManager.adManagers.keySet()) {
            AdAdapter manager = AdManager.adManagers.get(key);
            if (manager != null) {
                manager.destroyBannerByContainer(adContainer);
            }
        }
        mBannerListener = null;
    }

    /**
     * 动态调整广告容器的距离顶部的距离
     */
    private void setPaddingForContainer(Activity activity, final ViewGroup container, final float paddingTop) {
        // Does nothing when the activity is missing or finishing or the container is null.
        if (activity == null || activity.isFinishing()) return;
        if (container == null) return;
        // 在主线程中设置 padding
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 将 dp 数值转换成 px 数值
                float scale = activity.getResources().getDisplayMetrics().density;
                // Converts dp to px by screen density and truncates; e.g. 5 dp at density 1.5
                // gives 7.5, cast to 7 px. Left, right and bottom padding are set to 0.
                int paddingTopPx = (int) (paddingTop * scale);
                container.setPadding(0, paddingTopPx, 0, 0);
            }
        });
    }

    /***
     * Banner广告状态监听回调
     */
    private void initBannerListener(Activity activity, String placementId, RelativeLayout adContainer, BannerAdapter.BannerListener bannerListener, AdBean adBean) {
        // The request is logged as soon as the wrapper is built, so a retry logs a second
        // ad_request for the second platform.
        TrackUtil.trackBanner("ad_request", adBean.getPlatform(), source);
        mBannerListener = new BannerAdapter.BannerListener() {
            @Override
            public void onLoaded() {
                TrackUtil.trackBanner("ad_request_success", adBean.getPlatform(), source);
                if (bannerListener != null) {
                    bannerListener.onLoaded();
                }
            }

            @Override
            public void onShow() {
                TrackUtil.trackBanner("ad_show", adBean.getPlatform(), source);
                // The padding field is read now, so a showBanner call that changed it after this
                // request started also changes this banner.
                setPaddingForContainer(activity, adContainer, containerPaddingTop);
                if (bannerListener != null) {
                    bannerListener.onShow();
                }
            }

            @Override
            public void onError(String platform, String message) {
                TrackUtil.trackBanner("ad_request_fail", adBean.getPlatform(), source);
                // Only the first failure switches to config 2. A later failure, or one with no
                // second config or adapter to switch to, goes to the caller.
                if (currentTimeIndex == 1) {
                    // Trace: config 1 fails while the index is 1; config 2 exists and its adapter
                    // is registered, so a fresh wrapper is built, the index becomes 2 and the
                    // request is posted to the UI thread. If that fails too, the index is 2 and
                    // the error goes to the caller.
                    AdBean adConfig = AdConfigManager.getBannerConfig(placementId, 2);
                    if (adConfig != null) {
                        AdAdapter manager = AdManager.adManagers.get(adConfig.getPlatform());
                        if (manager != null) {
                            // The retry gets its own listener, so its events carry its platform.
                            initBannerListener(activity, placementId, adContainer, bannerListener, adConfig);
                            currentTimeIndex = 2;
                            //首个广告加载失败，改用第二个配置重试
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // mBannerListener is read when the Runnable runs, so it uses
                                    // the retry wrapper set above unless something replaced or
                                    // cleared it in between.
                                    manager.showBanner(activity, adContainer, adConfig.getAdId(), mBannerListener);
                                }
                            });
                            return;
                        }
                    }
                }
                // The caller gets the platform and message from the failing adapter, not the
                // configured platform.
                if (bannerListener != null) {
                    bannerListener.onError(platform, message);
                }
            }

            @Override
            public void onClick() {
                TrackUtil.trackBanner("ad_clicked", adBean.getPlatform(), source);
                if (bannerListener != null) {
                    bannerListener.onClick();
                }
            }

            @Override
            public void onClose() {
                TrackUtil.trackBanner("ad_close", adBean.getPlatform(), source);
                setPaddingForContainer(activity, adContainer, 0);
                if (bannerListener != null) {
                    bannerListener.onClose();
                }
            }
        };
    }
}

/*
 * Contract for a banner ad source: show into a container with an ad id and listener, release, and
 * check whether a container holds its banner.
 */
package com.wm.common.ad.banner;

import android.app.Activity;
import android.widget.RelativeLayout;

public interface BannerAdapter {
    /**
     * 展现Banner广告
     */
    void showBanner(Activity activity, RelativeLayout adContainer, String adId, BannerListener listener);

    /**
     * 释放Banner广告
     */
    void destroyBanner();

    /**
     * 判断给定容器是否为当前Banner广告所在的容器
     */
    boolean isCurrentAdContainer(RelativeLayout adContainer);

    /**
     * Banner广告展示回调
     */
    interface BannerListener {
        void onLoaded();

        void onShow();

        /**
         * platform names the ad source that failed.
         */
        void onError(String platform, String msg);

        void onClick();

        void onClose();

    }
}

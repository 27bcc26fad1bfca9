/*
 * No request is made: showBanner and showInterstitial each run onLoaded and then onShow before
 * they return, and preloadRewardVideo succeeds at once for any non-empty id. showRewardVideo takes
 * the preloaded listener, so each preload allows one showing, and a call without a fresh preload
 * does nothing. Dialog buttons dismiss their dialog, so onClick or onReward is followed by
 * onClose.
 */
package com.wm.common.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for an ad network's SDK: a banner is a plain labelled view in the container, an
 * interstitial or reward video a plain dialog, and the listeners are called as a network would.
 * A request without an ad id fails with onError, as a network answers an unknown slot.
 */
public class StandInAdAdapter extends AdAdapter {
    private final String platform;
    private RelativeLayout bannerContainer;
    private LinearLayout bannerView;
    private AlertDialog interstitialDialog;
    private AlertDialog rewardDialog;
    private String rewardAdId;
    private RewardVideoListener rewardListener;

    public StandInAdAdapter(String platform) {
        this.platform = platform;
    }

    @Override
    public void showBanner(Activity activity, RelativeLayout adContainer, String adId, BannerListener listener) {
        if (TextUtils.isEmpty(adId)) {
            listener.onError(platform, "no ad id");
            return;
        }
        destroyBanner();
        bannerContainer = adContainer;
        bannerView = new LinearLayout(activity);
        bannerView.setGravity(Gravity.CENTER_VERTICAL);
        bannerView.setBackgroundColor(Color.parseColor("#FFE082"));
        bannerView.setMinimumHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        TextView label = new TextView(activity);
        label.setText("广告 " + platform + " " + adId);
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        label.setOnClickListener(v -> listener.onClick());
        bannerView.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.DKGRAY);
        close.setPadding(24, 0, 24, 0);
        close.setOnClickListener(v -> {
            destroyBanner();
            listener.onClose();
        });
        bannerView.addView(close);
        listener.onLoaded();
        adContainer.addView(bannerView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        listener.onShow();
    }

    @Override
    public void destroyBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeView(bannerView);
        }
        bannerContainer = null;
        bannerView = null;
    }

    @Override
    public boolean isCurrentAdContainer(RelativeLayout adContainer) {
        return adContainer != null && adContainer == bannerContainer;
    }

    @Override
    public void showInterstitial(Activity activity, String adId, InterstitialListener listener) {
        if (TextUtils.isEmpty(adId)) {
            listener.onError(platform, "no ad id");
            return;
        }
        destroyInterstitial();
        listener.onLoaded();
        interstitialDialog = new AlertDialog.Builder(activity)
                .setTitle("插屏广告")
                .setMessage(platform + " " + adId)
                .setPositiveButton("查看", (dialog, which) -> listener.onClick())
                .setNegativeButton("关闭", null)
                .setOnDismissListener(dialog -> listener.onClose())
                .show();
        listener.onShow();
    }

    @Override
    public void destroyInterstitial() {
        if (interstitialDialog != null && interstitialDialog.isShowing()) {
            interstitialDialog.dismiss();
        }
        interstitialDialog = null;
    }

    @Override
    public void preloadRewardVideo(Activity activity, String adId, RewardVideoListener listener) {
        if (TextUtils.isEmpty(adId)) {
            listener.onError(platform, "no ad id");
            return;
        }
        rewardAdId = adId;
        rewardListener = listener;
        listener.onLoaded();
    }

    /** Shows the loaded video once; watching it to the end earns the reward. */
    @Override
    public void showRewardVideo(Activity activity) {
        final RewardVideoListener listener = rewardListener;
        if (listener == null) {
            return;
        }
        rewardListener = null;
        rewardDialog = new AlertDialog.Builder(activity)
                .setTitle("激励视频广告")
                .setMessage(platform + " " + rewardAdId)
                .setPositiveButton("看完视频", (dialog, which) -> listener.onReward())
                .setNeutralButton("查看", (dialog, which) -> listener.onClick())
                .setNegativeButton("关闭", null)
                .setOnDismissListener(dialog -> listener.onClose())
                .show();
        listener.onShow();
    }

    @Override
    public void destroyRewardVideo() {
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
        }
        rewardDialog = null;
        rewardListener = null;
    }
}

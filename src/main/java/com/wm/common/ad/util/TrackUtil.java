package com.wm.common.ad.util;

import android.util.Log;

/**
 * Stand-in for the ad-funnel analytics: no analytics service is linked, so the events are only
 * logged.
 */
public final class TrackUtil {
    private static final String TAG = "TrackUtil";

    private TrackUtil() {
    }

    public static void trackBanner(String event, String platform, String source) {
        Log.i(TAG, "banner " + event + " " + platform + " " + source);
    }

    public static void trackInterstitial(String event, String platform, String source) {
        Log.i(TAG, "interstitial " + event + " " + platform + " " + source);
    }

    public static void trackRewardVideo(String event, String platform, String source) {
        Log.i(TAG, "rewardvideo " + event + " " + platform + " " + source);
    }
}

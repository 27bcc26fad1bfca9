package com.wm.common.ad;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Ad type flags (adTypeFlag) and platform flags (platFlag) of the remote config's allAdConfig.
 */
public final class AdConstant {
    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_INTERSTITIAL = "interstitial";
    public static final String TYPE_REWARD_VIDEO = "rewardvideo";

    /** Platforms serving the Chinese market; any other flag is an overseas platform. */
    private static final Set<String> CN_PLATFORMS = new HashSet<>(Arrays.asList("csj", "gdt", "baidu", "ks"));

    private AdConstant() {
    }

    public static boolean isCNAdPlatform(String platFlag) {
        return CN_PLATFORMS.contains(platFlag);
    }
}

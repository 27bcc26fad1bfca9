package com.wm.common.ad.util;

import com.wm.common.user.UserManager;

public final class AdUtil {
    private AdUtil() {
    }

    /** VIP users see no ads. */
    public static boolean isVip() {
        return UserManager.getInstance().isVip();
    }
}

/*
 * Stores two coupon flags, taken and used, as booleans in the private preferences file
 * new_vip_pref, reached through the application context. Each getter reads from preferences and
 * defaults to false when nothing has been stored. Each setter saves with apply, so the new value
 * is seen at once in memory but written to disk later.
 */
package com.wm.voicetoword.utils;

import android.content.Context;

import com.wm.voicetoword.App;

public class VipHelper {
    private static final String KEY_HAS_TAKE_COUPON = "has_take_coupon";
    private static final String KEY_HAS_USED_COUPON = "has_used_coupon";
    private static final String VIP_PREF_NAME = "new_vip_pref";


    public static boolean hasTakeCoupon() {
        return App.getAppContext()
                .getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_HAS_TAKE_COUPON, false);
    }

    public static boolean hasCouponUsed() {
        return App.getAppContext()
                .getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_HAS_USED_COUPON, false);
    }

    public static void setCouponUsed(boolean used) {
        App.getAppContext()
                .getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_HAS_USED_COUPON, used).apply();
    }

    public static void setTakeCoupon(boolean hasTake) {
        App.getAppContext()
                .getSharedPreferences(VIP_PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_HAS_TAKE_COUPON, hasTake).apply();
    }
}

package com.wm.alipay;

import android.app.Activity;
import android.util.Log;

import com.wm.common.user.UserManager;
import com.wm.common.util.ToastUtil;

/**
 * Stand-in for Alipay payment: no payment service is linked, so every payment answers unpaid
 * (onError) and nothing is bought.
 */
public final class AliManager {
    private static final AliManager INSTANCE = new AliManager();

    private AliManager() {
    }

    public static AliManager getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, String vipType, double price, UserManager.Callback callback, String source) {
        Log.i("AliManager", "pay " + vipType + " " + price + " " + source + ": unpaid");
        ToastUtil.show("支付宝支付不可用，未支付");
        callback.onError();
    }
}

package com.wm.weixin;

import android.app.Activity;
import android.util.Log;

import com.wm.common.user.UserManager;
import com.wm.common.util.ToastUtil;

/**
 * Stand-in for WeChat Pay: no payment service is linked, so every payment answers unpaid
 * (onError) and nothing is bought.
 */
public final class WxManager {
    private static final WxManager INSTANCE = new WxManager();

    private WxManager() {
    }

    public static WxManager getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, String vipType, double price, UserManager.Callback callback, String source) {
        Log.i("WxManager", "pay " + vipType + " " + price + " " + source + ": unpaid");
        ToastUtil.show("微信支付不可用，未支付");
        callback.onError();
    }
}

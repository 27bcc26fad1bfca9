/*
 * Shows a short toast through the common module's context, so CommonConfig must be initialized
 * first.
 */
package com.wm.common.util;

import android.widget.Toast;

import com.wm.common.CommonConfig;

public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(String msg) {
        Toast.makeText(CommonConfig.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
